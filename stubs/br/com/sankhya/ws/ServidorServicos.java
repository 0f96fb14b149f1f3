// Stand-in simples do servico HTTP do ERP Sankhya (porta 8280): login sem base de usuarios, logout e
// RenegociacaoSP.renegociar, que imprime e guarda o corpo recebido e devolve um novo numero de renegociacao.
// Guarda as sessoes abertas pelo login ate o logout.
package br.com.sankhya.ws;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ServidorServicos {

    public static final List<JSONObject> renegociacoes = new ArrayList<>();
    public static final Set<String> sessoes = ConcurrentHashMap.newKeySet();
    private static HttpServer servidor;
    private static int nroReneg;

    public static synchronized void iniciar() throws Exception {
        if (servidor != null) {
            return;
        }
        servidor = HttpServer.create(new InetSocketAddress("localhost", 8280), 0);
        servidor.createContext("/", troca -> {
            String servico = troca.getRequestURI().getQuery().replaceAll(".*serviceName=([^&]*).*", "$1");
            String corpo = new BufferedReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            JSONObject resposta = new JSONObject().put("serviceName", servico).put("status", "1");
            // Any user and password get a new session here, unlike the ERP's MobileLoginSP.login,
            // which checks them.
            if ("MobileLoginSP.login".equals(servico)) {
                String sessao = UUID.randomUUID().toString();
                sessoes.add(sessao);
                resposta.put("responseBody", new JSONObject().put("jsessionid", new JSONObject().put("$", sessao)));
            } else if ("RenegociacaoSP.renegociar".equals(servico)) {
                System.out.println(corpo);
                renegociacoes.add(new JSONObject(corpo));
                resposta.put("responseBody", new JSONObject().put("reneg", new JSONObject().put("nroReneg", String.valueOf(++nroReneg))));
            } else if ("MobileLoginSP.logout".equals(servico)) {
                sessoes.remove(troca.getRequestURI().getQuery().replaceAll(".*mgeSession=([^&]*).*", "$1"));
            } else {
                resposta.put("status", "0").put("statusMessage", "Serviço não encontrado: " + servico);
            }
            byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
    }

    public static synchronized void parar() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }
}
