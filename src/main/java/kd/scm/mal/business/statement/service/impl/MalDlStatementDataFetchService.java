/*
 * Builds reconciliation statement rows for the DL e-commerce platform. fetchByDateRange first
 * pages through the check-order API for the date range, then calls fetchByEcOrderId once per
 * distinct order id and joins the results. fetchByEcOrderId loads the sub-order and resolves sku
 * names from pbd_mallgoods. It turns each order detail into one MalEcStatementData with its
 * purchased line, plus an after-sale line when the detail reports returns. count then nets the two
 * lines into ecCount and ecTaxAmount, and business errors for single orders are collected so that
 * one bad order does not stop the others.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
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
import kd.scm.malcore.ecapi.dl.order.bo.DlOrder;
import kd.scm.malcore.ecapi.dl.order.bo.OrderDetails;
import kd.scm.malcore.ecapi.dl.order.service.DlOrderApiService;

/**
 * getPlatform returns the DL platform value, which tags every row this class produces and selects
 * the check-order group it queries.
 */
public class MalDlStatementDataFetchService implements MalEcStatementDataFetchService {

    @Override
    public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
        // Paging starts at page 1 with 80 check orders per page, and queryCheckDataFromApi
        // advances the page itself.
        final int pageNo = 1;
        final int pageSize = 80;
        List<CheckOrder> checkOrders = new ArrayList<>(1024);
        queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
        Set<String> ecOrderIdSet = new HashSet<>(1024);
        StringBuilder errorInfoBuilder = new StringBuilder();
        for (CheckOrder checkOrder : checkOrders) {
            // 获取电商单号
            String ecOrderId = checkOrder.getOrderId();
            // 去重
            if (ecOrderIdSet.add(ecOrderId)) {
                // A KDBizException from one order is recorded and the loop goes on; any other
                // exception propagates at once and ends the whole fetch.
                try {
                    ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
                }catch (KDBizException e) {
                    errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
                }
            }
        }
        // 如果有错误提示，则拼接好错误提示并抛出
        if (errorInfoBuilder.length() > 0) {
            // When any order failed, the rows already gathered are discarded and a single
            // exception carries every message, one per line.
            throw new KDBizException(errorInfoBuilder.toString());
        }
        return ecStatementDataList;
    }

    /**
     * Recursively appends one page of check orders per call to the caller's checkOrders list. The
     * request is keyed by platform and the answer is read back under the same key; if that entry
     * is not a CheckOrderGroupResult, the recursion stops with whatever was gathered. With
     * totalPage 3 the calls fetch pages 1, 2 and 3, then stop because 3 is not greater than 3.
     */
    private void queryCheckDataFromApi(Date startDate, Date endDate, List<CheckOrder> checkOrders, int pageNo, int pageSize) {
        CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(getPlatform(), DateUtil.date2str(startDate, "yyyy-MM-dd"), DateUtil.date2str(endDate, "yyyy-MM-dd"),
                String.valueOf(pageNo), String.valueOf(pageSize), "","","","");
        // Only order items with these status codes are requested for this platform; the JdPro
        // paging sends no such filter.
        checkOrderGroupParam.setOrderItemStatus("4,6,7,8");
        Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
        checkOrderGroupParamMap.put(checkOrderGroupParam.getPlatform(), checkOrderGroupParam);
        Map<String, Object> result = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap);
        Object invokeResult = result.get(checkOrderGroupParam.getPlatform());
        if (invokeResult instanceof CheckOrderGroupResult) {
            CheckOrderGroupResult checkOrderGroupResult = (CheckOrderGroupResult)result.get(checkOrderGroupParam.getPlatform());
            if (CollectionUtils.isNotEmpty(checkOrderGroupResult.getOrders())) {
                checkOrders.addAll(checkOrderGroupResult.getOrders());
            }
            if (Integer.parseInt(checkOrderGroupResult.getTotalPage()) > pageNo) {
                queryCheckDataFromApi(startDate, endDate, checkOrders, ++pageNo, pageSize);
            }
        }
    }

    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecCOrderId) {
        DlOrderApiService dlOrderApiService = EcApiServiceFactory.serviceOf(DlOrderApiService.class);
        DlOrder dlOrder = dlOrderApiService.qrySubOrder(ecCOrderId);
        // Capacity is twice the detail count, since each detail yields exactly one row.
        List<MalEcStatementData> ecStatementDatas = new ArrayList<>(dlOrder.getOrderDetails().size() * 2);

        DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
        // The switch is read from a new mal_statement_fetch object on every call.
        boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");
        //启用仅获取已发货后再拉取明细开关后，只有已发货状态的订单数据才拉取
        if (onlyDelivered && !"6".equals(dlOrder.getOrderStatus())) {
            // The order contributes an empty list before any sku lookup takes place.
            return new ArrayList<MalEcStatementData>();
        }

        List<OrderDetails> orderDetailsList = dlOrder.getOrderDetails();
        // Collecting the distinct sku numbers lets one query fetch all names at once.
        Set<String> skuNumberSet = dlOrder.getOrderDetails().stream().map(OrderDetails::getPxSku).collect(Collectors.toSet());
        Map<String, String> skuNumberAndName = new HashMap<>(skuNumberSet.size() * 2);
        // Names come only from pbd_mallgoods rows whose source is the DL platform, so a sku with
        // no such row gets a null name. The try block closes the DataSet.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("MalDlStatementDataFetchService.queryDlSkuName", "pbd_mallgoods", "number,name",
                new QFilter[]{new QFilter("number", "in", skuNumberSet).and("source", "=", EcPlatformEnum.ECPLATFORM_DL.getVal())}, null)) {
            dataSet.forEach(row -> skuNumberAndName.put(row.getString("number"), row.getString("name")));
        }

        for (OrderDetails orderDetail : orderDetailsList) {
            MalEcStatementData ecStatementData = createEcStatementDataByEcOrder(orderDetail, ecCOrderId, skuNumberAndName);
            // 获取售后单信息
            if (orderDetail.getReturnNum() != 0) {
                MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
                // The row was just built without an after-sale line, so this branch always runs.
                // It records the returned quantity and uses returnItemAmount as the refunded tax
                // amount.
                if (ecOrderCheckAfterSaleSku == null) {
                    ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
                    ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
                    ecOrderCheckAfterSaleSku.setSkuId(orderDetail.getPxSku());
                    BigDecimal num = new BigDecimal(orderDetail.getReturnNum());
                    ecOrderCheckAfterSaleSku.setTaxAmount(orderDetail.getReturnItemAmount());
                    ecOrderCheckAfterSaleSku.setNum(num);
                }
            }
            ecStatementDatas.add(ecStatementData);
        }

        // 计算流水信息
        count(ecStatementDatas);
        return ecStatementDatas;
    }

    /**
     * Maps one order detail to a row that holds only the purchased line. nakedAmount is the unit
     * naked price times quantity, so 8.50 × 4 gives 34.00, while taxAmount is taken directly from
     * itemAmount.
     */
    private MalEcStatementData createEcStatementDataByEcOrder(OrderDetails orderDetail, String ecCOrderId, Map<String, String> skuNumberAndName) {
        MalEcStatementData ecStatementData = new MalEcStatementData();
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(ecCOrderId);
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        ecOrderCheckSku.setSkuId(orderDetail.getPxSku());
        // 商品名称
        ecOrderCheckSku.setSkuName(skuNumberAndName.get(orderDetail.getPxSku()));
        BigDecimal num = new BigDecimal(orderDetail.getNum());
        ecOrderCheckSku.setNum(num);
        ecOrderCheckSku.setTaxPrice(orderDetail.getPrice());
        ecOrderCheckSku.setTaxAmount(orderDetail.getItemAmount());
        ecOrderCheckSku.setTaxAmt(orderDetail.getTaxPrice());
        // 不含税金额
        ecOrderCheckSku.setNakedAmount(orderDetail.getNakedPrice().multiply(num));
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecStatementData;
    }

    /**
     * Nets each row's purchase against its after-sale line. num 5 with 2 returned gives ecCount 3,
     * and taxAmount 100 with a refund of 40 gives ecTaxAmount 60. Rows without an after-sale line
     * keep the purchased values.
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

    @Override
    public String getPlatform() {
        // This value tags every row and keys both the check-order request map and the response
        // map.
        return EcPlatformEnum.ECPLATFORM_DL.getVal();
    }
}
