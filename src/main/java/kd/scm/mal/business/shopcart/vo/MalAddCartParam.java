/*
 * Holds one add-to-cart request line: goods id and number, platform, quantity and an
 * administrative division address.
 */
package kd.scm.mal.business.shopcart.vo;

import java.math.BigDecimal;

import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 添加到购物车的参数 VO 类
 */
@SdkPublic
public class MalAddCartParam {
    /**
     * 商品ID
     */
    private Long goodsId;

    /**
     * 商品编码
     */
    private String goodsNumber;

    /**
     * 平台
     */
    private String platform;

    /**
     * 添加数量
     */
    private BigDecimal qty;

    /**
     * 地址信息
     */
    private MalAdminDivisionInfo divisionInfo;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public BigDecimal getQty() {
        // Never returns null: a missing quantity reads as zero. Otherwise trailing zeros are
        // stripped, so 2.500 becomes 2.5 and 100.00 becomes 1E+2, which toString prints in
        // scientific form; the stored field keeps its own scale.
        if (qty == null) return BigDecimal.ZERO;
        return qty.stripTrailingZeros();
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public MalAdminDivisionInfo getDivisionInfo() {
        return divisionInfo;
    }

    public void setDivisionInfo(MalAdminDivisionInfo divisionInfo) {
        this.divisionInfo = divisionInfo;
    }
}
