/*
 * Builds local reconciliation data for a list of e-commerce order numbers on one platform by
 * walking a document chain. The chain runs from local EC order lines to audited mall order lines,
 * then to the purchase order lines sourced from them, and then to receipts, instock bills,
 * purchase returns and after-sale requests on those purchase lines. One MalLocalStatementData
 * object per goods line is shared by reference across maps keyed by EC order pk and goods number,
 * by mall order line id and by purchase line id, so each later query fills in the objects that are
 * finally returned. The steps must run in that order, because each query filters on the keys the
 * previous one produced, and the totals are summed only after every document has been attached.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.business.statement.entity.MalAfterSaleItemInfo;
import kd.scm.mal.business.statement.entity.MalLocalStatementData;
import kd.scm.mal.business.statement.entity.MalOrderItemInfo;
import kd.scm.mal.business.statement.entity.MalRecOrInstockInfo;
import kd.scm.mal.business.statement.service.MalLocalStatementDataFetchService;

/**
 * 本地对账单数据获取服务实现类
 */
public class MalLocalStatementDataFetchServiceImpl implements MalLocalStatementDataFetchService {
    @Override
    public List<MalLocalStatementData> fetchByEcOrderIds(List<String> ecOrderIds, String platform) {
        // An empty id list returns a fresh empty list before any query runs; a null list would
        // fail here because size() is called on it.
        if (ecOrderIds.size() == 0) {
            return new ArrayList<>();
        }
        // The capacity is only a hint: the list ends up with one element per mall order line
        // found, which need not match the number of ids passed in.
        List<MalLocalStatementData> localStatementDatas = new ArrayList<>(ecOrderIds.size());
        // 查询本地ec订单
        Map<Long, Map<String, MalLocalStatementData>> ecOrderPk2sku2DataMap = queryFormEcOrders(ecOrderIds, platform);
        // 订单信息
        Map<String, MalLocalStatementData> moEntryId2DataMap = queryFromMalOrder(ecOrderPk2sku2DataMap);
        // 采购单 转行ID 转 原始订单头信息，便于后面直接往原始订单添加采购单信息
        Map<String, MalLocalStatementData> poEntryId2DataMap = queryFromPurOrder(moEntryId2DataMap);
        // The four document queries run only when at least one purchase line was linked. Receipts,
        // instock bills and returns all append to the same recOrInstockInfos list, so within that
        // list their records are grouped in this call order.
        if (!poEntryId2DataMap.isEmpty()) {
            // 收货单
            queryFromReceipt(poEntryId2DataMap);
            // 入库单
            queryFromInstock(poEntryId2DataMap);
            // 退货单
            queryFromReturn(poEntryId2DataMap);
            // 售后单
            queryFromReturnReq(poEntryId2DataMap);
        }
        // 统计本地订单中 收货信息总金额
        localStatementDatas.addAll(moEntryId2DataMap.values());
        // Only objects reached through a mall order line are returned; an EC order line with no
        // matching mall order line is built but never reaches this list. If two mall lines share
        // one object, that object appears twice here.
        for (MalLocalStatementData localStatementData : localStatementDatas) {
            // Runs after every document query so the sums include returns, which those queries
            // stored as negative values.
            countLocalRecOrInstockTaxAmount(localStatementData);
            countRecOrInstockQty(localStatementData);
        }
        // The order follows the insertion order of the LinkedHashMap of mall lines, which is the
        // unsorted row order of the mall_order query.
        return localStatementDatas;
    }

    /**
     * 查询本地售后单
     */
    @Override
    public void queryFromReturnReq(Map<String, MalLocalStatementData> poEntryId2DataMap) {
        // Selects the confirmation status and goods of each after-sale entry; the filter below
        // keeps only entries on the given purchase lines whose bill status is one of the two
        // listed codes.
        String afterSaleSelectFields = "id,billno,cfmstatus,entryentity.id,entryentity.poentryid"
            + ",entryentity.qty,entryentity.goods.id,entryentity.goods.number";
        // 1、查询售后单
        QFilter afterSaleFilter = new QFilter("entryentity.poentryid", "in", poEntryId2DataMap.keySet())
            .and("billstatus", "in", Arrays.asList("C", "Z"));
        // Rows come newest audit date first, so each line's after-sale list ends up newest first.
        DataSet returnReqDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "mal_returnreq",
            afterSaleSelectFields, afterSaleFilter.toArray(), "auditdate desc");
        // The try-with-resources form closes the DataSet even if building a record throws.
        try (returnReqDs) {
            for (Row row : returnReqDs) {
                // The purchase line id is read as a string to match the map keys; a row whose line
                // has no entry is skipped.
                MalLocalStatementData localStatementData = poEntryId2DataMap.get(row.getString("entryentity.poentryid"));
                if (localStatementData != null) {
                    String cfmstatus = row.getString("cfmstatus");
                    MalAfterSaleItemInfo afterSaleItemInfo = new MalAfterSaleItemInfo();
                    afterSaleItemInfo.setCfmStatus(cfmstatus);
                    afterSaleItemInfo.setId(row.getLong("id"));
                    afterSaleItemInfo.setEntryId(row.getLong("entryentity.id"));
                    afterSaleItemInfo.setGoodsId(row.getLong("entryentity.goods.id"));
                    afterSaleItemInfo.setGoodsNumber(row.getString("entryentity.goods.number"));
                    afterSaleItemInfo.setBillNo(row.getString("billno"));
                    afterSaleItemInfo.setQty(row.getBigDecimal("entryentity.qty"));
                    // After-sale records keep their quantity as stored and go into a separate
                    // list, so they never affect the sums computed at the end.
                    localStatementData.getAfterSaleItemInfos().add(afterSaleItemInfo);
                }
            }
        }
    }

    /**
     * 查询退货单
     */
    @Override
    public void queryFromReturn(Map<String, MalLocalStatementData> poEntryId2DataMap) {
        // Selects price, tax and amount columns per material entry so that returns carry the same
        // figures as receipts and instock bills.
        String instockReturnSelectFields = "id,billno,auditdate,materialentry.id,materialentry.poentryid"
            + ",materialentry.qty,materialentry.unit.id,materialentry.taxamount,materialentry.price,materialentry.taxprice"
            + ",curr.id,materialentry.taxrateid.id,materialentry.taxrate,materialentry.material.id"
            + ",materialentry.tax,materialentry.amount";
        // Unlike receipts and instock bills, returns are looked up for every linked purchase line,
        // whatever its receiving or storage flags, and only audited bills count.
        QFilter instockReturnFilter = new QFilter("materialentry.poentryid", "in", poEntryId2DataMap.keySet())
            .and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // Sorted by audit date descending, so within this group the newest return is appended
        // first.
        DataSet returnDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pur_return",
            instockReturnSelectFields, instockReturnFilter.toArray(), "auditdate desc");
        try (returnDs) {
            for (Row row : returnDs) {
                MalLocalStatementData localStatementData = poEntryId2DataMap.get(row.getString("materialentry.poentryid"));
                // 订单不为空，填充退货单信息
                if (localStatementData != null) {
                    MalRecOrInstockInfo recOrInstockInfo = new MalRecOrInstockInfo();
                    recOrInstockInfo.setBillId(row.getString("id"));
                    recOrInstockInfo.setEntryId(row.getString("materialentry.id"));
                    recOrInstockInfo.setBillNo(row.getString("billno"));
                    // The bill type tag is what tells a return apart from the other records in the
                    // shared list.
                    recOrInstockInfo.setBillType("pur_return");
                    recOrInstockInfo.setUnitId(row.getLong("materialentry.unit.id"));
                    recOrInstockInfo.setPrice(row.getBigDecimal("materialentry.price"));
                    recOrInstockInfo.setTaxPrice(row.getBigDecimal("materialentry.taxprice"));
                    recOrInstockInfo.setTaxRateId(row.getLong("materialentry.taxrateid.id"));
                    recOrInstockInfo.setCurrId(row.getLong("curr.id"));
                    recOrInstockInfo.setDate(row.getDate("auditdate"));
                    // 退货数量、金额统一取绝对值后变为负数
                    recOrInstockInfo.setQty(row.getBigDecimal("materialentry.qty").abs().negate());
                    recOrInstockInfo.setTaxAmount(row.getBigDecimal("materialentry.taxamount").abs().negate());
                    recOrInstockInfo.setTax(row.getBigDecimal("materialentry.tax").abs().negate());
                    recOrInstockInfo.setAmount(row.getBigDecimal("materialentry.amount").abs().negate());
                    // The tax rate is kept as stored; only quantity, tax, amount and tax amount
                    // are forced negative.
                    recOrInstockInfo.setTaxRate(row.getBigDecimal("materialentry.taxrate"));
                    recOrInstockInfo.setMaterialId(row.getLong("materialentry.material.id"));
                    // Added to the same list as receipt and instock records, so it is netted
                    // against them in the totals.
                    localStatementData.getRecOrInstockInfos().add(recOrInstockInfo);
                }
            }
        }
    }

    /**
     * 查询入库单
     */
    @Override
    public void queryFromInstock(Map<String, MalLocalStatementData> poEntryId2DataMap) {
        // Collects only the purchase lines flagged for storage; these flags were set in
        // queryFromMalOrder, and getStorage() is used directly as a boolean condition.
        Set<String> storagePoEntryIdSet = new HashSet<>(poEntryId2DataMap.size());
        for (Map.Entry<String, MalLocalStatementData> entry : poEntryId2DataMap.entrySet()) {
            if (entry.getValue().getStorage()) {
                storagePoEntryIdSet.add(entry.getKey());
            }
        }
        // 查询出入库单
        String instockSelectFields = "id,billno,auditdate,materialentry.id,materialentry.poentryid"
            + ",materialentry.qty,materialentry.unit.id,materialentry.taxamount,materialentry.taxprice,curr.id"
            + ",materialentry.taxrateid.id,materialentry.price,materialentry.taxrate,materialentry.material.id"
            + ",materialentry.tax,materialentry.amount";
        // Only audited instock bills on storage lines are read.
        QFilter instockFilter = new QFilter("materialentry.poentryid", "in", storagePoEntryIdSet)
            .and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        DataSet instockDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pur_instock",
            instockSelectFields, instockFilter.toArray(), "auditdate desc");
        try (instockDs) {
            for (Row row : instockDs) {
                // The instock row is matched back to its mall-line data through the purchase line
                // id.
                MalLocalStatementData localStatementData = poEntryId2DataMap.get(row.getString("materialentry.poentryid"));
                if (localStatementData != null) {
                    List<MalRecOrInstockInfo> recOrInstockInfos = localStatementData.getRecOrInstockInfos();
                    MalRecOrInstockInfo recOrInstockInfo = new MalRecOrInstockInfo();
                    recOrInstockInfo.setBillId(row.getString("id"));
                    recOrInstockInfo.setEntryId(row.getString("materialentry.id"));
                    recOrInstockInfo.setBillNo(row.getString("billno"));
                    recOrInstockInfo.setBillType("pur_instock");
                    recOrInstockInfo.setUnitId(row.getLong("materialentry.unit.id"));
                    recOrInstockInfo.setPrice(row.getBigDecimal("materialentry.price"));
                    recOrInstockInfo.setTaxPrice(row.getBigDecimal("materialentry.taxprice"));
                    recOrInstockInfo.setTaxRateId(row.getLong("materialentry.taxrateid.id"));
                    recOrInstockInfo.setCurrId(row.getLong("curr.id"));
                    recOrInstockInfo.setDate(row.getDate("auditdate"));
                    // Instock quantities and amounts keep the sign they were stored with, unlike
                    // returns, which are forced negative.
                    recOrInstockInfo.setQty(row.getBigDecimal("materialentry.qty"));
                    recOrInstockInfo.setTaxAmount(row.getBigDecimal("materialentry.taxamount"));
                    recOrInstockInfo.setTaxRate(row.getBigDecimal("materialentry.taxrate"));
                    recOrInstockInfo.setMaterialId(row.getLong("materialentry.material.id"));
                    recOrInstockInfo.setTax(row.getBigDecimal("materialentry.tax"));
                    recOrInstockInfo.setAmount(row.getBigDecimal("materialentry.amount"));
                    // Appended to the same list that receipts and returns use.
                    recOrInstockInfos.add(recOrInstockInfo);
                }
            }
        }
    }

    /**
     * 查询收货单
     */
    @Override
    public void queryFromReceipt(Map<String, MalLocalStatementData> poEntryId2DataMap) {
        // 收货单，为只收货不入库的采购单行
        Set<String> receivePoEntryIdSet = new HashSet<>(poEntryId2DataMap.size());
        // A line is read here only if it receives but does not stock. For example, storage false
        // with receiving true goes to receipts, storage true goes to instock only, and both false
        // goes to neither, so no line is counted from both bill kinds.
        for (Map.Entry<String, MalLocalStatementData> entry : poEntryId2DataMap.entrySet()) {
            if (!entry.getValue().getStorage() && entry.getValue().getReceiving()) {
                receivePoEntryIdSet.add(entry.getKey());
            }
        }
        // isreturn is selected in addition to the instock fields; it decides the sign and the type
        // tag of each record.
        String recSelectFields = "id,billno,auditdate,materialentry.id,materialentry.poentryid,materialentry.qty"
            + ",isreturn,materialentry.unit.id,materialentry.taxamount,materialentry.taxprice,curr.id,materialentry.taxrateid.id"
            + ",materialentry.price,materialentry.taxrate,materialentry.material.id"
            + ",materialentry.tax,materialentry.amount";
        // Only audited receipt bills on the lines chosen above are read.
        QFilter recFilter = new QFilter("materialentry.poentryid", "in", receivePoEntryIdSet)
            .and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        DataSet recDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pur_receipt", recSelectFields,
            recFilter.toArray(), "auditdate desc");
        try (recDs) {
            // 收货单需要进行判断，分为收货单和退货单
            for (Row row : recDs) {
                MalLocalStatementData localStatementData = poEntryId2DataMap.get(row.getString("materialentry.poentryid"));
                if (localStatementData != null) {
                    List<MalRecOrInstockInfo> recOrInstockInfos = localStatementData.getRecOrInstockInfos();
                    // The return flag is per bill, so every entry of a returning receipt is
                    // treated as a return.
                    boolean isReturn = row.getBoolean("isreturn");
                    MalRecOrInstockInfo recOrInstockInfo = new MalRecOrInstockInfo();
                    recOrInstockInfo.setBillId(row.getString("id"));
                    recOrInstockInfo.setEntryId(row.getString("materialentry.id"));
                    recOrInstockInfo.setBillNo(row.getString("billno"));
                    recOrInstockInfo.setUnitId(row.getLong("materialentry.unit.id"));
                    recOrInstockInfo.setPrice(row.getBigDecimal("materialentry.price"));
                    recOrInstockInfo.setTaxPrice(row.getBigDecimal("materialentry.taxprice"));
                    recOrInstockInfo.setTaxRateId(row.getLong("materialentry.taxrateid.id"));
                    recOrInstockInfo.setCurrId(row.getLong("curr.id"));
                    recOrInstockInfo.setDate(row.getDate("auditdate"));
                    recOrInstockInfo.setTaxRate(row.getBigDecimal("materialentry.taxrate"));
                    recOrInstockInfo.setMaterialId(row.getLong("materialentry.material.id"));
                    recOrInstockInfo.setPrice(row.getBigDecimal("materialentry.price"));
                    // A return receipt negates the stored values directly instead of taking abs()
                    // first, so a stored 3 becomes -3 while a stored -3 would become 3.
                    if (isReturn) {
                        recOrInstockInfo.setQty(row.getBigDecimal("materialentry.qty").negate());
                        recOrInstockInfo.setTaxAmount(row.getBigDecimal("materialentry.taxamount").negate());
                        recOrInstockInfo.setTax(row.getBigDecimal("materialentry.tax").negate());
                        recOrInstockInfo.setAmount(row.getBigDecimal("materialentry.amount").negate());
                        // The tag separates return receipts from normal receipts; both are kept in
                        // the same list.
                        recOrInstockInfo.setBillType("pur_receipt_return");
                    } else {
                        recOrInstockInfo.setQty(row.getBigDecimal("materialentry.qty"));
                        recOrInstockInfo.setTaxAmount(row.getBigDecimal("materialentry.taxamount"));
                        recOrInstockInfo.setTax(row.getBigDecimal("materialentry.tax"));
                        recOrInstockInfo.setAmount(row.getBigDecimal("materialentry.amount"));
                        recOrInstockInfo.setBillType("pur_receipt");
                    }
                    // Both receipt kinds land in the shared list that the totals are summed over.
                    recOrInstockInfos.add(recOrInstockInfo);
                }
            }
        }
    }

    /**
     * 查询采购单
     */
    @Override
    public Map<String, MalLocalStatementData> queryFromPurOrder(Map<String, MalLocalStatementData> moEntryId2DataMap) {
        // Only the link columns are needed: the source mall order line and the purchase line id.
        String poSelectFields = "materialentry.srcentryid,materialentry.poentryid";
        // Purchase lines are matched by their source entry id against the mall order line ids, and
        // both audited and closed purchase orders count.
        QFilter poFilter = new QFilter("materialentry.srcentryid", "in", moEntryId2DataMap.keySet())
            .and("billstatus", "in", Arrays.asList(BillStatusEnum.AUDIT.getVal(), BillStatusEnum.CLOSED.getVal()));
        Map<String, MalLocalStatementData> poEntryId2DataMap = new HashMap<>(moEntryId2DataMap.size());
        // 按采购单行的poentryid关联商城订单数据
        DataSet poDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pur_order", poSelectFields,
            poFilter.toArray(), null);
        try (poDs) {
            for (Row row : poDs) {
                // Rows without a purchase line id are skipped. The value is the mall line's own
                // object, not a copy, so several purchase lines sourced from one mall line all
                // feed their documents into one object.
                if (StringUtils.isNotBlank(row.getString("materialentry.poentryid"))) {
                    poEntryId2DataMap.put(row.getString("materialentry.poentryid"),
                        moEntryId2DataMap.get(row.getString("materialentry.srcentryid")));
                }
            }
        }
        // Keys are purchase line ids as strings; the document queries match on them.
        return poEntryId2DataMap;
    }

    /**
     * 查询本地的ec订单
     */
    private Map<Long, Map<String, MalLocalStatementData>> queryFormEcOrders(List<String> ecOrderIds, String platform) {
        // The EC order entity to query is derived from the platform value.
        String entityName = MalNewOrderUtils.getPlatformId(platform);
        QFilter localEcOrderFilter;
        String localEcOrderSelectFields;
        // For the two JD platform values, the order number is the number field and the parent id
        // is jdorderid. The aliases orderid and porderid give both branches the same column names,
        // so the row loop reads them one way.
        if (EcPlatformEnum.ECPLATFORM_JD.getVal().equals(platform)
            || EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(platform)) {
            // 京东平台特殊处理
            localEcOrderFilter = new QFilter("number", "in", ecOrderIds);
            localEcOrderSelectFields = "id,number orderid,jdorderid porderid,invoicestate,invoiceresult"
                + ",entryentity.goods.number,entryentity.goods.id";
        } else {
            // Other platforms are matched on their orderid field directly.
            localEcOrderFilter = new QFilter("orderid", "in", ecOrderIds);
            localEcOrderSelectFields = "id,orderid,porderid,invoicestate,invoiceresult"
                + ",entryentity.goods.number,entryentity.goods.id";
        }
        // 查询本地E订单
        Map<Long, Map<String, MalLocalStatementData>> ecOrderPk2sku2DataMap = new LinkedHashMap<>(ecOrderIds.size() << 2);
        // Rows come in creation order, and the LinkedHashMaps keep that order for both the order
        // keys and the goods keys.
        DataSet localEcOrderDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), entityName,
            localEcOrderSelectFields, localEcOrderFilter.toArray(), "createtime");
        try (localEcOrderDataSet) {
            // Entry fields are selected, so each row is one goods line; rows from the same order
            // id share one inner map.
            for (Row row : localEcOrderDataSet) {
                // 一个ec订单号可能对应多个商品，在这里用sku进行区分
                Map<String, MalLocalStatementData> sku2DataMap = ecOrderPk2sku2DataMap
                    .computeIfAbsent(row.getLong("id"), ecOrderPk -> new LinkedHashMap<>());
                // A new object is made per row; if one order has the same goods number twice, the
                // later row replaces the earlier one in the inner map.
                MalLocalStatementData localStatementData = new MalLocalStatementData();
                MalOrderItemInfo orderItemInfo = localStatementData.getOrderItemInfo();
                // Only platform and EC invoice fields are set here; receiving and storage flags
                // come later from the mall order.
                localStatementData.setPlatform(platform);
                orderItemInfo.setInvoiceState(row.getString("invoicestate"));
                orderItemInfo.setInvoiceResult(row.getString("invoiceresult"));
                orderItemInfo.setGoodsId(row.getString("entryentity.goods.id"));
                orderItemInfo.setGoodsNumber(row.getString("entryentity.goods.number"));
                orderItemInfo.setEcOrderId(row.getString("orderid"));
                orderItemInfo.setEcPOrderId(row.getString("porderid"));
                localStatementData.setOrderItemInfo(orderItemInfo);
                // The goods number is the key queryFromMalOrder uses to find this object again for
                // its mall order line.
                sku2DataMap.put(row.getString("entryentity.goods.number"), localStatementData);
            }
        }
        // Keys are EC order primary keys; queryFromMalOrder matches them against its order field.
        return ecOrderPk2sku2DataMap;
    }

    /**
     * 查询商城订单
     */
    @Override
    public Map<String, MalLocalStatementData> queryFromMalOrder(Map<Long, Map<String, MalLocalStatementData>> ecOrderPk2sku2DataMap) {
        // The connected ERP is read once per call and decides how receiving and storage flags are
        // derived below.
        String connectErp = ApiConfigUtil.getConnectErp();
        String malOrderSelectFields = "id,billno,ecorderid,platform,entryentity.id,entryentity.order"
            + ",entryentity.goods.id,entryentity.goods.number,entryentity.erpbillnumber,entryentity.unit.id"
            + ",entryentity.taxprice,entryentity.linetype.receiving,entryentity.linetype.storage,entryentity.purtype.checktype"
            + ",entryentity.erplogstatus,businesstype.id,creator.id,reqperson.id,person.id,receipt.id,deporg.id,org.id,rcvorg.id,settleorg.id,invoiceorg.id,curr.id,entryentity.supplier.id"
            + ",taxtype,person.group.id,entryentity.price,entryentity.taxrate,entryentity.seq,malinvtype.id";
        // The mall order entry's order field is matched against EC order pks. Only audited mall
        // orders count, and only entries whose entry status is one of the two listed codes.
        QFilter malOrderFilter = new QFilter("entryentity.order", "in", ecOrderPk2sku2DataMap.keySet())
            .and("billstatus", "=", BillStatusEnum.AUDIT.getVal())
            .and("entryentity.entrystatus", "in", Arrays.asList("A", "B"));
        // Keyed by mall order line id and kept in row order, which becomes the order of the final
        // result list.
        Map<String, MalLocalStatementData> moEntryId2DataMap = new LinkedHashMap<>(ecOrderPk2sku2DataMap.size() << 2);
        DataSet moDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "mal_order", malOrderSelectFields,
            malOrderFilter.toArray(), null);
        try (moDs) {
            for (Row row : moDs) {
                // computeIfAbsent writes into the caller's map, so a mall line whose EC order pk
                // is not already a key adds a new inner map there.
                Map<String, MalLocalStatementData> sku2DataMap = ecOrderPk2sku2DataMap.computeIfAbsent(
                    row.getLong("entryentity.order"), ecOrderPk -> new HashMap<>());
                // Looking up by goods number reuses the object built from the EC order line, so
                // its invoice fields survive. When no object matches, a bare one is created
                // without EC data.
                MalLocalStatementData localStatementData = sku2DataMap.computeIfAbsent(
                    row.getString("entryentity.goods.number"), sku -> new MalLocalStatementData());
                // 对接EAS、K3Cloud时，收货、入库按采购类型的校验类型决定
                if ("eas".equals(connectErp) || "k3cloud".equals(connectErp)) {
                    String checkType = row.getString("entryentity.purtype.checktype");
                    if ("2".equals(checkType) || "4".equals(checkType)) {
                        // 需要入库单
                        localStatementData.setReceiving(Boolean.FALSE);
                        localStatementData.setStorage(Boolean.TRUE);
                    } else {
                        localStatementData.setReceiving(Boolean.TRUE);
                        localStatementData.setStorage(Boolean.FALSE);
                    }
                } else {
                    // For any other ERP value, the flags come straight from the line type of the
                    // mall order entry.
                    localStatementData.setReceiving(row.getBoolean("entryentity.linetype.receiving"));
                    localStatementData.setStorage(row.getBoolean("entryentity.linetype.storage"));
                }

                // This replaces the platform value set from the EC order with the one stored on
                // the mall order.
                localStatementData.setPlatform(row.getString("platform"));
                MalOrderItemInfo orderItemInfo = localStatementData.getOrderItemInfo();
                orderItemInfo.setMalOrderId(row.getLong("id"));
                orderItemInfo.setMalOrderBillNo(row.getString("billno"));
                orderItemInfo.setMalOrderEntryId(row.getLong("entryentity.id"));
                orderItemInfo.setGoodsId(row.getString("entryentity.goods.id"));
                orderItemInfo.setGoodsNumber(row.getString("entryentity.goods.number"));
                orderItemInfo.setErpBillNumber(row.getString("entryentity.erpbillnumber"));
                orderItemInfo.setErpLogStatus(row.getString("entryentity.erplogstatus"));
                orderItemInfo.setBusinessTypeId(row.getLong("businesstype.id"));
                orderItemInfo.setCreatorId(row.getLong("creator.id"));
                orderItemInfo.setReqPersonId(row.getLong("reqperson.id"));
                orderItemInfo.setReceiptId(row.getLong("receipt.id"));
                orderItemInfo.setDepOrgId(row.getLong("deporg.id"));
                orderItemInfo.setOrgId(row.getLong("org.id"));
                orderItemInfo.setRcvOrgId(row.getLong("rcvorg.id"));
                orderItemInfo.setSettleOrgId(row.getLong("settleorg.id"));
                orderItemInfo.setInvoiceOrgId(row.getLong("invoiceorg.id"));
                orderItemInfo.setCurrId(row.getLong("curr.id"));
                orderItemInfo.setPersonId(row.getLong("person.id"));
                localStatementData.setUnitId(row.getLong("entryentity.unit.id"));
                localStatementData.setSupplierId(row.getLong("entryentity.supplier.id"));
                localStatementData.setTaxType(row.getString("taxtype"));
                localStatementData.setOperatorGroupId(row.getLong("person.group.id"));
                localStatementData.setInvTypeId(row.getLong("malinvtype.id"));
                orderItemInfo.setTaxPrice(row.getBigDecimal("entryentity.taxprice"));
                orderItemInfo.setPrice(row.getBigDecimal("entryentity.price"));
                orderItemInfo.setTaxRate(row.getBigDecimal("entryentity.taxrate"));
                orderItemInfo.setSeq(row.getInteger("entryentity.seq"));
                // If two mall lines share an EC order and goods number, they share one object: the
                // later row's fields win, and both line ids point to it.
                moEntryId2DataMap.put(row.getString("entryentity.id"), localStatementData);
            }
        }
        return moEntryId2DataMap;
    }

    /**
     * 本地计算收货信息 含税金额
     */
    private void countLocalRecOrInstockTaxAmount(MalLocalStatementData localStatementData) {
        // 本地计算 总收货信息 含税金额
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        // All sums start at zero, so a line with no receipt, instock or return records reports
        // zero totals.
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTax = BigDecimal.ZERO;
        // Returns were stored as negative values, so the sums are net. For example, a receipt tax
        // amount of 100 plus a return stored as -30 gives 70. BigDecimal.add would throw if any
        // record carried a null amount.
        for (MalRecOrInstockInfo recOrInstockInfo : localStatementData.getRecOrInstockInfos()) {
            sumTaxAmount = sumTaxAmount.add(recOrInstockInfo.getTaxAmount());
            sumAmount = sumAmount.add(recOrInstockInfo.getAmount());
            sumTax = sumTax.add(recOrInstockInfo.getTax());
        }
        // These totals overwrite any earlier values, so calling the method twice gives the same
        // result.
        localStatementData.setSumTaxAmount(sumTaxAmount);
        localStatementData.setSumAmount(sumAmount);
        localStatementData.setSumTax(sumTax);
    }

    /**
     * 本地计算 收货数量
     */
    private void countRecOrInstockQty(MalLocalStatementData localStatementData) {
        // Net quantity uses the same signs as the amounts: a receipt of 10 and a purchase return
        // of 2 (stored as -2) give 8. An empty list gives zero.
        BigDecimal res = BigDecimal.ZERO;
        for (MalRecOrInstockInfo recOrInstockInfo : localStatementData.getRecOrInstockInfos()) {
            res = res.add(recOrInstockInfo.getQty());
        }
        // Only receipts, instock bills and returns count here; after-sale quantities are not part
        // of this sum.
        localStatementData.setSumQty(res);
    }
}
