/*
 * Gathers the locally held reconciliation data for each mall order line: the line itself, the
 * receiving or stock-in records and after-sale records linked to it, and running totals of
 * quantity and tax-inclusive amount. It also keeps the unit, supplier, tax type, operator group
 * and invoice type ids, along with receiving and storage flags stored as nullable Booleans. The
 * class only stores these values. Filling and summing them is left to callers, which change the
 * shared lists and the order-line object through the getters.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 *  行项目维度的 自动提取对账数据
 ********************************************************************
 */
@SdkPublic
public class MalLocalStatementData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String platform;
    //行项目信息
    private MalOrderItemInfo orderItemInfo = new MalOrderItemInfo();
    /**
     * Boolean wrapper that stays null until set; unboxing it in an if or into a boolean throws
     * NullPointerException while it is unset. The same holds for storage.
     */
    private Boolean receiving;

    public Boolean getStorage() {
        return storage;
    }

    public void setStorage(Boolean storage) {
        this.storage = storage;
    }

    private Boolean storage;
    //收货或入库
    List<MalRecOrInstockInfo> recOrInstockInfos = new ArrayList<>();
    //售后成功单
    List<MalAfterSaleItemInfo> afterSaleItemInfos = new ArrayList<>();

    //MalOrderItemInfo中 收货或入库  的
    private BigDecimal sumQty = BigDecimal.ZERO;

    public BigDecimal getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public BigDecimal getSumTax() {
        return sumTax;
    }

    public void setSumTax(BigDecimal sumTax) {
        this.sumTax = sumTax;
    }

    public Long getOperatorGroupId() {
        return operatorGroupId;
    }

    public void setOperatorGroupId(Long operatorGroupId) {
        this.operatorGroupId = operatorGroupId;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    /**
     * Unlike sumQty and sumTaxAmount, which start at zero, sumAmount and sumTax start as null and
     * must be set before any arithmetic on them.
     */
    private BigDecimal sumAmount;
    private BigDecimal sumTax;


    private BigDecimal sumTaxAmount = BigDecimal.ZERO;
    //单位
    private Long unitId;
    private Long supplierId;
    private String taxType;
    private Long operatorGroupId;
    private Long invTypeId;

    public Long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(Long invTypeId) {
        this.invTypeId = invTypeId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getSumQty() {
        return sumQty;
    }

    public void setSumQty(BigDecimal sumQty) {
        this.sumQty = sumQty;
    }

    public BigDecimal getSumTaxAmount() {
        return sumTaxAmount;
    }

    public void setSumTaxAmount(BigDecimal sumTaxAmount) {
        this.sumTaxAmount = sumTaxAmount;
    }

    /**
     * Returns the live list itself rather than a copy, so callers add records straight into this
     * object; it starts empty, not null, and only a null passed to the setter changes that.
     */
    public List<MalRecOrInstockInfo> getRecOrInstockInfos() {
        return recOrInstockInfos;
    }

    public void setRecOrInstockInfos(List<MalRecOrInstockInfo> recOrInstockInfos) {
        this.recOrInstockInfos = recOrInstockInfos;
    }

    public MalOrderItemInfo getOrderItemInfo() {
        return orderItemInfo;
    }



    public void setOrderItemInfo(MalOrderItemInfo orderItemInfo) {
        this.orderItemInfo = orderItemInfo;
    }

    public List<MalAfterSaleItemInfo> getAfterSaleItemInfos() {
        return afterSaleItemInfos;
    }

    public void setAfterSaleItemInfos(List<MalAfterSaleItemInfo> afterSaleItemInfos) {
        this.afterSaleItemInfos = afterSaleItemInfos;
    }

    public Boolean getReceiving() {
        return receiving;
    }

    public void setReceiving(Boolean receiving) {
        this.receiving = receiving;
    }
}
