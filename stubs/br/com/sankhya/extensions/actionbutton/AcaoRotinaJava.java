// Stand-in do ERP Sankhya (o ERP real fornece esta interface): botao de acao.
package br.com.sankhya.extensions.actionbutton;

public interface AcaoRotinaJava {

    void doAction(ContextoAcao contexto) throws Exception;
}
