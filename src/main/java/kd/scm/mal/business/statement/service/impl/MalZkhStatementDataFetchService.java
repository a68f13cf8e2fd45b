/*
 * Builds ZKH reconciliation entries, one per SKU of an order, either for every order that a date
 * range returns or for a single order. The date-range path pages through the statement API. For
 * each order it merges the after-sale, refund-only and refused SKU lines into the matching order
 * entries, and creates zero-quantity entries for SKUs seen only in those lines. The single-order
 * path reads the order's SKUs from the order API, looks up locally stored service bills for that
 * order id, and fetches each bill from the service-order API to add up after-sale totals. Both
 * paths end in count(), which sets the statement quantity and tax-inclusive amount to the order
 * figures minus the after-sale figures.
 */
package kd.scm.mal.business.statement.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckAfterSaleSku;
import kd.scm.mal.business.statement.entity.MalEcOrderCheckSku;
import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.scm.mal.business.statement.service.MalEcStatementDataFetchService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.zkh.order.bo.SkuEntity;
import kd.scm.malcore.ecapi.zkh.order.bo.ZkhOrder;
import kd.scm.malcore.ecapi.zkh.order.service.ZkhOrderApiService;
import kd.scm.malcore.ecapi.zkh.serviceorder.bo.ZKHServiceOrderDetailDTO;
import kd.scm.malcore.ecapi.zkh.serviceorder.bo.ZkhServiceOrder;
import kd.scm.malcore.ecapi.zkh.serviceorder.service.ZkhServiceOrderApiService;
import kd.scm.malcore.ecapi.zkh.statement.bo.OrderListResult;
import kd.scm.malcore.ecapi.zkh.statement.bo.ZkhOrderCheckAfterSaleSku;
import kd.scm.malcore.ecapi.zkh.statement.bo.ZkhOrderCheckOrder;
import kd.scm.malcore.ecapi.zkh.statement.bo.ZkhOrderCheckSku;
import kd.scm.malcore.ecapi.zkh.statement.query.OrderListQuery;
import kd.scm.malcore.ecapi.zkh.statement.service.ZkhStatementApiService;

// ZKH 平台对账数据抓取
public class MalZkhStatementDataFetchService implements MalEcStatementDataFetchService {

    /**
     * Requests page 1, then asks for the next page while the reported total page count is greater
     * than the current page. With a total of 3 it fetches pages 1, 2 and 3; a total of 0 or 1
     * stops after the first call. Each page's entries are appended in page order.
     */
    @Override
    public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
        int pageNo = 1;
        int pageSize = 99;
        OrderListQuery orderListQuery = new OrderListQuery();
        orderListQuery.setPage(pageNo);
        orderListQuery.setSize(pageSize);
        // Both bounds are sent as yyyy-MM-dd text, so any time of day on the dates is dropped.
        orderListQuery.setStartDate(DateUtil.date2str(startDate, "yyyy-MM-dd"));
        orderListQuery.setEndDate(DateUtil.date2str(endDate, "yyyy-MM-dd"));
        orderListQuery.setStatus(1);
        OrderListResult orderListResult = EcApiServiceFactory.serviceOf(ZkhStatementApiService.class).orderList(orderListQuery);
        ecStatementDataList.addAll(getEcStatmentDataByOrderList(orderListResult.getOrders()));
        while (orderListResult.getTotalPage() > pageNo) {
            // The same query object is reused for every call, and only its page number changes
            // between pages.
            orderListQuery.setPage(++pageNo);
            orderListResult = EcApiServiceFactory.serviceOf(ZkhStatementApiService.class).orderList(orderListQuery);
            ecStatementDataList.addAll(getEcStatmentDataByOrderList(orderListResult.getOrders()));
        }
        return ecStatementDataList;
    }

    /**
     * Flattens each order on the page into its entries, keeping the order sequence; the initial
     * capacity is only a hint, since one order can yield several entries.
     */
    private Collection<? extends MalEcStatementData> getEcStatmentDataByOrderList(List<ZkhOrderCheckOrder> orders) {
        List<MalEcStatementData> res = new ArrayList<>(orders.size());
        for (ZkhOrderCheckOrder zkhOrderCheckOrder : orders) {
            res.addAll(createEcStatmentDatasByZkhCheckOrder(zkhOrderCheckOrder));
        }
        return res;
    }

    /**
     * Entries are keyed by SKU id, so each SKU gives one entry per order; if an order lists the
     * same SKU id twice, the later put replaces the earlier entry.
     */
    private List<MalEcStatementData> createEcStatmentDatasByZkhCheckOrder(ZkhOrderCheckOrder zkhOrderCheckOrder) {
        List<MalEcStatementData> ecStatementDataList = new ArrayList<>(zkhOrderCheckOrder.getSkus().size());
        List<ZkhOrderCheckAfterSaleSku> zkhOrderCheckAfterSaleSkus = new ArrayList<>(zkhOrderCheckOrder.getSkus().size());
        // 合并 afterSaleSkus、onlyRefundSkus、refuseSkus 一并处理
        zkhOrderCheckAfterSaleSkus.addAll(zkhOrderCheckOrder.getAfterSaleSkus());
        zkhOrderCheckAfterSaleSkus.addAll(zkhOrderCheckOrder.getOnlyRefundSkus());
        zkhOrderCheckAfterSaleSkus.addAll(zkhOrderCheckOrder.getRefuseSkus());
        // 1、先添加订单对应的数据分录
        Map<String, MalEcStatementData> sku2EcStatementDataMap = new LinkedHashMap<>(zkhOrderCheckOrder.getSkus().size()<< 2);
        for (ZkhOrderCheckSku zkhOrderCheckSku : zkhOrderCheckOrder.getSkus()) {
            MalEcStatementData ecStatementData = new MalEcStatementData();
            ecStatementData.setPlatform(EcPlatformEnum.ECPLATFORM_ZKH.getVal());
            ecStatementData.setEcOrderId(zkhOrderCheckOrder.getOrderId());
            MalEcOrderCheckSku ecOrderCheckSku = getEcOrderCheckSku(zkhOrderCheckSku);
            ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
            sku2EcStatementDataMap.put(zkhOrderCheckSku.getSkuId(), ecStatementData);
        }
        // 2、再添加售后对应的数据分录；售后 sku 在订单分录中不存在时，新建数量、金额为 0 的订单分录
        for (ZkhOrderCheckAfterSaleSku zkhOrderCheckAfterSaleSku : zkhOrderCheckAfterSaleSkus) {
            MalEcStatementData ecStatementData = sku2EcStatementDataMap.get(zkhOrderCheckAfterSaleSku.getSkuId());
            if (ecStatementData == null) {
                ecStatementData = new MalEcStatementData();
                ecStatementData.setPlatform(EcPlatformEnum.ECPLATFORM_ZKH.getVal());
                ecStatementData.setEcOrderId(zkhOrderCheckOrder.getOrderId());
                MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
                ecOrderCheckSku.setSkuName(zkhOrderCheckAfterSaleSku.getSkuName());
                ecOrderCheckSku.setSkuId(zkhOrderCheckAfterSaleSku.getSkuId());
                // The unit price keeps the scale of the after-sale amount and rounds HALF_UP, so
                // 10.00 over a count of 3 gives 3.33; a count of 0 throws ArithmeticException.
                ecOrderCheckSku.setTaxPrice(zkhOrderCheckAfterSaleSku.getAmount().divide(new BigDecimal(zkhOrderCheckAfterSaleSku
                        .getCount().intValue()), RoundingMode.HALF_UP));
                ecOrderCheckSku.setNum(BigDecimal.ZERO);
                ecOrderCheckSku.setTaxAmount(BigDecimal.ZERO);
                ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
                // 加入进入
                sku2EcStatementDataMap.put(zkhOrderCheckAfterSaleSku.getSkuId(), ecStatementData);
            }
            // 售后分录处理
            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
            // An accumulator already exists when the same SKU appeared in an earlier line, in the
            // same list or in another of the three merged lists, so the totals add up across them:
            // an after-sale of 2 plus a refusal of 1 gives 3.
            if (ecOrderCheckAfterSaleSku == null) {
                ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
            }
            // Name and id are overwritten by each line, so the last line seen for the SKU supplies
            // them.
            ecOrderCheckAfterSaleSku.setSkuName(zkhOrderCheckAfterSaleSku.getSkuName());
            ecOrderCheckAfterSaleSku.setSkuId(zkhOrderCheckAfterSaleSku.getSkuId());
            // 累加售后数量、金额
            ecOrderCheckAfterSaleSku.setNum(ecOrderCheckAfterSaleSku.getNum().add(new BigDecimal(zkhOrderCheckAfterSaleSku
                    .getCount().intValue())));
            ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount().add(zkhOrderCheckAfterSaleSku.getAmount()));
            // This attaches a freshly created accumulator; for an existing one it sets the same
            // object again.
            ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
            // 订单分录加上售后的数量、金额
            MalEcOrderCheckSku ecOrderCheckSku = ecStatementData.getEcOrderCheckSku();
            // Adds this after-sale line onto the order entry, and count() later subtracts the
            // after-sale totals. With an order quantity of 5 and one after-sale of 2, the
            // entry holds 7 and the statement count is 5. An entry created above with quantity 0
            // ends at 2 and counts 0.
            if (ecOrderCheckSku != null) {
                ecOrderCheckSku.setNum(ecOrderCheckSku.getNum().add(new BigDecimal(zkhOrderCheckAfterSaleSku.getCount().intValue())));
                ecOrderCheckSku.setTaxAmount(ecOrderCheckSku.getTaxAmount().add(zkhOrderCheckAfterSaleSku.getAmount()));
            }
        }
        // Values come out in insertion order: order SKUs first, then SKUs that appear only in
        // after-sale lines.
        ecStatementDataList.addAll(sku2EcStatementDataMap.values());
        count(ecStatementDataList);
        return ecStatementDataList;
    }

    /**
     * The unit price is the line amount divided by its count at the amount's scale, HALF_UP: 10.00
     * for 3 gives 3.33, while the quantity and amount stay 3 and 10.00. A count of 0 throws
     * ArithmeticException.
     */
    private MalEcOrderCheckSku getEcOrderCheckSku(ZkhOrderCheckSku zkhOrderCheckSku) {
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        ecOrderCheckSku.setSkuName(zkhOrderCheckSku.getSkuName());
        ecOrderCheckSku.setSkuId(zkhOrderCheckSku.getSkuId());
        ecOrderCheckSku.setTaxPrice(zkhOrderCheckSku.getAmount().divide(new BigDecimal(zkhOrderCheckSku.getCount().intValue()), RoundingMode.HALF_UP));
        ecOrderCheckSku.setNum(new BigDecimal(zkhOrderCheckSku.getCount().intValue()));
        ecOrderCheckSku.setTaxAmount(zkhOrderCheckSku.getAmount());
        return ecOrderCheckSku;
    }

    /**
     * Builds one entry per SKU of the order, then applies after-sale details from each matching
     * service bill before running count().
     */
    @Override
    public List<MalEcStatementData> fetchByEcOrderId(String ecOrderId) {
        Map<String, MalEcStatementData> skuId2DataMap = new LinkedHashMap<>(64);
        ZkhOrder zkhOrder = EcApiServiceFactory.serviceOf(ZkhOrderApiService.class).qrySubOrder(ecOrderId);
        for (SkuEntity skuEntity : zkhOrder.getSku()) {
            skuId2DataMap.put(skuEntity.getSkuId(), createEcStatmentDataByEcOrder(skuEntity, zkhOrder));
        }
        // Only the bill number is read from the local pbd_eafservicebill entity; the details come
        // from one remote fetch per row.
        String afterSaleSelectFields = "number";
        QFilter afterSaleFilter = new QFilter("orderid", "=", ecOrderId);
        // try-with-resources closes the data set even when a remote fetch throws partway through.
        try (DataSet afsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_eafservicebill", afterSaleSelectFields, afterSaleFilter.toArray(), null)) {
            for (Row row : afsDs) {
                // 针对售后单再进行数量、金额运算
                ZkhServiceOrder zkhServiceOrder = EcApiServiceFactory.serviceOf(ZkhServiceOrderApiService.class).fetch(row.getString("number"));
                // 仅处理售后类型为 1 且状态不为 3、6 的售后单
                if ("1".equals(zkhServiceOrder.getServiceType()) && (!"3".equals(zkhServiceOrder.getState()) && !"6".equals(zkhServiceOrder.getState()))) {
                    // Detail lines whose SKU is not on the order are skipped, unlike the
                    // date-range path, which creates a zero-quantity entry for them.
                    for (ZKHServiceOrderDetailDTO zkhServiceOrderDetailDTO : zkhServiceOrder.getDetail()) {
                        MalEcStatementData ecStatementData = skuId2DataMap.get(zkhServiceOrderDetailDTO.getSkuId());
                        if (ecStatementData != null) {
                            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
                            if (ecOrderCheckAfterSaleSku == null) {
                                ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
                                ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
                            }
                            ecOrderCheckAfterSaleSku.setSkuId(zkhServiceOrderDetailDTO.getSkuId());
                            // The after-sale amount is price times quantity, so 2 units at 11.30
                            // add 22.60.
                            BigDecimal num = new BigDecimal(zkhServiceOrderDetailDTO.getNum());
                            // 累加售后金额、数量
                            ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount()
                                    .add(zkhServiceOrderDetailDTO.getPrice().multiply(num)));
                            // The order entry is not increased on this path, so count() subtracts
                            // straight from the order figures: 5 ordered and 2 in after-sale give
                            // a count of 3.
                            ecOrderCheckAfterSaleSku.setNum(ecOrderCheckAfterSaleSku.getNum().add(num));
                        }
                    }
                }
            }
        }
        List<MalEcStatementData> ecStatementDatas = new ArrayList<>(skuId2DataMap.values());
        count(ecStatementDatas);
        return ecStatementDatas;
    }

    /**
     * With price 11.30, untaxed price 10.00 and quantity 2, the tax-inclusive amount is 22.60, the
     * tax is (11.30 − 10.00) × 2 = 2.60 and the untaxed amount is 20.00.
     */
    private MalEcStatementData createEcStatmentDataByEcOrder(SkuEntity skuEntity, ZkhOrder zkhOrder) {
        MalEcStatementData ecStatementData = new MalEcStatementData();
        ecStatementData.setPlatform(getPlatform());
        ecStatementData.setEcOrderId(zkhOrder.getOrderId());
        MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
        ecOrderCheckSku.setSkuId(skuEntity.getSkuId());
        ecOrderCheckSku.setSkuName(skuEntity.getName());
        BigDecimal num = new BigDecimal(skuEntity.getNum());
        ecOrderCheckSku.setNum(num);
        ecOrderCheckSku.setTaxPrice(skuEntity.getPrice());
        ecOrderCheckSku.setTaxAmount(skuEntity.getPrice().multiply(num));
        ecOrderCheckSku.setTaxAmt(skuEntity.getPrice().subtract(skuEntity.getNakedPrice()).multiply(num));
        ecOrderCheckSku.setNakedAmount(skuEntity.getNakedPrice().multiply(num));
        ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
        return ecStatementData;
    }

    /**
     * 核算逻辑：订单分录的数量、含税金额减去售后的数量、含税金额
     *
     * @param ecStatementDatas
     */
    private void count(List<MalEcStatementData> ecStatementDatas) {
        // Every entry must carry an order SKU, and both builders set one; entries without an
        // after-sale part keep the order quantity and amount unchanged.
        for (MalEcStatementData ecStatementData : ecStatementDatas) {
            BigDecimal count = ecStatementData.getEcOrderCheckSku().getNum();
            BigDecimal taxAmount = ecStatementData.getEcOrderCheckSku().getTaxAmount();
            MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
            if (ecOrderCheckAfterSaleSku != null) {
                count = count.subtract(ecOrderCheckAfterSaleSku.getNum());
                taxAmount = taxAmount.subtract(ecOrderCheckAfterSaleSku.getTaxAmount());
            }
            // 对账数量
            ecStatementData.setEcCount(count);
            // 对账含税金额
            ecStatementData.setEcTaxAmount(taxAmount);
        }
    }

    /**
     * Both paths tag their entries with this platform code, the date-range path through the enum
     * directly and the single-order path through this method.
     */
    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_ZKH.getVal();
    }
}
