/*
 * Builds per-SKU reconciliation records for one e-commerce platform, with each record giving the
 * ordered figures and the net figures after refunds. fetchByDateRange pages through the platform's
 * check-order list and passes each distinct order id to fetchByEcOrderId. That method loads the
 * order, creates one record per SKU through createEcStatementDataByEcOrder, and adds matching
 * refund products into each record's after-sale part. It then calls count, which works out the net
 * quantity and amount. Business errors from single orders are collected and rethrown together, but
 * only after every page has been processed.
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

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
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
import kd.scm.malcore.ecapi.xfs.aftersale.bo.AfsOrderProductInfoList;
import kd.scm.malcore.ecapi.xfs.aftersale.bo.XfsRefundOrder;
import kd.scm.malcore.ecapi.xfs.aftersale.service.XfsRefundOrderApiService;
import kd.scm.malcore.ecapi.xfs.order.bo.SkuInfo;
import kd.scm.malcore.ecapi.xfs.order.bo.XfsOrder;
import kd.scm.malcore.ecapi.xfs.order.service.XfsOrderApiService;

/**
 * @Description 小风哨对账数据拉取服务实现
 */
public class MalXfsStatementDataFetchService implements MalEcStatementDataFetchService {

	/**
	 * 按日期范围逐页（每页80单）拉取对账订单，去重后逐单取数；业务异常汇总后一并抛出
	 */
	@Override
	public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
		// ecOrderIdSet stops an order id that appears on several pages, or twice on one page, from
		// being fetched and counted twice.
		List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
		Set<String> ecOrderIdSet = new HashSet<>(1024);
		StringBuilder errorInfoBuilder = new StringBuilder();
		// totalPage starts at 1 so that the first page is always requested; each response then
		// overwrites it, so the loop bound follows the latest total the API reports.
		int totalPage = 1;
		for (int pageNo = 1; pageNo <= totalPage; pageNo++) {
			Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
			checkOrderGroupParamMap.put(getPlatform(), new CheckOrderGroupParam(getPlatform(), DateUtil.date2str(startDate, "yyyy-MM-dd"),
					DateUtil.date2str(endDate, "yyyy-MM-dd"), String.valueOf(pageNo), "80", "", "", "", ""));
			Object invokeResult = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap).get(getPlatform());
			// Any result that is not a CheckOrderGroupResult, including nothing stored under this
			// platform's key, ends paging without an error and keeps the orders already processed.
			if (!(invokeResult instanceof CheckOrderGroupResult)) {
				break;
			}
			// A null or non-numeric total page count throws NumberFormatException, which is not
			// caught here.
			totalPage = Integer.parseInt(((CheckOrderGroupResult) invokeResult).getTotalPage());
			for (CheckOrder checkOrder : ((CheckOrderGroupResult) invokeResult).getOrders()) {
				if (ecOrderIdSet.add(checkOrder.getOrderId())) {
					// Only KDBizException is caught, so one failing order does not stop the rest;
					// any other exception aborts the whole fetch.
					try {
						ecStatementDataList.addAll(fetchByEcOrderId(checkOrder.getOrderId()));
					} catch (KDBizException e) {
						errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
					}
				}
			}
		}
		// If any order failed, the records of the orders that succeeded are dropped, and the
		// message has one line per failure.
		if (errorInfoBuilder.length() > 0) {
			throw new KDBizException(errorInfoBuilder.toString());
		}
		return ecStatementDataList;
	}

	/**
	 * 订单-根据平台订单号查询对账数据
	 *
	 * @param ecCOrderId 电商订单编码
	 * @return 电商对账数据
	 */
	@Override
	public List<MalEcStatementData> fetchByEcOrderId(String ecCOrderId) {
		// Keyed by SKU number in insertion order, so the result follows the order's SKU sequence;
		// a SKU number listed twice keeps its first position but holds the later line's data.
		Map<String, MalEcStatementData> skuId2DataMap = new LinkedHashMap<>(64);
		// 订单-小风哨订单
		XfsOrder xfsOrder = EcApiServiceFactory.serviceOf(XfsOrderApiService.class).queryOrder(ecCOrderId);
		// 当只拉取已签收订单时，需要订单已确认收货
		DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
		boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");
		// When the onlydelivereddata flag is set, only state 60 is accepted; any other state
		// returns an empty list before refunds are looked up.
		if (onlyDelivered && !Objects.equals(Integer.valueOf(60), Integer.valueOf(xfsOrder.getState()))){
			return new ArrayList<>();
		}
		// 订单-sku数据
		for (SkuInfo skuInfo : xfsOrder.getSkuInfos()) {
			skuId2DataMap.put(skuInfo.getSkuNo(), createEcStatementDataByEcOrder(skuInfo, xfsOrder));
		}
		// 售后-根据平台订单号查询出售后单，再到小风哨查询售后单的sku信息
		String afterSaleSelectFields = "number,entryentity.sku sku,entryentity.returnqty returnqty";
		QFilter afterSaleFilter = new QFilter("orderid", "=", ecCOrderId);
		// Caches refund orders by refund number, so a number that appears on several entry rows
		// causes only one API call.
		Map<String, List<XfsRefundOrder>> orderIdAndServiceOrder = new HashMap<>();
		try (DataSet afsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
				"pbd_eafservicebill", afterSaleSelectFields, afterSaleFilter.toArray(), null)) {
			for (Row row : afsDs) {
				// 从小风哨拉取售后单
				List<XfsRefundOrder> xfsRefundOrderList =
						orderIdAndServiceOrder.computeIfAbsent(row.getString("number"), k -> EcApiServiceFactory
								.serviceOf(XfsRefundOrderApiService.class).queryRefundOrder(row.getString("number")));
				for (XfsRefundOrder xfsRefundOrder : xfsRefundOrderList) {
					// 只处理标识为50的售后单
					if (50 == xfsRefundOrder.getFlag()) {
						MalEcStatementData ecStatementData = skuId2DataMap.get(row.getString("sku"));
						// After-sale rows whose SKU is not on this order are skipped; of the refund
						// order's products only those of the row's SKU count.
						for (AfsOrderProductInfoList afsOrderProductInfoList : xfsRefundOrder.getAfsOrderProductInfoList()) {
							if (ecStatementData == null || !row.getString("sku").equals(afsOrderProductInfoList.getSkuCode())) {
								continue;
							}
							MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
							// The after-sale part is created only when a qualifying refund product
							// is found; records without one keep it null, and count then uses the
							// ordered figures unchanged.
							if (null == ecOrderCheckAfterSaleSku) {
								ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
								ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
							}
							ecOrderCheckAfterSaleSku.setSkuId(afsOrderProductInfoList.getSkuCode());
							// The refund amount grows by settle price times refund count for each
							// matching product; for example, 2 refunded at 12.50 adds 25.00.
							ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount()
									.add(afsOrderProductInfoList.getSettlePrice().multiply(afsOrderProductInfoList.getRefundCount())));
							ecOrderCheckAfterSaleSku
									.setNum(ecOrderCheckAfterSaleSku.getNum().add(afsOrderProductInfoList.getRefundCount()));
						}
					}
				}
			}
		}
		// count changes the records in place, so ecCount and ecTaxAmount are set before the list
		// is returned.
		List<MalEcStatementData> ecStatementDatas = new ArrayList<>(skuId2DataMap.values());
		count(ecStatementDatas);
		return ecStatementDatas;
	}

	/**
	 * 计算实际数量和实际金额
	 *
	 * @param ecStatementDatas 电商对账数据
	 */
	private void count(List<MalEcStatementData> ecStatementDatas) {
		for (MalEcStatementData ecStatementData : ecStatementDatas) {
			// Net figures are ordered minus refunded; for example, 5 ordered for 50.00 with 2
			// refunded for 20.00 gives a count of 3 and an amount of 30.00.
			BigDecimal count = ecStatementData.getEcOrderCheckSku().getNum();
			BigDecimal taxAmount = ecStatementData.getEcOrderCheckSku().getTaxAmount();
			MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
			if (ecOrderCheckAfterSaleSku != null){
				count = count.subtract(ecOrderCheckAfterSaleSku.getNum());
				taxAmount = taxAmount.subtract(ecOrderCheckAfterSaleSku.getTaxAmount());
			}
			ecStatementData.setEcCount(count);
			ecStatementData.setEcTaxAmount(taxAmount);
		}
	}

	/**
	 * Creates a record from one order line with the after-sale part unset; the amount is settle
	 * price times buy quantity, so buyNum 4 at 9.90 gives 39.60.
	 */
	private MalEcStatementData createEcStatementDataByEcOrder(SkuInfo skuInfo, XfsOrder xfsOrder) {
		MalEcStatementData malEcStatementData = new MalEcStatementData();
		malEcStatementData.setPlatform(getPlatform());
		malEcStatementData.setEcOrderId(xfsOrder.getOrderNo());
		MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
		ecOrderCheckSku.setSkuId(skuInfo.getSkuNo());
		ecOrderCheckSku.setSkuName(skuInfo.getSkuName());
		BigDecimal num = new BigDecimal(skuInfo.getBuyNum());
		ecOrderCheckSku.setNum(num);
		ecOrderCheckSku.setTaxPrice(skuInfo.getSettlePrice());
		ecOrderCheckSku.setTaxAmount(skuInfo.getSettlePrice().multiply(new BigDecimal(skuInfo.getBuyNum())));
		malEcStatementData.setEcOrderCheckSku(ecOrderCheckSku);
		return malEcStatementData;
	}

	/**
	 * 获取平台标识, 见{@link EcPlatformEnum}的平台定义
	 *
	 * @return 电商平台标识
	 */
	@Override
	public String getPlatform() {
		// The same value serves as the key when the paging request map is built and when the
		// result is read back, so both lookups agree.
		return EcPlatformEnum.ECPLATFORM_XFS.getVal();
	}
}
