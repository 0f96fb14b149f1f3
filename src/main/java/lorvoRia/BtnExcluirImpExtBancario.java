package lorvoRia;

import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.QueryExecutor;
import br.com.sankhya.extensions.actionbutton.Registro;

import java.math.BigDecimal;

public class BtnExcluirImpExtBancario implements AcaoRotinaJava {
	/**
	 * Holds the NUIMPORT of the row being processed, and each loop pass overwrites it.
	 */
	private BigDecimal numimport;
	private String mensagemRetorno;
	
	@Override
	public void doAction(ContextoAcao contexto) throws Exception {
		QueryExecutor query = contexto.getQuery();
		// Nothing is deleted unless the user answers yes to this prompt.
		if(contexto.confirmarSimNao("Atenção!","Confirmar exclusão das importações?",0)) {
			// Each selected row is deleted in turn, so selecting several imports removes all of
			// them.
			for (Registro linha: contexto.getLinhas()) {
				numimport = (BigDecimal) linha.getCampo("NUIMPORT");
				
				
				// For each import, its TGFEXB rows are deleted before its TGFIEB rows.
				deletarExtratoBancario(query, numimport);
				deletarImportacaoExtratoBancario(query, numimport);
				
				
			}
			
			contexto.setMensagemRetorno(mensagemRetorno);
		}		
	}






	public void deletarImportacaoExtratoBancario(QueryExecutor query, BigDecimal numimport) throws Exception {

		// The key is appended to the SQL text, so every TGFIEB row with that NUIMPORT is removed.
		query.update("DELETE FROM TGFIEB WHERE NUIMPORT = "+numimport);
		query.close();
	}






	public void deletarExtratoBancario(QueryExecutor query, BigDecimal numimport) throws Exception {

		query.update("DELETE FROM TGFEXB WHERE NUIMPORT = "+numimport);
		query.close();
	}

	
	
}
