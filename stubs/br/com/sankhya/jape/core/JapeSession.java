// Stand-in do ERP Sankhya (o ERP real fornece esta classe): a sessao guarda a conexao com o PostgreSQL local.
package br.com.sankhya.jape.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JapeSession {

    private static Connection conexao;

    public static class SessionHandle {}

    /**
     * open and close do nothing here, while the ERP's JapeSession opens a session on open and ends
     * it on close.
     */
    public static SessionHandle open() {
        return new SessionHandle();
    }

    public static void close(SessionHandle hnd) {}

    // configuracoes: SANKHYA_DB_URL, SANKHYA_DB_USER, SANKHYA_DB_PASS
    public static synchronized Connection conexao() throws SQLException {
        if (conexao == null) {
            conexao = DriverManager.getConnection(config("SANKHYA_DB_URL", "jdbc:postgresql://localhost:5432/sankhya"),
                    config("SANKHYA_DB_USER", "postgres"), config("SANKHYA_DB_PASS", "postgres"));
            try (Statement st = conexao.createStatement()) {
                st.execute("SET DateStyle TO 'ISO, DMY'"); // o banco do ERP le 'dd/mm/yyyy hh:mm'
            }
        }
        return conexao;
    }

    private static String config(String nome, String padrao) {
        String valor = System.getenv(nome);
        return valor == null ? padrao : valor;
    }

    // linhas do SELECT, colunas em minusculas
    public static List<Map<String, Object>> consultar(String sql) throws SQLException {
        List<Map<String, Object>> linhas = new ArrayList<>();
        try (Statement st = conexao().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> linha = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    linha.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                linhas.add(linha);
            }
        }
        return linhas;
    }
}
