/*
 * Carries one mall order line with the values reconciliation reads. These include the parent order
 * id and bill number, the entry id, e-commerce order ids, goods id and number, unit prices, tax
 * rate and currency, the ERP sales bill number and log status, invoice state and result, and the
 * people and organisations involved. It is a serializable bean without logic. Its fields are
 * declared in scattered places between the accessors, which Java permits, and each one is reached
 * only through its getter and setter. MalLocalStatementData creates one of these by default for
 * each of its instances.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 * @desc: 商城订单行项目信息
 ********************************************************************
 */
@SdkPublic
public class MalOrderItemInfo implements Serializable {
    /**
     * Changing this value breaks deserialization of instances written with the old one.
     */
    private static final long serialVersionUID = 1L;
    //父订单id
    private Long malOrderId;
    private String malOrderBillNo;
    //分录id
    private Long malOrderEntryId;
    private String ecPOrderId;
    //电商订单id
    private String ecOrderId;
    private String goodsId;
    private String goodsNumber;
    //含税单价
    private BigDecimal taxPrice;
    /**
     * price is kept beside taxPrice, but nothing here links them; setting one does not change the
     * other.
     */
    private BigDecimal price;

    public String getErpBillNumber() {
        return erpBillNumber;
    }

    public void setErpBillNumber(String erpBillNumber) {
        this.erpBillNumber = erpBillNumber;
    }

    //erp销售单编号
    private String erpBillNumber;
    //erp错误日志状态
    private String erpLogStatus;

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getBusinessTypeId() {
        return businessTypeId;
    }

    public void setBusinessTypeId(Long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    public Long getReqPersonId() {
        return reqPersonId;
    }

    public void setReqPersonId(Long reqPersonId) {
        this.reqPersonId = reqPersonId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(Long receiptId) {
        this.receiptId = receiptId;
    }

    public Long getDepOrgId() {
        return depOrgId;
    }

    public void setDepOrgId(Long depOrgId) {
        this.depOrgId = depOrgId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getRcvOrgId() {
        return rcvOrgId;
    }

    public void setRcvOrgId(Long rcvOrgId) {
        this.rcvOrgId = rcvOrgId;
    }

    public Long getSettleOrgId() {
        return settleOrgId;
    }

    public void setSettleOrgId(Long settleOrgId) {
        this.settleOrgId = settleOrgId;
    }

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    //业务类型
    private Long businessTypeId;
    //需求人员
    private Long creatorId;
    /**
     * reqPersonId and personId, like the other Long ids in this class, stay null until set;
     * comparing two of them with == compares boxed references, so equals is needed.
     */
    private Long reqPersonId;
    private Long personId;

    //收票方
    private Long receiptId;
    private Long depOrgId;
    //采购主体
    private Long orgId;
    //收货方
    private Long rcvOrgId;
    //结算组织
    private Long settleOrgId;
    //开票方
    private Long invoiceOrgId;

    /**
     * invoiceState and invoiceResult are free strings; this class checks them against no set of
     * allowed values.
     */
    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    //开票状态
    private String invoiceState;

    //开票结果
    private String invoiceResult;

    //币种
    private Long currId;

    /**
     * Returned exactly as stored, with no scale or unit applied; nothing in this class derives a
     * price from it.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    //税率
    private BigDecimal taxRate;


    /**
     * seq is a primitive int, so it reads 0 until set and can never be null, unlike the Long and
     * BigDecimal fields.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    //序号
    private int seq;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getInvoiceResult() {
        return invoiceResult;
    }

    public void setInvoiceResult(String invoiceResult) {
        this.invoiceResult = invoiceResult;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public String getErpLogStatus() {
        return erpLogStatus;
    }

    public void setErpLogStatus(String erpLogStatus) {
        this.erpLogStatus = erpLogStatus;
    }

    public Long getCurrId() {
        return currId;
    }

    public void setCurrId(Long currId) {
        this.currId = currId;
    }

    /**
     * goodsId and goodsNumber are separate strings, and this class keeps no link between them.
     */
    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public Long getMalOrderId() {
        return malOrderId;
    }

    /**
     * Only stores the id; malOrderBillNo, malOrderEntryId and the e-commerce ids are set
     * independently, so nothing here keeps them pointing at the same order.
     */
    public void setMalOrderId(Long malOrderId) {
        this.malOrderId = malOrderId;
    }

    public String getMalOrderBillNo() {
        return malOrderBillNo;
    }

    public void setMalOrderBillNo(String malOrderBillNo) {
        this.malOrderBillNo = malOrderBillNo;
    }

    public Long getMalOrderEntryId() {
        return malOrderEntryId;
    }

    public void setMalOrderEntryId(Long malOrderEntryId) {
        this.malOrderEntryId = malOrderEntryId;
    }

    public String getEcPOrderId() {
        return ecPOrderId;
    }

    public void setEcPOrderId(String ecPOrderId) {
        this.ecPOrderId = ecPOrderId;
    }

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }
}
