package eventos;

import br.com.sankhya.extensions.eventoprogramavel.EventoProgramavelJava;
import br.com.sankhya.jape.event.PersistenceEvent;
import br.com.sankhya.jape.event.TransactionContext;
import br.com.sankhya.jape.vo.DynamicVO;

import java.math.BigDecimal;

import utilitarios.DiversosAdv;

/**
 * Evento Programavel: ao atualizar o registro, valida o titulo financeiro vinculado ao codigo de barras
 */

public class EvtAtualizaFinanceiroDDA implements EventoProgramavelJava {

    @Override
    public void afterDelete(PersistenceEvent contexto) throws Exception {}

    @Override
    public void afterInsert(PersistenceEvent contexto) throws Exception {}

    /**
     * Runs after the row is saved and validates the financial record linked to it. Each failed
     * check calls mensagemErro with the record number and barcode.
     */
    @Override
    public void afterUpdate(PersistenceEvent contexto) throws Exception {
        DynamicVO intddaVO = (DynamicVO) contexto.getVo(); // Recupera o VO do registro atualizado
        String codBarra    = intddaVO.asString("CODBARRA");
        BigDecimal nuFin = intddaVO.asBigDecimal("NUFIN");

        // A row without a linked NUFIN is not validated at all.
        if (nuFin != null) { // Entra no Bloco se nuFin não for nulo
            // The filter is the BigDecimal appended as text, for example "NUFIN = 1500".
            DynamicVO finVO  = DiversosAdv.retornaVO("Financeiro", "NUFIN = " + nuFin);   // Recupera o VO do titulo financeiro vinculado
            // RECDESP and VLRBAIXA are unboxed in the comparisons below, so a null in either
            // column raises a NullPointerException.
            Integer recDesp  = finVO.asInt("RECDESP");                                    //Entrada (1) - Saída (-1)
            Double vlrBaixa  = finVO.asDouble("VLRBAIXA");                                //Caso Seja Maior que Zero é Baixado
            String provisao  = finVO.asString("PROVISAO");                                 //S- Provisao

            // Every value other than -1 is rejected here, including 1.
            if (recDesp != -1) { //  Verifica se o título financeiro é de uma despesa
                DiversosAdv.mensagemErro("Título "+nuFin+" do código de barras \n "+codBarra+" \n Não é uma Despesa!");
            }

            if (vlrBaixa > 0) { //  Verifica se o título financeiro está baixado
                DiversosAdv.mensagemErro("Título "+nuFin+" do código de barras \n "+codBarra+" \n Encontra-se baixado!");
            }

            // A null PROVISAO passes this check, because the constant is on the left.
            if ("S".equals(provisao)) { //  Verifica se o título financeiro está é uma provisão
                DiversosAdv.mensagemErro("Título "+nuFin+" do código de barras \n "+codBarra+" \n É de uma provisão!");
            }
        }
    }

    @Override
    public void beforeCommit(TransactionContext contexto) throws Exception {}

    @Override
    public void beforeDelete(PersistenceEvent contexto) throws Exception {}

    @Override
    public void beforeInsert(PersistenceEvent contexto) throws Exception {}

    @Override
    public void beforeUpdate(PersistenceEvent contexto) throws Exception {}

}
