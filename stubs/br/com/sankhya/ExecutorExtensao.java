// Stand-in do ERP Sankhya: faz o papel do ERP ao clicar num botao de acao ou ao salvar um registro.
// Uso: ExecutorExtensao <classe> <tabela> <where>
package br.com.sankhya;

import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.Registro;
import br.com.sankhya.extensions.eventoprogramavel.EventoProgramavelJava;
import br.com.sankhya.jape.core.JapeSession;
import br.com.sankhya.jape.event.PersistenceEvent;
import br.com.sankhya.jape.vo.DynamicVO;
import br.com.sankhya.ws.ServiceContext;
import br.com.sankhya.ws.ServidorServicos;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExecutorExtensao {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("Uso: ExecutorExtensao <classe> <tabela> <where>");
            return;
        }
        try {
            String mensagem = executar(args[0], args[1], args[2], new BufferedReader(new InputStreamReader(System.in)));
            System.out.println(mensagem == null ? "Concluído" : mensagem);
        } catch (Exception e) {
            System.out.println("Erro: " + e.getMessage());
        } finally {
            ServidorServicos.parar();
        }
    }

    // devolve a mensagem de retorno do botao; o erro da extensao sobe como excecao
    public static String executar(String classe, String tabela, String where, BufferedReader entrada) throws Exception {
        Object extensao = Class.forName(classe).getDeclaredConstructor().newInstance();
        List<Map<String, Object>> linhas = JapeSession.consultar("SELECT * FROM " + tabela + " WHERE " + where);
        if (extensao instanceof EventoProgramavelJava) {
            // Only afterUpdate runs for each row here, whereas the ERP's save of an existing
            // record calls beforeUpdate first.
            for (Map<String, Object> linha : linhas) {
                ((EventoProgramavelJava) extensao).afterUpdate(new PersistenceEvent(new DynamicVO(linha)));
            }
            return null;
        }
        String chave;
        try (ResultSet rs = JapeSession.conexao().getMetaData().getPrimaryKeys(null, null, tabela.toLowerCase())) {
            rs.next();
            chave = rs.getString("COLUMN_NAME");
        }
        Registro[] registros = new Registro[linhas.size()];
        for (int i = 0; i < registros.length; i++) {
            registros[i] = new Registro(tabela, chave, linhas.get(i));
        }
        ServidorServicos.iniciar();
        ServiceContext.setCurrent(new ServiceContext(UUID.randomUUID().toString()));
        ContextoAcao contexto = new ContextoAcao(registros, entrada);
        ((AcaoRotinaJava) extensao).doAction(contexto);
        return contexto.getMensagemRetorno();
    }
}
