/*
 * Carries the inputs for building goods in batches: identity (goods id, sku, platform),
 * quantities, address and organization, links to a comparison sheet, protocol, pool or plan entry,
 * and flags for querying the e-commerce API. MalPrice.batchInstance groups these params by
 * platform and reads their compare id and org id. The static builders fill the common fields.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 商品实例化参数
 */
@SdkPublic
public class MalMatGoodsInitParam {

    private Long goodsId;
    private String sku;
    /**
     * Grouping key in MalPrice.perPlatform; params sharing a platform go to that platform's goods
     * service together, and a null platform forms its own group.
     */
    private String platform;
    /**
     * No setter exists, so qty is set only through the builders and may stay null.
     */
    private BigDecimal qty;
    /**
     * Defaults to one so stock queries always have a quantity; the builders replace it only with a
     * non-null qty.
     */
    private BigDecimal qtyForQueryStock = BigDecimal.ONE;
    private String addressId;
    /**
     * MalPrice.batchInstance uses the org id of the first param for the whole batch's comparison
     * lookup.
     */
    private Long orgId;
    private Long goodsUnitId;
    /**
     * In MalPrice.batchInstance, null means no comparison data is fetched, and 0 fetches it
     * without restricting to a sheet. Any other value adds that sheet id to the lookup.
     */
    private Long compareId;
    private Long protocolId;
    private Long prodPoolId;
    private Long entryReqOrgId;
    private Long planEntryId;
    private boolean queryFromEcApi;
    private boolean queryPriceFromApi;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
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

    public BigDecimal getQtyForQueryStock() {
        return qtyForQueryStock;
    }

    public void setQtyForQueryStock(BigDecimal qtyForQueryStock) {
        this.qtyForQueryStock = qtyForQueryStock;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getGoodsUnitId() {
        return goodsUnitId;
    }

    public void setGoodsUnitId(Long goodsUnitId) {
        this.goodsUnitId = goodsUnitId;
    }

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(Long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public Long getEntryReqOrgId() {
        return entryReqOrgId;
    }

    public void setEntryReqOrgId(Long entryReqOrgId) {
        this.entryReqOrgId = entryReqOrgId;
    }

    public Long getPlanEntryId() {
        return planEntryId;
    }

    public void setPlanEntryId(Long planEntryId) {
        this.planEntryId = planEntryId;
    }

    public boolean isQueryFromEcApi() {
        return queryFromEcApi;
    }

    public void setQueryFromEcApi(boolean queryFromEcApi) {
        this.queryFromEcApi = queryFromEcApi;
    }

    public boolean isQueryPriceFromApi() {
        return queryPriceFromApi;
    }

    public void setQueryPriceFromApi(boolean queryPriceFromApi) {
        this.queryPriceFromApi = queryPriceFromApi;
    }

    public Long getAddressLongId() {
        // Blank or null gives null; a non-numeric id makes Long.valueOf throw.
        return StringUtils.isBlank(addressId) ? null : Long.valueOf(addressId);
    }

    public static MalMatGoodsInitParam buildGeneralParam(Long goodsId, String platform, BigDecimal qty, String addressId, Long orgId) {
        // Same as the sku variant, with a null sku.
        return buildGeneralParamWithSku(goodsId, null, platform, qty, addressId, orgId);
    }

    public static MalMatGoodsInitParam buildGeneralParamWithSku(Long goodsId, String sku, String platform, BigDecimal qty,
            String addressId, Long orgId) {
        MalMatGoodsInitParam param = new MalMatGoodsInitParam();
        param.goodsId = goodsId;
        param.sku = sku;
        param.platform = platform;
        param.qty = qty;
        // A null qty keeps the default stock quantity of one while qty itself stays null.
        if (qty != null) {
            param.qtyForQueryStock = qty;
        }
        param.addressId = addressId;
        param.orgId = orgId;
        return param;
    }
}
