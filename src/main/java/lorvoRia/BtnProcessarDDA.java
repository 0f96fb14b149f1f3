/*
 * For each selected DDA row not yet marked ATUALIZADO = 'S', this action button looks for the
 * matching financial title in TGFFIN (RECDESP = -1, PROVISAO = 'N') and stores its NUFIN on the
 * row. A missing partner code is first filled from the row's CNPJ. Up to four queries then run in
 * turn, each looser than the one before and each only while NUFIN is still zero. The action
 * returns the counts of rows processed and rows updated as its message.
 */
package lorvoRia;

import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.QueryExecutor;
import br.com.sankhya.extensions.actionbutton.Registro;
import br.com.sankhya.jape.vo.DynamicVO;
import br.com.sankhya.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.sql.Timestamp;

import utilitarios.DiversosAdv;

public class BtnProcessarDDA implements AcaoRotinaJava{

	@Override
	public void doAction(ContextoAcao contexto) throws Exception {

		// Counts each row whose ATUALIZADO is not 'S'; w_nroRegs counts only rows whose NUFIN was
		// saved.
		Integer w_nroRegProcessado = 0;
		Integer w_nroRegs = 0;
		String w_msg = "";
		QueryExecutor query = contexto.getQuery();
		for (Registro linha : contexto.getLinhas()) {
			
			String w_atualizado = (String) linha.getCampo("ATUALIZADO");
			BigDecimal w_codParc = (BigDecimal) linha.getCampo("CODPARC");
			String w_cgcCpf = (String) linha.getCampo("CNPJ");
			BigDecimal w_numNota = (BigDecimal) linha.getCampo("NUMNOTA");
			Timestamp w_dtVenc = (Timestamp) linha.getCampo("DTVENC");
			// Zero means no title found yet, and each later test runs only while it stays zero.
			BigDecimal w_nufin = BigDecimal.ZERO;
			BigDecimal w_valorDup = (BigDecimal) linha.getCampo("VALOR");
			
			if (!"S".equals(w_atualizado)) {
				w_nroRegProcessado++;
				// A zero or null partner code is replaced by an exact CGC_CPF lookup and saved at
				// once. The lookup can return null, which is then concatenated into the SQL as the
				// text null.
				if (BigDecimal.ZERO.equals(w_codParc) || w_codParc == null) {
					w_codParc = retornaCodParc(w_cgcCpf);
					linha.setCampo("CODPARC", w_codParc);		
					linha.save();
				}
				String w_sql = "SELECT NUFIN FROM TGFFIN WHERE ";
				// TESTE 1
				w_sql += " RECDESP = -1";
				w_sql += " AND PROVISAO = 'N'";
				w_sql += " AND CODPARC = " + w_codParc;
				// Timestamp.toString gives yyyy-mm-dd hh:mm:ss, so the substrings rebuild the date
				// as 'dd/mm/yyyy 00:00'.
				w_sql += " AND DTVENC = '"
							  + w_dtVenc.toString().substring(8, 10)
							  + "/"
							  + w_dtVenc.toString().substring(5, 7)
							  + "/"
							  + w_dtVenc.toString().substring(0, 4)
							  + " 00:00'" ;
				w_sql += " AND NUMNOTA = " + w_numNota;
				w_sql += " AND VLRDESDOB = " + w_valorDup + " ";
				query.nativeSelect(w_sql);
				// Only the first returned row is read.
				if (query.next()) {
					w_nufin = query.getBigDecimal("NUFIN");
					}else {
						query.close();
					}
				
				// TESTE 2
				w_sql = "SELECT NUFIN FROM TGFFIN WHERE RECDESP = -1";
				w_sql += " AND PROVISAO = 'N'";
				w_sql += " AND CODPARC = " + w_codParc;
				w_sql += " AND DTVENC = '"
						+ w_dtVenc.toString().substring(8, 10)
						+ "/"
						+ w_dtVenc.toString().substring(5, 7)
						+ "/"
						+ w_dtVenc.toString().substring(0, 4)
						+ " 00:00'" ;
				w_sql += " AND VLRDESDOB = " + w_valorDup + " ";
				if (BigDecimal.ZERO.equals(w_nufin)) {
				query.nativeSelect(w_sql);
				if (query.next()) {
					w_nufin = query.getBigDecimal("NUFIN");
					}else {
						query.close();
					}
				}
				// TESTE 3
				w_sql = "SELECT NUFIN FROM TGFFIN WHERE RECDESP = -1";
				w_sql += " AND PROVISAO = 'N'";
				// Test 3 finds the partner by the first eight characters of the CNPJ, taking the
				// highest CODPARC. The {CNPJ} placeholder is bound through setParam before the
				// select.
				w_sql += " AND CODPARC = ("; 
				w_sql += " 		SELECT MAX(CODPARC) FROM TGFPAR ";
				w_sql += "		WHERE SUBSTRING(CGC_CPF, 1, 8) = SUBSTRING({CNPJ}, 1, 8))";
				w_sql += " AND DTVENC = '"
						+ w_dtVenc.toString().substring(8, 10)
						+ "/" 
						+ w_dtVenc.toString().substring(5, 7)
						+ "/" 
						+ w_dtVenc.toString().substring(0, 4)
						+ " 00:00'" ;
				w_sql += " AND NUMNOTA = " + w_numNota;
				w_sql += " AND VLRDESDOB = " + w_valorDup + " ";
				if (BigDecimal.ZERO.equals(w_nufin)) {
				query.setParam("CNPJ", w_cgcCpf);
				query.nativeSelect(w_sql);
				if (query.next()) {
					w_nufin = query.getBigDecimal("NUFIN");
					}else {
						query.close();
					}
				}
				
				// TESTE 4	
				w_sql = "SELECT NUFIN, VLRBAIXA FROM TGFFIN WHERE RECDESP = -1";
				w_sql += " AND PROVISAO = 'N'";
				w_sql += " AND CODPARC = ("; 
				w_sql += " 		SELECT MAX(CODPARC) FROM TGFPAR ";
				w_sql += "		WHERE SUBSTRING(CGC_CPF, 1, 8) = SUBSTRING({CNPJ}, 1, 8))";
				w_sql += " AND DTVENC = '" 
						+ w_dtVenc.toString().substring(8, 10)
						+ "/"
						+ w_dtVenc.toString().substring(5, 7)
						+ "/"
						+ w_dtVenc.toString().substring(0, 4)
						+ " 00:00'" ;
				w_sql += " AND VLRDESDOB = " + w_valorDup + " ";
				if (BigDecimal.ZERO.equals(w_nufin)) {
				query.setParam("CNPJ", w_cgcCpf);
				query.nativeSelect(w_sql);
				if (query.next()) {
					// If the title already has a positive VLRBAIXA, a note is written to the row
					// instead of a NUFIN. NUFIN stays zero, so the row is not counted as updated.
					if (query.getBigDecimal("VLRBAIXA").compareTo(BigDecimal.ZERO) > 0) {
						linha.setCampo("OBSPROCESSAMENTO", "Não será possível processar esse registro pois o título já foi baixado.");
						linha.save();
					} else {
						w_nufin = query.getBigDecimal("NUFIN");
					}
					}else {
						query.close();
					}
				}

				
				// atualizar NUFIN
				if (!BigDecimal.ZERO.equals(w_nufin)) {
					try {
						linha.setCampo("NUFIN", w_nufin);		
						linha.save();
						
						w_nroRegs++;
						
					} catch (Exception e) {
						// On failure, the exception text goes into OBSPROCESSAMENTO.
						linha.setCampo("OBSPROCESSAMENTO",e.toString());
					}
					
				}
				
			}
		}	
		// Builds the two count lines shown to the user after all rows are handled.
		w_msg +=  "Registos Processados -->" +  w_nroRegProcessado;
		w_msg +=  "\n registros atualizados -->" +  w_nroRegs;

		contexto.setMensagemRetorno(w_msg);		
	}

	/**
	 * Returns CODPARC of the Parceiro whose CGC_CPF equals the given value exactly, or null when
	 * no partner is found.
	 */
	private BigDecimal retornaCodParc(String w_cgcCpf) throws MGEModelException {
		// aspas simples duplicadas para não quebrar o literal SQL
		String w_cgcCpfEsc = w_cgcCpf == null ? null : w_cgcCpf.replace("'", "''");
		DynamicVO tgfParVO = DiversosAdv.retornaVO("Parceiro", "CGC_CPF = '"+w_cgcCpfEsc+"'");
		if (tgfParVO!= null) {
			return tgfParVO.asBigDecimal("CODPARC");
		}else {
		 return null;
		}
	}	
}
