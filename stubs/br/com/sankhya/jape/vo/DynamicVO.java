// Stand-in do ERP Sankhya (o ERP real fornece esta classe): os campos de uma linha, nomes sem distinguir maiusculas.
package br.com.sankhya.jape.vo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

public class DynamicVO {

    private final Map<String, Object> campos;

    public DynamicVO(Map<String, Object> campos) {
        this.campos = campos;
    }

    private Object valor(String nome) {
        return campos.get(nome.toLowerCase());
    }

    public String asString(String nome) {
        Object valor = valor(nome);
        return valor == null ? null : valor.toString();
    }

    public Timestamp asTimestamp(String nome) {
        return (Timestamp) valor(nome);
    }

    public BigDecimal asBigDecimal(String nome) {
        Object valor = valor(nome);
        return valor == null ? null : new BigDecimal(valor.toString());
    }

    public int asInt(String nome) {
        Object valor = valor(nome);
        return valor == null ? 0 : ((Number) valor).intValue();
    }

    public double asDouble(String nome) {
        Object valor = valor(nome);
        return valor == null ? 0 : ((Number) valor).doubleValue();
    }
}
