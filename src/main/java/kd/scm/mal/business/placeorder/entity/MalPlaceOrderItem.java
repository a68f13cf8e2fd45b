/*
 * A serializable value bean for one goods line being ordered. It carries the goods' identity and
 * display text, its supplier, purchase and line type, material, use and cost project, its tax
 * rate, quantity and taxed and untaxed prices, freight and extra amounts, comparison, protocol and
 * ERP-source references, a note and a map of extra fields. Each getter returns the field as stored
 * and each setter replaces it, with no checks and no derived values, so every consistency rule
 * lies with the code that fills the line. Java serialization of an item succeeds only if the
 * values in extFiledMap are themselves serializable.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 下单商品行
 */
@SdkPublic
public class MalPlaceOrderItem implements Serializable {

    /**
     * Ids are Long rather than long, so null marks an id that was never set and is kept apart from
     * a real value of zero; the same holds for every Long field below.
     */
    private Long goodsId;
    private String goodsNumber;
    private String goodsName;
    private String platform;
    private String thumbnail;
    private String productModel;
    private String productDesc;
    private String stockDesc;
    private Long productUnitId;
    /**
     * Each id and name pair here (supplier, purchase type, material, goods use, cost project) is
     * stored independently; setting an id never fills or clears the name, so a caller that changes
     * one must change the other.
     */
    private Long supplierId;
    private String supplierName;
    private Long purTypeId;
    private String purTypeName;
    private Long lineTypeId;
    private Long materialId;
    private String materialName;
    /**
     * The auto-mapped material is a separate pair from materialId and materialName; nothing here
     * copies one into the other or chooses between them.
     */
    private Long autoMappingMaterialId;
    private String autoMappingMaterialName;
    private Long goodsUseId;
    private String goodsUseName;
    private Long costProjectId;
    private String costProjectName;
    /**
     * taxRateId and taxRate are independent: storing an id does not load the rate, and nothing
     * here checks that the two agree.
     */
    private Long taxRateId;
    private BigDecimal taxRate;
    /**
     * Quantities are BigDecimal, so fractional values are allowed, and this class makes no check
     * of qty against minOrderQty.
     */
    private BigDecimal qty;
    private BigDecimal minOrderQty;
    /**
     * Price and amount fields are not derived from each other: setting qty or a price leaves
     * goodsAmount, unTaxGoodsAmount, taxAmount, amount and tax as they were, so any amount a
     * caller expects to equal price times qty, such as 30.00 for qty 3 at 10.00, must be set by
     * hand.
     */
    private BigDecimal goodsPrice;
    private BigDecimal goodsAmount;
    private BigDecimal unTaxGoodsPrice;
    private BigDecimal unTaxGoodsAmount;
    /**
     * The only field with a starting value: it is zero rather than null, so code that adds the
     * extra amount to a line's total works before any surcharge is set.
     */
    private BigDecimal extAmount = BigDecimal.ZERO;
    /**
     * Stored as given; the freight service reports both a whole-row and a per-unit freight for
     * each goods, so the caller decides which one goes here.
     */
    private BigDecimal avgFreight;
    private BigDecimal taxPrice;
    private BigDecimal taxAmount;
    private BigDecimal price;
    private BigDecimal amount;
    private BigDecimal tax;
    /**
     * compareResult and compareRemark are plain strings; nothing here restricts their values or
     * ties them to compareId.
     */
    private Long compareId;
    private String compareResult;
    private String compareRemark;
    /**
     * The protocol header id, entry id and number are kept side by side and are not checked
     * against each other.
     */
    private Long protocolId;
    private Long protocolEntryId;
    private String protocolNo;
    /**
     * ERP source references are strings, not Long like the other ids, so they keep whatever text
     * form the source bill used, including leading zeros or non-numeric keys.
     */
    private String erpSourceId;
    private String erpSourceEntryId;
    private String erpSourceBillType;
    private String note;
    /**
     * Open map for extra line fields keyed by name; it starts null, so a caller must set a map
     * before adding entries.
     */
    private Map<String, Object> extFiledMap;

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

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public void setStockDesc(String stockDesc) {
        this.stockDesc = stockDesc;
    }

    public Long getProductUnitId() {
        return productUnitId;
    }

    public void setProductUnitId(Long productUnitId) {
        this.productUnitId = productUnitId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public Long getPurTypeId() {
        return purTypeId;
    }

    public void setPurTypeId(Long purTypeId) {
        this.purTypeId = purTypeId;
    }

    public String getPurTypeName() {
        return purTypeName;
    }

    public void setPurTypeName(String purTypeName) {
        this.purTypeName = purTypeName;
    }

    public Long getLineTypeId() {
        return lineTypeId;
    }

    public void setLineTypeId(Long lineTypeId) {
        this.lineTypeId = lineTypeId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public Long getAutoMappingMaterialId() {
        return autoMappingMaterialId;
    }

    public void setAutoMappingMaterialId(Long autoMappingMaterialId) {
        this.autoMappingMaterialId = autoMappingMaterialId;
    }

    public String getAutoMappingMaterialName() {
        return autoMappingMaterialName;
    }

    public void setAutoMappingMaterialName(String autoMappingMaterialName) {
        this.autoMappingMaterialName = autoMappingMaterialName;
    }

    public Long getGoodsUseId() {
        return goodsUseId;
    }

    public void setGoodsUseId(Long goodsUseId) {
        this.goodsUseId = goodsUseId;
    }

    public String getGoodsUseName() {
        return goodsUseName;
    }

    public void setGoodsUseName(String goodsUseName) {
        this.goodsUseName = goodsUseName;
    }

    public Long getCostProjectId() {
        return costProjectId;
    }

    public void setCostProjectId(Long costProjectId) {
        this.costProjectId = costProjectId;
    }

    public String getCostProjectName() {
        return costProjectName;
    }

    public void setCostProjectName(String costProjectName) {
        this.costProjectName = costProjectName;
    }

    public Long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(Long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public BigDecimal getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(BigDecimal goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public BigDecimal getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(BigDecimal goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public BigDecimal getUnTaxGoodsPrice() {
        return unTaxGoodsPrice;
    }

    public void setUnTaxGoodsPrice(BigDecimal unTaxGoodsPrice) {
        this.unTaxGoodsPrice = unTaxGoodsPrice;
    }

    public BigDecimal getUnTaxGoodsAmount() {
        return unTaxGoodsAmount;
    }

    public void setUnTaxGoodsAmount(BigDecimal unTaxGoodsAmount) {
        this.unTaxGoodsAmount = unTaxGoodsAmount;
    }

    /**
     * Returns zero for an item whose extra amount was never set, because of the field's starting
     * value.
     */
    public BigDecimal getExtAmount() {
        return extAmount;
    }

    /**
     * Accepts null and overwrites the zero default, after which getExtAmount returns null.
     */
    public void setExtAmount(BigDecimal extAmount) {
        this.extAmount = extAmount;
    }

    public BigDecimal getAvgFreight() {
        return avgFreight;
    }

    public void setAvgFreight(BigDecimal avgFreight) {
        this.avgFreight = avgFreight;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public void setCompareResult(String compareResult) {
        this.compareResult = compareResult;
    }

    public String getCompareRemark() {
        return compareRemark;
    }

    public void setCompareRemark(String compareRemark) {
        this.compareRemark = compareRemark;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(Long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public String getProtocolNo() {
        return protocolNo;
    }

    public void setProtocolNo(String protocolNo) {
        this.protocolNo = protocolNo;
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

    public String getErpSourceBillType() {
        return erpSourceBillType;
    }

    public void setErpSourceBillType(String erpSourceBillType) {
        this.erpSourceBillType = erpSourceBillType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored map itself, not a copy, so changes through the result change this item;
     * it returns null until setExtFiledMap is called.
     */
    public Map<String, Object> getExtFiledMap() {
        return extFiledMap;
    }

    /**
     * Keeps a reference to the given map, so later changes by the caller show through this item.
     */
    public void setExtFiledMap(Map<String, Object> extFiledMap) {
        this.extFiledMap = extFiledMap;
    }
}
