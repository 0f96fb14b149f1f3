/*
 * Tests the event run on a saved INTDDA row. A row whose title is an open, non-provisional expense
 * passes, as does a row with no title, and each other case must raise its own error.
 */
package eventos;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static utilitarios.BancoTeste.executar;
import static utilitarios.BancoTeste.preparar;

class EvtAtualizaFinanceiroDDATest {

    /**
     * Runs the event on the rows with that bar code, which is pasted unquoted into the WHERE; null
     * means no error was raised.
     */
    private static String salvar(String codBarra) throws Exception {
        return executar("eventos.EvtAtualizaFinanceiroDDA", "INTDDA", "CODBARRA = '" + codBarra + "'", "");
    }

    @Test
    void validaOTituloDoCodigoDeBarras() throws Exception {
        // Title 2 has RECDESP 1 instead of -1, title 3 already has 50 paid off, and title 4 is a
        // provision.
        preparar("INSERT INTO TGFFIN (NUFIN, RECDESP, PROVISAO, VLRBAIXA) VALUES"
                        + " (1, -1, 'N', 0), (2, 1, 'N', 0), (3, -1, 'N', 50), (4, -1, 'S', NULL)",
                "INSERT INTO INTDDA (CODBARRA, NUFIN) VALUES ('OK', 1), ('REC', 2), ('BAIXADO', 3), ('PROV', 4), ('SEM', NULL)");

        assertNull(salvar("OK"));
        assertNull(salvar("SEM"));
        assertTrue(assertThrows(Exception.class, () -> salvar("REC")).getMessage().contains("Título 2 do código de barras \n REC \n Não é uma Despesa!"));
        assertTrue(assertThrows(Exception.class, () -> salvar("BAIXADO")).getMessage().contains("Encontra-se baixado!"));
        assertTrue(assertThrows(Exception.class, () -> salvar("PROV")).getMessage().contains("É de uma provisão!"));
    }
}
