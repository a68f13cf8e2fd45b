// Stand-in for the pmm app's goods-pool price service: the prices of goods in their pools (pmm_prodpool) with the ladder prices.
package kd.scm.pmm.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalProdPool;

public class PmmProdPoolPriceQueryService {

    /**
     * Goods id → the price of its pool (prodPoolId; goods without one are left out): taxprice, price, taxrateid (0 for
     * none), taxrateid.taxrate, taxrate and shopprice of the goods, ladderPriceCol (ladder rows by quantity from) and
     * ladderPriceRange (quantity from → ladder price). When the quantity falls in a ladder row, taxprice is its price and
     * price follows from the tax rate.
     */
    public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> malProdPools) {
        Map<Long, Map<String, Object>> res = new HashMap<>();
        for (MalProdPool malProdPool : malProdPools) {
            DynamicObject pool = malProdPool.getProdPoolId() == null ? null : BusinessDataServiceHelper.loadSingleFromCache(malProdPool.getProdPoolId(), "pmm_prodpool");
            if (pool == null) {
                continue;
            }
            DynamicObject goods = pool.getDynamicObject("goods");
            DynamicObject taxRate = pool.getDynamicObject("taxrateid");
            BigDecimal rate = taxRate == null ? goods.getBigDecimal("taxrate") : taxRate.getBigDecimal("taxrate");
            BigDecimal qty = malProdPool.getQty() == null ? BigDecimal.ONE : malProdPool.getQty();
            Map<String, Object> price = new HashMap<>();
            price.put("taxprice", pool.getBigDecimal("taxprice"));
            price.put("price", pool.getBigDecimal("price"));
            List<LadderPriceInfo> ladders = new ArrayList<>();
            Map<BigDecimal, BigDecimal> range = new LinkedHashMap<>();
            List<DynamicObject> rows = new ArrayList<>(pool.getDynamicObjectCollection("priceentry"));
            rows.sort((a, b) -> a.getBigDecimal("qtyfrom").compareTo(b.getBigDecimal("qtyfrom")));
            for (DynamicObject row : rows) {
                BigDecimal from = row.getBigDecimal("qtyfrom");
                BigDecimal to = row.getBigDecimal("qtyto");
                ladders.add(new LadderPriceInfo(from, to, row.getBigDecimal("ladprice"), goods.getLong("curr_id")));
                range.put(from, row.getBigDecimal("ladprice"));
                if (qty.compareTo(from) >= 0 && (to.signum() == 0 || qty.compareTo(to) <= 0)) {
                    price.put("taxprice", row.getBigDecimal("ladprice"));
                    price.put("price", CalculateUtils.calPrice(row.getBigDecimal("ladprice"), rate, 6));
                }
            }
            price.put("taxrateid", taxRate == null ? 0L : (Long) taxRate.getPkValue());
            price.put("taxrateid.taxrate", taxRate == null ? null : rate);
            price.put("taxrate", goods.getBigDecimal("taxrate"));
            price.put("shopprice", goods.getBigDecimal("shopprice"));
            price.put("ladderPriceCol", ladders);
            price.put("ladderPriceRange", range);
            res.put(malProdPool.getGoodsId(), price);
        }
        return res;
    }
}
