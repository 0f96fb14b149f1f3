/*
 * Tests the button that deletes bank-statement imports. Selecting imports 1 and 2 and answering S
 * must remove them and their TGFEXB lines, while answering N must leave both tables untouched.
 */
package lorvoRia;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static utilitarios.BancoTeste.executar;
import static utilitarios.BancoTeste.preparar;
import static utilitarios.BancoTeste.valor;

class BtnExcluirImpExtBancarioTest {

    private static final String[] IMPORTACOES = {"INSERT INTO TGFIEB VALUES (1), (2), (3)",
            "INSERT INTO TGFEXB VALUES (10, 1), (11, 1), (20, 2), (30, 3)"};

    @Test
    void excluiAsImportacoesSelecionadasESuasLinhas() throws Exception {
        preparar(IMPORTACOES);
        executar("lorvoRia.BtnExcluirImpExtBancario", "TGFIEB", "NUIMPORT IN (1, 2)", "S\n");
        assertEquals("3", valor("SELECT STRING_AGG(NUIMPORT::TEXT, ',') FROM TGFIEB"));
        assertEquals("30", valor("SELECT STRING_AGG(NUEXB::TEXT, ',') FROM TGFEXB"));
    }

    @Test
    void naoExcluiNadaQuandoOUsuarioNaoConfirma() throws Exception {
        preparar(IMPORTACOES);
        executar("lorvoRia.BtnExcluirImpExtBancario", "TGFIEB", "NUIMPORT IN (1, 2)", "N\n");
        assertEquals("3", valor("SELECT COUNT(*) FROM TGFIEB"));
        assertEquals("4", valor("SELECT COUNT(*) FROM TGFEXB"));
    }
}
