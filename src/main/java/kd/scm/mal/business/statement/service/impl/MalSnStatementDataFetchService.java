/*
 * Builds statement lines for Suning orders. The date-range entry pages the grouped check-order API
 * for order ids, fetches each distinct order's detail, and turns every order item into one line.
 * When an item's return quantity is positive, its returned quantity and refund money form the
 * after-sale part. count then sets the net quantity and tax-inclusive amount by subtracting that
 * part from the ordered figures. Failures while expanding single orders are collected and rethrown
 * as one exception after all orders are tried.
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

import kd.bos.exception.KDBizException;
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
import kd.scm.malcore.ecapi.sn.order.bo.OrderItem;
import kd.scm.malcore.ecapi.sn.order.bo.SnOrder;
import kd.scm.malcore.ecapi.sn.order.service.SnOrderApiService;

public class MalSnStatementDataFetchService implements MalEcStatementDataFetchService {
    @Override
    public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
        int pageNo = 1;
        int pageSize = 80;
        List<CheckOrder> checkOrders = new ArrayList<>(1024);
        // Gathers check orders from every page, from page 1 with 80 per page, into the shared
        // list.
        queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);

        Set<String> ecOrderIdSet = new HashSet<>(1024);
        StringBuilder errorInfoBuilder = new StringBuilder();
        for (CheckOrder checkOrder : checkOrders) {
            String ecOrderId = checkOrder.getOrderId();
            // Set.add is false for a repeated order id, so each order's detail is requested only
            // once.
            if (ecOrderIdSet.add(ecOrderId)) {
                try {
                    ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
                } catch (KDBizException e) {
                    // A failing order is recorded and the loop continues with the rest.
                    errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
                }
            }
        }
        // Any recorded failure discards all built lines and raises one exception listing each
        // message on its own line.
        if (errorInfoBuilder.length() > 0) {
            throw new KDBizException(errorInfoBuilder.toString());
        }
        return ecStatementDataList;
    }

    /**
     * Unlike the JD service, the end date is sent as given; each call adds one page and recurses
     * for the next.
     */
    private void queryCheckDataFromApi(Date startDate, Date endDate, List<CheckOrder> checkOrders, int pageNo, int pageSize) {
        CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(
                getPlatform(),
                DateUtil.date2str(startDate, "yyyy-MM-dd"),
                DateUtil.date2str(endDate, "yyyy-MM-dd"),
                String.valueOf(pageNo),
                String.valueOf(pageSize),
                "", "", "", "");
        Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
        checkOrderGroupParamMap.put(checkOrderGroupParam.getPlatform(), checkOrderGroupParam);
        Map<String, Object> result = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap);
        Object invokeResult = result.get(checkOrderGroupParam.getPlatform());
        // A missing or differently typed result ends paging and keeps what was already collected.
        if (invokeResult instanceof CheckOrderGroupResult) {
            CheckOrderGroupResult checkOrderGroupResult = (CheckOrderGroupResult) result.get(checkOrderGroupParam.getPlatform());
            if (CollectionUtils.isNotEmpty(checkOrderGroupResult.getOrders())) {
                checkOrders.addAll(checkOrderGroupResult.getOrders());
            }
            // totalPage must parse as an integer; with "2", pages 1 and 2 are requested.
            if (Integer.parseInt(checkOrderGroupResult.getTotalPage()) > pageNo) {
                pageNo++;
                queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
            }
        }
    }

    /**
     * One detail call per order, with no child-order expansion or SKU merging; each order item
     * gives exactly one line, even if the same commodity code appears twice.
     */
    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecCOrderId) {
        SnOrderApiService snOrderApiService = EcApiServiceFactory.serviceOf(SnOrderApiService.class);
        SnOrder snOrder = snOrderApiService.getOrderDetail(ecCOrderId);
        // Room is reserved for twice the item count; only one line is added per item.
        List<MalEcStatementData> ecStatementDatas = new ArrayList<>(snOrder.getOrderItemList().size() * 2);
        for (OrderItem orderItem : snOrder.getOrderItemList()) {
            MalEcStatementData ecStatementData = createEcStatementDataByEcOrder(orderItem, snOrder);
            // A null or zero return quantity leaves the line without an after-sale part, so its
            // net equals the ordered figures.
            if (orderItem.getReturnGoodsNum() != null && orderItem.getReturnGoodsNum().compareTo(BigDecimal.ZERO) > 0) {
                MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
                if (ecOrderCheckAfterSaleSku == null) {
                    ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
                    ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
                    ecOrderCheckAfterSaleSku.setSkuId(orderItem.getCommdtyCode());
                    // The after-sale amount is the item's refund money and its count the returned
                    // quantity, both taken as reported.
                    ecOrderCheckAfterSaleSku.setTaxAmount(orderItem.getRefundMoney());
                    ecOrderCheckAfterSaleSku.setNum(orderItem.getReturnGoodsNum());
                }
            }
            ecStatementDatas.add(ecStatementData);
        }

        // 处理数量、单价、金额
        count(ecStatementDatas);
        return ecStatementDatas;
    }

    /**
     * Fills platform, order id and the SKU's code, name, quantity, unit price and amount; no
     * parent order id, naked amount or taxAmt is set here.
     */
    private MalEcStatementData createEcStatementDataByEcOrder(OrderItem orderItem, SnOrder snOrder) {
        MalEcStatementData ecStatementData = new MalEcStatementData();
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(snOrder.getOrderId());
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        ecOrderCheckSku.setSkuId(orderItem.getCommdtyCode());
        ecOrderCheckSku.setSkuName(orderItem.getCommdtyName());
        ecOrderCheckSku.setNum(orderItem.getSkuNum());
        ecOrderCheckSku.setTaxPrice(orderItem.getUnitPrice());
        ecOrderCheckSku.setTaxAmount(orderItem.getSkuAmt());
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecStatementData;
    }

    /**
     * 处理数量、单价、金额
     *
     * @param ecStatementDatas
     */
    private void count(List<MalEcStatementData> ecStatementDatas) {
        // Example: quantity 5 with amount 50 and an after-sale part of 2 units and 20 refunded
        // gives a net of 3 units and 30.
        for (MalEcStatementData ecStatementData : ecStatementDatas) {
            // 先取下单数量和金额，有售后的再减去售后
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
     * The Suning platform value goes into the check-order request and onto every statement line.
     */
    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_SUNING.getVal();
    }
}
