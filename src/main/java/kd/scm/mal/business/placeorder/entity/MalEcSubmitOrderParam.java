/*
 * Bundles everything needed to submit one order. This covers an order number string, goods ids,
 * the line items, the receipt and address mapping, invoicing data, the requesting person, a
 * remark, the payment type, the department organisation id and three amounts. The class only holds
 * values; nothing here derives the sums from the lines or checks that they agree.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalEcAddressMapping;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商提交订单参数
 */
@SdkPublic
public class MalEcSubmitOrderParam implements Serializable {

    private String thirdOrder;
    /**
     * goodsIdList and ecSkus are separate lists, and nothing here keeps their sizes or order
     * aligned.
     */
    private List<Long> goodsIdList;
    /**
     * The wildcard type lets setEcSkus take a list of any element type. Readers get elements as
     * Object and must cast them, and nothing but null can be added through the list the getter
     * returns.
     */
    private List<?> ecSkus;
    private MalReceipt malReceipt;
    private MalEcAddressMapping malEcAddressMapping;
    private MalInvoicingInfo malInvoicingInfo;
    private MalReqPerson malReqPerson;
    private String remark;
    private String paymentType;
    /**
     * This is a Long like MalOrgRelation.depOrgId, so a relation's department id can be passed
     * through unchanged; it is null until set.
     */
    private Long depOrgId;
    /**
     * The three amounts start null. Compare them with compareTo, because BigDecimal.equals treats
     * 10.0 and 10.00 as different.
     */
    private BigDecimal sumTaxAmount;
    private BigDecimal sumAmount;
    private BigDecimal freight;

    public String getThirdOrder() {
        return thirdOrder;
    }

    public void setThirdOrder(String thirdOrder) {
        this.thirdOrder = thirdOrder;
    }

    public List<Long> getGoodsIdList() {
        return goodsIdList;
    }

    public void setGoodsIdList(List<Long> goodsIdList) {
        this.goodsIdList = goodsIdList;
    }

    public List<?> getEcSkus() {
        return ecSkus;
    }

    public void setEcSkus(List<?> ecSkus) {
        this.ecSkus = ecSkus;
    }

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public MalEcAddressMapping getMalEcAddressMapping() {
        return malEcAddressMapping;
    }

    public void setMalEcAddressMapping(MalEcAddressMapping malEcAddressMapping) {
        this.malEcAddressMapping = malEcAddressMapping;
    }

    public MalInvoicingInfo getMalInvoicingInfo() {
        return malInvoicingInfo;
    }

    public void setMalInvoicingInfo(MalInvoicingInfo malInvoicingInfo) {
        this.malInvoicingInfo = malInvoicingInfo;
    }

    public MalReqPerson getMalReqPerson() {
        return malReqPerson;
    }

    public void setMalReqPerson(MalReqPerson malReqPerson) {
        this.malReqPerson = malReqPerson;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Long getDepOrgId() {
        return depOrgId;
    }

    public void setDepOrgId(Long depOrgId) {
        this.depOrgId = depOrgId;
    }

    public BigDecimal getSumTaxAmount() {
        return sumTaxAmount;
    }

    public void setSumTaxAmount(BigDecimal sumTaxAmount) {
        this.sumTaxAmount = sumTaxAmount;
    }

    public BigDecimal getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }
}
