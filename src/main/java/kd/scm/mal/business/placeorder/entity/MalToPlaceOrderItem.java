/*
 * A serializable, mutable bean for one goods line of a cart order request. It carries the goods
 * and platform identity, quantity, invoice and payment choices, order and line types, material,
 * source bill references, goods use, cost project and comparison id, plus an open map of extra
 * fields. It has no logic beyond accessors and a toString. Every field except the extension map
 * starts as null. Instances are collected in the item list of MalToPlaceOrderParam.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * The SdkPublic annotation exposes the class as SDK surface, so renaming or retyping a field
 * changes a public contract.
 */
@SdkPublic
public class MalToPlaceOrderItem implements Serializable {

    /**
     * 商品id
     */
    private Long goodsId;

    /**
     * 商品编号
     */
    private String goodsNumber;

    /**
     * 电商平台
     */
    private String platform;

    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * 发票类型值
     */
    private String invoiceType;

    /**
     * 发票类型id【电商商品发票类型】
     */
    private String invoiceTypeId;

    /**
     * 支付方式id【电商商品支付方式】
     */
    private Long malPayTypeId;

    /**
     * 订单类型
     */
    private Long purTypeId;

    /**
     * 行类型
     */
    private Long lineTypeId;

    /**
     * 物料
     */
    private Long materialId;

    /**
     * 源单类型
     */
    private String erpSourceBillType;

    /**
     * 源单id
     */
    private String erpSourceId;

    /**
     * 源单分录
     */
    private String erpSourceEntryId;

    /**
     * 货品用途
     */
    private Long goodsUseId;

    /**
     * 成本项目
     */
    private Long costProjectId;

    /**
     * 比价单id
     */
    private Long compareId;

    /**
     * 其它用户自定义扩展字段
     */
    private Map<String, Object> extFiledMap = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so callers that add entries change this item's
     * state directly.
     */
    public Map<String, Object> getExtFiledMap() {
        return extFiledMap;
    }

    /**
     * Replaces the whole map; passing null makes getExtFiledMap return null afterwards instead of
     * an empty map.
     */
    public void setExtFiledMap(Map<String, Object> extFiledMap) {
        this.extFiledMap = extFiledMap;
    }

    /**
     * Unlike the Long payment type id, the invoice type id is held as a String, so callers must
     * convert it themselves when they compare it with numeric ids.
     */
    public String getInvoiceTypeId() {
        return invoiceTypeId;
    }

    public void setInvoiceTypeId(String invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public Long getMalPayTypeId() {
        return malPayTypeId;
    }

    public void setMalPayTypeId(Long malPayTypeId) {
        this.malPayTypeId = malPayTypeId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * The purTypeId setter sits apart from its getter further down; the two together form the
     * accessor pair for the order type.
     */
    public void setPurTypeId(Long purTypeId) {
        this.purTypeId = purTypeId;
    }

    public Long getLineTypeId() {
        return lineTypeId;
    }

    public void setLineTypeId(Long lineTypeId) {
        this.lineTypeId = lineTypeId;
    }

    public Long getGoodsUseId() {
        return goodsUseId;
    }

    public void setGoodsUseId(Long goodsUseId) {
        this.goodsUseId = goodsUseId;
    }

    public Long getCostProjectId() {
        return costProjectId;
    }

    public void setCostProjectId(Long costProjectId) {
        this.costProjectId = costProjectId;
    }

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
        return qty;
    }

    /**
     * No range check is made here, so a zero, negative or null quantity is stored unchanged and
     * must be rejected by whoever consumes the item.
     */
    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Long getPurTypeId() {
        return purTypeId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getErpSourceBillType() {
        return erpSourceBillType;
    }

    public void setErpSourceBillType(String erpSourceBillType) {
        this.erpSourceBillType = erpSourceBillType;
    }

    public String getErpSourceId() {
        return erpSourceId;
    }

    public void setErpSourceId(String erpSourceId) {
        this.erpSourceId = erpSourceId;
    }

    public String getErpSourceEntryId() {
        return erpSourceEntryId;
    }

    public void setErpSourceEntryId(String erpSourceEntryId) {
        this.erpSourceEntryId = erpSourceEntryId;
    }

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    @Override
    public String toString() {
        // Lists every scalar field but leaves out extFiledMap, so custom extension values never
        // show up in logged item text.
        return "MalToPlaceOrderItem{"
                + "goodsId=" + goodsId
                + ", goodsNumber='" + goodsNumber + '\''
                + ", platform='" + platform + '\''
                + ", qty=" + qty
                + ", invoiceType='" + invoiceType + '\''
                + ", invoiceTypeId='" + invoiceTypeId + '\''
                + ", malPayTypeId=" + malPayTypeId
                + ", purTypeId=" + purTypeId
                + ", lineTypeId=" + lineTypeId
                + ", materialId=" + materialId
                + ", erpSourceBillType='" + erpSourceBillType + '\''
                + ", erpSourceId='" + erpSourceId + '\''
                + ", erpSourceEntryId='" + erpSourceEntryId + '\''
                + ", goodsUseId=" + goodsUseId
                + ", costProjectId=" + costProjectId
                + ", compareId=" + compareId
                + '}';
    }
}
