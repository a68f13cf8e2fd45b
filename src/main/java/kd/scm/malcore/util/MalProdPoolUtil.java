/*
 * Decides which listed goods pool can sell a goods to an org at a delivery address.
 * generateAddressChains expands a division long number into itself and its ancestors. The lookup
 * method resolves each address id to its long number and loads all listed pools of the requested
 * goods, folding their rows into one Pool per id. It then tests each request against the pools in
 * ascending id order using Pool.isSaleable.
 */
package kd.scm.malcore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * 商品池工具
 */
public class MalProdPoolUtil {

    /**
     * 行政区划长编码及其各级上级的长编码，如 "1.2.3" 得到 "1"、"1.2"、"1.2.3"
     */
    public static Set<String> generateAddressChains(String longNumber) {
        // The result is a HashSet, so chain order is not kept; null, empty or blank input yields
        // an empty set.
        Set<String> chains = new HashSet<>();
        if (longNumber != null && !longNumber.trim().isEmpty()) {
            StringBuilder current = new StringBuilder();
            for (String part : longNumber.split("\\.")) {
                if (current.length() > 0) {
                    current.append('.');
                }
                chains.add(current.append(part).toString());
            }
        }
        return chains;
    }

    /**
     * 为每个（商品、组织、地址即行政区划id）找已上架、对该组织可见、在该地址可售的商品池（多个时取id最小的），
     * 填入 prodPoolId；返回找到商品池的那些
     */
    public static List<MalProdPool> getProdPoolIdByGoodsIdAndDimensionsWithSoldStatus(List<MalProdPool> malProdPools) {
        Set<Long> goodsIds = new HashSet<>();
        Set<Long> addressIds = new HashSet<>();
        for (MalProdPool malProdPool : malProdPools) {
            goodsIds.add(malProdPool.getGoodsId());
            addressIds.add(malProdPool.getAddress());
        }
        Map<Long, String> addressLongNumbers = new HashMap<>();
        // One query resolves all address ids at once; an id with no division row simply has no
        // entry, and its request is skipped below.
        for (DynamicObject division : QueryServiceHelper.query("bd_admindivision", "id,longnumber", new QFilter("id", "in", addressIds).toArray())) {
            addressLongNumbers.put(division.getLong("id"), division.getString("longnumber"));
        }
        // 分录字段展开为一行一个（可见组织 × 可售地区）组合，按商品池汇总
        QFilter filter = new QFilter("goods", "in", goodsIds).and("mallstatus", "=", MallStatusEnum.SOLD.getVal());
        Map<Long, Pool> pools = new LinkedHashMap<>();
        // Ordering by id and inserting into a LinkedHashMap keep the pools in ascending id order,
        // which is what makes the first match below the smallest id.
        for (DynamicObject row : QueryServiceHelper.query("pmm_prodpool", "id,goods,isgoodvisible,regionrestriction,entryentity.orgname,addressentry.address.longnumber",
                filter.toArray(), "id")) {
            Pool pool = pools.computeIfAbsent(row.getLong("id"), id -> new Pool(row));
            pool.orgIds.add(row.getLong("entryentity.orgname"));
            pool.regions.add(row.getString("addressentry.address.longnumber"));
        }
        List<MalProdPool> res = new ArrayList<>(malProdPools.size());
        for (MalProdPool malProdPool : malProdPools) {
            String longNumber = addressLongNumbers.get(malProdPool.getAddress());
            // A request without an org, or whose address id found no division, gets no pool and is
            // left out of the result with prodPoolId untouched.
            if (malProdPool.getOrgId() == null || longNumber == null) {
                continue;
            }
            Set<String> chains = generateAddressChains(longNumber);
            for (Map.Entry<Long, Pool> entry : pools.entrySet()) {
                if (entry.getValue().isSaleable(malProdPool.getGoodsId(), malProdPool.getOrgId(), chains)) {
                    // The input object itself is updated and added, so callers see prodPoolId on
                    // their own objects, while requests with no match are omitted from the
                    // returned list.
                    malProdPool.setProdPoolId(entry.getKey());
                    res.add(malProdPool);
                    break;
                }
            }
        }
        return res;
    }

    private static class Pool {
        final long goodsId;
        final boolean visible;
        final String regionRestriction;
        final Set<Long> orgIds = new HashSet<>();
        final Set<String> regions = new HashSet<>();

        Pool(DynamicObject row) {
            goodsId = row.getLong("goods");
            visible = row.getBoolean("isgoodvisible");
            regionRestriction = row.getString("regionrestriction");
        }

        boolean isSaleable(Long goodsId, Long orgId, Set<String> addressChains) {
            // A pool serves an org when it is visible to all orgs or lists that org; a null goods
            // id never matches.
            if (goodsId == null || this.goodsId != goodsId || !(visible || orgIds.contains(orgId))) {
                return false;
            }
            if (regionRestriction == null || regionRestriction.isEmpty() || MalRegionRestriction.ALL_REGIONS.getVal().equals(regionRestriction)) {
                return true;
            }
            // A region matches when it equals the address or one of its ancestors. With address
            // '1.2.3', region '1.2' matches, so an allow list ('2') sells there and a deny list
            // refuses.
            boolean inRegions = regions.stream().anyMatch(addressChains::contains);
            return MalRegionRestriction.ALLOW_REGIONS.getVal().equals(regionRestriction) == inRegions;
        }
    }
}
