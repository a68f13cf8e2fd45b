/*
 * Wraps a mal_plan bill and tracks how much of each requested entry has been joined into
 * purchases, matching entries by their srcentryid. The batch methods load full plans whose entries
 * carry the given source entry IDs. They then either add quantities to the joined totals or
 * overwrite them on each matching entry, recompute the remaining qty and baseqty, and save all
 * plans in one call. The validation methods compare the remaining quantity (reqqty minus joinqty)
 * with order quantities, either throwing for one plan or returning the entries that fall short.
 * Every query and load shares one field list.
 */
package kd.scm.mal.domain.model.plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.domain.model.MalBillEntity;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Description： 【需求池】模型
 */
@SdkDeprecated
public class MalPlan extends MalBillEntity {

    /**
     * Private so that outside code wraps a loaded object through getInstance; the public long
     * constructor remains for building by ID.
     */
    private MalPlan(DynamicObject malPlanDyn) {
        super(malPlanDyn);
    }

    public static MalPlan getInstance(DynamicObject malPlanDyn) {
        return new MalPlan(malPlanDyn);
    }

    /**
     * Only the first entry is consulted, so source bills on later entries are ignored; a plan with
     * no entries yields an empty string, not null.
     */
    public String getSrcBillId() {
        // 取首行分录的源单ID
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        if (entryCol.isEmpty()) {
            return "";
        }

        return entryCol.get(0).getString("srcbillid");
    }

    /**
     * Entries with an empty srcentryid are skipped, and duplicate IDs collapse because the result
     * is a set.
     */
    public Set<String> getSrcEntryIds() {
        Set<String> res = new HashSet<>();
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        if (entryCol.isEmpty()) {
            return res;
        }

        for (DynamicObject entry : entryCol) {
            if (StringUtils.isNotEmpty(entry.getString("srcentryid"))) {
                res.add(entry.getString("srcentryid"));
            }
        }

        return res;
    }

    public Long getId() {
        return id;
    }

    public static DynamicObjectCollection queryMalPlanById(Long malPlanId) {
        return QueryServiceHelper.query("mal_plan",
                getSelectFields(),
                new QFilter[]{
                        new QFilter("id", "=", malPlanId)
                });

    }

    public static DynamicObjectCollection queryMalPlanByIds(List<Long> malPlanIds) {
        return QueryServiceHelper.query("mal_plan",
                getSelectFields(),
                new QFilter[]{
                        new QFilter("id", "in", malPlanIds)
                });

    }

    /**
     * Shared by every query here and by the load in batchInstanceOfSrcEntryIdSet. The update and
     * validation code reads material, unit, baseunit, reqqty, reqbaseqty, joinqty and joinbaseqty,
     * so these must stay in the list for loaded objects to carry them.
     */
    private static String getSelectFields() {
        return "id,person,businesstype,remark,org.id,org.number,org.name,entryentity,entryentity.entryreqorg,entryentity.entryrcvorg,entryentity.material.id," +
                "entryentity.unit.id,entryentity.materialname,entryentity.qty,entryentity.baseqty,entryentity.srcbilltype,entryentity.srcbillid," +
                "entryentity.id,entryentity.srcentryid,entryentity.srcbillno,entryentity.entryreqperson.id,entryentity.reqdate,"
                + "entryentity.entryrcvorg.id,entryentity.entryreqorg.id,entryentity.linetype.id,entryentity.reqbaseqty,entryentity.reqqty,entryentity.joinqty,"
                + "entryentity.joinbaseqty,entryentity.material,entryentity.unit,entryentity.baseunit,entryentity.material.number,entryentity.material.name";
    }

    public MalPlan(long id) {
        super(id);

    }

    public static DynamicObjectCollection queryMalPlanBySrcEntryIds(Set<String> srcEntryIds) {
        QFilter filter = new QFilter("entryentity.srcentryid", "in", srcEntryIds);
        return QueryServiceHelper.query("mal_plan",
                getSelectFields(),
                new QFilter[]{filter});
    }

    /**
     * queryOne yields a single row or null when no entry carries this source entry ID.
     */
    public static DynamicObject queryMalPlanBySrcEntryId(String srcEntryId) {
        QFilter filter = new QFilter("entryentity.srcentryid", "=", srcEntryId);
        return QueryServiceHelper.queryOne("mal_plan",
                getSelectFields(),
                new QFilter[]{filter});
    }

    public static String getSrcBillTypeBySrcEntryId(String srcEntryId) {
        DynamicObject dyn = queryMalPlanBySrcEntryId(srcEntryId);
        // A missing plan maps to an empty string, so callers cannot tell "not found" from a blank
        // bill type.
        return dyn == null ? "" : dyn.getString("entryentity.srcbilltype");
    }

    public static MalPlan instanceOfId(Long id) {
        return new MalPlan(id);
    }

    /**
     * 给定源单分录ID与对应的数量Map，累计需求池已采购数量
     *
     * @param joinQtyMap Key为源单分录ID
     */
    public void doUpdateJoinQty(Map<String, BigDecimal> joinQtyMap) {
        // Changes are made only in memory; batchSave persists them. Entries whose srcentryid is
        // not a key in the map are left untouched. A plan without entries is a no-op.
        DynamicObjectCollection entryentityCol = dyn.getDynamicObjectCollection("entryentity");
        if (entryentityCol.isEmpty()) {
            return;
        }

        for (DynamicObject entry : entryentityCol) {
            // The whole map is scanned once per entry, so the cost grows with entries times map
            // size.
            joinQtyMap.forEach((srcEntryId, joinQty) -> {
                if (srcEntryId.equals(entry.getString("srcentryid"))) {
                    // 累计joinbaseqty
                    BigDecimal joinBaseQty = entry.getBigDecimal("joinbaseqty").add(this.calBaseQty(entry, joinQty));
                    entry.set("joinbaseqty", joinBaseQty);
                    // 累计joinqty
                    BigDecimal entryJoinQty = entry.getBigDecimal("joinqty").add(joinQty);
                    entry.set("joinqty", entryJoinQty);
                    // 更新baseqty和qty的值
                    entry.set("baseqty", entry.getBigDecimal("reqbaseqty").subtract(joinBaseQty));
                    entry.set("qty", entry.getBigDecimal("reqqty").subtract(entryJoinQty));
                }
            });
        }
    }

    /**
     * Unlike doUpdateJoinQty, this overwrites the joined totals instead of adding to them.
     * Example: reqqty 10, joinqty 7, map value 4 gives joinqty 4 and qty 6.
     */
    public void doResetJoinQty(Map<String, BigDecimal> joinQtyMap) {
        DynamicObjectCollection entryentityCol = dyn.getDynamicObjectCollection("entryentity");
        if (entryentityCol.isEmpty()) {
            return;
        }

        for (DynamicObject entry : entryentityCol) {
            joinQtyMap.forEach((srcEntryId, joinQty) -> {
                if (srcEntryId.equals(entry.getString("srcentryid"))) {
                    BigDecimal joinBaseQty = this.calBaseQty(entry, joinQty);
                    entry.set("joinbaseqty", joinBaseQty);
                    entry.set("joinqty", joinQty);
                    // 更新baseqty和qty的值
                    entry.set("baseqty", entry.getBigDecimal("reqbaseqty").subtract(joinBaseQty));
                    entry.set("qty", entry.getBigDecimal("reqqty").subtract(joinQty));
                }
            });
        }
    }

    /**
     * 批量更新需求池的入围数量、可采购数量
     *
     * @param srcEntryIdJoinQtyMap Key为需求池关联的源单分录ID，Value为数量
     */
    public static void batchUpdateJoinQtyAndQty(Map<String, BigDecimal> srcEntryIdJoinQtyMap) {
        // A null or empty map neither loads nor saves anything.
        if (srcEntryIdJoinQtyMap == null || srcEntryIdJoinQtyMap.isEmpty()) {
            return;
        }

        // Each loaded plan applies the full map, and only its own matching entries change.
        List<MalPlan> malPlans = batchInstanceOfSrcEntryIdSet(srcEntryIdJoinQtyMap.keySet());
        for (MalPlan malPlan : malPlans) {
            malPlan.doUpdateJoinQty(srcEntryIdJoinQtyMap);
        }

        // All loaded plans are written in one save call, after every plan has been updated.
        batchSave(malPlans);
    }

    public static void batchResetJoinQty(Map<String, BigDecimal> srcEntryIdJoinQtyMap) {
        if (srcEntryIdJoinQtyMap == null || srcEntryIdJoinQtyMap.isEmpty()) {
            return;
        }

        List<MalPlan> malPlans = batchInstanceOfSrcEntryIdSet(srcEntryIdJoinQtyMap.keySet());
        for (MalPlan malPlan : malPlans) {
            malPlan.doResetJoinQty(srcEntryIdJoinQtyMap);
        }

        batchSave(malPlans);
    }

    public static void batchSave(List<MalPlan> malPlans) {
        // The wrapped objects are gathered into an array so that SaveServiceHelper.save handles
        // them together.
        DynamicObject[] dyns = new DynamicObject[malPlans.size()];
        for (int i = 0; i < malPlans.size(); i++) {
            dyns[i] = malPlans.get(i).dyn;
        }
        SaveServiceHelper.save(dyns);
    }

    public static List<MalPlan> batchInstanceOfSrcEntryIdSet(Set<String> srcEntryIdSet) {
        // The capacity follows the key count, but the number of plans loaded can be smaller or
        // larger than that.
        List<MalPlan> res = new ArrayList<>(srcEntryIdSet.size());

        // BusinessDataServiceHelper.load returns full bill objects that can be modified and saved,
        // unlike the QueryServiceHelper rows used by the read-only queries.
        DynamicObject[] malPlans = BusinessDataServiceHelper.load("mal_plan",
                getSelectFields(),
                new QFilter[]{
                        new QFilter("entryentity.srcentryid", "in", srcEntryIdSet)
                });

        for (DynamicObject malPlan : malPlans) {
            res.add(new MalPlan(malPlan));
        }

        return res;
    }

    /**
     * 根据给定的源单分录ID，校验需求池中最大可采购数量是否小于1
     */
    public void validateMaxPurchaseQtyForPurchase(Set<String> srcEntryIds) {
        // Entries outside the given set are skipped. The first entry whose remaining quantity is
        // under 1 aborts with a KDBizException naming its material number.
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryCol) {
            if (!srcEntryIds.contains(entry.getString("srcentryid"))) {
                continue;
            }

            // 校验最大可采购数量是否小于1
            if (entry.getBigDecimal("reqqty").subtract(entry.getBigDecimal("joinqty")).compareTo(BigDecimal.ONE) < 0) {
                throw new KDBizException(ResManager.loadKDString("物料{0}最大可采购量小于1，不能进行商城选购。", "MalPlan_0", "scm-mal-mservice", entry.getString("material.number")));
            }

        }
    }

    /**
     * 批量校验对应的最大可采购数量是否小于给定的单据数量
     * 只返回最大可采购数量小于单据数量的数据
     *
     * @param srcEntryIdOrderQtyMap Key为源单分录ID，Value为单据数量
     * @return Key为源单分录ID，Value为最大可采购数量
     */
    public static Map<String, BigDecimal> validateMaxPurchaseQty(Map<String, BigDecimal> srcEntryIdOrderQtyMap) {
        // An empty result means every queried entry can cover its order quantity.
        Map<String, BigDecimal> res = new HashMap<>();
        // 查询出需求池的数据
        DynamicObjectCollection dynCol = queryMalPlanBySrcEntryIds(srcEntryIdOrderQtyMap.keySet());

        // 校验需求池的单据数量与最大可下单数量
        for (DynamicObject dyn : dynCol) {
            // Each row carries one entry's fields through the dotted entryentity names, so the
            // remaining quantity is computed per entry.
            BigDecimal maxPurchaseQty = dyn.getBigDecimal("entryentity.reqqty").subtract(dyn.getBigDecimal("entryentity.joinqty"));
            // Only shortfalls are recorded. Example: reqqty 10, joinqty 6 and order quantity 5
            // give 4 < 5, so the source entry ID maps to 4.
            if (maxPurchaseQty.compareTo(srcEntryIdOrderQtyMap.get(dyn.getString("entryentity.srcentryid"))) < 0) {
                res.put(dyn.getString("entryentity.srcentryid"), maxPurchaseQty);
            }
        }

        return res;
    }

    /**
     * 批量校验对应的最大可采购数量是否小于给定的单据数量
     * 只返回最大可采购数量小于单据数量的数据
     * 通过需求池分录ID，即MalPlan的entryentity.id来计算
     *
     * @param malPlanEntryId2OrderQtyMap Key为MalPlan的分录ID，Value为单据数量
     * @return Key为分录ID，Value为最大可采购数量
     */
    public static Map<Long, BigDecimal> validateMaxPurchaseOrderQty(Map<Long, BigDecimal> malPlanEntryId2OrderQtyMap) {
        // Same check as validateMaxPurchaseQty, but keyed by the plan's own entry ID
        // (entryentity.id) instead of the source entry ID.
        Map<Long, BigDecimal> res = new HashMap<>();
        // 查询出需求池的数据
        DynamicObjectCollection dynCol = queryMalPlanByEntryIds(malPlanEntryId2OrderQtyMap.keySet());

        // 校验需求池的单据数量与最大可下单数量
        for (DynamicObject dyn : dynCol) {
            BigDecimal maxPurchaseQty = dyn.getBigDecimal("entryentity.reqqty").subtract(dyn.getBigDecimal("entryentity.joinqty"));
            // Example: reqqty 8, joinqty 8 and order quantity 1 give 0 < 1, so the entry ID maps
            // to 0.
            if (maxPurchaseQty.compareTo(malPlanEntryId2OrderQtyMap.get(dyn.getLong("entryentity.id"))) < 0) {
                res.put(dyn.getLong("entryentity.id"), maxPurchaseQty);
            }
        }

        return res;
    }

    private static DynamicObjectCollection queryMalPlanByEntryIds(Set<Long> entryIds) {
        QFilter filter = new QFilter("entryentity.id", "in", entryIds);
        return QueryServiceHelper.query("mal_plan",
                getSelectFields(),
                new QFilter[]{filter});
    }

    /**
     * Passes the entry's material, unit and baseunit with joinQty to CommonUtil.getDesQtyConv; the
     * result is what the update and reset methods store in joinbaseqty.
     */
    private BigDecimal calBaseQty(DynamicObject entry, BigDecimal joinQty) {
        return CommonUtil.getDesQtyConv(entry.getDynamicObject("material"), entry.getDynamicObject("unit"), joinQty, entry.getDynamicObject("baseunit"));
    }

    /**
     * 给定选中的分录ID（源单分录ID），返回对应的申请组织ID集合
     *
     */
    public Set<Long> getEntryReqOrgSetFilterBySrcEntryIds(Set<String> srcEntryIds) {
        // Returns the distinct request-organization IDs of the selected entries; it is empty when
        // no entry's srcentryid is in the set.
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        Set<Long> res = new HashSet<>(entryCol.size());

        // 过滤给定的源单分录ID，并取出申请组织ID
        for (DynamicObject entry : entryCol) {
            if (srcEntryIds.contains(entry.getString("srcentryid"))) {
                res.add(entry.getLong("entryreqorg.id"));
            }
        }

        return res;
    }

    /**
     * 给定选中的分录ID（源单分录ID），返回对应的收货组织ID集合
     *
     */
    public Set<Long> getEntryRcvOrgSetFilterBySrcEntryIds(Set<String> srcEntryIds) {
        // Same filtering as the request-organization method, reading entryrcvorg.id instead;
        // duplicates collapse into one ID.
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        Set<Long> res = new HashSet<>(entryCol.size());

        // 过滤给定的源单分录ID，并取出收货组织ID
        for (DynamicObject entry : entryCol) {
            if (srcEntryIds.contains(entry.getString("srcentryid"))) {
                res.add(entry.getLong("entryrcvorg.id"));
            }
        }

        return res;
    }

}
