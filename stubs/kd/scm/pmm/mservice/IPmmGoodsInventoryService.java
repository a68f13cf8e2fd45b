// Stand-in for the pmm app's goods inventory service: the stock of self goods (pmm_goodsinventory records).
package kd.scm.pmm.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;

public class IPmmGoodsInventoryService {

    /** Per goods: the sum of its inventory quantities; unlimited when it has no inventory record or one marked unlimited. */
    public List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skus) {
        List<GoodsInventory> res = new ArrayList<>(skus.size());
        for (GoodsInventoryHandleSku sku : skus) {
            DynamicObjectCollection rows = QueryServiceHelper.query("pmm_goodsinventory", "unlimited,qty", new QFilter("goods", "=", sku.getGoodsId()).toArray());
            GoodsInventory inventory = new GoodsInventory();
            inventory.setGoodsId(sku.getGoodsId());
            inventory.setUnlimited(rows.isEmpty() || rows.stream().anyMatch(row -> row.getBoolean("unlimited")));
            inventory.setAvailableQty(rows.stream().map(row -> row.getBigDecimal("qty")).reduce(BigDecimal.ZERO, BigDecimal::add));
            res.add(inventory);
        }
        return res;
    }
}
