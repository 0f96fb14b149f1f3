/*
 * Submits a renegotiation of the payable financial titles of each selected note, with new titles
 * built from the INTDDA rows that match the same note number and partner. doAction reads the
 * partner and note number from each selected row. It loads that note's financial records, checks
 * them for settled amounts and takes their company, then hands everything to criaReneg. criaReneg
 * lists the loaded titles as originals and asks montaNovosTitulos for one new-title record per
 * INTDDA row. It then posts the combined request to the RenegociacaoSP.renegociar service of the
 * mgefin module, so each selected row produces its own service call.
 */
package lorvoRia;

import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.QueryExecutor;
import br.com.sankhya.extensions.actionbutton.Registro;
import br.com.sankhya.jape.vo.DynamicVO;
import br.com.sankhya.modelcore.MGEModelException;
import br.com.sankhya.ws.ServiceContext;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import utilitarios.DiversosAdv;
import utilitarios.SJsonServiceInvoker;

/**
 * Action button routine entered through doAction; both fields are overwritten from the context at
 * the start of every doAction call.
 */
public class BtnRenegociacaoDDA implements AcaoRotinaJava{

	private QueryExecutor query;
	private BigDecimal usuarioLogado;
	
	/**
	 * Rows are handled one after another, and each row's query, settled check and renegotiation
	 * finish before the next row starts.
	 */
	public void doAction(ContextoAcao contexto) throws Exception {
		
		query = contexto.getQuery();
		usuarioLogado = contexto.getUsuarioLogado();
		
		Registro[] linhas = contexto.getLinhas();
		
		for(Registro linha : linhas) {
			
			// Values are cast straight to BigDecimal; a null CODPARC or NUMNOTA is concatenated
			// into the filter below as the text null.
			BigDecimal codParc = (BigDecimal) linha.getCampo("CODPARC");
			BigDecimal numNota = (BigDecimal) linha.getCampo("NUMNOTA");
			BigDecimal qtdParc = (BigDecimal) linha.getCampo("QTDPARC");
			// Stays null when the note has no financial records; otherwise it ends up holding the
			// company of the last record iterated.
			BigDecimal codEmp = null;
			
			// Only rows with RECDESP -1 are loaded; for example, codParc 10 and numNota 500 give
			// the filter RECDESP = -1 AND CODPARC = 10 AND NUMNOTA = 500.
			Collection<DynamicVO> finVosRef = DiversosAdv.retornaVOs("Financeiro", "RECDESP = -1 AND CODPARC = "+ codParc +" AND NUMNOTA = "+ numNota);
			
			for(DynamicVO finVoRef : finVosRef) {
				// Any record with a settled amount above zero is reported to the user through
				// mostraErro.
				if(finVoRef.asDouble("VLRBAIXA")>0) {
					contexto.mostraErro("Esta nota contém títulos já baixados");
				}
				codEmp = finVoRef.asBigDecimal("CODEMP");
			}
		
			// The varargs order matters: montaNovosTitulos reads index 0 as the note number and
			// index 1 as the partner, while codEmp lands at index 2 and is not read there.
			criaReneg(contexto, finVosRef, numNota, codParc, codEmp);
		}	
	}
	
	/**
	 * Builds the renegotiation request from the loaded titles plus the new titles and sends it in
	 * a single service call; finVosRef is iterated here and again in montaNovosTitulos, so it must
	 * be readable twice.
	 */
	private void criaReneg(ContextoAcao contexto, Collection<DynamicVO> finVosRef, BigDecimal... infoDda) throws Exception {
		
		// The invoker targets a local server, and the current HTTP session id read below is passed
		// along with the call.
		SJsonServiceInvoker si = new SJsonServiceInvoker("http://localhost:8280", "","");
		JSONObject responseBody;
		
		String jsonBody = "";
		String jSessionId = ServiceContext.getCurrent().getHttpSessionId();
		
		JSONObject json = new JSONObject();
		JSONObject requestBody = new JSONObject();
		JSONObject reneg = new JSONObject();
		JSONObject prefs = new JSONObject();
		JSONObject titOrigs = new JSONObject();
		JSONObject parcels = new JSONObject();
		JSONArray titOrig = new JSONArray();
		JSONArray record = new JSONArray();
		
		for(DynamicVO finVoRef : finVosRef) {
			
			// Each original title is identified only by its NUFIN, with VLRJURO and VLRMULTA sent
			// as 0.
			JSONObject titulosOriginais = new JSONObject();
			titulosOriginais.put("NUFIN", finVoRef.asInt("NUFIN"));
			titulosOriginais.put("VLRJURO", 0);
			titulosOriginais.put("VLRMULTA", 0);
			
			titOrig.put(titulosOriginais);
			
		}
		
		// Replaces the empty array created above with one JSON record per matching INTDDA row.
		record = montaNovosTitulos(contexto,finVosRef,infoDda);
		
		// The nesting built from here on is serviceName plus requestBody.reneg, holding nureneg,
		// prefs, titOrigs.titOrig and parcels.record.
		parcels.put("record",record);
		titOrigs.put("titOrig", titOrig);
		prefs.put("calcDesc","0");
		prefs.put("manNossoNro","N");
		prefs.put("renegConDif","N");
		prefs.put("atuMetas","N");
		
		// An empty nureneg is sent, so no existing renegotiation number is given in the request.
		reneg.put("nureneg","");
		reneg.put("prefs",prefs);
		reneg.put("titOrigs", titOrigs);
		reneg.put("parcels", parcels);
	
		requestBody.put("reneg", reneg);
		
		// The service name appears both inside the body and as the first argument of callService.
		json.put("serviceName", "RenegociacaoSP.renegociar");
		json.put("requestBody", requestBody);
		
		jsonBody = json.toString();
		
		// The response is read as responseBody.reneg.nroReneg; org.json's getJSONObject and
		// getString throw JSONException when one of those keys is missing.
		responseBody = si.callService("RenegociacaoSP.renegociar", "mgefin", jsonBody, jSessionId);
		
		String nroReneg =	responseBody.getJSONObject("responseBody").getJSONObject("reneg").getString("nroReneg");
	}
	
	/**
	 * Returns one JSON record per INTDDA row, mixing values from that row, fields of the loaded
	 * financial records, the partner from infoDda and many fixed defaults.
	 */
	private JSONArray montaNovosTitulos(ContextoAcao contexto, Collection<DynamicVO> finVosRef, BigDecimal[] infoDda) throws MGEModelException {
		
		JSONArray record = new JSONArray();
		
		// Unlike the financial query, no RECDESP filter applies here; with note 500 and partner 10
		// the filter reads NUMNOTA = 500 AND CODPARC = 10.
		Collection<DynamicVO> ddaVos = DiversosAdv.retornaVOs("INTDDA","NUMNOTA = "+ infoDda[0] +" AND CODPARC = "+ infoDda[1]);
	
		// These defaults (0 or null) survive only when finVosRef is empty.
		int codEmp = 0;
		int recDesp = 0;
		int codTipOper = 0;
		Timestamp dhOper = null;
		int codCenCus = 0;
		int codNat = 0;
		int codTipTit = 0;
		int nuNota = 0;
		int codBco = 0;
		int codCtaBcoInt = 0;
		Timestamp dhTipOper = null;
		
		// Each iteration overwrites the previous values, so the last financial record supplies
		// every copied field for all new titles.
		for(DynamicVO finVoRef : finVosRef) {
			codEmp = finVoRef.asInt("CODEMP");
			recDesp = finVoRef.asInt("RECDESP");
			codTipOper = finVoRef.asInt("CODTIPOPER");
			codCenCus = finVoRef.asInt("CODCENCUS");
			codNat = finVoRef.asInt("CODNAT");
			codTipTit = finVoRef.asInt("CODTIPTIT");
			nuNota = finVoRef.asInt("NUNOTA");
			codBco = finVoRef.asInt("CODBCO");
			codCtaBcoInt = finVoRef.asInt("CODCTABCOINT");
			dhTipOper = finVoRef.asTimestamp("DHTIPOPER");
		}
		
		// Zero INTDDA rows yield an empty record array, which is still sent to the service.
		for(DynamicVO ddaVo : ddaVos) {
			JSONObject novosTitulos = new JSONObject();
			
			novosTitulos.put("NUFIN","");
			// The note number comes from the INTDDA row, while the partner comes from infoDda
			// rather than from the row.
			novosTitulos.put("NUMNOTA",ddaVo.asInt("NUMNOTA"));
			novosTitulos.put("SERIENOTA","");
			novosTitulos.put("CODPARC",infoDda[1]);
			// The partner document is taken from the INTDDA CNPJ column.
			novosTitulos.put("CGC_CPF_PARC",ddaVo.asString("CNPJ"));
			// The company comes from the last financial record, not from infoDda index 2.
			novosTitulos.put("CODEMP",codEmp);
			novosTitulos.put("CONTABILIZADOPDD","");
			novosTitulos.put("PERTENCEAC","");
			novosTitulos.put("DESCRHISTAC","");
			novosTitulos.put("OBSERVACAOAC","");
			novosTitulos.put("RETORNADOAC","");
			// Since the financial query keeps only RECDESP -1, this is -1 whenever any record was
			// loaded and 0 otherwise.
			novosTitulos.put("RECDESP",recDesp);
			novosTitulos.put("PROVISAO","N");
			// Due date comes from DTVENC; DTNEG, DHMOV and DTENTSAI below all take the row's
			// DTEMISSAO.
			novosTitulos.put("DTVENC",ddaVo.asTimestamp("DTVENC"));
			novosTitulos.put("DTNEG",ddaVo.asTimestamp("DTEMISSAO"));
			novosTitulos.put("DHMOV",ddaVo.asTimestamp("DTEMISSAO"));
			novosTitulos.put("CODPARCMATRIZ","");
			novosTitulos.put("DTENTSAI",ddaVo.asTimestamp("DTEMISSAO"));
			novosTitulos.put("NROCESSAOFDIC","");
			novosTitulos.put("CONTABILIZADO","N");
			// For a VALOR of 150.0, VLRDESDOB and VLRTOTALCALC are 150.0 while VLRLIQUIDO is
			// -150.0.
			novosTitulos.put("VLRDESDOB",ddaVo.asDouble("VALOR"));
			novosTitulos.put("VLRDESC",0);
			novosTitulos.put("VLRATUAL","");	
			novosTitulos.put("VLRMULTA",0);
			novosTitulos.put("VLRJURO",0);
			novosTitulos.put("VLRVENDOR",0);
			novosTitulos.put("VLRALIBERAR","");
			novosTitulos.put("VLRBAIXA",0);
			novosTitulos.put("DESDOBDUPL","");
			// The sign is flipped here only; the other value fields keep VALOR positive.
			novosTitulos.put("VLRLIQUIDO",ddaVo.asDouble("VALOR")*-1);
			novosTitulos.put("ATRASO",0);
			novosTitulos.put("CODHISTAC","");
			novosTitulos.put("HISTORICO","");
			novosTitulos.put("CODTIPOPER",codTipOper);
			novosTitulos.put("CODTIPTIT",codTipTit);
			novosTitulos.put("CODNAT",codNat);
			novosTitulos.put("BASEICMS",0);
			novosTitulos.put("CODCENCUS",codCenCus);
			novosTitulos.put("CODPROJ",0);
			novosTitulos.put("NUMCONTRATO",0);
			novosTitulos.put("ORIGEM","E");
			novosTitulos.put("CODVEND",0);
			novosTitulos.put("CODCBE","");
			novosTitulos.put("CODREGUA","");
			novosTitulos.put("AUTORIZADO","N");
			novosTitulos.put("CARTA","");
			novosTitulos.put("CODOBSPADRAO","");
			novosTitulos.put("VALORPRESENTE","");
			novosTitulos.put("JUROSAVP","");
			novosTitulos.put("BLOQVAR","N");
			novosTitulos.put("INDRECEFDCONT","");
			novosTitulos.put("NUCOMPENS","");
			novosTitulos.put("CODFUNC","");
			novosTitulos.put("INFCOMPLEFDCONT","");
			novosTitulos.put("CODCONTATO","");
			novosTitulos.put("PDD","");
			novosTitulos.put("CODIMOVELRURAL","");
			novosTitulos.put("RECADIANTAMENTORURAL","");
			novosTitulos.put("CONCILIADO","N");
			novosTitulos.put("IDTRANSACAOPIX","");
			novosTitulos.put("ANTECIPADO","N");
			novosTitulos.put("M2","");
			novosTitulos.put("NUANTBANC","");
			novosTitulos.put("CODMOEDA",0);
			novosTitulos.put("PRAZO",30);
			novosTitulos.put("VLRJUROCALC","");
			novosTitulos.put("VLRVARCAMBIAL","");
			novosTitulos.put("VLRMOEDA",0);
			novosTitulos.put("VLRMULTACALC","");
			novosTitulos.put("VLRTOTALCALC",ddaVo.asDouble("VALOR"));
			novosTitulos.put("TIPJURO","1");
			novosTitulos.put("TIPMULTA","1");
			novosTitulos.put("VLRTROCO",0);
			novosTitulos.put("VLRMULTAEMBUT",0);
			novosTitulos.put("VLRJUROEMBUT",0);
			novosTitulos.put("NUMTRANSF","");
			novosTitulos.put("CODLANC","");
			novosTitulos.put("VLRJUROLIB",0);
			novosTitulos.put("VLRMULTALIB",0);
			novosTitulos.put("DHTIPOPERBAIXA",dhOper); //Timestamp
			novosTitulos.put("VLRJURONEGOC",0);
			novosTitulos.put("DESCRLANCBCO","");
			novosTitulos.put("VLRMULTANEGOC",0);
			novosTitulos.put("CTABCOBAIXA","");
			novosTitulos.put("RECDESPFILTER","");
			novosTitulos.put("CODUSUBAIXA","");
			novosTitulos.put("RATEADO","N");
			novosTitulos.put("CODTIPOPERBAIXA",0);
			novosTitulos.put("VLRMOEDABAIXA",0);
			novosTitulos.put("CODEMPBAIXA","");
			novosTitulos.put("ORDEMCARGA",0);
			novosTitulos.put("CODVEICULO",0);
			novosTitulos.put("VLRPROV",0);
			novosTitulos.put("NURENEG","");
			novosTitulos.put("RATEADOCAB","N");
			novosTitulos.put("PARCRENEG","");
			novosTitulos.put("NUCKC","");
			novosTitulos.put("VLRICMS",0);
			novosTitulos.put("SEQCAIXA","");
			novosTitulos.put("IDLOTEFDIC","");
			novosTitulos.put("MOSTRARENEG","");
			novosTitulos.put("VLRCESSAO","");
			novosTitulos.put("CODUSU",0);
			// Set to the clock time when the record is built, so records in one call can differ by
			// milliseconds.
			novosTitulos.put("DTALTER",new Timestamp(System.currentTimeMillis()));
			novosTitulos.put("VLRDESCEMBUT",0);
			novosTitulos.put("NUBCO","");
			// DTPRAZO and DTVENCINIC both repeat the row's DTVENC.
			novosTitulos.put("DTPRAZO",ddaVo.asTimestamp("DTVENC"));
			novosTitulos.put("RECEBCARTAO","");
			novosTitulos.put("VLRDESCCALC","");
			novosTitulos.put("CODUSUCOBR","");
			// Bank, bank account, NUNOTA and DHTIPOPER below all come from the last financial
			// record.
			novosTitulos.put("CODBCO",codBco);
			novosTitulos.put("CODCTABCOINT",codCtaBcoInt);
			novosTitulos.put("CODBARRA","");
			novosTitulos.put("TPAGNFCE","");
			novosTitulos.put("CODIGOBARRA","");
			novosTitulos.put("DESDOBRAMENTO","1");
			novosTitulos.put("NOSSONUM","");
			novosTitulos.put("NUNOTA",nuNota);
			novosTitulos.put("LINHADIGITAVEL","");
			novosTitulos.put("NUMREMESSA","");
			novosTitulos.put("DHTIPOPER",dhTipOper);
			novosTitulos.put("NUMDUPL","");
			novosTitulos.put("IDUNICO","");
			novosTitulos.put("MONIOCOREM","");
			novosTitulos.put("ABATIMENTO","");
			novosTitulos.put("ABATIMENTOCAN","");
			novosTitulos.put("EMVPIX","");
			novosTitulos.put("NUPED","");
			novosTitulos.put("NUDEV","");
			novosTitulos.put("NUMNFSE","");
			novosTitulos.put("CHAVECTEREF","");
			novosTitulos.put("NUCCR","");
			novosTitulos.put("CHAVECTE","");
			novosTitulos.put("CODCFO","");
			novosTitulos.put("CODLST","");
			novosTitulos.put("CODOBRA","");
			novosTitulos.put("CODCIDFIMCTE","");
			// Every new title gets SEQUENCIA 1 and DESDOBRAMENTO 1, whatever the number of INTDDA
			// rows.
			novosTitulos.put("SEQUENCIA",1);
			novosTitulos.put("CODCIDINICTE","");
			novosTitulos.put("DESCRTPAGNFCE","");
			novosTitulos.put("NUMOS","");
			novosTitulos.put("CODCC","");
			novosTitulos.put("DIGSAFRA","");
			novosTitulos.put("REGESPTRIBUT","");
			novosTitulos.put("NUAPONTA","");
			novosTitulos.put("BASEIRF","");
			novosTitulos.put("BASEINSS","");
			novosTitulos.put("ALIQICMS",0);
			novosTitulos.put("NUMBOR","");
			novosTitulos.put("INSSRETIDO","N");
			novosTitulos.put("IRFRETIDO","N");
			novosTitulos.put("ISSRETIDO","N");
			novosTitulos.put("VLRINSS",0);
			novosTitulos.put("ATRASOINICIAL",1472);
			novosTitulos.put("VLRIRF",0);
			novosTitulos.put("PERCDESC",0);
			novosTitulos.put("VLRISS",0);
			novosTitulos.put("VLRJUROSMAISMULTA",0);
			novosTitulos.put("PRAZOINICIAL",30);
			novosTitulos.put("AD_GAZEUS","");
			novosTitulos.put("TIMVENDALOTE","");
			novosTitulos.put("VLRCHEQUE","");
			novosTitulos.put("TIPMARCCHEQ","A");
			novosTitulos.put("NOMEEMITENTE_CMC7","");
			novosTitulos.put("CGC_CPF_CMC7","");
			novosTitulos.put("CODBCO_CMC7","");
			novosTitulos.put("AGENCIA_CMC7","");
			novosTitulos.put("CONTA_CMC7","");
			novosTitulos.put("DESCALINEACHEQDEV","");
			novosTitulos.put("TIMVENDAIMV","");
			novosTitulos.put("TIMRENEGIMV","");
			novosTitulos.put("AD_CNPJ3","");
			novosTitulos.put("CHEQUERASTREADO_CMC7","");
			novosTitulos.put("NUCHQ","");
			novosTitulos.put("CHAVEPIX","");
			novosTitulos.put("SUBTIPOVENDA",2);
			novosTitulos.put("CARTAODESC",0);
			novosTitulos.put("NUFTC","");
			novosTitulos.put("AD_NROCHEQUE","");
			novosTitulos.put("VLRFATCARTAO","");
			novosTitulos.put("AD_NOMEEMISSORCHEQUE","");
			novosTitulos.put("AD_CPFEMISSORCHEQUE","");
			novosTitulos.put("NROLOTEGNRE","");
			novosTitulos.put("REJEICAOGNRE","");
			novosTitulos.put("STATUSGNRE","");
			novosTitulos.put("CHAVENFEGNRE","");
			novosTitulos.put("TIPAPURACAO","");
			novosTitulos.put("VLRGNREDOIS","");
			novosTitulos.put("CUSTASPROCESSUAIS","");
			novosTitulos.put("DEPOSITOJUDICIAL","");
			novosTitulos.put("RECEBIDO","");
			novosTitulos.put("AD_CODSIMULACAO","");
			novosTitulos.put("DESPADVOGADO","");
			novosTitulos.put("DESPCART",0);
			novosTitulos.put("NUMPROCADMJUDIC","");
			novosTitulos.put("EXIGEISSQN","");
			novosTitulos.put("MODELONFDES","");
			novosTitulos.put("NATUREZAOPERDES","");
			novosTitulos.put("SERIENFDES","");
			novosTitulos.put("MOTNAORETERISSQN","");
			novosTitulos.put("SITESPECIALRESP","");
			novosTitulos.put("DTVENCINIC",ddaVo.asTimestamp("DTVENC"));
			novosTitulos.put("TIMBLOQUEADA","");
			novosTitulos.put("TIMVLRCORRMONET","");
			novosTitulos.put("TIMVLRJUROCONTRATO","");
			novosTitulos.put("CODIPTU","");
			novosTitulos.put("TIMVLRALUGUEL","");
			novosTitulos.put("TIMVLRAMORTCONTRATO","");
			novosTitulos.put("TIMTIPOINTERMED","");
			novosTitulos.put("TIMCONTALANC","");
			novosTitulos.put("TIMESTAGIO","");
			novosTitulos.put("TIMTXADMGERALU","");
			novosTitulos.put("TIMREPPARCIAL","");
			novosTitulos.put("TIMFINGARANTORIG","");
			novosTitulos.put("TIMREPINTELIGENTE","");
			novosTitulos.put("TIMRESCISAOLOC","");
			novosTitulos.put("TIMORIGEM","");
			novosTitulos.put("TIMORIGRENEG","");
			novosTitulos.put("TIMPARCELA","");
			novosTitulos.put("TIMCONTRATOLOC","");
			novosTitulos.put("TIMCONTRATOLTV","");
			novosTitulos.put("TIMRENEGLOTE","");
			novosTitulos.put("TIMNEGOCIACAO","");
			novosTitulos.put("TIMNUFINORIG","");
			novosTitulos.put("TIMIMOVEL","");
			novosTitulos.put("TIMCONTRATOADM","");
			novosTitulos.put("TIMSAC","");
			novosTitulos.put("TIMFECHAMENTO","");
			novosTitulos.put("TIMFECHAMENTOALU","");
			novosTitulos.put("TIMCONTAREP","");
			novosTitulos.put("TIMNOMEADVOGADO","");
			novosTitulos.put("TIMNUMREG","");
			novosTitulos.put("TIMRENEGCANCLOTE","");
			novosTitulos.put("TIMRESCISAOLTV","");
			novosTitulos.put("NFCOMPLFIX","");
			novosTitulos.put("NFENTSEQFIX","");
			novosTitulos.put("NUMENTSAFFIX","");
			novosTitulos.put("SERIEENTSAFFIX","");
			novosTitulos.put("NUMCOMPLFIX","");
			novosTitulos.put("SERIENOTACOMPL","");
			novosTitulos.put("TROCOPDV","");
			novosTitulos.put("NUMDOCARRECAD","");
			
			// Records are appended in the iteration order of the INTDDA collection.
			record.put(novosTitulos);
			
		}
		
		return record;
	}
}
