// Stand-in do ERP Sankhya (o ERP real fornece esta classe): SQL nativo, um resultado por vez; {NOME} no SQL e o parametro de setParam.
package br.com.sankhya.extensions.actionbutton;

import br.com.sankhya.jape.core.JapeSession;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryExecutor {

    private Statement comando;
    private ResultSet resultado;
    private final Map<String, Object> parametros = new HashMap<>();

    public void setParam(String nome, Object valor) {
        parametros.put(nome, valor);
    }

    public void nativeSelect(String sql) throws Exception {
        close();
        Matcher nomes = Pattern.compile("\\{(\\w+)\\}").matcher(sql);
        PreparedStatement ps = JapeSession.conexao().prepareStatement(nomes.replaceAll("?"));
        comando = ps;
        nomes.reset();
        for (int i = 1; nomes.find(); i++) {
            ps.setObject(i, parametros.get(nomes.group(1)));
        }
        resultado = ps.executeQuery();
    }

    public boolean next() throws Exception {
        return resultado != null && resultado.next();
    }

    public BigDecimal getBigDecimal(String coluna) throws Exception {
        return resultado.getBigDecimal(coluna);
    }

    public void update(String sql) throws Exception {
        close();
        comando = JapeSession.conexao().createStatement();
        comando.executeUpdate(sql);
    }

    public void close() throws Exception {
        if (comando != null) {
            comando.close();
        }
        comando = null;
        resultado = null;
    }
}
