/*
 * Serves as both query and answer for
 * MalProdPoolUtil.getProdPoolIdByGoodsIdAndDimensionsWithSoldStatus. Callers fill in goods, org
 * and address, and the utility writes prodPoolId on the objects it can match.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品在某组织、某地址（行政区划id）下可售的商品池
 */
public class MalProdPool implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;
    private Long orgId;
    /**
     * address holds a bd_admindivision id, which the utility resolves to a long number; protocolId
     * and qty are carried along but not read by it.
     */
    private Long address;
    private Long protocolId;
    private Long prodPoolId;
    private BigDecimal qty;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAddress() {
        return address;
    }

    public void setAddress(Long address) {
        this.address = address;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(Long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
