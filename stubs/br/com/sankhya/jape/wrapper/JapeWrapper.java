// Stand-in do ERP Sankhya (o ERP real fornece esta classe): consultas de uma entidade.
package br.com.sankhya.jape.wrapper;

import br.com.sankhya.jape.core.JapeSession;
import br.com.sankhya.jape.vo.DynamicVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JapeWrapper {

    private final String tabela;

    public JapeWrapper(String tabela) {
        this.tabela = tabela;
    }

    public Collection<DynamicVO> find(String where) throws Exception {
        List<DynamicVO> vos = new ArrayList<>();
        for (Map<String, Object> linha : JapeSession.consultar("SELECT * FROM " + tabela + " WHERE " + where)) {
            vos.add(new DynamicVO(linha));
        }
        return vos;
    }

    public DynamicVO findOne(String where) throws Exception {
        Collection<DynamicVO> vos = find(where);
        return vos.isEmpty() ? null : vos.iterator().next();
    }
}
