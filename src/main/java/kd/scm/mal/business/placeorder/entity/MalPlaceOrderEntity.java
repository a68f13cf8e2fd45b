/*
 * A per-supplier order draft. It holds who requests and who places the order, the platform,
 * receipt, freight, organisation relation and invoicing data, currency, business type, delivery
 * date, invoice and payment types, remark, totals and the item lines. All accessors store or
 * return references without copying or computing anything, so the totals and item lines stay in
 * step only if the caller keeps them so.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.sdk.annotation.SdkPublic;

/**
 * 按供应商汇总的下单信息
 */
@SdkPublic
public class MalPlaceOrderEntity implements Serializable {

    /**
     * The two person pairs, reqPersonId with reqPersonName and personId with personName, are
     * separate fields, and nothing here checks that each id matches its name.
     */
    private Long reqPersonId;
    private String reqPersonName;
    private Long personId;
    private String personName;
    private String platform;
    private String platformName;
    private MalReceipt malReceipt;
    /**
     * malFreightInfo carries its own freight amount beside the freight field below, and the class
     * does not copy one into the other.
     */
    private MalFreightInfo malFreightInfo;
    /**
     * The relation is held by reference, so changing that MalOrgRelation after setting it changes
     * what this entity reports.
     */
    private MalOrgRelation malOrgRelation;
    private MalInvoicingInfo malInvoicingInfo;
    private Long curr;
    private Long businessTypeId;
    private String businessTypeName;
    /**
     * The Date is stored by reference, so a caller mutating it after setDeliDate changes this
     * entity's delivery date.
     */
    private Date deliDate;
    /**
     * invoiceType and invoiceTypeId are both strings set independently, and neither is looked up
     * from the other.
     */
    private String invoiceType;
    private String invoiceTypeId;
    /**
     * payType is a string while malPayTypeId is a Long, and the two are set independently.
     */
    private String payType;
    private Long malPayTypeId;
    private String remark;
    /**
     * Only totalGoodsAmt starts at BigDecimal.ZERO; totalExtAmount, freight and subTotalAmount
     * start null, so adding them up needs null checks. Nothing here sums item lines into these
     * totals, so adding a line to placeOrderItemList leaves totalGoodsAmt unchanged.
     */
    private BigDecimal totalGoodsAmt = BigDecimal.ZERO;
    private BigDecimal totalExtAmount;
    private BigDecimal freight;
    private BigDecimal subTotalAmount;
    /**
     * The list starts empty, so lines can be added through the getter. The setter replaces it with
     * the caller's list, which may be null.
     */
    private List<MalPlaceOrderItem> placeOrderItemList = new ArrayList<>();

    public Long getReqPersonId() {
        return reqPersonId;
    }

    public void setReqPersonId(Long reqPersonId) {
        this.reqPersonId = reqPersonId;
    }

    public String getReqPersonName() {
        return reqPersonName;
    }

    public void setReqPersonName(String reqPersonName) {
        this.reqPersonName = reqPersonName;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public MalFreightInfo getMalFreightInfo() {
        return malFreightInfo;
    }

    public void setMalFreightInfo(MalFreightInfo malFreightInfo) {
        this.malFreightInfo = malFreightInfo;
    }

    public MalOrgRelation getMalOrgRelation() {
        return malOrgRelation;
    }

    public void setMalOrgRelation(MalOrgRelation malOrgRelation) {
        this.malOrgRelation = malOrgRelation;
    }

    public MalInvoicingInfo getMalInvoicingInfo() {
        return malInvoicingInfo;
    }

    public void setMalInvoicingInfo(MalInvoicingInfo malInvoicingInfo) {
        this.malInvoicingInfo = malInvoicingInfo;
    }

    public Long getCurr() {
        return curr;
    }

    public void setCurr(Long curr) {
        this.curr = curr;
    }

    public Long getBusinessTypeId() {
        return businessTypeId;
    }

    public void setBusinessTypeId(Long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public Date getDeliDate() {
        return deliDate;
    }

    public void setDeliDate(Date deliDate) {
        this.deliDate = deliDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceTypeId() {
        return invoiceTypeId;
    }

    public void setInvoiceTypeId(String invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Long getMalPayTypeId() {
        return malPayTypeId;
    }

    public void setMalPayTypeId(Long malPayTypeId) {
        this.malPayTypeId = malPayTypeId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getTotalGoodsAmt() {
        return totalGoodsAmt;
    }

    public void setTotalGoodsAmt(BigDecimal totalGoodsAmt) {
        this.totalGoodsAmt = totalGoodsAmt;
    }

    public BigDecimal getTotalExtAmount() {
        return totalExtAmount;
    }

    public void setTotalExtAmount(BigDecimal totalExtAmount) {
        this.totalExtAmount = totalExtAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getSubTotalAmount() {
        return subTotalAmount;
    }

    public void setSubTotalAmount(BigDecimal subTotalAmount) {
        this.subTotalAmount = subTotalAmount;
    }

    public List<MalPlaceOrderItem> getPlaceOrderItemList() {
        return placeOrderItemList;
    }

    public void setPlaceOrderItemList(List<MalPlaceOrderItem> placeOrderItemList) {
        this.placeOrderItemList = placeOrderItemList;
    }
}
