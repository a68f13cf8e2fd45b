/*
 * Builds reconciliation rows for self-operated mall order lines and stores them, pairing each line
 * with the purchase order line created from it. A fetch picks audited mall orders by audit date
 * range or by order ids and finds the linked purchase order lines. For each line it builds a
 * platform-side record from order and outbound figures and a local-side record, which the standard
 * fetch service completes with receipts, instock records and returns. Return requests are then
 * added to both sides, both sides are totalled and paired per purchase order line, and each pair
 * is checked. The statementfetchtype on one fixed rule record decides whether platform figures
 * come from outbound or ordered quantities, and whether an outbound shortfall marks a difference.
 * saveOrUpdate writes the rows into mal_statement_data keyed by mall order line id, inserting new
 * records and overwriting existing ones only while they are still unchecked or checking.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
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
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.statement.entity.MalAfterSaleItemInfo;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckAfterSaleSku;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckSku;
import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.scm.mal.business.statement.entity.MalLocalStatementData;
import kd.scm.mal.business.statement.entity.MalOrderItemInfo;
import kd.scm.mal.business.statement.entity.MalRecOrInstockInfo;
import kd.scm.mal.business.statement.entity.MalStatementDataEntity;
import kd.scm.mal.business.statement.entity.MalStatementDataFetchParam;
import kd.scm.mal.business.statement.enums.MalCheckResultEnum;
import kd.scm.mal.business.statement.enums.MalCheckStatusEnum;
import kd.scm.mal.business.statement.enums.MalFetchTypeEnum;
import kd.scm.mal.business.statement.service.MalLocalStatementDataFetchService;

public class MalZjStatementDataServiceImpl extends MalStatementDataServiceImpl {

    private static final Log log = LogFactory.getLog(MalZjStatementDataServiceImpl.class);

    /**
     * Id of the mal_statement_rule record read by countEcStatementData and check. Its
     * statementfetchtype of "1" bases platform figures on outbound quantities, and "2" bases them
     * on ordered quantities.
     */
    private static final Long ZjStatementRuleId = 2269037133006313472L;

    /**
     * Chooses the filter from the fetch type. By date range it covers audit dates from the start
     * date through the end of the end date's day; by mall order it matches the given order ids.
     */
    @Override
    public List<MalStatementDataEntity> fetch(MalStatementDataFetchParam fetchParam) {
        // 构造返回的结果集，一个订单行对应一条对账数据
        log.info("fetchParam:" + fetchParam);
        // Replaced by the query result when the fetch type matches a branch below; it is returned
        // empty when it matches neither.
        List<MalStatementDataEntity> statementDataEntities = new ArrayList<>(1 << 10);
        if (MalFetchTypeEnum.BY_DATERANGE.getVal().equals(fetchParam.getFetchType())) {
            // The end date is stretched to 23:59:59.999, so orders audited at any time on the last
            // day pass the <= test.
            QFilter filter = new QFilter("auditdate", ">=", fetchParam.getStartDate()).
                    and("auditdate", "<=", handleEndDate(fetchParam.getEndDate()));
            statementDataEntities = fetchByQFilter(filter);
        }
        if (MalFetchTypeEnum.BY_MALORDER.getVal().equals(fetchParam.getFetchType())) {
            QFilter filter = new QFilter("id", "in", fetchParam.getMalOrderIds());
            statementDataEntities = fetchByQFilter(filter);
        }
        return statementDataEntities;
    }

    /**
     * Builds one statement row for each purchase order line that has both a platform record and a
     * local record. The maps keyed by purchase order line id let the return requests and the final
     * pairing find each line's records.
     */
    private List<MalStatementDataEntity> fetchByQFilter(QFilter filter) {
        log.info("QFilter:{}", filter);
        // 构造中间数据集合
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1 << 10);
        List<MalLocalStatementData> localStatementDataList = new ArrayList<>(1 << 10);
        // 构造临时变量，用来cache采购订单行信息
        Set<String> malOrderEntryIdSet = new HashSet<>(1 << 10);
        Set<String> purOrderEntryIdSet = new HashSet<>(1 << 10);
        Map<String, String> malOrderEntryId2PoEntryIdMap = new HashMap<>(1 << 10);
        Map<String, MalEcStatementData> poEntryId2EcStatementDataMap = new HashMap<>(1 << 10);
        Map<String, MalLocalStatementData> poEntryId2LocalStatementDataMap = new HashMap<>(1 << 10);

        // 查询满足过滤条件的订单行
        DynamicObjectCollection malOrders = queryMalOrderByQFilter(filter);

        // 获取商城订单行Id
        for (DynamicObject malorder : malOrders) {
            // Each query row carries one order line, so this set holds line ids, not order ids.
            malOrderEntryIdSet.add(malorder.getString("entryentity.id"));
        }

        // 根据商城订单行id反查对应的采购订单行
        DynamicObjectCollection purOrders = queryPurOrderByMalOrderEntryId(malOrderEntryIdSet);
        for (DynamicObject purorder : purOrders) {
            purOrderEntryIdSet.add(purorder.getString("materialentry.poentryid"));
            // Maps a mall order line to its purchase order line through srcentryid. If one mall
            // line has several such purchase lines, the last row read wins here, while all of them
            // stay in purOrderEntryIdSet.
            malOrderEntryId2PoEntryIdMap.put(purorder.getString("materialentry.srcentryid"), purorder.getString("materialentry.poentryid"));
        }

        // 获取商城订单中间集
        for (DynamicObject malOrder : malOrders) {
            // 获取关联的采购订单行id
            String poEntryId = malOrderEntryId2PoEntryIdMap.get(malOrder.getString("entryentity.id"));
            // Mall lines with no audited or closed purchase order line are skipped here and in the
            // next loop, so both intermediate lists cover the same lines.
            if (poEntryId == null || poEntryId.isEmpty()) {
                continue;
            }
            MalEcStatementData malEcStatementData = createMalEcStatementData(malOrder);
            poEntryId2EcStatementDataMap.put(poEntryId, malEcStatementData);
            ecStatementDataList.add(malEcStatementData);
        }
        // 获取本地订单中间集
        for (DynamicObject malOrder : malOrders) {
            // 获取关联的采购订单行id
            String poEntryId = malOrderEntryId2PoEntryIdMap.get(malOrder.getString("entryentity.id"));
            if (poEntryId == null || poEntryId.isEmpty()) {
                continue;
            }
            MalLocalStatementData malLocalStatementData = createMalLocalStatementData(malOrder);
            poEntryId2LocalStatementDataMap.put(poEntryId, malLocalStatementData);
            localStatementDataList.add(malLocalStatementData);
        }

        // 根据采购订单行依次查询收货单、入库单和退货信息
        if (!poEntryId2LocalStatementDataMap.isEmpty()) {
            // Runs only when at least one line is linked. The service receives the map whose keys
            // are purchase order line ids and the local records it should complete.
            MalLocalStatementDataFetchService localStatementDataFetchService = MalBusinessFactory.getServiceThrowable(MalLocalStatementDataFetchService.class, MalBusinessFactory.KEY_STANDARD);
            localStatementDataFetchService.queryFromReceipt(poEntryId2LocalStatementDataMap);
            localStatementDataFetchService.queryFromInstock(poEntryId2LocalStatementDataMap);
            localStatementDataFetchService.queryFromReturn(poEntryId2LocalStatementDataMap);
        }

        // 查询对应的退货申请单
        DynamicObjectCollection returnReqs = queryReturnReqByPoEntryId(purOrderEntryIdSet);
        // Requests come newest audit first. The platform side adds up each request's quantity and
        // tax amount, while the local side keeps every request as an after-sale item.
        for (DynamicObject returnReq : returnReqs) {
            // 在本地以及平台的中间集里面补充退货信息
            String poEntryId = returnReq.getString("entryentity.poentryid");
            MalEcStatementData ecStatementData = poEntryId2EcStatementDataMap.get(poEntryId);
            // Requests for purchase lines that have no intermediate record are passed over.
            if (ecStatementData != null) {
                fillEcStatementByReturnReq(ecStatementData, returnReq);
            }
            MalLocalStatementData localStatementData = poEntryId2LocalStatementDataMap.get(poEntryId);
            if (localStatementData != null) {
                fillLocalStatementByReturnReq(localStatementData, returnReq);
            }
        }

        // 对中间数据集进行计算，然后填充，这里计算的都是最终呈现的数据
        countEcStatementData(ecStatementDataList);

        // These totals read the receipt or instock items gathered above, so they must run after
        // that step.
        for (MalLocalStatementData localStatementData : localStatementDataList) {
            countLocalRecOrInstockTaxAmount(localStatementData);
            countRecOrInstockQty(localStatementData);
        }

        // 构造对账数据集
        List<MalStatementDataEntity> statementDataEntities = new ArrayList<>(ecStatementDataList.size());
        // Walks purchase order line ids, so result order follows the hash set. Purchase lines
        // found by the query but lacking either intermediate record are dropped.
        for (String poEntryId : purOrderEntryIdSet) {
            MalEcStatementData ecStatementData = poEntryId2EcStatementDataMap.get(poEntryId);
            MalLocalStatementData localStatementData = poEntryId2LocalStatementDataMap.get(poEntryId);
            if (ecStatementData == null || localStatementData == null) {
                continue;
            }
            // 构造对账数据
            MalStatementDataEntity statementDataEntity = createStatementDataEntity(ecStatementData, localStatementData);
            // 承载数据的时候就进行校验，计算出初始的核对结论。
            check(statementDataEntity);
            statementDataEntities.add(statementDataEntity);
        }
        return statementDataEntities;
    }

    /**
     * Matches incoming rows to stored mal_statement_data records by mall order line id. Unmatched
     * rows become new records stamped with creator and create time. Matched records are refilled
     * and saved only while their check status is checking or unchecked, so records past those
     * states keep their stored values. Null or empty input does nothing.
     */
    @Override
    public void saveOrUpdate(List<MalStatementDataEntity> statementDataEntities) {
        if (ObjectUtils.isEmpty(statementDataEntities)) {
            return;
        }
        Map<String, DynamicObject> malEntryId2StatementDynMap = new HashMap<>(statementDataEntities.size() << 2);
        // 获取已经存在的数据
        Set<Long> malOrderEntryId = new HashSet<>(statementDataEntities.size());
        for (MalStatementDataEntity statementDataEntity : statementDataEntities) {
            // The ids come from the local side, so every incoming row must carry local data with
            // order item info.
            malOrderEntryId.add(statementDataEntity.getLocalStatementData().getOrderItemInfo().getMalOrderEntryId());
        }
        QFilter filter = new QFilter("malorderentryid", "in", malOrderEntryId);
        String selectfields = DynamicObjectUtil.getSelectfields("mal_statement_data", false);
        selectfields = DynamicObjectUtil.getEntrySelectfields(selectfields, "mal_statement_data", "entryentity", false);
        DynamicObject[] statementDataDynArr = BusinessDataServiceHelper.load("mal_statement_data",
                selectfields, filter.toArray());
        // 构造Map
        for (DynamicObject existedDyn : statementDataDynArr) {
            // Keyed by the id as a string, which is why the lookup below converts the long id with
            // String.valueOf.
            malEntryId2StatementDynMap.put(existedDyn.getString("malorderentryid"), existedDyn);
        }

        List<DynamicObject> updateDatas = new ArrayList<>(statementDataEntities.size());
        List<DynamicObject> insertDatas = new ArrayList<>(statementDataEntities.size());

        //没有存在就创建新数据
        Date now = TimeServiceHelper.now();
        // Formatting and parsing back with a seconds pattern drops the milliseconds; for example,
        // 10:15:30.742 becomes 10:15:30.
        now = DateUtil.string2date(DateUtil.date2str(now, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        for (MalStatementDataEntity statementDataEntity : statementDataEntities) {
            DynamicObject statementDataDyn = malEntryId2StatementDynMap.get(String.valueOf(statementDataEntity.getLocalStatementData().getOrderItemInfo().getMalOrderEntryId()));
            if (statementDataDyn == null) { // 新增场景
                statementDataDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_data");
                statementDataDyn.set("createtime", now);
                statementDataDyn.set("creator", RequestContext.get().getCurrUserId());
                insertDatas.add(statementDataDyn);
                fillData(statementDataEntity, statementDataDyn); //填充数据到新增单据对象
            } else {
                // 更新场景，只有在对账中和未对账的状态下才覆盖数据
                if (Arrays.asList(MalCheckStatusEnum.CHECKING.getVal(), MalCheckStatusEnum.UNCHECK.getVal()).contains(statementDataDyn.getString("checkstatus"))) {
                    updateDatas.add(statementDataDyn);
                    fillData(statementDataEntity, statementDataDyn); //填充数据到更新单据对象
                }
            }
        }

        // Both saves run with these operation variables, which set validation skipping and the
        // permission flag to true. Updates are saved before inserts, and each save result is
        // passed to CommonUtil.check.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        if (!updateDatas.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_statement_data", updateDatas.toArray(new DynamicObject[]{}), option));
        }
        if (!insertDatas.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_statement_data", insertDatas.toArray(new DynamicObject[]{}), option));
        }

    }

    // 根据过滤条件查询商城订单信息
    private DynamicObjectCollection queryMalOrderByQFilter(QFilter filter) {
        // Adds to the caller's filter: audited orders, lines with entry status A or B, and
        // self-operated platform orders only. The field list covers everything the two create
        // methods read.
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal()).
                and("entryentity.entrystatus", "in", Arrays.asList("A", "B"));
        filter.and("platform", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal()); // 自营订单
        String malOrderSelectFields = "id,billno,ecorderid,platform,entryentity.id," +
                "entryentity.taxamount,entryentity.qty,entryentity.sumoutstockqty," +
                "entryentity.goods.name,entryentity.order," +
                "entryentity.goods.id,entryentity.goods.number," +
                "entryentity.erpbillnumber,entryentity.amount,entryentity.unit.id," +
                "entryentity.taxprice,entryentity.linetype.receiving,entryentity.linetype.storage,entryentity.purtype.checktype," +
                "entryentity.erplogstatus,businesstype.id," +
                "creator.id,reqperson.id,person.id,receipt.id,entryentity.tax," +
                "deporg.id,org.id,rcvorg.id,settleorg.id,invoiceorg.id,curr.id,curr.amtprecision,entryentity.supplier.id,taxtype,person.group.id,entryentity.price,entryentity.taxrate," +
                "entryentity.seq,malinvtype.id"
        ;
        // Rows come back one per matching order line, with the header fields repeated on each row.
        return QueryServiceHelper.query("mal_order", malOrderSelectFields, filter.toArray());
    }

    // 根据商城订单行id反查对应的采购订单
    private DynamicObjectCollection queryPurOrderByMalOrderEntryId(Set<String> malOrderEntryIdSet) {

        String poSelectFields = "materialentry.srcentryid,materialentry.poentryid,billstatus";
        // Only purchase orders that are audited or closed count as linked to a mall order line.
        QFilter poFilter = new QFilter("materialentry.srcentryid", "in", malOrderEntryIdSet).
                and("billstatus", "in", Arrays.asList(BillStatusEnum.AUDIT.getVal(), BillStatusEnum.CLOSED.getVal()));
        return QueryServiceHelper.query("pur_order", poSelectFields, poFilter.toArray());
    }

    // 根据采购订单行，查询关联退货单
    private DynamicObjectCollection queryReturnReqByPoEntryId(Set<String> purOrderEntryIdSet) {
        //根据采购订单行查询
        String returnReqSelectFields = "id,billno,cfmstatus,entryentity.id,entryentity.goods.name,entryentity.poentryid,entryentity.qty,entryentity.goods.id,entryentity.taxamount,entryentity.goods.number";
        // Only requests with bill status C or Z are read. Sorting by audit date descending puts
        // the newest request first in each line's after-sale list.
        QFilter returnReqFilter = new QFilter("entryentity.poentryid", "in", purOrderEntryIdSet).
                and("billstatus", "in", Arrays.asList("C", "Z"));
        return QueryServiceHelper.query("mal_returnreq", returnReqSelectFields, returnReqFilter.toArray(),
                "auditdate desc");
    }

    /*
        创建平台的中间数据集
     */
    private MalEcStatementData createMalEcStatementData(DynamicObject malOrder) {
        MalEcStatementData malEcStatementData = new MalEcStatementData();
        MalEcOrderCheckSku malEcOrderCheckSku = new MalEcOrderCheckSku();
        malEcStatementData.setPlatform(malOrder.getString("platform"));
        malEcStatementData.setScale(malOrder.getInt("curr.amtprecision"));
        malEcStatementData.setEcOrderCheckSku(malEcOrderCheckSku);
        malEcOrderCheckSku.setSkuId(malOrder.getString("entryentity.goods.number"));
        malEcOrderCheckSku.setNum(malOrder.getBigDecimal("entryentity.qty"));
        malEcOrderCheckSku.setSkuName(malOrder.getString("entryentity.goods.name"));
        malEcOrderCheckSku.setTaxAmount(malOrder.getBigDecimal("entryentity.taxamount"));
        malEcOrderCheckSku.setTaxPrice(malOrder.getBigDecimal("entryentity.taxprice"));
        // 无税金额
        malEcOrderCheckSku.setNakedAmount(malOrder.getBigDecimal("entryentity.amount"));
        // 税额
        malEcOrderCheckSku.setTaxAmt(malOrder.getBigDecimal("entryentity.tax"));

        // 存在出库数量时才需要处理
        if (BigDecimal.ZERO.compareTo(malOrder.getBigDecimal("entryentity.sumoutstockqty")) != 0) {
            // Outbound figures are set only when the outbound quantity is non-zero. The outbound
            // tax amount is quantity times tax price, left unrounded; for example, 3 × 12.50 =
            // 37.50.
            malEcOrderCheckSku.setSaloutStockNum(malOrder.getBigDecimal("entryentity.sumoutstockqty"));
            malEcOrderCheckSku.setSaloutStockTaxAmount(malEcOrderCheckSku.getSaloutStockNum().multiply(malEcOrderCheckSku.getTaxPrice()));
        }
        return malEcStatementData;
    }

    /**
     * Decides whether the line is reconciled against receipts or against instock records. It then
     * copies the order's ids, organisations, people, currency, unit, supplier and pricing into the
     * local-side record.
     */
    private MalLocalStatementData createMalLocalStatementData(DynamicObject malOrder) {
        MalLocalStatementData malLocalStatementData = new MalLocalStatementData();
        // Read once for every linked order line, because this method runs per line.
        String connectErp = ApiConfigUtil.getConnectErp();
        // For an eas or k3cloud connection, the purchase type's check type decides: 2 or 4 means
        // instock, and any other value means receiving. Otherwise the line type's own receiving
        // and storage flags are used.
        if ("eas".equals(connectErp) || "k3cloud".equals(connectErp)) {
            String checkType = malOrder.getString("entryentity.purtype.checktype");
            if ("2".equals(checkType) || "4".equals(checkType)) {
                malLocalStatementData.setReceiving(Boolean.FALSE);
                malLocalStatementData.setStorage(Boolean.TRUE);
            } else {
                malLocalStatementData.setReceiving(Boolean.TRUE);
                malLocalStatementData.setStorage(Boolean.FALSE);
            }
        } else {
            malLocalStatementData.setReceiving(malOrder.getBoolean("entryentity.linetype.receiving"));
            malLocalStatementData.setStorage(malOrder.getBoolean("entryentity.linetype.storage"));
        }
        malLocalStatementData.setPlatform(malOrder.getString("platform"));
        MalOrderItemInfo orderItemInfo = malLocalStatementData.getOrderItemInfo();
        // 初始化订单行级信息
        orderItemInfo.setMalOrderId(malOrder.getLong("id"));
        orderItemInfo.setMalOrderBillNo(malOrder.getString("billno"));
        orderItemInfo.setMalOrderEntryId(malOrder.getLong("entryentity.id"));
        orderItemInfo.setGoodsId(malOrder.getString("entryentity.goods.id"));
        orderItemInfo.setGoodsNumber(malOrder.getString("entryentity.goods.number"));
        orderItemInfo.setErpBillNumber(malOrder.getString("entryentity.erpbillnumber"));
        orderItemInfo.setErpLogStatus(malOrder.getString("entryentity.erplogstatus"));
        orderItemInfo.setBusinessTypeId(malOrder.getLong("businesstype.id"));
        orderItemInfo.setCreatorId(malOrder.getLong("creator.id"));
        orderItemInfo.setReqPersonId(malOrder.getLong("reqperson.id"));
        orderItemInfo.setReceiptId(malOrder.getLong("receipt.id"));
        orderItemInfo.setDepOrgId(malOrder.getLong("deporg.id"));
        orderItemInfo.setOrgId(malOrder.getLong("org.id"));
        orderItemInfo.setRcvOrgId(malOrder.getLong("rcvorg.id"));
        orderItemInfo.setSettleOrgId(malOrder.getLong("settleorg.id"));
        orderItemInfo.setInvoiceOrgId(malOrder.getLong("invoiceorg.id"));
        orderItemInfo.setCurrId(malOrder.getLong("curr.id"));
        orderItemInfo.setPersonId(malOrder.getLong("person.id"));
        malLocalStatementData.setUnitId(malOrder.getLong("entryentity.unit.id"));
        malLocalStatementData.setSupplierId(malOrder.getLong("entryentity.supplier.id"));
        malLocalStatementData.setTaxType(malOrder.getString("taxtype"));
        malLocalStatementData.setOperatorGroupId(malOrder.getLong("person.group.id"));
        malLocalStatementData.setInvTypeId(malOrder.getLong("malinvtype.id")); // 发票类型
        // 为开票提供信息
        orderItemInfo.setTaxPrice(malOrder.getBigDecimal("entryentity.taxprice"));
        orderItemInfo.setPrice(malOrder.getBigDecimal("entryentity.price"));
        orderItemInfo.setTaxRate(malOrder.getBigDecimal("entryentity.taxrate"));
        orderItemInfo.setSeq(malOrder.getInt("entryentity.seq"));
        return malLocalStatementData;
    }

    //根据退货申请单信息，填充平台对账中间集
    private void fillEcStatementByReturnReq(MalEcStatementData malEcStatementData, DynamicObject returnReq) {
        // Refused and cancelled requests are ignored. The rest add their quantity and tax amount
        // onto one after-sale record, so two requests of 2 and 3 units give 5. A fresh after-sale
        // record must start with non-null num and tax amount, since add is called on them.
        String cfmstatus = returnReq.getString("cfmstatus");
        // 拒绝和取消的不处理退货
        if (!ReturnStatusEnum.REFUSE.getVal().equals(cfmstatus) && !ReturnStatusEnum.CANCEL.getVal().equals(cfmstatus)) {
            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = malEcStatementData.getEcOrderCheckAfterSaleSku();

            if (ecOrderCheckAfterSaleSku == null) {
                ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
                malEcStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
            }
            ecOrderCheckAfterSaleSku.setSkuId(returnReq.getString("entryentity.goods.number"));
            ecOrderCheckAfterSaleSku.setSkuName(returnReq.getString("entryentity.goods.name"));
            ecOrderCheckAfterSaleSku.setNum(ecOrderCheckAfterSaleSku.getNum().add(returnReq.getBigDecimal("entryentity.qty")));
            ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount().add(returnReq.getBigDecimal("entryentity.taxamount")));
        }
    }

    /**
     * Records every request, refused and cancelled ones included, with its confirm status. The
     * after-sale status can therefore reflect them even though the platform totals skip them.
     */
    private void fillLocalStatementByReturnReq(MalLocalStatementData localStatementData, DynamicObject returnReq) {
        String cfmstatus = returnReq.getString("cfmstatus");
        MalAfterSaleItemInfo afterSaleItemInfo = new MalAfterSaleItemInfo();
        afterSaleItemInfo.setCfmStatus(cfmstatus);
        afterSaleItemInfo.setId(returnReq.getLong("id"));
        afterSaleItemInfo.setEntryId(returnReq.getLong("entryentity.id"));
        afterSaleItemInfo.setGoodsId(returnReq.getLong("entryentity.goods.id"));
        afterSaleItemInfo.setGoodsNumber(returnReq.getString("entryentity.goods.number"));
        afterSaleItemInfo.setBillNo(returnReq.getString("billno"));
        afterSaleItemInfo.setQty(returnReq.getBigDecimal("entryentity.qty"));
        localStatementData.getAfterSaleItemInfos().add(afterSaleItemInfo);
    }

    /**
     * Reads the rule's fetch type once per batch. Type 1 takes the outbound quantity and tax
     * amount, type 2 takes the ordered ones, and any other value starts both at zero. Returned
     * quantity and amount are subtracted, and only the amount is rounded half-up to the currency
     * scale. For example, with type 2, 10 ordered at 100.005 and 2 returned at 20 give count 8 and
     * amount 80.005, which rounds to 80.01 at scale 2.
     */
    private void countEcStatementData(List<MalEcStatementData> ecStatementDatas) {
        String zjStatementFetchType = QueryServiceHelper.queryOne("mal_statement_rule", "statementfetchtype", new QFilter("id", "=", ZjStatementRuleId).toArray()).getString("statementfetchtype");
        for (MalEcStatementData ecStatementData : ecStatementDatas) {
            BigDecimal count = BigDecimal.ZERO;
            BigDecimal taxAmount = BigDecimal.ZERO;
            Integer scale = ecStatementData.getScale();
            // 区分是根据出库单，还是订单行作为基准进行对账
            if ("1".equals(zjStatementFetchType)) {
                // 出库数量
                count = ecStatementData.getEcOrderCheckSku().getSaloutStockNum();
                taxAmount = ecStatementData.getEcOrderCheckSku().getSaloutStockTaxAmount();
            } else if ("2".equals(zjStatementFetchType)) {
                // 订单数量
                count = ecStatementData.getEcOrderCheckSku().getNum();
                taxAmount = ecStatementData.getEcOrderCheckSku().getTaxAmount();
            }
            //如果存在退货处理
            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
            if (ecOrderCheckAfterSaleSku != null) {
                count = count.subtract(ecOrderCheckAfterSaleSku.getNum());
                taxAmount = taxAmount.subtract(ecOrderCheckAfterSaleSku.getTaxAmount());
            }
            ecStatementData.setEcCount(count);
            taxAmount = taxAmount.setScale(scale, RoundingMode.HALF_UP);
            ecStatementData.setEcTaxAmount(taxAmount);
        }
    }

    // 汇总收货单或入库单的含税金额、金额及税额
    private void countLocalRecOrInstockTaxAmount(MalLocalStatementData localStatementData) {
        // Sums tax amount, amount and tax over the receipt or instock items; an empty list leaves
        // all three at zero.
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTax = BigDecimal.ZERO;
        for (MalRecOrInstockInfo recOrInstockInfo : localStatementData.getRecOrInstockInfos()) {
            sumTaxAmount = sumTaxAmount.add(recOrInstockInfo.getTaxAmount());
            sumAmount = sumAmount.add(recOrInstockInfo.getAmount());
            sumTax = sumTax.add(recOrInstockInfo.getTax());
        }
        localStatementData.setSumTaxAmount(sumTaxAmount);
        localStatementData.setSumAmount(sumAmount);
        localStatementData.setSumTax(sumTax);
    }

    // 汇总收货单或入库单的数量
    private void countRecOrInstockQty(MalLocalStatementData localStatementData) {
        // Total quantity over the same items, zero when there are none.
        BigDecimal res = BigDecimal.ZERO;
        for (MalRecOrInstockInfo recOrInstockInfo : localStatementData.getRecOrInstockInfos()) {
            res = res.add(recOrInstockInfo.getQty());
        }
        localStatementData.setSumQty(res);
    }

    /*
        根据中间数据集，构造对账中间集
     */
    private MalStatementDataEntity createStatementDataEntity(MalEcStatementData ecStatementData,
                                                             MalLocalStatementData localStatementData) {
        // When both records are present, the local record's platform replaces the platform
        // record's value. The status starts as unchecked, before check sets a result.
        MalStatementDataEntity statementDataEntity = new MalStatementDataEntity();
        if (ecStatementData != null) {
            statementDataEntity.setPlatform(ecStatementData.getPlatform());
            statementDataEntity.setEcStatementData(ecStatementData);
        }
        if (localStatementData != null) {
            statementDataEntity.setPlatform(localStatementData.getPlatform());
            statementDataEntity.setLocalStatementData(localStatementData);
            statementDataEntity.setAfterSaleStatus(getAfterSaleStatus(localStatementData.getAfterSaleItemInfos()));
            statementDataEntity.setInvoiceStatus(localStatementData.getOrderItemInfo().getInvoiceState());
        }
        statementDataEntity.setCheckStatusEnum(MalCheckStatusEnum.UNCHECK);
        return statementDataEntity;
    }

    private String getAfterSaleStatus(List<MalAfterSaleItemInfo> afterSaleItemInfos) {
        // No after-sale items gives status NONE. Otherwise the first item's confirm status is
        // used, which, for items this class adds, comes from the most recently audited return
        // request.
        if (ObjectUtils.isEmpty(afterSaleItemInfos)) return ReturnStatusEnum.NONE.getVal();
        return afterSaleItemInfos.get(0).getCfmStatus();
    }

    /**
     * 将结束时间设置为当天的23:59:59.999
     *
     * @param endDate 结束时间
     */
    private Date handleEndDate(Date endDate) {
        // Converts in the JVM's default time zone, keeps the calendar day and sets the time to
        // 23:59:59.999. For example, 08:30 on a day becomes 23:59:59.999 on that same day.
        LocalDateTime localDateTime = endDate.toInstant()    // Date -> Instant
                .atZone(ZoneId.systemDefault())  // Instant -> ZonedDateTime
                .toLocalDateTime();                 // ZonedDateTime -> LocalDateTime
        LocalDateTime endOfDay = localDateTime.withHour(23).withMinute(59).withSecond(59).withNano(999000000);
        return Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Runs the standard check first, then can only add a difference. Under fetch type 1, an
     * outbound quantity below the ordered quantity sets WITH_DIFF; for example, 7 shipped out of
     * 10 ordered. The rule record is queried on every call, so one fetch reads it once per row.
     */
    @Override
    public void check(MalStatementDataEntity statementDataEntity) {
        super.check(statementDataEntity);
        // 定制判断
        MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();
        String zjStatementFetchType = QueryServiceHelper.queryOne("mal_statement_rule", "statementfetchtype", new QFilter("id", "=", ZjStatementRuleId).toArray()).getString("statementfetchtype");
        if (ecStatementData == null || !"1".equals(zjStatementFetchType)) return;

        MalEcOrderCheckSku ecOrderCheckSku = ecStatementData.getEcOrderCheckSku();
        BigDecimal orderNum = ecOrderCheckSku.getNum();
        BigDecimal saloutStockNum = ecOrderCheckSku.getSaloutStockNum();
        // 出库数量少于订单数量时存在差异
        if (saloutStockNum.compareTo(orderNum) < 0) {
            statementDataEntity.setCheckResultEnum(MalCheckResultEnum.WITH_DIFF);
        }
    }

    /**
     * Fills the standard fields first, then the outbound quantity and tax amount. The bill number
     * is the mall order number, a dash and the goods number, so order MO-100 with goods G7 gives
     * MO-100-G7. A local record must be present, because its order item info is read before any
     * null check.
     */
    @Override
    public void fillData(MalStatementDataEntity statementDataEntity, DynamicObject statementDataDyn) {
        super.fillData(statementDataEntity, statementDataDyn);
        // 定制填充
        MalEcStatementData ecStatementData = statementDataEntity.getEcStatementData();
        MalLocalStatementData localStatementData = statementDataEntity.getLocalStatementData();
        MalOrderItemInfo orderItemInfo = localStatementData.getOrderItemInfo();
        if (ecStatementData != null) {
            // 出库数量
            statementDataDyn.set("saloutstockqty", ecStatementData.getEcOrderCheckSku().getSaloutStockNum());
            statementDataDyn.set("saloutstocktaxamount", ecStatementData.getEcOrderCheckSku().getSaloutStockTaxAmount());
        }
        if (orderItemInfo != null) {
            // 订单号规则：商城订单号-商品编码
            statementDataDyn.set("billno", orderItemInfo.getMalOrderBillNo() + "-" + orderItemInfo.getGoodsNumber());
        }
    }
}
