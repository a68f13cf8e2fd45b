/*
 * Answers one comparison cell at a time: each instance maps compare item numbers to handlers that
 * take the goods being shown and the full list being compared. handleDim looks up the handler by
 * item number and returns its value, or null for an unknown number. Most handlers read one field
 * of the goods, some format it, and the price_low and price_high handlers scan the whole list to
 * label the cheapest or dearest goods. The purchased handler keeps a reference to this detail to
 * read its default values.
 */
package kd.scm.mal.domain.model.compare;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.domain.model.MalEntity;
import kd.scm.mal.domain.model.goods.MalGoods;

public class MalCompareDetail extends MalEntity {
    /**
     * Twenty entries are added; a capacity of 32 with the default 0.75 load factor gives a resize
     * threshold of 24, so filling the map never rehashes.
     */
    private final Map<String, MalCompareDimHandler> compareDimHandlerMap = new HashMap<>(32);

    /**
     * Unknown item numbers resolve to this handler, so handleDim returns null instead of throwing.
     */
    private static final MalCompareDimHandler EMPTY_HANDLER = (malGoods, malGoodsList) -> null;

    public MalCompareDetail(DynamicObject dyn) {
        super(dyn);

        compareDimHandlerMap.put("goods", (malGoods, malGoodsList) -> malGoods.getId());
        // Both imageap and imageap1 return the thumbnail, so the two items show the same picture.
        compareDimHandlerMap.put("imageap", (malGoods, malGoodsList) -> malGoods.getThumbnail());
        compareDimHandlerMap.put("imageap1", (malGoods, malGoodsList) -> malGoods.getThumbnail());
        compareDimHandlerMap.put("imageap2", (malGoods, malGoodsList) -> malGoods.getPicture1());
        compareDimHandlerMap.put("imageap3", (malGoods, malGoodsList) -> malGoods.getPicture2());
        compareDimHandlerMap.put("imageap4", (malGoods, malGoodsList) -> malGoods.getPicture3());
        compareDimHandlerMap.put("price", (malGoods, malGoodsList) -> malGoods.getTaxPrice());
        compareDimHandlerMap.put("currency", (malGoods, malGoodsList) -> malGoods.getCurrency());
        compareDimHandlerMap.put("supplier", (malGoods, malGoodsList) -> malGoods.getSupplierId());
        compareDimHandlerMap.put("platform", (malGoods, malGoodsList) -> malGoods.getPlatform());
        compareDimHandlerMap.put("stock_desc", (malGoods, malGoodsList) -> {
            String stockDesc = malGoods.getStockDesc();
            // For self-built goods the description is read as a number and anything at or below
            // zero is shown as "0": "-2" becomes "0", "7" stays "7"; text that is not a number
            // makes new BigDecimal throw NumberFormatException.
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform()) && !StringUtils.isBlank(stockDesc)) {
                BigDecimal availableQty = new BigDecimal(stockDesc);
                if (availableQty.compareTo(BigDecimal.ZERO) <= 0) {
                    return "0";
                }
            }
            return stockDesc;
        });
        compareDimHandlerMap.put("isinventorylimited", (malGoods, malGoodsList) -> {
            String stockDesc = malGoods.getStockDesc();
            // Only the exact empty string counts as unlimited, so a self-built goods with a null
            // description is reported as limited ("1").
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform()) && !"".equals(stockDesc)) {
                return "1";
            }
            return "0";
        });
        // stripTrailingZeros before toPlainString turns 13.00 into "13" and 0.060 into "0.06",
        // with no exponent form.
        compareDimHandlerMap.put("taxrate", (malGoods, malGoodsList) -> malGoods.getTaxRate().stripTrailingZeros().toPlainString());
        compareDimHandlerMap.put("brand", (malGoods, malGoodsList) -> malGoods.getBrandId());
        compareDimHandlerMap.put("model", (malGoods, malGoodsList) -> malGoods.getModel());
        compareDimHandlerMap.put("unit", (malGoods, malGoodsList) -> malGoods.getUnitId());
        compareDimHandlerMap.put("minorderqty", (malGoods, malGoodsList) -> {
            // Null and zero both mean no minimum and show the localized unlimited text; 5.000 is
            // shown as "5".
            if (malGoods.getMinOrderQty() == null || malGoods.getMinOrderQty().compareTo(BigDecimal.ZERO) == 0) {
                return ResManager.loadKDString("不限制", "MalCompareDetail_0", "scm-mal-mservice", new Object[0]);
            }
            return malGoods.getMinOrderQty().stripTrailingZeros().toPlainString();
        });

        compareDimHandlerMap.put("purchased", new MalHistoryPurchaseDimHandler(this));

        // Null prices count as zero, and a zero min is always replaced, so the first price seeds
        // it. For prices 10, 8 and 12, min ends at 8 and max at 12.
        compareDimHandlerMap.put("price_low", (malGoods, malGoodsList) -> {
            BigDecimal min = BigDecimal.ZERO;
            BigDecimal max = BigDecimal.ZERO;
            for (MalGoods mal : malGoodsList) {
                BigDecimal price = mal.getTaxPrice();
                if (null == price) {
                    price = BigDecimal.ZERO;
                }
                if (price.compareTo(min) <= 0 || min.compareTo(BigDecimal.ZERO) == 0) {
                    min = price;
                }
                if (price.compareTo(max) >= 0) {
                    max = price;
                }
            }
            // When every goods has the same price, or the list holds one goods, no goods is
            // labeled.
            if (min.compareTo(max) == 0) {
                return "";
            }
            // Any goods whose price equals the minimum is labeled, so ties give several labels.
            if (min.compareTo(malGoods.getTaxPrice()) == 0) {
                return ResManager.loadKDString("价格最低", "MalCompareDetail_1", "scm-mal-mservice", new Object[0]);
            }
            return "";
        });
        compareDimHandlerMap.put("price_high", (malGoods, malGoodsList) -> {
            BigDecimal min = BigDecimal.ZERO;
            BigDecimal max = BigDecimal.ZERO;
            for (MalGoods mal : malGoodsList) {
                BigDecimal price = mal.getTaxPrice();
                if (null == price) {
                    price = BigDecimal.ZERO;
                }
                if (price.compareTo(min) <= 0 || min.compareTo(BigDecimal.ZERO) == 0) {
                    min = price;
                }
                if (price.compareTo(max) >= 0) {
                    max = price;
                }
            }
            if (min.compareTo(max) == 0) {
                return "";
            }
            // Mirrors price_low: with prices 10, 8 and 12, only the goods at 12 is labeled, and
            // equal top prices are all labeled.
            if (max.compareTo(malGoods.getTaxPrice()) == 0) {
                return ResManager.loadKDString("价格最高", "MalCompareDetail_2", "scm-mal-mservice", new Object[0]);
            }
            return "";
        });
    }

    public Object handleDim(String compareItemNumber, MalGoods malGoods, List<MalGoods> malGoodsList) {
        return getCompareDimHander(compareItemNumber).handle(malGoods, malGoodsList);
    }

    private MalCompareDimHandler getCompareDimHander(String compareItemNumber) {
        return compareDimHandlerMap.getOrDefault(compareItemNumber, EMPTY_HANDLER);
    }
}
