// Stand-in do ERP Sankhya (o ERP real fornece esta classe): o registro gravado.
package br.com.sankhya.jape.event;

import br.com.sankhya.jape.vo.DynamicVO;

public class PersistenceEvent {

    private final DynamicVO vo;

    public PersistenceEvent(DynamicVO vo) {
        this.vo = vo;
    }

    public DynamicVO getVo() {
        return vo;
    }
}
