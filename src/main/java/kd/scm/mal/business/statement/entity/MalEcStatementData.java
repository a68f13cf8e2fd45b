/*
 * Pairs an e-commerce order identity (platform, ecOrderId and ecPOrderId) with its order-line
 * snapshot and its after-sale snapshot, plus a running count, a tax-inclusive amount and a scale
 * for calculations. Like the other beans here, it only stores values and computes or validates
 * nothing.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 * @desc: 电商对账数据
 ********************************************************************
 */
@SdkPublic
public class MalEcStatementData implements Serializable {

    private static final long serialVersionUID = 1L;
    //电商平台
    private String platform;
    //电商订单Id
    private String ecOrderId;
    private String ecPOrderId;
    //电商订单对应的订单信息
    private MalEcOrderCheckSku ecOrderCheckSku;
    //售后申请单 售后成功的信息
    private MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku;
    /**
     * ecCount and ecTaxAmount start at zero rather than null, so callers can accumulate into them
     * with add() without seeding them first; a setter call with null removes that guarantee.
     */
    private BigDecimal ecCount = BigDecimal.ZERO;
    private BigDecimal ecTaxAmount = BigDecimal.ZERO;

    //计算时保留的小数位数
    private Integer scale;

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }

    public String getEcPOrderId() {
        return ecPOrderId;
    }

    public void setEcPOrderId(String ecPOrderId) {
        this.ecPOrderId = ecPOrderId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public MalEcOrderCheckSku getEcOrderCheckSku() {
        return ecOrderCheckSku;
    }

    /**
     * Stores the given reference as is, so later changes to that MalEcOrderCheckSku object show
     * through this holder too.
     */
    public void setEcOrderCheckSku(MalEcOrderCheckSku ecOrderCheckSku) {
        this.ecOrderCheckSku = ecOrderCheckSku;
    }

    public MalEcOrderCheckAfterSaleSku getEcOrderCheckAfterSaleSku() {
        return ecOrderCheckAfterSaleSku;
    }


    public void setEcOrderCheckAfterSaleSku(MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku) {
        this.ecOrderCheckAfterSaleSku = ecOrderCheckAfterSaleSku;
    }

    public BigDecimal getEcCount() {
        return ecCount;
    }

    public void setEcCount(BigDecimal ecCount) {
        this.ecCount = ecCount;
    }

    public BigDecimal getEcTaxAmount() {
        return ecTaxAmount;
    }

    public void setEcTaxAmount(BigDecimal ecTaxAmount) {
        this.ecTaxAmount = ecTaxAmount;
    }

    /**
     * Returns an Integer that stays null until set; passing it straight to
     * BigDecimal.setScale(int) unboxes it and throws NullPointerException when it is unset.
     */
    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
