/*
 * Plain mutable holder for one price-comparison record: eighteen fields with a getter and a setter
 * each, no constructor logic, no validation and no defaults, so every field reads null until set.
 * Values pass through unchanged, so any rule about which fields must be present lies with the code
 * that fills or reads the record.
 */
package kd.scm.mal.domain.model.compare;

import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ComparePriceInfo {
    /**
     * Ids and org or person references are boxed Long, so an unset value is null rather than 0,
     * and unboxing it into a long throws NullPointerException.
     */
    private Long compareId;
    private Long goodsId;

    /**
     * BigDecimal equals also compares scale, so 2.0 and 2.00 differ; use compareTo when checking
     * two prices for the same amount.
     */
    private BigDecimal price;
    private Long supplierId;
    /**
     * The setter stores the Date reference it is given and the getter returns that same object, so
     * mutating either one changes this record.
     */
    private Date compareDate;
    private Long compareOrg;
    private Long comparePerson;
    private String goodsNumber;
    private String goodsDesc;
    private String goodsPic;
    private String compareDetailShot;
    private String goodsName;
    private String compareResult;
    private String remark;
    private Long pageId;
    /**
     * Nothing keeps this name in step with comparePerson; each is set on its own.
     */
    private String comparePersonName;
    private String goodsSource;
    /**
     * Unlike the other goods descriptors, which are strings, the unit is held as a Long.
     */
    private Long goodsUnit;

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    public String getCompareDetailShot() {
        return compareDetailShot;
    }

    public void setCompareDetailShot(String compareDetailShot) {
        this.compareDetailShot = compareDetailShot;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public void setCompareResult(String compareResult) {
        this.compareResult = compareResult;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getComparePersonName() {
        return comparePersonName;
    }

    public void setComparePersonName(String comparePersonName) {
        this.comparePersonName = comparePersonName;
    }

    public String getGoodsSource() {
        return goodsSource;
    }

    public void setGoodsSource(String goodsSource) {
        this.goodsSource = goodsSource;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public Long getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(Long goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    /**
     * No defensive copy is made here, so the caller's Date and this field share one instance.
     */
    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public Long getCompareOrg() {
        return compareOrg;
    }

    public void setCompareOrg(Long compareOrg) {
        this.compareOrg = compareOrg;
    }

    public Long getComparePerson() {
        return comparePerson;
    }

    /**
     * Setting the person id leaves comparePersonName as it was; callers must update both if both
     * are used.
     */
    public void setComparePerson(Long comparePerson) {
        this.comparePerson = comparePerson;
    }
}
