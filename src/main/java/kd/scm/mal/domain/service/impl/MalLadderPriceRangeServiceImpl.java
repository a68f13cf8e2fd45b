/*
 * Builds an HTML table of a goods item's ladder prices, one row per quantity tier, highlighting
 * the tier that a given quantity falls into. parse2PairMap sorts the start quantities of the
 * goods' quantity-to-price map and pairs each with the next start, the last one open-ended;
 * conver2HtmlContent writes each pair's range label and price; getColor picks the row colour.
 * batchGetLadderPriceContent does this for many goods, with units and currencies loaded from cache
 * in one call each.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.olap.util.Pair;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.service.MalLadderPriceRangeService;
import kd.sdk.annotation.SdkDeprecated;

public class MalLadderPriceRangeServiceImpl implements MalLadderPriceRangeService {

    @Override
    @SdkDeprecated
    public String getLadderPriceContent(MalGoods malgoods, BigDecimal qty, String unitName, String currencySign) {
        // A null ladder map yields no tier pairs, so the table comes back with no rows; prices are
        // read from this same map by each tier's start quantity.
        Map<BigDecimal, BigDecimal> ladderPriceRange = malgoods.getLadderPriceRange();
        return conver2HtmlContent(parse2PairMap(ladderPriceRange), qty, unitName, ladderPriceRange, currencySign);
    }


    /**
     * 每个商品一张阶梯价表：数量取商品实例化时的数量（没有时为1），单位名称、币别符号取商品的计量单位和币别
     */
    @Override
    public Map<Long, String> batchGetLadderPriceContent(List<MalGoods> malgoodsList) {
        // Units and currencies are fetched once for the whole list by id rather than per goods.
        Map<Object, DynamicObject> units = BusinessDataServiceHelper.loadFromCache(malgoodsList.stream().map(MalGoods::getUnitId).toArray(), "bd_measureunits");
        Map<Object, DynamicObject> currs = BusinessDataServiceHelper.loadFromCache(malgoodsList.stream().map(MalGoods::getCurrency).toArray(), "bd_currency");
        // Keyed by goods id; goods sharing an id leave only the last table built.
        Map<Long, String> res = new HashMap<>(malgoodsList.size() << 1);
        for (MalGoods malGoods : malgoodsList) {
            DynamicObject unit = units.get(malGoods.getUnitId());
            DynamicObject curr = currs.get(malGoods.getCurrency());
            res.put(malGoods.getId(), getLadderPriceContent(malGoods, malGoods.getQty() == null ? BigDecimal.ONE : malGoods.getQty(),
                    unit == null ? "" : unit.getString("name"), curr == null ? "" : curr.getString("sign")));
        }
        return res;
    }

    private List<Pair<BigDecimal, BigDecimal>> parse2PairMap(Map<BigDecimal, BigDecimal> ladderPriceRange) {
        if (ladderPriceRange == null) {
            return new ArrayList<>();
        }
        List<Pair<BigDecimal, BigDecimal>> resList = new ArrayList<>(ladderPriceRange.size());
        // TreeMap orders start quantities ascending; each tier runs up to the next start, e.g.
        // {1:10, 10:9, 50:8} gives (1,10), (10,50) and (50,null).
        Map<BigDecimal, BigDecimal> sortedMap = new TreeMap<>(ladderPriceRange);
        List<BigDecimal> qtyList = new ArrayList<>(sortedMap.keySet());
        for (int i = 0; i < qtyList.size(); i++) {
            BigDecimal qty = qtyList.get(i);
            if (i == (qtyList.size() - 1)) {
                resList.add(new Pair(qty, null));
            } else {
                resList.add(new Pair(qty, qtyList.get(i + 1)));
            }
        }
        return resList;
    }

    @SdkDeprecated
    private String conver2HtmlContent(List<Pair<BigDecimal, BigDecimal>> qtyRangeList, BigDecimal qty, String unitName, Map<BigDecimal, BigDecimal> ladderPriceRange, String currencySign) {
        StringBuilder sb = new StringBuilder();
        sb.append("<table style=\"border-collapse: collapse; background-color: #ffffff; border-color: #ffffff; border-style: none;\" border=\"0px\" cellpadding=\"0px\"><tbody>");
        // Default-locale number format with grouping, e.g. a price of 1234.5 prints as 1,234.5
        // after the currency sign.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setGroupingUsed(true);
        for (Pair<BigDecimal, BigDecimal> qtyRange : qtyRangeList) {
            BigDecimal fromQty = qtyRange.getValue0();
            BigDecimal toQty = qtyRange.getValue1();
            String color = getColor(fromQty, toQty, qty);
            sb.append("<tr style=\"height: 18px;\">");
            sb.append("<td style=\"width: 100px; text-align: right; height: 18px; border: 0px; padding: 0px;\"><span style=\"font-size: 14px; color: ").append(color).append(";\">");
            // Closed tiers read like 1-10 followed by the unit; the last tier shows its start, the
            // unit and a localized suffix loaded via ResManager marking it as open-ended.
            if (null != toQty) {
                sb.append(fromQty.stripTrailingZeros().toPlainString())
                        .append('-').append(toQty.stripTrailingZeros().toPlainString())
                        .append(StringUtils.isBlank(unitName) ? "" : unitName);
            } else {
                sb.append(fromQty.stripTrailingZeros().toPlainString())
                        .append(StringUtils.isBlank(unitName) ? "" : unitName)
                        .append(ResManager.loadKDString("以上", "MalLadderPriceRangeServiceImpl_0", "scm-mal-mservice"));
            }
            sb.append('：')
                    .append("</span></td><td style=\"width: 80px; height: 18px; border: 0px; padding: 0px;\"><span style=\"font-size: 14px; color: ").append(color).append(";\">");
            // The price is looked up by the tier's start quantity, which is a key of the original
            // map.
            sb.append(currencySign).append(formatter.format(ladderPriceRange.get(fromQty).stripTrailingZeros()))
                    .append("</span></td></tr>");
        }
        sb.append("</tbody></table>");
        return sb.toString();
    }

    private String getColor(BigDecimal fromQty, BigDecimal toQty, BigDecimal qty) {
        if (null == fromQty) {
            fromQty = BigDecimal.ZERO;
        }
        // A null start counts as zero; the quantity lies in a tier when from <= qty < to, and a
        // null or zero upper bound means no upper limit. E.g. with qty 10, tier 1-10 is grey
        // (#b2b2b2) and tier 10-50 is dark (#333).
        if (null != toQty && BigDecimal.ZERO.compareTo(toQty) != 0) {
            return qty.compareTo(fromQty) >= 0 && qty.compareTo(toQty) < 0 ? "#333" : "#b2b2b2";
        } else {
            return qty.compareTo(fromQty) >= 0 ? "#333" : "#b2b2b2";
        }
    }

}
