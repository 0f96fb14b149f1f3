/*
 * Tests the renegotiation button, which sends one RenegociacaoSP.renegociar request per invoice of
 * the selected INTDDA rows; ServidorServicos keeps each request body in renegociacoes. The payload
 * must list the invoice's TGFFIN titles as origins and hold one parcel per INTDDA row of that
 * invoice, even rows not selected, with fields from both tables. A paid title must stop the run
 * before anything is sent.
 */
package lorvoRia;

import br.com.sankhya.ws.ServidorServicos;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static utilitarios.BancoTeste.executar;
import static utilitarios.BancoTeste.preparar;

class BtnRenegociacaoDDATest {

    private static final String TITULOS_DDA = "INSERT INTO INTDDA (CODBARRA, CNPJ, CODPARC, NUMNOTA, DTEMISSAO, DTVENC, VALOR) VALUES"
            + " ('A1', '11111111000191', 10, 123, '2024-02-01', '2024-03-15', 100.00), ('A2', '11111111000191', 10, 123, '2024-02-01', '2024-04-15', 50.00),"
            + " ('B1', '11111111000191', 10, 200, '2024-02-05', '2024-03-20', 70.00)";

    @Test
    void renegociaOsTitulosDeCadaNota() throws Exception {
        // Only invoice 123's titles get the extra fields that the parcel must echo; title 600
        // belongs to company 2.
        preparar(TITULOS_DDA, "INSERT INTO TGFFIN (NUFIN, CODEMP, CODPARC, NUMNOTA, RECDESP, VLRBAIXA, CODTIPOPER) VALUES"
                + " (500, 1, 10, 123, -1, 0, 4401), (501, 1, 10, 123, -1, 0, 4401), (600, 2, 10, 200, -1, 0, 4402)",
                "UPDATE TGFFIN SET DHTIPOPER = '2023-01-30', NUNOTA = 77, CODNAT = 3010100, CODCENCUS = 20100, CODTIPTIT = 4, CODBCO = 341, CODCTABCOINT = 9 WHERE NUMNOTA = 123");
        // renegociacoes is static and outlives each test, so it is emptied here to count only this
        // run's requests.
        ServidorServicos.renegociacoes.clear();

        // The test expects invoice 123's request first, following the ORDER BY on the selected
        // rows.
        executar("lorvoRia.BtnRenegociacaoDDA", "INTDDA", "CODBARRA IN ('A1', 'B1') ORDER BY CODBARRA", "");

        assertEquals(2, ServidorServicos.renegociacoes.size());
        JSONObject nota123 = ServidorServicos.renegociacoes.get(0).getJSONObject("requestBody").getJSONObject("reneg");
        // A TreeSet makes the check independent of the order of the origins in the payload.
        TreeSet<Integer> nufins = new TreeSet<>();
        for (Object titulo : nota123.getJSONObject("titOrigs").getJSONArray("titOrig")) {
            nufins.add(((JSONObject) titulo).getInt("NUFIN"));
        }
        assertEquals("[500, 501]", nufins.toString());
        JSONArray parcelas = nota123.getJSONObject("parcels").getJSONArray("record");
        assertEquals(2, parcelas.length());
        // The two parcels may come in either order, so the one worth 100, from row A1, is picked
        // by value.
        JSONObject parcela = parcelas.getJSONObject(parcelas.getJSONObject(0).getDouble("VLRDESDOB") == 100 ? 0 : 1);
        // The dates match row A1's due and emission dates. CODEMP, CODTIPOPER, DHTIPOPER, NUNOTA
        // and the fields after CGC_CPF_PARC match what was seeded on titles 500 and 501.
        assertEquals("2024-03-15 00:00:00.0", parcela.getString("DTVENC"));
        assertEquals("2024-02-01 00:00:00.0", parcela.getString("DTNEG"));
        assertEquals(123, parcela.getInt("NUMNOTA"));
        assertEquals(10, parcela.getInt("CODPARC"));
        assertEquals(1, parcela.getInt("CODEMP"));
        assertEquals(-1, parcela.getInt("RECDESP"));
        assertEquals(4401, parcela.getInt("CODTIPOPER"));
        assertEquals("2023-01-30 00:00:00.0", parcela.getString("DHTIPOPER"));
        assertEquals("2024-03-15 00:00:00.0", parcela.getString("DTVENCINIC"));
        assertEquals("11111111000191", parcela.getString("CGC_CPF_PARC"));
        assertEquals(77, parcela.getInt("NUNOTA"));
        assertEquals(3010100, parcela.getInt("CODNAT"));
        assertEquals(20100, parcela.getInt("CODCENCUS"));
        assertEquals(4, parcela.getInt("CODTIPTIT"));
        assertEquals(341, parcela.getInt("CODBCO"));
        assertEquals(9, parcela.getInt("CODCTABCOINT"));
        JSONObject nota200 = ServidorServicos.renegociacoes.get(1).getJSONObject("requestBody").getJSONObject("reneg");
        // Invoice 200 has one title, 600, and one INTDDA row, B1, worth 70.
        assertEquals(600, nota200.getJSONObject("titOrigs").getJSONArray("titOrig").getJSONObject(0).getInt("NUFIN"));
        assertEquals(70, nota200.getJSONObject("parcels").getJSONArray("record").getJSONObject(0).getDouble("VLRDESDOB"));
    }

    @Test
    void recusaNotaComTituloBaixado() throws Exception {
        // Title 501 has VLRBAIXA 100.00, so invoice 123 holds a paid title.
        preparar(TITULOS_DDA, "INSERT INTO TGFFIN (NUFIN, CODEMP, CODPARC, NUMNOTA, RECDESP, VLRBAIXA) VALUES"
                + " (500, 1, 10, 123, -1, 0), (501, 1, 10, 123, -1, 100.00)");
        ServidorServicos.renegociacoes.clear();

        Exception erro = assertThrows(Exception.class, () -> executar("lorvoRia.BtnRenegociacaoDDA", "INTDDA", "CODBARRA = 'A1'", ""));
        assertEquals("Esta nota contém títulos já baixados", erro.getMessage());
        assertTrue(ServidorServicos.renegociacoes.isEmpty());
    }
}
