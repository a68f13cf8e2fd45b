/*
 * Carries one goods item as plain data. Each field is private with a matching getter and setter,
 * and there is no constructor logic, validation or default, so each getter returns null until its
 * setter has run. Prices, tax rate and quantities are BigDecimal; product, unit, currency, brand
 * and category ids are Strings, while supplierId and orgId are Long. It implements Serializable,
 * so all field values must also be serializable for Java serialization of the whole object to
 * work.
 */
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * 电商商品信息：电商平台商品详情接口返回的商品，也是商城商品信息的基类
 */
public class GoodsInfo implements Serializable {

    /**
     * Java rejects a serialized stream whose serialVersionUID differs from this fixed value with
     * InvalidClassException, so changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Product identity fields are all Strings, so a numeric id from a platform has to be converted
     * to text before it is set.
     */
    private String productId;
    private String productNumber;
    private String productName;
    private String productSource;
    private String productModel;
    private String productDesc;
    private String productDetail;
    /**
     * The image path and picture1 to picture4 are five independent String slots; nothing here
     * links or orders them.
     */
    private String productImgPath;
    /**
     * Unit and currency are referenced by String id, unlike supplierId and orgId, which are Long.
     */
    private String productUnitID;
    private String productCurrID;
    private String picture1;
    private String picture2;
    private String picture3;
    private String picture4;
    /**
     * Brand and category each keep an id, a name and a number side by side; nothing keeps the
     * three consistent, so changing one leaves the others as they were.
     */
    private String brandId;
    private String brandName;
    private String brandNumber;
    private String categoryId;
    private String categoryName;
    private String categoryNumber;
    private String centralpurtype;
    /**
     * supplier holds a String and supplierId a separate Long; updating one does not update the
     * other.
     */
    private String supplier;
    /**
     * A boxed Long, so null and 0 are different states, and unboxing a null value into a long
     * throws NullPointerException; the same holds for orgId.
     */
    private Long supplierId;
    /**
     * The supplier's and the goods' mall status and the stock state are plain Strings with no
     * check on their values.
     */
    private String supplierMallStatus;
    private String mallStatus;
    private String stockState;
    /**
     * price, taxPrice and shopPrice are stored independently and none is derived from another, so
     * a caller that changes taxRate must update the prices itself.
     */
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal shopPrice;
    private BigDecimal taxRate;
    /**
     * sales, qty and minOrderQty are BigDecimal, so fractional quantities are allowed, and null
     * means not set, not zero.
     */
    private BigDecimal sales;
    private BigDecimal qty;
    private BigDecimal minOrderQty;
    private Long orgId;
    /**
     * Shipping, tip, guarantee, packing and specification texts are plain Strings with no length
     * or format check.
     */
    private String shippingAddress;
    private String promiseTips;
    private String noReasonToReturnText;
    private String guarantee;
    private String packinglist;
    private String specification;
    private String isJDLogistics;
    private String protocolBillno;
    private String remark;
    /**
     * A nested map from a key to its own map of values; both levels use Object keys, so a lookup
     * needs a key of the same type and equality as the one used when the map was filled.
     */
    private Map<Object, Map<Object, Object>> attributeMap;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSource() {
        return productSource;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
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

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    public String getProductCurrID() {
        return productCurrID;
    }

    public void setProductCurrID(String productCurrID) {
        this.productCurrID = productCurrID;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getPicture4() {
        return picture4;
    }

    public void setPicture4(String picture4) {
        this.picture4 = picture4;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandNumber() {
        return brandNumber;
    }

    public void setBrandNumber(String brandNumber) {
        this.brandNumber = brandNumber;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getCentralpurtype() {
        return centralpurtype;
    }

    public void setCentralpurtype(String centralpurtype) {
        this.centralpurtype = centralpurtype;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierMallStatus() {
        return supplierMallStatus;
    }

    public void setSupplierMallStatus(String supplierMallStatus) {
        this.supplierMallStatus = supplierMallStatus;
    }

    public String getMallStatus() {
        return mallStatus;
    }

    public void setMallStatus(String mallStatus) {
        this.mallStatus = mallStatus;
    }

    public String getStockState() {
        return stockState;
    }

    public void setStockState(String stockState) {
        this.stockState = stockState;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        // Setters accept null and any scale; BigDecimal.equals treats 3.39 and 3.390 as different,
        // so compare prices with compareTo.
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * The tax rate is stored as given; nothing converts between a percentage such as 13 and a
     * fraction such as 0.13.
     */
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getSales() {
        return sales;
    }

    public void setSales(BigDecimal sales) {
        this.sales = sales;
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

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getPromiseTips() {
        return promiseTips;
    }

    public void setPromiseTips(String promiseTips) {
        this.promiseTips = promiseTips;
    }

    public String getNoReasonToReturnText() {
        return noReasonToReturnText;
    }

    public void setNoReasonToReturnText(String noReasonToReturnText) {
        this.noReasonToReturnText = noReasonToReturnText;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public String getPackinglist() {
        return packinglist;
    }

    public void setPackinglist(String packinglist) {
        this.packinglist = packinglist;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    /**
     * A String rather than a boolean, so any text value can be stored.
     */
    public String getIsJDLogistics() {
        return isJDLogistics;
    }

    public void setIsJDLogistics(String isJDLogistics) {
        this.isJDLogistics = isJDLogistics;
    }

    /**
     * protocolBillno and remark are optional Strings passed through unchanged.
     */
    public String getProtocolBillno() {
        return protocolBillno;
    }

    public void setProtocolBillno(String protocolBillno) {
        this.protocolBillno = protocolBillno;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by the caller show up in this
     * object and the reverse.
     */
    public Map<Object, Map<Object, Object>> getAttributeMap() {
        return attributeMap;
    }

    /**
     * Keeps the caller's map reference; its implementation and all keys and values must be
     * serializable, or serializing this object throws NotSerializableException.
     */
    public void setAttributeMap(Map<Object, Map<Object, Object>> attributeMap) {
        this.attributeMap = attributeMap;
    }
}
