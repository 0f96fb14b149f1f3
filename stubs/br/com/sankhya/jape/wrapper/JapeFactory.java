// Stand-in do ERP Sankhya (o ERP real fornece esta classe): a tabela de cada entidade, como no dicionario do ERP.
package br.com.sankhya.jape.wrapper;

import java.util.HashMap;
import java.util.Map;

public class JapeFactory {

    private static final Map<String, String> TABELAS = new HashMap<>();

    static {
        TABELAS.put("Financeiro", "TGFFIN");
        TABELAS.put("Parceiro", "TGFPAR");
        TABELAS.put("INTDDA", "INTDDA");
    }

    public static JapeWrapper dao(String instancia) {
        return new JapeWrapper(TABELAS.get(instancia));
    }
}
