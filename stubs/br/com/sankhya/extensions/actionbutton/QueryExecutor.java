// Stand-in do ERP Sankhya (o ERP real fornece esta classe): SQL nativo, um resultado por vez.
package br.com.sankhya.extensions.actionbutton;

import br.com.sankhya.jape.core.JapeSession;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;

public class QueryExecutor {

    private Statement comando;
    private ResultSet resultado;

    public void nativeSelect(String sql) throws Exception {
        close();
        comando = JapeSession.conexao().createStatement();
        resultado = comando.executeQuery(sql);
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
