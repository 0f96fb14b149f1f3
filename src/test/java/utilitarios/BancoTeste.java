/*
 * Helpers the tests share to seed the database, run an extension as the ERP would and read back
 * one value, all over the single connection JapeSession keeps.
 */
package utilitarios;

import br.com.sankhya.ExecutorExtensao;
import br.com.sankhya.jape.core.JapeSession;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

public class BancoTeste {

    // cria as tabelas, esvazia e grava os dados do teste
    public static void preparar(String... comandos) throws Exception {
        try (Statement st = JapeSession.conexao().createStatement()) {
            // Both scripts run on every call, so they must succeed over tables that already exist.
            for (String arquivo : new String[] {"src/main/resources/INTDDA.sql", "stubs/tabelas-erp.sql"}) {
                st.execute(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8));
            }
            // All five tables are emptied before seeding, so no test sees another test's rows.
            st.execute("DELETE FROM INTDDA; DELETE FROM TGFFIN; DELETE FROM TGFPAR; DELETE FROM TGFIEB; DELETE FROM TGFEXB");
            for (String comando : comandos) {
                st.execute(comando);
            }
        }
    }

    // como o ERP: botao clicado ou registro salvo, com a resposta do usuario as confirmacoes
    public static String executar(String classe, String tabela, String where, String resposta) throws Exception {
        return ExecutorExtensao.executar(classe, tabela, where, new BufferedReader(new StringReader(resposta)));
    }

    public static String valor(String sql) throws Exception {
        // Gives the first column of the first row as text, or null for SQL NULL; a query with no
        // rows throws at get(0).
        Object valor = JapeSession.consultar(sql).get(0).values().iterator().next();
        return valor == null ? null : valor.toString();
    }
}
