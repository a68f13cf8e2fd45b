/*
 * Holds one goods' prices and tax rate, plus optional ladder and comparison data. batchInstance
 * drives the batch path: perPlatform splits the request by platform and lets each platform's
 * product service build the prices. Goods tied to a comparison sheet then get their comparison
 * records attached in one extra query. Ladder and comparison data arrive after construction
 * through setters.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.IMalCompareService;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 商品价格：含税价、不含税价、商城价、税率，自营商品另有阶梯价，带比价单的商品另有比价信息
 */
@SdkPublic
public class MalPrice {

    private String goodsId;
    private String sku;
    private Long orgId;
    private BigDecimal taxprice;
    private BigDecimal price;
    private BigDecimal shopprice;
    private BigDecimal taxrate;
    private Long taxrateId;
    private Date modifytime;
    private Map<BigDecimal, BigDecimal> ladderPriceRange;
    private List<LadderPriceInfo> ladderPriceInfos;
    /**
     * Filled by batchInstance for goods whose param carries a compare id.
     */
    private List<ComparePriceInfo> comparePrices;

    public MalPrice(String goodsId, BigDecimal taxprice, BigDecimal price, BigDecimal shopprice, BigDecimal taxrate,
            Long taxrateId, Date modifytime) {
        this.goodsId = goodsId;
        this.taxprice = taxprice;
        this.price = price;
        this.shopprice = shopprice;
        this.taxrate = taxrate;
        this.taxrateId = taxrateId;
        this.modifytime = modifytime;
    }

    /**
     * 批量取商品价格：按平台分组交各平台的商品服务取价；带比价单id（0 为不限比价单）的商品再取其比价信息
     *
     * @return key 为商品id；取不到价格的商品不在其中
     */
    public static Map<Long, MalPrice> batchInstance(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        // Goods whose platform has no product service, or for which the service returns nothing,
        // are missing from the result.
        Map<Long, MalPrice> res = perPlatform(malMatGoodsInitParams, MalProductService::getMalPrices);
        List<Long> compareGoodsIds = new ArrayList<>();
        Set<Long> compareIds = new HashSet<>();
        for (MalMatGoodsInitParam param : malMatGoodsInitParams) {
            // Only goods that got a price take part, so res.get below never returns null for them.
            if (param.getCompareId() != null && res.containsKey(param.getGoodsId())) {
                compareGoodsIds.add(param.getGoodsId());
                // A compare id of 0 still queues the goods but adds no sheet id, so a batch with
                // only zeros passes an empty id set.
                if (param.getCompareId() != 0L) {
                    compareIds.add(param.getCompareId());
                }
            }
        }
        if (!compareGoodsIds.isEmpty()) {
            // This line runs only when some param qualified, so the list is non-empty and get(0)
            // is safe; the first param's org applies to all goods.
            Map<Long, List<ComparePriceInfo>> comparePriceMap = DomainServiceFactory.serviceOf(IMalCompareService.class)
                    .queryComparePriceRecord(compareGoodsIds, malMatGoodsInitParams.get(0).getOrgId(), compareIds);
            // Goods absent from the returned map get null comparison prices; a goods id listed
            // twice is simply set twice.
            compareGoodsIds.forEach(goodsId -> res.get(goodsId).setComparePrices(comparePriceMap.get(goodsId)));
        }
        return res;
    }

    /**
     * 入参按平台分组，交该平台的商品服务（扩展点，key 为平台编码）处理后合并；没有服务的平台跳过
     */
    static <T> Map<Long, T> perPlatform(List<MalMatGoodsInitParam> malMatGoodsInitParams,
            BiFunction<MalProductService, List<MalMatGoodsInitParam>, Map<Long, T>> handler) {
        // LinkedHashMap keeps platforms in first-appearance order, so services are called in that
        // order.
        Map<String, List<MalMatGoodsInitParam>> platform2InitParamMap = new LinkedHashMap<>();
        for (MalMatGoodsInitParam param : malMatGoodsInitParams) {
            platform2InitParamMap.computeIfAbsent(param.getPlatform(), platform -> new ArrayList<>()).add(param);
        }
        // Results merge with putAll, so if two platforms return the same goods id, the later
        // platform's value wins.
        Map<Long, T> res = new HashMap<>(malMatGoodsInitParams.size() << 1);
        platform2InitParamMap.forEach((platform, params) -> {
            // The product service is looked up by platform code; a null service silently skips
            // that whole group.
            MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, platform);
            if (malProductService != null) {
                res.putAll(handler.apply(malProductService, params));
            }
        });
        return res;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public BigDecimal getTaxprice() {
        return taxprice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getShopprice() {
        return shopprice;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public Long getTaxrateId() {
        return taxrateId;
    }

    public Date getModifytime() {
        return modifytime;
    }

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

    public List<ComparePriceInfo> getComparePrices() {
        return comparePrices;
    }

    public void setComparePrices(List<ComparePriceInfo> comparePrices) {
        this.comparePrices = comparePrices;
    }
}
