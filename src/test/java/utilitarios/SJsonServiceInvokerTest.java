/*
 * Tests the JSON service client against the local HTTP service ServidorServicos. It covers login
 * with a password or with a credential array, a status 0 reply raised as an exception, and
 * getElement's search in nested JSON.
 */
package utilitarios;

import br.com.sankhya.ws.ServidorServicos;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SJsonServiceInvokerTest {

    private static final String ERP = "http://localhost:8280";
    private static final String CORPO = "{\"serviceName\":\"RenegociacaoSP.renegociar\",\"requestBody\":{}}";

    @BeforeAll
    static void iniciarServidor() throws Exception {
        // iniciar returns at once if the service is already running, so this call only makes the
        // class runnable on its own.
        ServidorServicos.iniciar();
    }

    @Test
    void chamaOServicoComLoginPorSenhaOuMd5() throws Exception {
        JSONObject porSenha = new SJsonServiceInvoker(ERP, "usuario", "senha").call("RenegociacaoSP.renegociar", "mgefin", CORPO);
        JSONObject porMd5 = new SJsonServiceInvoker(ERP, new String[] {"usuario", "e8d95a51f3af4a3b134bf6bb680a213a"}).call("RenegociacaoSP.renegociar", "mgefin", CORPO);

        assertEquals("1", porSenha.getString("status"));
        assertEquals("1", porMd5.getString("status"));
    }

    @Test
    void statusZeroLevantaAStatusMessage() {
        // An unknown service name gets status 0 with a statusMessage, which the client must throw
        // as its message.
        Exception erro = assertThrows(Exception.class, () -> new SJsonServiceInvoker(ERP, "usuario", "senha").call("ServicoInexistente", "mge", "{}"));
        assertEquals("Serviço não encontrado: ServicoInexistente", erro.getMessage());
        assertTrue(ServidorServicos.sessoes.isEmpty()); // logout mesmo com erro
    }

    @Test
    void getElementAchaAChaveNoJsonAninhadoEMantemOAchado() {
        // nroReneg lies two levels down next to an empty object, with another empty one at the
        // top, so the search must keep the value it found.
        JSONObject json = new JSONObject("{\"status\":\"1\",\"responseBody\":{\"reneg\":{\"nroReneg\":\"7\"},\"vazio\":{}},\"outro\":{}}");
        assertEquals("7", SJsonServiceInvoker.getElement("nroReneg", json));
        assertEquals("1", SJsonServiceInvoker.getElement("status", json));
    }
}
