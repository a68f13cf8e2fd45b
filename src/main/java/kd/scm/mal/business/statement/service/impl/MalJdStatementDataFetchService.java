/*
 * Builds statement lines for JD orders. The date-range entry pages the grouped check-order API to
 * collect order ids, and each distinct order is expanded into one line per child order and SKU.
 * After-sale services for each child order are matched back to those lines by order id and ware
 * id, and their counts and refunds are added up. The net quantity and tax-inclusive amount are
 * then the ordered figures minus the after-sale ones. Errors raised while expanding single orders
 * are gathered and rethrown together only after every order has been tried.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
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
import kd.scm.malcore.ecapi.jd.aftersale.bo.AfsServicebyCustomerPin;
import kd.scm.malcore.ecapi.jd.aftersale.bo.AfsServicebyCustomerPinPage;
import kd.scm.malcore.ecapi.jd.aftersale.bo.CompatibleServiceDetailDTO;
import kd.scm.malcore.ecapi.jd.aftersale.bo.ServiceFinanceDetailInfoDTO;
import kd.scm.malcore.ecapi.jd.aftersale.bo.Type;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceDetailInfoParam;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceDetailInfoQuery;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageParam;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageQuery;
import kd.scm.malcore.ecapi.jd.aftersale.service.JdAfterSaleApiService;
import kd.scm.malcore.ecapi.jd.order.bo.COrder;
import kd.scm.malcore.ecapi.jd.order.bo.SelectJdOrderResult;
import kd.scm.malcore.ecapi.jd.order.bo.Sku;
import kd.scm.malcore.ecapi.jd.order.query.SelectJdOrderQuery;
import kd.scm.malcore.ecapi.jd.order.service.JdOrderApiService;

public class MalJdStatementDataFetchService implements MalEcStatementDataFetchService {
    /**
     * Joins an order id and a SKU or ware id into a map key; the SKU side and the after-sale side
     * must build keys the same way, e.g. "123_456", or services will not find their line.
     */
    private static final String SPLIT = "_";

    /**
     * Check records can name the same order many times, so only the distinct order ids are
     * expanded, each through fetchByEcOrderId.
     */
    @Override
    public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
        int pageNo = 1;
        int pageSize = 80;
        List<CheckOrder> checkOrders = new ArrayList<>(1024);
        // Collects check orders from every page, starting at page 1 with 80 records per page, into
        // the shared list.
        queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);

        Set<String> ecOrderIdSet = new HashSet<>(1024);
        StringBuilder errorInfoBuilder = new StringBuilder();
        for (CheckOrder checkOrder : checkOrders) {
            String ecOrderId = checkOrder.getOrderId();
            // Set.add returns false for an order id already seen, so an order listed on several
            // check records is fetched once and its lines are not duplicated.
            if (ecOrderIdSet.add(ecOrderId)) {
                try {
                    ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
                } catch (KDBizException e) {
                    // One failing order does not stop the others; its message is kept and the loop
                    // goes on.
                    errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
                }
            }
        }
        // If any order failed, the lines built so far are dropped and a single exception carries
        // every message, one per line.
        if (errorInfoBuilder.length() > 0) {
            throw new KDBizException(errorInfoBuilder.toString());
        }
        return ecStatementDataList;
    }

    /**
     * Result lines come from a map keyed by child order id and SKU id, so an order whose id is a
     * parent yields lines for all of its child orders.
     */
    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecOrderId) {
        Map<String, MalEcStatementData> orderSku2DataMap = new HashMap<>(64);


        SelectJdOrderQuery selectJdOrderQuery = new SelectJdOrderQuery();
        DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
        // The flag is read from a newly created mal_statement_fetch object; when it is true, only
        // child orders whose state is 1 are used.
        boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");

        selectJdOrderQuery.setJdOrderId(ecOrderId);
        JdAfterSaleApiService jdAfterSaleApiService = EcApiServiceFactory.serviceOf(JdAfterSaleApiService.class);
        JdOrderApiService jdOrderApiService = EcApiServiceFactory.serviceOf(JdOrderApiService.class);
        SelectJdOrderResult selectJdOrderResult = jdOrderApiService.selectJdCOrder(selectJdOrderQuery);
        // A null order result gives an empty list rather than an error.
        if (selectJdOrderResult == null) {
            return new ArrayList<>();
        }
        List<COrder> cOrders = new ArrayList<>();
        // A child-type result stands for one child order; any other type is treated as a parent
        // and all of its child orders are expanded.
        if (Type.CHILD.getVal().equals(selectJdOrderResult.getType())) {
            cOrders.add(selectJdOrderResult.getcOrder());
        } else {
            cOrders.addAll(selectJdOrderResult.getpOrderResult().getcOrder());
        }
        for (COrder cOrder : cOrders) {
            if (onlyDelivered && !Objects.equals(1, cOrder.getState())) {
                continue;
            }
            for (Sku sku : cOrder.getSku()) {
                // SKUs of type 1 or 2 get no line; String.valueOf lets the check work whether
                // getType returns a number or a string, e.g. Integer 2 becomes "2".
                if ("1".equals(String.valueOf(sku.getType())) || "2".equals(String.valueOf(sku.getType()))) {
                    continue;
                }
                MalEcStatementData ecStatementData = new MalEcStatementData();
                MalEcOrderCheckSku ecOrderCheckSku = getEcOrderCheckSku(cOrder, sku, ecStatementData);
                // 存放到map里
                String key = ecStatementData.getEcOrderId() + SPLIT + ecOrderCheckSku.getSkuId();
                // If the same child order and SKU appear twice, the later entry replaces the
                // earlier one.
                orderSku2DataMap.put(key, ecStatementData);
            }
            GetServiceListPageQuery getServiceListPageQuery = new GetServiceListPageQuery();
            GetServiceListPageParam getServiceListPageParam = new GetServiceListPageParam();
            // Queried per child order, so each service is applied once.
            getServiceListPageParam.setJdOrderId(cOrder.getJdOrderId());
            // After-sale services are paged from page 1, 100 per page.
            getServiceListPageParam.setPageIndex(1);
            getServiceListPageParam.setPageSize(100);
            getServiceListPageQuery.setParam(getServiceListPageParam);
            AfsServicebyCustomerPinPage serviceListPage;
            // Paging goes on while a page came back and its reported page count is at least the
            // next index; e.g. with pageNum 2, index 2 after page 1 continues, and index 3 after
            // page 2 stops.
            do {
                serviceListPage = jdAfterSaleApiService.getServiceListPage(getServiceListPageQuery);
                if (serviceListPage != null) {
                    List<AfsServicebyCustomerPin> afsServicebyCustomerPins = serviceListPage.getServiceInfoList();
                    for (AfsServicebyCustomerPin afsServicebyCustomerPin : afsServicebyCustomerPins) {
                        // The next index comes from the index of the page just returned, so
                        // setting it once per entry always stores the same value.
                        getServiceListPageParam.setPageIndex(serviceListPage.getPageIndex() + 1);
                        // 只处理客户期望为10且售后环节不是60、20的服务单
                        if (afsServicebyCustomerPin.getCustomerExpect() != 10 || afsServicebyCustomerPin.getAfsServiceStep() == 60 || afsServicebyCustomerPin.getAfsServiceStep() == 20) {
                            continue;
                        }

                        // Services for SKUs that have no line, such as skipped types or
                        // undelivered child orders, find no entry and are ignored.
                        String key = afsServicebyCustomerPin.getOrderId() + SPLIT + afsServicebyCustomerPin.getWareId();
                        MalEcStatementData ecStatementData = orderSku2DataMap.get(key);
                        if (ecStatementData != null) {
                            // 查售后详情
                            GetServiceDetailInfoQuery getServiceDetailInfoQuery = new GetServiceDetailInfoQuery();
                            GetServiceDetailInfoParam getServiceDetailInfoParam = new GetServiceDetailInfoParam();
                            getServiceDetailInfoParam.setAfsServiceId(afsServicebyCustomerPin.getAfsServiceId());
                            // Asks for detail step 3; the finance entries of the returned detail
                            // are what setMalEcOrderCheckAfterSaleSku sums as refunds.
                            getServiceDetailInfoParam.setAppendInfoSteps(Collections.singletonList(3));
                            getServiceDetailInfoQuery.setParam(getServiceDetailInfoParam);
                            CompatibleServiceDetailDTO serviceDetailInfo = jdAfterSaleApiService.getServiceDetailInfo(getServiceDetailInfoQuery);
                            if (serviceDetailInfo != null) {
                                setMalEcOrderCheckAfterSaleSku(ecStatementData, afsServicebyCustomerPin, serviceDetailInfo);
                            }
                        }
                    }
                }
            } while (serviceListPage != null && serviceListPage.getPageNum() >= getServiceListPageParam.getPageIndex());
        }
        // Example: 3 units at 10 give 30; two matching services refunding 10 each give an
        // after-sale count of 2 and a refund of 20, so the net is 1 unit and 10.
        ArrayList<MalEcStatementData> ecStatementDatas = new ArrayList<>(orderSku2DataMap.values());
        // 计算净值，如果有售后  减去售后的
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
        return ecStatementDatas;
    }

    /**
     * Called once per matching service, so num grows by one per service and not by the units it
     * returns. Refunds of all its finance entries are added to the running total, e.g. services
     * refunding 10 and 15 leave num 2 and taxAmount 25.
     */
    private void setMalEcOrderCheckAfterSaleSku(MalEcStatementData ecStatementData, AfsServicebyCustomerPin afsServicebyCustomerPin, CompatibleServiceDetailDTO serviceDetailInfo) {
        MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
        if (ecOrderCheckAfterSaleSku == null) {
            ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
            ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
        }
        // SKU id and name are rewritten on each call with the same ware's values.
        ecOrderCheckAfterSaleSku.setSkuId(String.valueOf(afsServicebyCustomerPin.getWareId()));
        ecOrderCheckAfterSaleSku.setSkuName(afsServicebyCustomerPin.getWareName());
        BigDecimal num = ecOrderCheckAfterSaleSku.getNum();
        num = num.add(BigDecimal.ONE);
        ecOrderCheckAfterSaleSku.setNum(num);
        // 把所有的退款的价格累加起来
        if (serviceDetailInfo != null) {
            List<ServiceFinanceDetailInfoDTO> serviceFinanceDetailInfoDTOs = serviceDetailInfo.getServiceFinanceDetailInfoDTOs();
            if (serviceFinanceDetailInfoDTOs != null) {
                BigDecimal refundPrice = ecOrderCheckAfterSaleSku.getTaxAmount();
                for (ServiceFinanceDetailInfoDTO serviceFinanceDetailInfoDTO : serviceFinanceDetailInfoDTOs) {
                    refundPrice = refundPrice.add(serviceFinanceDetailInfoDTO.getRefundPrice());
                }
                ecOrderCheckAfterSaleSku.setTaxAmount(refundPrice);
            }
        }
    }


    /**
     * Sets the order-level fields on the line, the child order id and its parent id, then attaches
     * the SKU figures built from the JD SKU.
     */
    private MalEcOrderCheckSku getEcOrderCheckSku(COrder cOrder, Sku sku, MalEcStatementData ecStatementData) {
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(String.valueOf(cOrder.getJdOrderId()));
        ecStatementData.setEcPOrderId(String.valueOf(cOrder.getpOrder()));
        MalEcOrderCheckSku ecOrderCheckSku = getEcOrderCheckSku(sku);
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecOrderCheckSku;
    }

    private MalEcOrderCheckSku getEcOrderCheckSku(Sku sku) {
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        // intValue drops any fraction of the quantity before it is used in every amount below.
        BigDecimal num = new BigDecimal(sku.getNum().intValue());
        // Each amount is unit price times quantity, e.g. quantity 3 and price 11.30 give a
        // tax-inclusive amount of 33.90.
        ecOrderCheckSku.setNakedAmount(sku.getNakedPrice().multiply(num));
        ecOrderCheckSku.setNum(num);
        // 含税单价
        ecOrderCheckSku.setTaxPrice(sku.getPrice());
        ecOrderCheckSku.setSkuId(String.valueOf(sku.getSkuId()));
        ecOrderCheckSku.setSkuName(sku.getName());
        // 含税金额
        ecOrderCheckSku.setTaxAmount(sku.getPrice().multiply(num));
        // taxAmt is taken from the SKU's tax price, while taxAmount above comes from its price.
        ecOrderCheckSku.setTaxAmt(sku.getTaxPrice().multiply(num));
        return ecOrderCheckSku;
    }

    /**
     * Adds one page of check orders to the list and calls itself for the next page, so the call
     * depth equals the page count.
     */
    private void queryCheckDataFromApi(Date startDate, Date endDate, List<CheckOrder> checkOrders, int pageNo, int pageSize) {
        // The end date sent is one day after endDate, and both dates are formatted as yyyy-MM-dd.
        CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(
                getPlatform(),
                DateUtil.date2str(startDate, "yyyy-MM-dd"),
                DateUtil.date2str(DateUtil.addDays(endDate, 1), "yyyy-MM-dd"),
                String.valueOf(pageNo),
                String.valueOf(pageSize),
                "", "", "", "");
        Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
        // The request map and the result map are both keyed by the platform value, which is why
        // the result is read back with that key.
        checkOrderGroupParamMap.put(checkOrderGroupParam.getPlatform(), checkOrderGroupParam);
        Map<String, Object> result = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap);
        Object invokeResult = result.get(checkOrderGroupParam.getPlatform());
        // Any result that is not a CheckOrderGroupResult, including null, ends paging and keeps
        // the orders gathered so far.
        if (invokeResult instanceof CheckOrderGroupResult) {
            CheckOrderGroupResult checkOrderGroupResult = (CheckOrderGroupResult) result.get(checkOrderGroupParam.getPlatform());
            if (CollectionUtils.isNotEmpty(checkOrderGroupResult.getOrders())) {
                checkOrders.addAll(checkOrderGroupResult.getOrders());
            }
            // totalPage comes as a string and must parse as an integer; with "3", calls run for
            // pages 1, 2 and 3.
            if (Integer.parseInt(checkOrderGroupResult.getTotalPage()) > pageNo) {
                pageNo++;
                queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
            }
        }
    }

    /**
     * The JD platform value goes into the check-order request and onto every statement line.
     */
    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_JD.getVal();
    }

}
