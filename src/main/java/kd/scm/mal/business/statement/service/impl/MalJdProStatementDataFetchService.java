/*
 * Builds reconciliation statement rows for the JdPro e-commerce platform. fetchByDateRange pages
 * through the check-order API for the date range, fetches each distinct order id once through
 * fetchByEcOrderId and gathers the rows. Per-order KDBizException messages are combined into one
 * exception. fetchByEcOrderId resolves the id to one or more child orders and makes one row per
 * eligible sku, keyed by child order id and sku id. It then pages through each child order's
 * after-sale services, fetches refund details for qualifying ones, adds them to the matching row,
 * and finally nets each row's quantity and tax amount against those after-sale totals.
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
import kd.scm.malcore.ecapi.jdpro.aftersale.bo.AfsServicebyCustomerPin;
import kd.scm.malcore.ecapi.jdpro.aftersale.bo.AfsServicebyCustomerPinPage;
import kd.scm.malcore.ecapi.jdpro.aftersale.bo.CompatibleServiceDetailDTO;
import kd.scm.malcore.ecapi.jdpro.aftersale.bo.ServiceFinanceDetailInfoDTO;
import kd.scm.malcore.ecapi.jdpro.aftersale.bo.Type;
import kd.scm.malcore.ecapi.jdpro.aftersale.query.GetServiceDetailInfoParam;
import kd.scm.malcore.ecapi.jdpro.aftersale.query.GetServiceDetailInfoQuery;
import kd.scm.malcore.ecapi.jdpro.aftersale.query.GetServiceListPageParam;
import kd.scm.malcore.ecapi.jdpro.aftersale.query.GetServiceListPageQuery;
import kd.scm.malcore.ecapi.jdpro.aftersale.service.JdProAfterSaleApiService;
import kd.scm.malcore.ecapi.jdpro.order.bo.COrder;
import kd.scm.malcore.ecapi.jdpro.order.bo.SelectJdProOrderResult;
import kd.scm.malcore.ecapi.jdpro.order.bo.Sku;
import kd.scm.malcore.ecapi.jdpro.order.query.SelectJdProOrderQuery;
import kd.scm.malcore.ecapi.jdpro.order.service.JdProOrderApiService;

public class MalJdProStatementDataFetchService implements MalEcStatementDataFetchService {

    /**
     * Joins order id and sku id into the map key. Detail rows and after-sale services must build
     * the key the same way, or a return finds no row.
     */
    private static final String SPLIT = "_";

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
                // A KDBizException from one order is recorded and the loop moves on; any other
                // exception aborts the whole fetch.
                try {
                    ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
                }catch (KDBizException e) {
                    errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
                }
            }
        }
        // 如果有错误提示，则拼接好错误提示并抛出
        if (errorInfoBuilder.length() > 0) {
            // Any failure discards the gathered rows and throws one exception that lists each
            // message on its own line.
            throw new KDBizException(errorInfoBuilder.toString());
        }
        return ecStatementDataList;
    }

    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecOrderId) {
        // Rows keyed by child order id and sku id; a later sku with the same key in the same child
        // order replaces the earlier row.
        Map<String, MalEcStatementData> orderSku2DataMap = new HashMap<>(64);
        SelectJdProOrderQuery selectJdProOrderQuery = new SelectJdProOrderQuery();

        // The onlydelivereddata switch is read from a new mal_statement_fetch object on each call
        // and is applied to each child order below.
        DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
        boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");

        selectJdProOrderQuery.setJdOrderId(ecOrderId);
        JdProAfterSaleApiService jdProAfterSaleApiService = EcApiServiceFactory.serviceOf(JdProAfterSaleApiService.class);
        JdProOrderApiService jdProOrderApiService = EcApiServiceFactory.serviceOf(JdProOrderApiService.class);
        SelectJdProOrderResult selectJdProOrderResult = jdProOrderApiService.selectJdProCOrder(selectJdProOrderQuery);

        // A null order result leaves nothing to reconcile, so an empty list is returned.
        if(selectJdProOrderResult == null){
            return new ArrayList<>();
        }
        List<COrder> cOrders = new ArrayList<>();
        // When the queried id is itself a child order, its single COrder is used. Otherwise the id
        // is treated as a parent and all of its child orders are processed.
        if (Type.CHILD.getVal().equals(selectJdProOrderResult.getType())) {
            cOrders.add(selectJdProOrderResult.getcOrder());
        }else{
            cOrders.addAll(selectJdProOrderResult.getpOrderResult().getcOrder());
        }

        for(COrder cOrder : cOrders){
            //启用仅获取已发货后再拉取明细开关后，只有已发货状态的订单数据才拉取
            if(onlyDelivered && !Objects.equals(1,cOrder.getState())){
                continue;
            }

            // 详情数据
            for (Sku sku : cOrder.getSku()) {
                // Skus of type 1 or 2 get no row, so any after-sale service for them is dropped
                // later when its key finds nothing.
                if("1".equals(String.valueOf(sku.getType())) || "2".equals(String.valueOf(sku.getType()))){
                    continue;
                }
                MalEcStatementData ecStatementData = new MalEcStatementData();
                MalEcOrderCheckSku ecOrderCheckSku = getEcOrderCheckSku(cOrder, sku, ecStatementData);

                // The key reads back the child order id that getEcOrderCheckSku just set, which
                // matches the after-sale orderId used for the lookup further down.
                String key = ecStatementData.getEcOrderId() + SPLIT + ecOrderCheckSku.getSkuId();
                orderSku2DataMap.put(key, ecStatementData);
            }
            GetServiceListPageQuery getServiceListPageQuery = new GetServiceListPageQuery();
            GetServiceListPageParam getServiceListPageParam = new GetServiceListPageParam();
            // The list of this child order's services starts at page 1 with 100 per page.
            getServiceListPageParam.setJdOrderId(cOrder.getJdOrderId());
            getServiceListPageParam.setPageIndex(1);
            getServiceListPageParam.setPageSize(100);
            getServiceListPageQuery.setParam(getServiceListPageParam);

            // 获取售后单列表
            AfsServicebyCustomerPinPage serviceListPage;
            // Loops over pages of after-sale services. Inside the entry loop, the next page index
            // is set to the returned page index plus one. The loop goes on while the page count is
            // at least that index: with pageNum 3, page 1 sets index 2 and continues, and page 3
            // sets index 4 and stops. A null page ends the loop.
            do{
                serviceListPage = jdProAfterSaleApiService.getServiceListPage(getServiceListPageQuery);
                if(serviceListPage == null){
                    break;
                }

                List<AfsServicebyCustomerPin> afsServicebyCustomerPins = serviceListPage.getServiceInfoList();
                for(AfsServicebyCustomerPin afsServicebyCustomerPin : afsServicebyCustomerPins){
                    getServiceListPageParam.setPageIndex(serviceListPage.getPageIndex() + 1);
                    // Only services whose customerExpect is 10 and whose step is neither 20 nor 60
                    // are counted; the rest leave the row unchanged.
                    if(afsServicebyCustomerPin.getCustomerExpect().intValue() != 10 || afsServicebyCustomerPin.getAfsServiceStep().intValue() == 60 || afsServicebyCustomerPin.getAfsServiceStep().intValue() == 20){
                        continue;
                    }
                    String key = afsServicebyCustomerPin.getOrderId() + SPLIT + afsServicebyCustomerPin.getWareId();
                    MalEcStatementData ecStatementData = orderSku2DataMap.get(key);
                    // Services whose order and ware id match no detail row, such as a sku of a
                    // skipped type, are dropped.
                    if(ecStatementData == null){
                        continue;
                    }

                    GetServiceDetailInfoQuery getServiceDetailInfoQuery = new GetServiceDetailInfoQuery();
                    GetServiceDetailInfoParam getServiceDetailInfoParam = new GetServiceDetailInfoParam();
                    getServiceDetailInfoParam.setAfsServiceId(afsServicebyCustomerPin.getAfsServiceId());
                    getServiceDetailInfoParam.setAppendInfoSteps(Collections.singletonList(3));
                    getServiceDetailInfoQuery.setParam(getServiceDetailInfoParam);
                    // 获取售后单金额
                    CompatibleServiceDetailDTO serviceDetailInfo = jdProAfterSaleApiService.getServiceDetailInfo(getServiceDetailInfoQuery);
                    // A null detail skips the service entirely, so neither its quantity nor its
                    // refund is counted.
                    if(serviceDetailInfo == null){
                        continue;
                    }
                    setMalEcOrderCheckAfterSaleSku(ecStatementData, afsServicebyCustomerPin, serviceDetailInfo);
                }
            }while(serviceListPage != null && serviceListPage.getPageNum() >= getServiceListPageParam.getPageIndex());
        }


        // Rows come out in the HashMap's iteration order, not in order or sku order.
        List<MalEcStatementData> ecStatementDatas = new ArrayList<>(orderSku2DataMap.values());
        // 计算明细数量、金额
        for (MalEcStatementData ecStatementData : ecStatementDatas) {
            // Nets each row's purchase against its after-sale totals. num 3 with one counted
            // service gives ecCount 2, and taxAmount 90 with refunds of 30 gives 60.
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
     * Adds one qualifying service to the row's after-sale line and creates that line on first use.
     * Each service counts as exactly one unit, and the refundPrice of every finance detail is
     * added to the running tax amount. Starting from 0, services refunding 30 and then 25 leave
     * num 2 and taxAmount 55. Each service overwrites the sku id and name, and all of these
     * services share the row's ware id.
     */
    private void setMalEcOrderCheckAfterSaleSku(MalEcStatementData ecStatementData, AfsServicebyCustomerPin afsServicebyCustomerPin, CompatibleServiceDetailDTO serviceDetailInfo) {
        MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
        if(ecOrderCheckAfterSaleSku == null){
            ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
            ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
        }
        ecOrderCheckAfterSaleSku.setSkuId(String.valueOf(afsServicebyCustomerPin.getWareId()));
        ecOrderCheckAfterSaleSku.setSkuName(afsServicebyCustomerPin.getWareName());
        BigDecimal num = ecOrderCheckAfterSaleSku.getNum();
        num = num.add(BigDecimal.ONE);
        ecOrderCheckAfterSaleSku.setNum(num);
        if(serviceDetailInfo != null){
            List<ServiceFinanceDetailInfoDTO> serviceFinanceDetailInfoDTOs = serviceDetailInfo.getServiceFinanceDetailInfoDTOs();
            if(serviceFinanceDetailInfoDTOs != null){
                BigDecimal refundPrice = ecOrderCheckAfterSaleSku.getTaxAmount();
                for(ServiceFinanceDetailInfoDTO serviceFinanceDetailInfoDTO : serviceFinanceDetailInfoDTOs ){
                    refundPrice = refundPrice.add(serviceFinanceDetailInfoDTO.getRefundPrice());
                }
                ecOrderCheckAfterSaleSku.setTaxAmount(refundPrice);
            }
        }
    }

    /**
     * Stamps the platform, child order id and parent order id on the row and attaches its
     * purchased line. The child order id set here is the one the map key reads back.
     */
    private MalEcOrderCheckSku getEcOrderCheckSku(COrder cOrder, Sku sku, MalEcStatementData ecStatementData) {
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(String.valueOf(cOrder.getJdOrderId()));
        ecStatementData.setEcPOrderId(String.valueOf(cOrder.getpOrder()));
        MalEcOrderCheckSku ecOrderCheckSku = getEcOrderCheckSku(sku);
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecOrderCheckSku;
    }

    /**
     * 获取京东商品明细数据的商品id、商品名称、数量、价格、金额
     *
     * @param sku 详情数据
     */
    private MalEcOrderCheckSku getEcOrderCheckSku(Sku sku) {
        // Every amount is a unit price times quantity: price 12.50 with num 4 gives taxAmount
        // 50.00, and nakedAmount and taxAmt follow the same rule with nakedPrice and taxPrice.
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        BigDecimal num = new BigDecimal(sku.getNum().intValue());
        ecOrderCheckSku.setNakedAmount(sku.getNakedPrice().multiply(num));
        ecOrderCheckSku.setNum(num);
        ecOrderCheckSku.setTaxPrice(sku.getPrice());
        ecOrderCheckSku.setSkuId(String.valueOf(sku.getSkuId()));
        ecOrderCheckSku.setSkuName(sku.getName());
        ecOrderCheckSku.setTaxAmount(sku.getPrice().multiply(num));
        ecOrderCheckSku.setTaxAmt(sku.getTaxPrice().multiply(num));
        return ecOrderCheckSku;
    }

    /**
     * Each call appends one page to checkOrders and recurses while totalPage exceeds the current
     * page. A missing or unexpected result entry ends the recursion with what was gathered. Unlike
     * the DL paging, no order item status filter is sent.
     */
    private void queryCheckDataFromApi(Date startDate, Date endDate, List<CheckOrder> checkOrders, int pageNo, int pageSize) {
        CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(getPlatform(), DateUtil.date2str(startDate, "yyyy-MM-dd"), DateUtil.date2str(endDate, "yyyy-MM-dd"),
                String.valueOf(pageNo), String.valueOf(pageSize), "","","","");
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
    public String getPlatform() {
        // This value tags each row and keys both the check-order request map and the result map.
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal();
    }
}
