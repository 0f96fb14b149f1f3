// Stand-in do ERP Sankhya (o ERP real fornece esta classe).
package br.com.sankhya.modelcore;

public class MGEModelException extends Exception {

    public MGEModelException(String mensagem) {
        super(mensagem);
    }

    public static void throwMe(Throwable erro) throws MGEModelException {
        if (erro instanceof MGEModelException) {
            throw (MGEModelException) erro;
        }
        MGEModelException e = new MGEModelException(erro.getMessage());
        e.initCause(erro);
        throw e;
    }
}
