/*
 * Reconciles e-commerce platform statement lines with local order lines and stores the results as
 * mal_statement_data records. fetch resolves a request to EC order ids: given directly, by date
 * range, or through mall orders and the platform's order entity. It then pulls EC lines from the
 * service registered for the platform and local lines from the standard local service.
 * mergeEcAndLocalData pairs them on a platform_ecOrderId_sku key, and createStatementDataEntity
 * plus check turn each pair into an entity with quantity and tax-amount differences. saveOrUpdate
 * matches entities to stored rows on the same key shape and uses fillData to insert new rows or
 * refresh rows still unchecked or checking.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.ReturnStatusEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.statement.entity.MalAfterSaleItemInfo;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckAfterSaleSku;
import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.scm.mal.business.statement.entity.MalLocalStatementData;
import kd.scm.mal.business.statement.entity.MalOrderItemInfo;
import kd.scm.mal.business.statement.entity.MalRecOrInstockInfo;
import kd.scm.mal.business.statement.entity.MalStatementDataEntity;
import kd.scm.mal.business.statement.entity.MalStatementDataFetchParam;
import kd.scm.mal.business.statement.enums.MalBaseOnEnum;
import kd.scm.mal.business.statement.enums.MalCheckResultEnum;
import kd.scm.mal.business.statement.enums.MalCheckStatusEnum;
import kd.scm.mal.business.statement.enums.MalFetchTypeEnum;
import kd.scm.mal.business.statement.service.MalEcStatementDataFetchService;
import kd.scm.mal.business.statement.service.MalLocalStatementDataFetchService;
import kd.scm.mal.business.statement.service.MalStatementDataService;

/**
 * Holds no instance state besides the static logger; each method works only on its arguments and
 * on data it loads itself.
 */
public class MalStatementDataServiceImpl implements MalStatementDataService {

    private static final Log log = LogFactory.getLog(MalStatementDataServiceImpl.class);
    /**
     * Separator for the platform_ecOrderId_sku keys. The merge and saveOrUpdate build these keys
     * separately from their own fields, so the stored-row key and the entity key only meet if both
     * keep this same separator and field order.
     */
    private static final String SPLIT = "_";

    /**
     * Fetches EC lines for the range, then collects their EC order ids and loads local lines for
     * those ids only. An id repeats once per SKU line of the same order. Local lines are never
     * looked up by date, so a local order with no EC line in the range never appears, whatever
     * baseOnEnum says.
     */
    @Override
    public List<MalStatementDataEntity> fetchByDateRange(Date startDate, Date endDate, String platform, MalBaseOnEnum baseOnEnum) {
        log.info("startDate:{},endDate:{},platform:{},baseOnEnum:{}", startDate, endDate, platform, baseOnEnum);
        final MalEcStatementDataFetchService malEcStatementDataFetchService = MalBusinessFactory.getServiceThrowable(MalEcStatementDataFetchService.class, platform);
        final List<MalEcStatementData> ecStatementDataList = malEcStatementDataFetchService.fetchByDateRange(startDate, endDate);
        final List<String> ecCOrderIds = new ArrayList<>(ecStatementDataList.size());
        for (MalEcStatementData ecStatementData : ecStatementDataList) {
            ecCOrderIds.add(ecStatementData.getEcOrderId());
        }
        List<MalLocalStatementData> localStatementDatas = new ArrayList<>(ecStatementDataList.size());
        // With no EC lines the local fetch is skipped and the merge gets an empty local list, so
        // even BASE_ON_LOCAL returns an empty result.
        if (!ecCOrderIds.isEmpty()) {
            localStatementDatas = MalBusinessFactory.getServiceThrowable(MalLocalStatementDataFetchService.class, MalBusinessFactory.KEY_STANDARD).fetchByEcOrderIds(ecCOrderIds, platform);
        }

        return mergeEcAndLocalData(ecStatementDataList, localStatementDatas, baseOnEnum);
    }

    /**
     * Pairs EC and local lines on one key and builds one checked entity per output line.
     * BASE_ON_EC yields one entity per EC line, with a null local side when unmatched.
     * BASE_ON_LOCAL yields one per local line, with a null EC side when unmatched. Any other
     * value, null included, keeps only matched pairs and follows EC order. Output order follows
     * the driving list.
     */
    private List<MalStatementDataEntity> mergeEcAndLocalData(List<MalEcStatementData> ecStatementDataList, List<MalLocalStatementData> localStatementDatas, MalBaseOnEnum baseOnEnum) {
        List<MalStatementDataEntity> statementDataEntities = new ArrayList<>(ecStatementDataList.size());

        Map<String, MalEcStatementData> matchKey2EcDataMap = new HashMap<>(ecStatementDataList.size() << 2);
        Map<String, MalLocalStatementData> matchKey2LocalDataMap = new HashMap<>(localStatementDatas.size() << 2);

        for (MalLocalStatementData localStatementData : localStatementDatas) {
            // 电商平台+电商订单ID+三方SKUID
            String matchKey = localStatementData.getPlatform()
                    + SPLIT
                    + localStatementData.getOrderItemInfo().getEcOrderId()
                    + SPLIT
                    + localStatementData.getOrderItemInfo().getGoodsNumber();
            // A later local line with the same key replaces an earlier one here, so only the last
            // is paired from the EC side. In BASE_ON_LOCAL each local line still gets its own
            // entity, since that loop walks the list.
            matchKey2LocalDataMap.put(matchKey, localStatementData);
        }

        for (MalEcStatementData ecStatementData : ecStatementDataList) {
            // The EC side uses the SKU id where the local side used the goods number, so the two
            // only match when those values are equal. Example: platform P, order 123, SKU 456
            // gives P_123_456 on both sides.
            String matchKey = ecStatementData.getPlatform()
                    + SPLIT
                    + ecStatementData.getEcOrderId()
                    + SPLIT
                    + ecStatementData.getEcOrderCheckSku().getSkuId();
            matchKey2EcDataMap.put(matchKey, ecStatementData);
        }

        // Identity comparison works because baseOnEnum is an enum constant; a null value falls
        // through to the matched-only branch.
        if (baseOnEnum == MalBaseOnEnum.BASE_ON_EC) {
            for (MalEcStatementData ecStatementData : ecStatementDataList) {
                String matchKey = ecStatementData.getPlatform()
                        + SPLIT
                        + ecStatementData.getEcOrderId()
                        + SPLIT
                        + ecStatementData.getEcOrderCheckSku().getSkuId();
                MalStatementDataEntity statementDataEntity = createStatementDataEntity(ecStatementData, matchKey2LocalDataMap.get(matchKey));
                check(statementDataEntity);
                statementDataEntities.add(statementDataEntity);
            }
        } else if (baseOnEnum == MalBaseOnEnum.BASE_ON_LOCAL) {
            for (MalLocalStatementData localStatementData : localStatementDatas) {
                String matchKey = localStatementData.getPlatform()
                        + SPLIT
                        + localStatementData.getOrderItemInfo().getEcOrderId()
                        + SPLIT
                        + localStatementData.getOrderItemInfo().getGoodsNumber();
                MalStatementDataEntity statementDataEntity = createStatementDataEntity(matchKey2EcDataMap.get(matchKey), localStatementData);
                check(statementDataEntity);
                statementDataEntities.add(statementDataEntity);
            }
        } else {
            for (MalEcStatementData ecStatementData : ecStatementDataList) {
                String matchKey = ecStatementData.getPlatform()
                        + SPLIT
                        + ecStatementData.getEcOrderId()
                        + SPLIT
                        + ecStatementData.getEcOrderCheckSku().getSkuId();
                MalLocalStatementData localStatementData = matchKey2LocalDataMap.get(matchKey);
                // Unmatched lines on either side are dropped in this mode.
                if (localStatementData != null) {
                    MalStatementDataEntity statementDataEntity = createStatementDataEntity(ecStatementData, localStatementData);
                    check(statementDataEntity);
                    statementDataEntities.add(statementDataEntity);
                }
            }
        }

        return statementDataEntities;
    }


    /**
     * Fetches EC lines one order id at a time, then loads local lines for all ids in one call and
     * merges them as fetchByDateRange does.
     */
    @Override
    public List<MalStatementDataEntity> fetchByEcOrderIds(List<String> ecOrderIds, String platform, MalBaseOnEnum baseOnEnum) {
        // Returns an empty list before any service is looked up or called.
        if (ecOrderIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Duplicates are removed only for the per-order EC calls; the local fetch below still gets
        // the original list, repeats included.
        Set<String> ecOrderIdSet = new HashSet<>(ecOrderIds);
        final MalEcStatementDataFetchService malEcStatementDataFetchService = MalBusinessFactory.getServiceThrowable(MalEcStatementDataFetchService.class, platform);
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(ecOrderIdSet.size());
        StringBuilder errorInfoBuilder = new StringBuilder();
        for (String ecOrderId : ecOrderIdSet) {
            try {
                ecStatementDataList.addAll(malEcStatementDataFetchService.fetchByEcOrderId(ecOrderId));
            } catch (KDBizException e) {
                errorInfoBuilder.append(e.getMessage())
                        .append(Arrays.toString(e.getStackTrace()))
                        .append(System.lineSeparator());
            }
        }
        // A single failed order id fails the whole call with one combined exception after all ids
        // were tried; no partial result is returned.
        if (errorInfoBuilder.length() > 0) {
            throw new KDBizException(errorInfoBuilder.toString());
        }

        List<MalLocalStatementData> localStatementDatas = new ArrayList<>(ecOrderIds.size());
        final MalLocalStatementDataFetchService localStatementDataFetchService = MalBusinessFactory.getServiceThrowable(MalLocalStatementDataFetchService.class, MalBusinessFactory.KEY_STANDARD);
        localStatementDatas.addAll(localStatementDataFetchService.fetchByEcOrderIds(ecOrderIds, platform));

        return mergeEcAndLocalData(ecStatementDataList, localStatementDatas, baseOnEnum);
    }

    /**
     * Dispatches on the fetch type. If no type matches, the empty list created here is returned.
     * BY_MALORDER first maps mall order ids to EC order ids and then reuses fetchByEcOrderIds.
     */
    @Override
    public List<MalStatementDataEntity> fetch(MalStatementDataFetchParam fetchParam) {
        log.info("fetchParam:" + fetchParam);
        List<MalStatementDataEntity> statementDataEntities = new ArrayList<>(1024);

        if (MalFetchTypeEnum.BY_ECORDERID.getVal().equals(fetchParam.getFetchType())) {
            statementDataEntities = fetchByEcOrderIds(fetchParam.getEcOrderIds(), fetchParam.getPlatform(), fetchParam.getBaseOnEnum());
        }
        if (MalFetchTypeEnum.BY_DATERANGE.getVal().equals(fetchParam.getFetchType())) {
            statementDataEntities = fetchByDateRange(fetchParam.getStartDate(), fetchParam.getEndDate(), fetchParam.getPlatform(), fetchParam.getBaseOnEnum());
        }
        if (MalFetchTypeEnum.BY_MALORDER.getVal().equals(fetchParam.getFetchType())) {
            Set<Long> ecOrderPkSet = new HashSet<>(fetchParam.getMalOrderIds().size());
            // Reads the order reference of every entry of the given mall orders. One row comes per
            // entry, and the set keeps each referenced order pk once.
            try (DataSet malOrderDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "mal_order",
                    "entryentity.order", new QFilter("id", "in", fetchParam.getMalOrderIds()).toArray(), null)) {
                for (Row row : malOrderDs) {
                    ecOrderPkSet.add(row.getLong("entryentity.order"));
                }
            }
            // The platform chooses the entity these pks are looked up in, so pks of another
            // platform's orders find no row and are dropped.
            Set<String> ecOrderIds = queryEcOrderIdByPks(ecOrderPkSet, fetchParam.getPlatform());
            statementDataEntities = fetchByEcOrderIds(new ArrayList<>(ecOrderIds), fetchParam.getPlatform(), fetchParam.getBaseOnEnum());
        }
        return statementDataEntities;
    }

    /**
     * Turns platform order pks into their EC order ids, reading the entity that
     * MalNewOrderUtils.getPlatformId names for the platform.
     */
    private Set<String> queryEcOrderIdByPks(Set<Long> ecOrderPkSet, String platform) {
        log.info("ecOrderIds:" + ecOrderPkSet);
        Set<String> res = new HashSet<>(ecOrderPkSet.size());
        String entityName = MalNewOrderUtils.getPlatformId(platform);
        String selectFields;
        // For the two JD platforms the fields are aliased so that the number field comes back
        // under the name orderid, and the loop below reads one column name for every platform.
        if (EcPlatformEnum.ECPLATFORM_JD.getVal().equals(platform)
                || EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(platform)) {
            selectFields = "id,number orderid,jdorderid porderid";
        } else {
            selectFields = "id,orderid,porderid";
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), entityName, selectFields, new QFilter("id", "in", ecOrderPkSet).toArray(), null)) {
            for (Row row : ds) {
                // Only orderid is read; the set removes ids that repeat across pks.
                res.add(row.getString("orderid"));
            }
        }
        return res;
    }


    /**
     * Upserts entities into mal_statement_data, keyed by platform, EC order id and SKU id. Stored
     * rows are loaded by EC order id, and each entity either creates a new row, refreshes a stored
     * row whose check status still allows it, or is skipped.
     */
    @Override
    public void saveOrUpdate(List<MalStatementDataEntity> statementDataEntities) {
        log.info("statementDataEntities:" + statementDataEntities.size());
        if (ObjectUtils.isEmpty(statementDataEntities)) {
            return;
        }

        Map<String, DynamicObject> ecOrderIdSku2StatementDynMap = new HashMap<>(statementDataEntities.size() << 2);

        Set<String> ecOrderIdSet = new HashSet<>(statementDataEntities.size());

        // Entities without EC statement data (local-based lines with no EC line) use the local
        // order's EC order id.
        for (MalStatementDataEntity statementDataEntity : statementDataEntities) {
            MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();
            ecOrderIdSet.add(ecStatementData != null ? ecStatementData.getEcOrderId() : statementDataEntity.getLocalStatementData().getOrderItemInfo().getEcOrderId());
        }

        // The filter is on EC order id alone, so stored rows of other platforms with the same id
        // load too; the platform part of the key below keeps them apart. Header and entryentity
        // fields are both selected because fillData rewrites the entries.
        QFilter filter = new QFilter("ecorderid", "in", ecOrderIdSet);
        String selectfields = DynamicObjectUtil.getSelectfields("mal_statement_data", false);
        selectfields = DynamicObjectUtil.getEntrySelectfields(selectfields, "mal_statement_data", "entryentity", false);
        DynamicObject[] statementDataDynArr = BusinessDataServiceHelper
                .load("mal_statement_data", selectfields, filter.toArray());

        // 已存在的数据-到map
        for (DynamicObject existedDyn : statementDataDynArr) {
            // If two stored rows share platform, order id and SKU, the later one in the array wins
            // and only that row can be updated.
            String key = existedDyn.getString("platform") + SPLIT + existedDyn.getString("ecorderid") + SPLIT + existedDyn.getString("skuid");
            ecOrderIdSku2StatementDynMap.put(key, existedDyn);
        }

        // 拆分出更新和新增的数据
        List<DynamicObject> updateDatas = new ArrayList<>(statementDataEntities.size());
        List<DynamicObject> insertDatas = new ArrayList<>(statementDataEntities.size());

        // Drops the milliseconds by formatting to seconds and parsing back. Example: 10:15:30.789
        // becomes 10:15:30.000, so createtime holds whole seconds.
        Date now = TimeServiceHelper.now();
        now = DateUtil.string2date(DateUtil.date2str(now, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        for (MalStatementDataEntity statementDataEntity : statementDataEntities) {
            MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();
            // With no EC side both stay null until the local fallback below; with no side at all
            // the key would contain the text null.
            String ecOrderId = ecStatementData == null ? null : ecStatementData.getEcOrderId();
            String skuId = ecStatementData == null ? null : ecStatementData.getEcOrderCheckSku().getSkuId();
            MalLocalStatementData localStatementData = statementDataEntity.getLocalStatementData();

            if (localStatementData != null) {
                if (StringUtils.isBlank(ecOrderId)) {
                    ecOrderId = localStatementData.getOrderItemInfo().getEcOrderId();
                }
                if (StringUtils.isBlank(skuId)) {
                    skuId = localStatementData.getOrderItemInfo().getGoodsNumber();
                }
            }

            // This key must have the same shape as the one built from stored rows above,
            // platform_ecOrderId_skuId, or every entity is treated as new and inserted again.
            // Missing or blank EC ids fall back to the local order's EC order id and goods number,
            // so lines known only locally still find their stored row.
            String key = statementDataEntity.getPlatform() + SPLIT + ecOrderId + SPLIT + skuId;
            DynamicObject statementDataDyn = ecOrderIdSku2StatementDynMap.get(key);
            if (statementDataDyn == null) {
                // createtime and creator are set only here, so an update keeps the row's original
                // creator and creation time.
                statementDataDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_data");
                statementDataDyn.set("createtime", now);
                statementDataDyn.set("creator", RequestContext.get().getCurrUserId());
                // A line known only locally keeps the key it was found by; fillData sets both from
                // the EC line when there is one.
                statementDataDyn.set("ecorderid", ecOrderId);
                statementDataDyn.set("skuid", skuId);
                insertDatas.add(statementDataDyn);
                fillData(statementDataEntity, statementDataDyn);
            } else {
                // 对账处理中的数据才能收单 ， 若已结算对账了 则不允许收单
                if (Arrays.asList(MalCheckStatusEnum.CHECKING.getVal(), MalCheckStatusEnum.UNCHECK.getVal())
                        .contains(statementDataDyn.getString("checkstatus"))) {
                    // Rows in any other status are neither updated nor inserted again, and the
                    // entity is dropped without a message.
                    updateDatas.add(statementDataDyn);
                    fillData(statementDataEntity, statementDataDyn);
                }
            }
        }
        OperateOption option = OperateOption.create();
        // Both flags are passed as the string true to the save operation.
        option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));

        log.info("updateDatas:" + updateDatas.size());
        // Updates are saved before inserts, in two separate save operations. Each result goes
        // through CommonUtil.check, and empty lists skip the call.
        if (!updateDatas.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_statement_data", updateDatas.toArray(new DynamicObject[0]), option));
        }

        log.info("insertDatas:" + insertDatas.size());
        if (!insertDatas.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_statement_data", insertDatas.toArray(new DynamicObject[0]), option));
        }
    }

    /**
     * Copies an entity onto a statement row: header state, then EC fields when there is an EC
     * side, then differences and status, then local fields. The entry lines are rebuilt from the
     * local receipt or in-stock infos.
     */
    @Override
    public void fillData(MalStatementDataEntity statementDataEntity, DynamicObject statementDataDyn) {
        // billdate takes the current time on every fill, with milliseconds kept, unlike createtime
        // in saveOrUpdate.
        statementDataDyn.set("billdate", TimeServiceHelper.now());
        statementDataDyn.set("billstatus", BillStatusEnum.AUDIT.getVal());
        statementDataDyn.set("checkresult", statementDataEntity.getCheckResultEnum().getVal());

        MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();
        if (ecStatementData != null) {
            // When a local order item exists, billno is overwritten later. Example: EC 123-456
            // becomes mall bill number plus line seq, such as MO1-2.
            statementDataDyn.set("billno", ecStatementData.getEcOrderId() + "-" + ecStatementData.getEcOrderCheckSku().getSkuId());
            statementDataDyn.set("ecporderid", ecStatementData.getEcPOrderId());
            statementDataDyn.set("ecorderid", ecStatementData.getEcOrderId());
            statementDataDyn.set("skuid", ecStatementData.getEcOrderCheckSku().getSkuId());
            statementDataDyn.set("skuname", ecStatementData.getEcOrderCheckSku().getSkuName());
            statementDataDyn.set("ectaxprice", ecStatementData.getEcOrderCheckSku().getTaxPrice());
            // The same EC quantity goes into both ecorderqty fields, as the return quantity and
            // count also do below.
            statementDataDyn.set("ecorderqty", ecStatementData.getEcOrderCheckSku().getNum());
            statementDataDyn.set("ecorderqty2", ecStatementData.getEcOrderCheckSku().getNum());
            statementDataDyn.set("ecordertaxamount", ecStatementData.getEcOrderCheckSku().getTaxAmount());

            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
            if (ecOrderCheckAfterSaleSku != null) {
                statementDataDyn.set("ecreturnqty", ecOrderCheckAfterSaleSku.getNum());
                statementDataDyn.set("ecreturnqty2", ecOrderCheckAfterSaleSku.getNum());
                statementDataDyn.set("ecreturntaxamount", ecOrderCheckAfterSaleSku.getTaxAmount());
            } else {
                statementDataDyn.set("ecreturnqty", BigDecimal.ZERO);
                statementDataDyn.set("ecreturnqty2", BigDecimal.ZERO);
                statementDataDyn.set("ecreturntaxamount", BigDecimal.ZERO);
            }
            statementDataDyn.set("eccount", ecStatementData.getEcCount());
            statementDataDyn.set("eccount2", ecStatementData.getEcCount());
            statementDataDyn.set("ectaxamount", ecStatementData.getEcTaxAmount());
        }
        // These come from check and createStatementDataEntity, so fillData expects check to have
        // run; a null result or status enum here would fail on getVal.
        statementDataDyn.set("diffqty", statementDataEntity.getDiffQty());
        statementDataDyn.set("difftaxamount", statementDataEntity.getDiffTaxAmount());
        statementDataDyn.set("aftersalestatus", statementDataEntity.getAfterSaleStatus());
        statementDataDyn.set("checkstatus", statementDataEntity.getCheckStatusEnum().getVal());
        statementDataDyn.set("invoicestatus", statementDataEntity.getInvoiceStatus());
        // The platform comes from the entity, where a local side overrides the EC platform.
        statementDataDyn.set("platform", statementDataEntity.getPlatform());

        MalLocalStatementData localStatementData = statementDataEntity.getLocalStatementData();
        if (localStatementData != null) {
            statementDataDyn.set("sumqty", localStatementData.getSumQty());
            statementDataDyn.set("unit_id", localStatementData.getUnitId());
            statementDataDyn.set("sumtaxamount", localStatementData.getSumTaxAmount());
            statementDataDyn.set("sumamount", localStatementData.getSumAmount());
            statementDataDyn.set("sumtax", localStatementData.getSumTax());
            statementDataDyn.set("supplier_id", localStatementData.getSupplierId());
            statementDataDyn.set("taxtype", localStatementData.getTaxType());
            statementDataDyn.set("operatorgroup_id", localStatementData.getOperatorGroupId());
            statementDataDyn.set("invtype_id", localStatementData.getInvTypeId());

            MalOrderItemInfo orderItemInfo = localStatementData.getOrderItemInfo();
            if (orderItemInfo != null) {
                statementDataDyn.set("billno", orderItemInfo.getMalOrderBillNo() + "-" + orderItemInfo.getSeq());

                statementDataDyn.set("invoiceresult", orderItemInfo.getInvoiceResult());

                statementDataDyn.set("curr_id", orderItemInfo.getCurrId());
                statementDataDyn.set("org_id", orderItemInfo.getSettleOrgId());
                statementDataDyn.set("invorg_id", orderItemInfo.getInvoiceOrgId());
                statementDataDyn.set("localtaxprice", orderItemInfo.getTaxPrice());
                statementDataDyn.set("localprice", orderItemInfo.getPrice());
                statementDataDyn.set("localecporderid", orderItemInfo.getEcPOrderId());
                statementDataDyn.set("localecorderid", orderItemInfo.getEcOrderId());
                statementDataDyn.set("malorderid", orderItemInfo.getMalOrderId());
                statementDataDyn.set("businesstype_id", orderItemInfo.getBusinessTypeId());
                statementDataDyn.set("malorderentryid", orderItemInfo.getMalOrderEntryId());
                statementDataDyn.set("malorderbillno", orderItemInfo.getMalOrderBillNo());
                statementDataDyn.set("purorderbillno", orderItemInfo.getErpBillNumber());
                statementDataDyn.set("ordercreator_id", orderItemInfo.getCreatorId());
                statementDataDyn.set("reqperson_id", orderItemInfo.getReqPersonId());
                statementDataDyn.set("person_id", orderItemInfo.getPersonId());
                statementDataDyn.set("receipt_id", orderItemInfo.getReceiptId());
                statementDataDyn.set("deporg_id", orderItemInfo.getDepOrgId());
                statementDataDyn.set("purorg_id", orderItemInfo.getOrgId());
                statementDataDyn.set("rcvorg_id", orderItemInfo.getRcvOrgId());
                statementDataDyn.set("localtaxrate", orderItemInfo.getTaxRate());
            }

            DynamicObjectCollection entryCol = statementDataDyn.getDynamicObjectCollection("entryentity");
            // Stored entries are cleared and replaced by the current local infos, so receipts
            // removed since the last run disappear. Without a local side the block is skipped and
            // the stored entries are left as they were.
            entryCol.clear();
            for (MalRecOrInstockInfo recOrInstockInfo : localStatementData.getRecOrInstockInfos()) {
                DynamicObject entryDyn = entryCol.addNew();
                entryDyn.set("srcbilltype", recOrInstockInfo.getBillType());
                entryDyn.set("srcbillid", recOrInstockInfo.getBillId());
                entryDyn.set("srcentryid", recOrInstockInfo.getEntryId());
                entryDyn.set("srcbillno", recOrInstockInfo.getBillNo());
                entryDyn.set("qty", recOrInstockInfo.getQty());
                entryDyn.set("taxamount", recOrInstockInfo.getTaxAmount());
                entryDyn.set("date", recOrInstockInfo.getDate());
                entryDyn.set("price", recOrInstockInfo.getPrice());
                entryDyn.set("taxprice", recOrInstockInfo.getTaxPrice());
                entryDyn.set("taxrateid_id", recOrInstockInfo.getTaxRateId());
                entryDyn.set("taxrate", recOrInstockInfo.getTaxRate());
                entryDyn.set("material_id", recOrInstockInfo.getMaterialId());
                entryDyn.set("entryunit_id", recOrInstockInfo.getUnitId());
                entryDyn.set("amount", recOrInstockInfo.getAmount());
                entryDyn.set("tax", recOrInstockInfo.getTax());
            }
        }
    }

    /**
     * Computes EC minus local for quantity and tax amount, treating a missing side as zero. The
     * result is WITHOUT_DIFF only when both differences are zero, and the status moves to
     * CHECKING.
     */
    @Override
    public void check(MalStatementDataEntity statementDataEntity) {
        MalLocalStatementData localStatementData = statementDataEntity.getLocalStatementData();
        MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();

        BigDecimal localSumqty = localStatementData == null ? BigDecimal.ZERO : localStatementData.getSumQty();
        BigDecimal ecCount = ecStatementData == null ? BigDecimal.ZERO : ecStatementData.getEcCount();
        // Example: EC count 10 and local sum 8 give diffQty 2, so the line is WITH_DIFF even if
        // the amounts agree. A line known only locally with sum 5 gives -5.
        BigDecimal diffQty = ecCount.subtract(localSumqty);
        statementDataEntity.setDiffQty(diffQty);

        BigDecimal ecTaxAmount = ecStatementData == null ? BigDecimal.ZERO : ecStatementData.getEcTaxAmount();
        BigDecimal localSumTaxAmount = localStatementData == null ? BigDecimal.ZERO : localStatementData.getSumTaxAmount();
        BigDecimal diffAmount = ecTaxAmount.subtract(localSumTaxAmount);
        statementDataEntity.setDiffTaxAmount(diffAmount);

        MalCheckResultEnum checkResultEnum = MalCheckResultEnum.WITH_DIFF;
        // compareTo ignores scale, so 0.00 counts as zero where equals would not.
        if (diffQty.compareTo(BigDecimal.ZERO) == 0 && diffAmount.compareTo(BigDecimal.ZERO) == 0) {
            checkResultEnum = MalCheckResultEnum.WITHOUT_DIFF;
        }
        statementDataEntity.setCheckResultEnum(checkResultEnum);
        // Overwrites the UNCHECK set in createStatementDataEntity; every entity the merge returns
        // is therefore CHECKING.
        statementDataEntity.setCheckStatusEnum(MalCheckStatusEnum.CHECKING);
    }

    /**
     * Either side may be null. Platform, after-sale status and invoice status come from the local
     * side when it exists; otherwise the platform is the EC one and both statuses stay unset.
     */
    private MalStatementDataEntity createStatementDataEntity(MalEcStatementData ecStatementData, MalLocalStatementData localStatementData) {
        MalStatementDataEntity statementDataEntity = new MalStatementDataEntity();
        if (ecStatementData != null) {
            statementDataEntity.setPlatform(ecStatementData.getPlatform());
            statementDataEntity.setEcStatementData(ecStatementData);
        }
        if (localStatementData != null) {
            // Set after the EC platform, so the local platform wins when both sides are present.
            statementDataEntity.setPlatform(localStatementData.getPlatform());
            statementDataEntity.setLocalStatementData(localStatementData);
            statementDataEntity.setAfterSaleStatus(getAfterSaleStatus(localStatementData.getAfterSaleItemInfos()));
            statementDataEntity.setInvoiceStatus(localStatementData.getOrderItemInfo().getInvoiceState());
        }

        statementDataEntity.setCheckStatusEnum(MalCheckStatusEnum.UNCHECK);
        return statementDataEntity;
    }

    //获取售后状态
    private String getAfterSaleStatus(List<MalAfterSaleItemInfo> afterSaleItemInfos) {
        if (ObjectUtils.isEmpty(afterSaleItemInfos)) {
            return ReturnStatusEnum.NONE.getVal();
        }
        // Only the first item's confirm status counts; statuses of later items in the list are
        // ignored.
        return afterSaleItemInfos.get(0).getCfmStatus();
    }
}
