/*
 * Holds one mall goods record as a mutable data bean that extends GoodsInfo, adding supplier,
 * material, protocol, pricing, region and organization fields. Its only logic besides getters and
 * setters is toString, which renders the whole object as JSON. Four set fields start as empty
 * HashSets, while list, Long and Date fields start as null, so callers must null-check those.
 * Because it is Serializable, every value placed in its collections must also be serializable for
 * Java serialization to succeed.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 商城商品信息，电商商品信息，物料信息统一转换的商城商品信息
 *
 */
@SdkPublic
public class MalGoodsInfo extends GoodsInfo implements Serializable {

    private String supplierName;

    private String supplierPhone;

    /**
     * Starts as an empty set rather than null. The getter hands out the live set, so adding to it
     * changes this object, and setApplicableOrgSet replaces the reference with whatever is passed,
     * including null.
     */
    private Set<Long> applicableOrgSet = new HashSet<>();

    /**
     * Starts non-null like applicableOrgSet but is kept separately from it, and nothing here keeps
     * the two in step.
     */
    private Set<Long> allApplicableOrgSet = new HashSet<>();

    /**
     * Primitive, so an unset value reads as 0 rather than null.
     */
    private int leadtime; // 运输天数

    private boolean isGoodsVisible;

    private String spuNumber; // spu

    /**
     * A boxed Long, so null means no material was set, unlike the primitive prodPoolId, which
     * defaults to 0.
     */
    private Long materialId; // 物料id

    private String materialName; // 物料名称

    private String materialNumber;// 物料编码

    private String centralpurtypeName;// 中心采购目录名称

    private Long taxRateId;// 税率id

    private Long protocolId;// 协议id

    private Long protocolEntryId; // 协议分录id

    /**
     * The list fields default to null, not empty, unlike the sets.
     */
    private List<MalSimilarGoods> malSimilarGoodsList;// 相似商品列表

    private String barCode; // 条形码

    private List<MalSameKindGoods> malSameKindGoods;// 同款商品列表

    private Date createTime;// 创建时间

    /**
     * Date fields hold the caller's reference, so if the caller later changes the Date it passed
     * in, this object's value changes too.
     */
    private Date priceModifyTime;// 价格修改时间

    /**
     *
     * 已废除，改用阶梯价格信息
     */
    @Deprecated
    private Map<BigDecimal, BigDecimal> ladderPriceRange; // 阶梯价格范围

    /**
     * Stands alongside the deprecated ladderPriceRange map; the two are independent fields, and
     * setting one does not fill the other.
     */
    private List<LadderPriceInfo> ladderPriceInfos; // 阶梯价格信息

    /**
     * comparePrices and isAutoCompare are set independently; nothing here ties the flag to the
     * list's contents.
     */
    private List<ComparePriceInfo> comparePrices;// 比价信息

    private boolean isSimilar;

    private boolean isSamekind;

    private boolean isAutoCompare; // 是否自动比价

    /**
     * Primitive long, so an unset pool id reads as 0.
     */
    private long prodPoolId; // 中心供应商品池id

    private String saleStatus; // 销售状态

    private String regionRestriction;// 地区限制类型
    
    /**
     * Both region sets start empty and are returned live by their getters; regionRestriction is a
     * plain string, and nothing here checks it against these sets.
     */
    private Set<MalAdminDivisionInfo> regionSet = new HashSet<>(); // 地区限制集合

    private Set<MalAdminDivisionInfo> allSoldRegionSet = new HashSet<>(); // 允许/禁止销售地区集合

    private int minPackageQty;// 最小包装数量

    /**
     * Holds a boolean value; its accessor uses the get prefix, unlike the is-prefixed accessors of
     * the other boolean flags.
     */
    private boolean videoLocation;// 视频链接位置

    public boolean getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(boolean videoLocation) {
        this.videoLocation = videoLocation;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public boolean isAutoCompare() {
        return isAutoCompare;
    }

    /**
     * The setters for the is-prefixed flags drop the prefix, giving the bean property names
     * autoCompare, similar, samekind and goodsVisible.
     */
    public void setAutoCompare(boolean autoCompare) {
        isAutoCompare = autoCompare;
    }

    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public boolean isSimilar() {
        return isSimilar;
    }

    public void setSimilar(boolean similar) {
        isSimilar = similar;
    }

    public boolean isSamekind() {
        return isSamekind;
    }

    public void setSamekind(boolean samekind) {
        isSamekind = samekind;
    }

    public List<ComparePriceInfo> getComparePrices() {
        return comparePrices;
    }

    public void setComparePrices(List<ComparePriceInfo> comparePrices) {
        this.comparePrices = comparePrices;
    }

    /**
     * Returns only what setLadderPriceRange stored; it is not derived from ladderPriceInfos.
     */
    @Deprecated
    public Map<BigDecimal, BigDecimal> getLadderPriceRange() {
        return ladderPriceRange;
    }

    public void setLadderPriceRange(Map<BigDecimal, BigDecimal> ladderPriceRange) {
        this.ladderPriceRange = ladderPriceRange;
    }

    public List<LadderPriceInfo> getLadderPriceInfos() {
        return ladderPriceInfos;
    }

    public void setLadderPriceInfos(List<LadderPriceInfo> ladderPriceInfos) {
        this.ladderPriceInfos = ladderPriceInfos;
    }

    public Date getPriceModifyTime() {
        return priceModifyTime;
    }

    public void setPriceModifyTime(Date priceModifyTime) {
        this.priceModifyTime = priceModifyTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getCentralpurtypeName() {
        return centralpurtypeName;
    }

    public void setCentralpurtypeName(String centralpurtypeName) {
        this.centralpurtypeName = centralpurtypeName;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public List<MalSameKindGoods> getMalSameKindGoods() {
        return malSameKindGoods;
    }

    public void setMalSameKindGoods(List<MalSameKindGoods> malSameKindGoods) {
        this.malSameKindGoods = malSameKindGoods;
    }

    public Long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(Long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        return malSimilarGoodsList;
    }

    public Long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(Long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public void setMalSimilarGoodsList(List<MalSimilarGoods> malSimilarGoodsList) {
        this.malSimilarGoodsList = malSimilarGoodsList;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getSpuNumber() {
        return spuNumber;
    }

    public void setSpuNumber(String spuNumber) {
        this.spuNumber = spuNumber;
    }

    public boolean isGoodsVisible() {
        return isGoodsVisible;
    }

    public void setGoodsVisible(boolean goodsVisible) {
        isGoodsVisible = goodsVisible;
    }

    public Set<Long> getApplicableOrgSet() {
        return applicableOrgSet;
    }

    public void setApplicableOrgSet(Set<Long> applicableOrgSet) {
        this.applicableOrgSet = applicableOrgSet;
    }

    public int getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(int leadtime) {
        this.leadtime = leadtime;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getRegionRestriction() {
        return regionRestriction;
    }

    public void setRegionRestriction(String regionRestriction) {
        this.regionRestriction = regionRestriction;
    }

    public Set<MalAdminDivisionInfo> getRegionSet() {
        return regionSet;
    }

    public void setRegionSet(Set<MalAdminDivisionInfo> regionSet) {
        this.regionSet = regionSet;
    }

    public Set<Long> getAllApplicableOrgSet() {
        return allApplicableOrgSet;
    }

    public void setAllApplicableOrgSet(Set<Long> allApplicableOrgSet) {
        this.allApplicableOrgSet = allApplicableOrgSet;
    }

    public Set<MalAdminDivisionInfo> getAllSoldRegionSet() {
        return allSoldRegionSet;
    }

    public void setAllSoldRegionSet(Set<MalAdminDivisionInfo> allSoldRegionSet) {
        this.allSoldRegionSet = allSoldRegionSet;
    }

    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }

    @Override
    public String toString() {
        // Delegates to SerializationUtils.toJsonString, so the text reflects all current field
        // values and can be large when the goods lists or price lists are filled.
        return SerializationUtils.toJsonString(this);
    }

}
