/*
 * Static helpers for extension code. One raises a business error as an MGEModelException. The
 * other two each open a Jape session, get the DAO for the entity named by instancia, and run a
 * where-clause search, returning either the whole result or one record. Each helper releases its
 * session in finally, whether or not the search succeeds.
 */
package utilitarios;

import br.com.sankhya.jape.core.JapeSession;
import br.com.sankhya.jape.vo.DynamicVO;
import br.com.sankhya.jape.wrapper.JapeFactory;
import br.com.sankhya.jape.wrapper.JapeWrapper;
import br.com.sankhya.modelcore.MGEModelException;

import java.util.Collection;

public class DiversosAdv {

    //retorna erro em msg
    public static void mensagemErro(String mensagem) throws MGEModelException {
        // The exception is created, caught at once and handed to MGEModelException.throwMe, so
        // whatever that helper makes of it is what reaches the caller.
        try {
            throw new MGEModelException(mensagem);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
        }
    }

    //retorna uma lista de VOs
    public static Collection<DynamicVO> retornaVOs(String instancia, String where) throws MGEModelException {
        Collection<DynamicVO> dynamicVo = null;
        JapeSession.SessionHandle hnd = null;
        try {
            hnd                          = JapeSession.open();
            JapeWrapper instanciaDAO = JapeFactory.dao(instancia);
            // where is the filter passed unchanged to find for the entity named by instancia.
            dynamicVo      = instanciaDAO.find(where);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
        } finally {
            // Runs even when the search fails, so the session opened above is released; if open
            // itself failed, hnd is still null here.
            JapeSession.close(hnd);
        }
        return dynamicVo;
    }

    //retorna um VO
    public static DynamicVO retornaVO(String instancia, String where) throws MGEModelException {
        DynamicVO dynamicVo = null;
        JapeSession.SessionHandle hnd = null;
        try {
            hnd                          = JapeSession.open();
            JapeWrapper instanciaDAO = JapeFactory.dao(instancia);
            // findOne replaces find here; the session handling and error routing match retornaVOs.
            dynamicVo      = instanciaDAO.findOne(where);
        } catch (Exception e) {
            MGEModelException.throwMe(e);
        } finally {
            JapeSession.close(hnd);
        }
        return dynamicVo;
    }

}
