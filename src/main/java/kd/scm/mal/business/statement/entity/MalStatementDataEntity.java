/*
 * Bundles the outcome of reconciling one item. It holds the e-commerce side data and the local
 * side data, the check result and check status enums, the after-sale and invoice status strings,
 * the platform, and the quantity and tax-inclusive amount differences. It is a serializable bean
 * that computes neither the differences nor the result itself, so whatever sets diffQty and
 * diffTaxAmount decides their sign and meaning.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.scm.mal.business.statement.enums.MalCheckResultEnum;
import kd.scm.mal.business.statement.enums.MalCheckStatusEnum;
import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 * 获取对账数据
 ********************************************************************
 */
@SdkPublic
public class MalStatementDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    //对账结果
    private MalCheckResultEnum checkResultEnum;
    /**
     * Either side may be null, since both start null and nothing here requires them; code that
     * reads through getEcStatementData() or getLocalStatementData() must check before
     * dereferencing.
     */
    private MalEcStatementData ecStatementData;
    private MalLocalStatementData localStatementData;
    //售后状态
    private String afterSaleStatus;
    //对账状态
    private MalCheckStatusEnum checkStatusEnum;
    //开票状态
    private String invoiceStatus;
    //订单细节差异数量
    private BigDecimal diffQty;
    //订单细节差异含税总额
    private BigDecimal diffTaxAmount;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    //平台
    private String platform;

    public MalEcStatementData getEcStatementData() {
        return ecStatementData;
    }

    public void setEcStatementData(MalEcStatementData ecStatementData) {
        this.ecStatementData = ecStatementData;
    }

    public MalLocalStatementData getLocalStatementData() {
        return localStatementData;
    }

    public void setLocalStatementData(MalLocalStatementData localStatementData) {
        this.localStatementData = localStatementData;
    }

    public MalCheckResultEnum getCheckResultEnum() {
        return checkResultEnum;
    }

    public void setCheckResultEnum(MalCheckResultEnum checkResultEnum) {
        this.checkResultEnum = checkResultEnum;
    }

    /**
     * Null until set, unlike the zeroed totals in the data beans, so a missing comparison reads as
     * null rather than as a zero difference.
     */
    public BigDecimal getDiffQty() {
        return diffQty;
    }

    public void setDiffQty(BigDecimal diffQty) {
        this.diffQty = diffQty;
    }

    public BigDecimal getDiffTaxAmount() {
        return diffTaxAmount;
    }

    public void setDiffTaxAmount(BigDecimal diffTaxAmount) {
        this.diffTaxAmount = diffTaxAmount;
    }

    public String getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(String afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public MalCheckStatusEnum getCheckStatusEnum() {
        return checkStatusEnum;
    }

    /**
     * The check status and the check result are set separately, and this class does not tie one to
     * the other.
     */
    public void setCheckStatusEnum(MalCheckStatusEnum checkStatusEnum) {
        this.checkStatusEnum = checkStatusEnum;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

}
