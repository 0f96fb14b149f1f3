// Stand-in do ERP Sankhya (o ERP real fornece esta classe): uma linha selecionada; save() grava pela chave primaria.
package br.com.sankhya.extensions.actionbutton;

import br.com.sankhya.jape.core.JapeSession;

import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registro {

    private final String tabela;
    private final String chave;
    private final Map<String, Object> campos;
    private final Map<String, Object> alterados = new LinkedHashMap<>();

    public Registro(String tabela, String chave, Map<String, Object> campos) {
        this.tabela = tabela;
        this.chave = chave;
        this.campos = campos;
    }

    public Object getCampo(String nome) {
        return campos.get(nome.toLowerCase());
    }

    public void setCampo(String nome, Object valor) {
        campos.put(nome.toLowerCase(), valor);
        alterados.put(nome.toLowerCase(), valor);
    }

    public void save() throws Exception {
        if (alterados.isEmpty()) {
            return;
        }
        String sql = "UPDATE " + tabela + " SET " + String.join(" = ?, ", alterados.keySet()) + " = ? WHERE " + chave + " = ?";
        try (PreparedStatement ps = JapeSession.conexao().prepareStatement(sql)) {
            int i = 1;
            for (Object valor : alterados.values()) {
                ps.setObject(i++, valor);
            }
            ps.setObject(i, campos.get(chave));
            ps.executeUpdate();
        }
        alterados.clear();
    }
}
