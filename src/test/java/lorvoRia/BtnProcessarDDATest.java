/*
 * Tests the button that fills NUFIN on the selected INTDDA rows with the matching TGFFIN title,
 * checking the returned counts and which title, if any, each row gets.
 */
package lorvoRia;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static utilitarios.BancoTeste.executar;
import static utilitarios.BancoTeste.preparar;
import static utilitarios.BancoTeste.valor;

class BtnProcessarDDATest {

    /**
     * Partners 20 and 21 share the CNPJ root 22222222, which the second case uses when a row's
     * partner differs from its title's.
     */
    private static final String PARCEIROS = "INSERT INTO TGFPAR VALUES (10, '11111111000111'), (20, '22222222000100'), (21, '22222222000299')";

    @Test
    void processaAsLinhasSelecionadas() throws Exception {
        // Four rows are selected but only three count as processed. Row 004, already flagged
        // ATUALIZADO 'S', is left out, and row 003, whose only match is provision 502, is
        // processed but not updated.
        preparar(PARCEIROS,
                "INSERT INTO TGFFIN VALUES (500, 1, 10, 123, -1, 'N', '2024-03-15', 150.00, 0, 4401),"
                        + " (501, 1, 10, 124, -1, 'N', '2024-04-10', 80.00, 0, 4401),"
                        + " (502, 1, 10, 125, -1, 'S', '2024-05-02', 99.00, 0, 4401)",
                "INSERT INTO INTDDA (CODBARRA, CNPJ, CODPARC, NUMNOTA, DTVENC, VALOR, ATUALIZADO) VALUES"
                        + " ('001', '11111111000111', 0, 123, '2024-03-15', 150.00, NULL)," // CODPARC vem do CNPJ
                        + " ('002', '11111111000111', 10, 999, '2024-04-10', 80.00, 'N')," // so o TESTE 2 (sem nota) acha
                        + " ('003', '11111111000111', 10, 125, '2024-05-02', 99.00, NULL)," // so ha provisao
                        + " ('004', '11111111000111', 10, 123, '2024-03-15', 150.00, 'S')");

        assertEquals("Registos Processados -->3\n registros atualizados -->2", executar("lorvoRia.BtnProcessarDDA", "INTDDA", "CODBARRA <> ''", ""));
        // Row 001 was seeded with CODPARC 0, so 10 shows the partner was filled in from the CNPJ.
        assertEquals("10", valor("SELECT CODPARC FROM INTDDA WHERE CODBARRA = '001'"));
        assertEquals("500", valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = '001'"));
        // Row 002 has invoice 999, which no title has, so title 501 must be found without the
        // invoice number.
        assertEquals("501", valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = '002'"));
        assertNull(valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = '003'"));
        assertNull(valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = '004'"));
    }

    @Test
    void achaPelaRaizDoCnpjQuandoOParceiroDiverge() throws Exception {
        // Row B names partner 20 while title 601 belongs to 21, and its CNPJ holds a quote,
        // doubled in the SQL. Row C matches title 602, whose VLRBAIXA shows it is paid, so C gets
        // only a note.
        preparar(PARCEIROS,
                "INSERT INTO TGFFIN VALUES (601, 1, 21, 2, -1, 'N', '2024-03-16', 20.00, 0, 4401),"
                        + " (602, 1, 21, 3, -1, 'N', '2024-03-17', 30.00, 30.00, 4401)",
                "INSERT INTO INTDDA (CODBARRA, CNPJ, CODPARC, NUMNOTA, DTVENC, VALOR) VALUES"
                        + " ('B', '22222222''000100', 20, 2, '2024-03-16', 20.00)," // TESTE 3, aspas no CNPJ
                        + " ('C', '22222222000100', 20, 998, '2024-03-17', 30.00)"); // TESTE 4, titulo baixado

        assertEquals("Registos Processados -->2\n registros atualizados -->1", executar("lorvoRia.BtnProcessarDDA", "INTDDA", "CODBARRA <> ''", ""));
        assertEquals("601", valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = 'B'"));
        assertNull(valor("SELECT NUFIN FROM INTDDA WHERE CODBARRA = 'C'"));
        assertEquals("Não será possível processar esse registro pois o título já foi baixado.",
                valor("SELECT OBSPROCESSAMENTO FROM INTDDA WHERE CODBARRA = 'C'"));
    }
}
