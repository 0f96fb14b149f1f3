// Stand-in do ERP Sankhya (o ERP real fornece esta classe): as linhas selecionadas e o dialogo com o usuario.
package br.com.sankhya.extensions.actionbutton;

import java.io.BufferedReader;
import java.math.BigDecimal;

public class ContextoAcao {

    private final Registro[] linhas;
    private final BufferedReader entrada;
    private final QueryExecutor query = new QueryExecutor();
    private String mensagemRetorno;

    public ContextoAcao(Registro[] linhas, BufferedReader entrada) {
        this.linhas = linhas;
        this.entrada = entrada;
    }

    public QueryExecutor getQuery() {
        return query;
    }

    public Registro[] getLinhas() {
        return linhas;
    }

    // pergunta no console, respondida S ou N
    public boolean confirmarSimNao(String titulo, String mensagem, int botaoPadrao) throws Exception {
        System.out.println(titulo + " " + mensagem + " (S/N)");
        String resposta = entrada.readLine();
        return resposta != null && "S".equalsIgnoreCase(resposta.trim());
    }

    public void setMensagemRetorno(String mensagemRetorno) {
        this.mensagemRetorno = mensagemRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public BigDecimal getUsuarioLogado() {
        return BigDecimal.ZERO; // SUP
    }

    public void mostraErro(String mensagem) throws Exception {
        throw new Exception(mensagem);
    }
}
