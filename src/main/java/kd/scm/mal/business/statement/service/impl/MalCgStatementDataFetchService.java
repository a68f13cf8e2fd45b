/*
 * Builds CG e-commerce statement data, one record per sku of an order. fetchByDateRange pages
 * through the grouped check-order API for the range and collects order ids. It then calls
 * fetchByEcOrderId once per distinct id. fetchByEcOrderId reads the order's skus from the CG order
 * API, optionally only from delivered parts, and merges repeated skus. It then deducts approved
 * returns found in pbd_eafservicebill and sets the net count and tax amount on each record.
 * Whether only delivered data counts comes from the default of a new mal_statement_fetch object.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scm.common.ecapi.entity.CheckOrder;
import kd.scm.common.ecapi.entity.CheckOrderGroupParam;
import kd.scm.common.ecapi.entity.CheckOrderGroupResult;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckAfterSaleSku;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckSku;
import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.scm.mal.business.statement.service.MalEcStatementDataFetchService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.cg.order.bo.C_Orders;
import kd.scm.malcore.ecapi.cg.order.bo.CgOrder;
import kd.scm.malcore.ecapi.cg.order.bo.Skus;
import kd.scm.malcore.ecapi.cg.order.service.CgOrderApiService;
import kd.scm.malcore.ecapi.cg.refundorder.bo.CgRefundOrder;
import kd.scm.malcore.ecapi.cg.refundorder.service.CgRefundOrderApiService;

/**
 * 拉取CG电商平台对账数据
 */
public class MalCgStatementDataFetchService implements MalEcStatementDataFetchService {

    /**
     * Results follow the first appearance of each order id across the API pages. If any order
     * fails with KDBizException, the remaining orders are still tried, but the method then throws
     * with all messages, one per line, and the data gathered so far is discarded.
     */
    @Override
    public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
        int pageNo = 1;
        // Every request sends page size 80; pageNo starts at 1 and is advanced inside
        // queryCheckDataFromApi.
        int pageSize = 80;
        List<CheckOrder> checkOrders = new ArrayList<>(1024);
        queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
        Set<String> ecOrderIdSet = new HashSet<>(1024);

        // 按电商订单去重后逐单拉取，错误信息汇总后统一抛出
        StringBuilder errorInfoBuilder = new StringBuilder();
        for (CheckOrder checkOrder : checkOrders) {
            String ecOrderId = checkOrder.getOrderId();
            // Set.add returns false for an id already seen, so an order that appears in several
            // check rows is fetched only once.
            if (ecOrderIdSet.add(ecOrderId)) {
                try {
                    ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
                } catch (KDBizException e) {
                    // Only KDBizException is gathered here; any other exception ends the whole
                    // loop at once.
                    errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
                }
            }
        }

        if (errorInfoBuilder.length() > 0) {
            throw new KDBizException(errorInfoBuilder.toString());
        }

        return ecStatementDataList;
    }

    /**
     * Fetches one page, appends its orders to checkOrders, and calls itself for the next page
     * while totalPage exceeds pageNo; for example, totalPage "3" gives calls for pages 1, 2 and 3.
     * Dates are sent as yyyy-MM-dd, so the time of day is dropped. If the platform's result is not
     * a CheckOrderGroupResult, paging stops and the orders already collected are kept.
     */
    private void queryCheckDataFromApi(Date startDate, Date endDate, List<CheckOrder> checkOrders, int pageNo, int pageSize) {
        CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(getPlatform(), DateUtil.date2str(startDate, "yyyy-MM-dd"), DateUtil.date2str(endDate, "yyyy-MM-dd"),
                String.valueOf(pageNo), String.valueOf(pageSize), "", "4", "", "");

        Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
        // The request map and the result map are both keyed by the platform value, so the result
        // is read back with that same key.
        checkOrderGroupParamMap.put(checkOrderGroupParam.getPlatform(), checkOrderGroupParam);

        Map<String, Object> result = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap);
        Object invokeResult = result.get(checkOrderGroupParam.getPlatform());
        if (invokeResult instanceof CheckOrderGroupResult) {
            CheckOrderGroupResult checkOrderGroupResult = (CheckOrderGroupResult) result.get(checkOrderGroupParam.getPlatform());
            if (CollectionUtils.isNotEmpty(checkOrderGroupResult.getOrders())) {
                checkOrders.addAll(checkOrderGroupResult.getOrders());
            }

            // 如果拉取总页数大于当前页数，递归拉取
            if (Integer.parseInt(checkOrderGroupResult.getTotalPage()) > pageNo) {
                pageNo++;
                queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
            }
        }
    }

    /**
     * Returns the order's sku records with net figures. An order type other than 1 or 2, or one
     * with nothing delivered when onlydelivereddata is set, yields an empty list.
     */
    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecCOrderId) {
        Map<String, MalEcStatementData> skuId2DataMap = new LinkedHashMap<>(64);
        DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
        boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");
        CgOrder cgOrder = EcApiServiceFactory.serviceOf(CgOrderApiService.class).qrySubOrder(ecCOrderId);
        List<Skus> skuList = new ArrayList<>();
        // Type 1 orders carry skus in sub-orders, each filtered on its own logistics state; type 2
        // orders carry skus directly, filtered on the order's state. In both cases only a state
        // equal to 1 passes when onlyDelivered is set.
        if (1 == cgOrder.getOrder_type() && CollectionUtils.isNotEmpty(cgOrder.getC_orders())) {
            for (C_Orders c_order : cgOrder.getC_orders()) {
                if (!onlyDelivered || Objects.equals(1, Integer.valueOf(c_order.getLogistics_state()))) {
                    skuList.addAll(c_order.getSkus());
                }
            }
        } else if (2 == cgOrder.getOrder_type()) {
            if (!onlyDelivered || Objects.equals(1, Integer.valueOf(cgOrder.getLogistics_state()))) {
                skuList.addAll(cgOrder.getSkus());
            }
        }
        // The earlier record keeps its tax price. For example, sku A with num 2 in one sub-order
        // and num 3 in another, both at price 10, becomes one record with num 5 and tax amount 50.
        for (Skus skus : skuList) {
            // Keyed by sku in API order; a sku seen again (in another sub-order) adds its quantity
            // and amount to the earlier record.
            skuId2DataMap.merge(skus.getSku(), createEcStatementDataByEcOrder(skus, cgOrder), (earlier, later) -> {
                earlier.getEcOrderCheckSku().setNum(earlier.getEcOrderCheckSku().getNum().add(later.getEcOrderCheckSku().getNum()));
                earlier.getEcOrderCheckSku().setTaxAmount(earlier.getEcOrderCheckSku().getTaxAmount().add(later.getEcOrderCheckSku().getTaxAmount()));
                return earlier;
            });
        }
        // sku与含税单价映射（同一sku取首次出现的单价）
        Map<String, BigDecimal> skuIdAndTaxPrice = skuList.stream().collect(Collectors.toMap(Skus::getSku,
                Skus::getPrice, (earlier, later) -> earlier));
        // 填充售后
        final String afterSaleSelectFields = "number,orderid,entryentity.sku sku,entryentity.returnqty returnqty";
        // After-sale bills are found locally by order id. Each bill number's refund is fetched
        // from the CG API only once through computeIfAbsent, even when the bill has several sku
        // rows.
        final QFilter afterSaleFilter = new QFilter("orderid", "=", ecCOrderId);
        Map<String, CgRefundOrder> orderIdAndRefundOrder = new HashMap<>();
        // Try-with-resources closes the DataSet once the rows have been read.
        try (DataSet afsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "pbd_eafservicebill", afterSaleSelectFields, afterSaleFilter.toArray(), null)) {
            for (Row row : afsDs) {
                CgRefundOrder cgRefundOrder = orderIdAndRefundOrder.computeIfAbsent(row.getString("number"), k ->
                        EcApiServiceFactory.serviceOf(CgRefundOrderApiService.class).fetch(row.getString("number"), row.getString("orderid")));
                // Only refunds whose apply_status is "1" are deducted. Rows whose sku is not in
                // this order's sku map, such as skus left out by the delivery filter, are ignored.
                if ("1".equals(cgRefundOrder.getApply_status())) {
                    MalEcStatementData ecStatementData = skuId2DataMap.get(row.getString("sku"));
                    if (ecStatementData != null) {
                        MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
                        if (ecOrderCheckAfterSaleSku == null) {
                            ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
                            ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
                        }
                        ecOrderCheckAfterSaleSku.setSkuId(row.getString("sku"));
                        // The returned amount is the sku's first-seen tax price times returnqty:
                        // price 10 with returnqty 2 adds 20 to the after-sale tax amount and 2 to
                        // its quantity. Several rows for the same sku add up.
                        BigDecimal num = new BigDecimal(row.getString("returnqty"));
                        // 累加售后的含税金额和数量
                        ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount().add(skuIdAndTaxPrice.get(row.getString("sku")).multiply(num)));
                        ecOrderCheckAfterSaleSku.setNum(ecOrderCheckAfterSaleSku.getNum().add(num));
                    }
                }
            }
        }

        // Records come out in first-seen sku order because skuId2DataMap is a LinkedHashMap.
        List<MalEcStatementData> ecStatementDatas = new ArrayList<>(skuId2DataMap.values());
        count(ecStatementDatas);
        return ecStatementDatas;
    }

    /**
     * Builds one record from one sku line. The tax amount is price times quantity, so num 3 at
     * price 12.50 gives 37.50.
     */
    private MalEcStatementData createEcStatementDataByEcOrder(Skus skus, CgOrder cgOrder) {
        MalEcStatementData ecStatementData = new MalEcStatementData();
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(cgOrder.getOrder_id());

        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        ecOrderCheckSku.setSkuId(skus.getSku());
        ecOrderCheckSku.setSkuName(skus.getName());
        BigDecimal num = new BigDecimal(skus.getNum());
        ecOrderCheckSku.setNum(num);
        ecOrderCheckSku.setTaxPrice(skus.getPrice());
        ecOrderCheckSku.setTaxAmount(skus.getPrice().multiply(num));
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecStatementData;
    }

    /**
     * Net figures are order figures minus after-sale figures. Num 5 and tax amount 50, with 2
     * returned worth 20, gives ecCount 3 and ecTaxAmount 30. Without after-sale data, the order
     * figures are used unchanged.
     */
    private void count(List<MalEcStatementData> ecStatementDatas) {
        for (MalEcStatementData ecStatementData : ecStatementDatas) {
            BigDecimal count = ecStatementData.getEcOrderCheckSku().getNum();
            BigDecimal taxAmount = ecStatementData.getEcOrderCheckSku().getTaxAmount();
            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
            if (ecOrderCheckAfterSaleSku != null) {
                count = count.subtract(ecOrderCheckAfterSaleSku.getNum());
                taxAmount = taxAmount.subtract(ecOrderCheckAfterSaleSku.getTaxAmount());
            }
            ecStatementData.setEcCount(count);
            ecStatementData.setEcTaxAmount(taxAmount);
        }
    }

    /**
     * This value is set on every record and used as the key for the check-order API request and
     * its result.
     */
    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_CG.getVal();
    }
}
