// Stand-in do ERP Sankhya (o ERP real fornece esta classe): a sessao HTTP do usuario.
package br.com.sankhya.ws;

public class ServiceContext {

    private static ServiceContext atual;
    private final String httpSessionId;

    public ServiceContext(String httpSessionId) {
        this.httpSessionId = httpSessionId;
    }

    public static ServiceContext getCurrent() {
        return atual;
    }

    public static void setCurrent(ServiceContext contexto) {
        atual = contexto;
    }

    public String getHttpSessionId() {
        return httpSessionId;
    }
}
