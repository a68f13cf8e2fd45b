/*
 * Carries the input for checking one goods line before ordering: goods id and quantity, an
 * optional already-loaded MalGoods, the organization and an administrative division. Unset fields
 * stay null, and unlike its sibling entities it does not implement Serializable.
 */
package kd.scm.mal.business.placeorder.entity;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 下单商品校验参数
 */
@SdkPublic
public class MalPlaceOrderValidateParam {

    private Long goodsId;
    private BigDecimal qty;
    /**
     * Nothing here keeps malGoods matched to goodsId; a caller that sets both must make them refer
     * to the same goods.
     */
    private MalGoods malGoods;
    private Long orgId;
    private MalAdminDivisionInfo malAdminDivisionInfo;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public MalGoods getMalGoods() {
        return malGoods;
    }

    public void setMalGoods(MalGoods malGoods) {
        this.malGoods = malGoods;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public MalAdminDivisionInfo getMalAdminDivisionInfo() {
        return malAdminDivisionInfo;
    }

    public void setMalAdminDivisionInfo(MalAdminDivisionInfo malAdminDivisionInfo) {
        this.malAdminDivisionInfo = malAdminDivisionInfo;
    }
}
