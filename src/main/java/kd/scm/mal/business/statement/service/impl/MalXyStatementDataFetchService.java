/*
 * Builds per-SKU reconciliation records for one e-commerce platform, each holding the ordered
 * figures and the net figures after returns. fetchByDateRange first collects the check orders from
 * every page through queryCheckDataFromApi, and only then fetches each distinct order id through
 * fetchByEcOrderId. That method creates one record per order SKU and looks up the locally stored
 * after-sale bills for the order. It fetches each bill's service order from the platform to decide
 * whether the bill counts. Counted bills supply the returned quantity, which is priced at the
 * order's unit price, and count then works out the net quantity and amount.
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
import kd.scm.malcore.ecapi.xy.order.bo.SkuEntity;
import kd.scm.malcore.ecapi.xy.order.bo.XyOrder;
import kd.scm.malcore.ecapi.xy.order.service.XyOrderApiService;
import kd.scm.malcore.ecapi.xy.serviceorder.bo.XyServiceOrder;
import kd.scm.malcore.ecapi.xy.serviceorder.service.XyServiceOrderApiService;

/**
 * @Description 心意对账数据拉取服务实现
 */
public class MalXyStatementDataFetchService implements MalEcStatementDataFetchService {

	/**
	 * Gathers every check order for the range before any order is fetched, then fetches each
	 * distinct order id once. Business errors are collected and thrown as one exception after all
	 * orders have been tried, and in that case the records of the successful orders are dropped.
	 */
	@Override
	public List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate) {
		List<MalEcStatementData> ecStatementDataList = new ArrayList<>(1024);
		// Paging starts at page 1, and each request asks for 80 orders.
		int pageNo = 1;
		int pageSize = 80;
		List<CheckOrder> checkOrders = new ArrayList<>(1024);
		queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
		Set<String> ecOrderIdSet = new HashSet<>(1024);
		StringBuilder errorInfoBuilder = new StringBuilder();
		for (CheckOrder checkOrder : checkOrders) {
			String ecOrderId = checkOrder.getOrderId();
			if (ecOrderIdSet.add(ecOrderId)) {
				try {
					ecStatementDataList.addAll(fetchByEcOrderId(ecOrderId));
				} catch (KDBizException e) {
					errorInfoBuilder.append(e.getMessage()).append(System.lineSeparator());
				}
			}
		}
		if (errorInfoBuilder.length() > 0) {
			// 有错误信息
			throw new KDBizException(errorInfoBuilder.toString());
		}
		return ecStatementDataList;
	}

	/**
	 * Calls itself for the next page while the reported total is greater than the current page
	 * number, adding each page's orders to the shared checkOrders list. For example, a total of 3
	 * leads to calls for pages 1, 2 and 3, so the call depth equals the page count. A response
	 * that is not a CheckOrderGroupResult stops paging without an error.
	 */
	private void queryCheckDataFromApi(Date startDate, Date endDate,
			List<CheckOrder> checkOrders, int pageNo, int pageSize) {
		CheckOrderGroupParam checkOrderGroupParam = new CheckOrderGroupParam(getPlatform(),
				DateUtil.date2str(startDate, "yyyy-MM-dd"),
				DateUtil.date2str(endDate, "yyyy-MM-dd"),
				String.valueOf(pageNo),
				String.valueOf(pageSize), "", "", "", "");
		Map<String, Object> checkOrderGroupParamMap = new HashMap<>();
		checkOrderGroupParamMap.put(checkOrderGroupParam.getPlatform(), checkOrderGroupParam);
		Map<String, Object> result = EcGroupApiUtil.queryEcCheckOrder(checkOrderGroupParamMap);
		Object invokeResult = result.get(checkOrderGroupParam.getPlatform());
		if (invokeResult instanceof CheckOrderGroupResult) {
			CheckOrderGroupResult checkOrderGroupResult = (CheckOrderGroupResult)result.get(checkOrderGroupParam.getPlatform());
			// A page with no orders adds nothing, but paging still continues up to the reported
			// total.
			if (CollectionUtils.isNotEmpty(checkOrderGroupResult.getOrders())) {
				checkOrders.addAll(checkOrderGroupResult.getOrders());
			}
			// A null or non-numeric total page count throws NumberFormatException, which is not
			// caught.
			if (Integer.parseInt(checkOrderGroupResult.getTotalPage()) > pageNo){
				// pageNo is a local copy, so the increment only affects the recursive call's
				// argument.
				pageNo++;
				queryCheckDataFromApi(startDate, endDate, checkOrders, pageNo, pageSize);
			}
		}
	}

	/**
	 * 订单-根据平台订单号查询对账数据
	 *
	 * @param ecOrderId 电商订单编码
	 * @return 电商对账数据
	 */
	@Override
	public List<MalEcStatementData> fetchByEcOrderId(String ecOrderId) {
		// Keyed by SKU id in insertion order, so the result follows the order's SKU sequence; a
		// SKU id listed twice keeps its first position but holds the later line's data.
		Map<String, MalEcStatementData> skuId2DataMap = new LinkedHashMap<>(64);
		// 订单-心意订单
		XyOrder xyOrder = EcApiServiceFactory.serviceOf(XyOrderApiService.class).qrySubOrder(ecOrderId);
		// 当只拉取已签收订单时，需要订单已确认收货
		DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
		boolean onlyDelivered = malStatementFetchDyn.getBoolean("onlydelivereddata");
		// When the onlydelivereddata flag is set, only state 1 is accepted; any other state
		// returns an empty list before after-sale bills are read.
		if (onlyDelivered && !Objects.equals(Integer.valueOf(1), Integer.valueOf(xyOrder.getState()))){
			return new ArrayList<>();
		}
		// 订单-sku数据
		for (SkuEntity skuEntity : xyOrder.getSku()) {
			skuId2DataMap.put(skuEntity.getSkuId(), createEcStatementDataByEcOrder(skuEntity, xyOrder));
		}
		// Maps each SKU id to the unit price used later to value returned quantities.
		// Collectors.toMap throws IllegalStateException on a repeated SKU id and
		// NullPointerException on a null price, and either one aborts this order.
		Map<String, BigDecimal> skuIdAndTaxPrice = xyOrder.getSku().stream().collect(Collectors.toMap(SkuEntity::getSkuId, SkuEntity::getPrice));
		// 售后-根据平台订单号查询出售后单，再到心意查询售后单的sku信息
		String afterSaleSelectFields = "number,entryentity.sku sku,entryentity.returnqty returnqty";
		QFilter afterSaleFilter = new QFilter("orderid", "=", ecOrderId);
		// Caches service orders by bill number, so a bill with several entry rows is fetched from
		// the platform only once.
		Map<String, XyServiceOrder> orderIdAndServiceOrder = new HashMap<>();
		try (DataSet afsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
				"pbd_eafservicebill", afterSaleSelectFields, afterSaleFilter.toArray(), null)) {
			for (Row row :afsDs){
				// 从心意拉取售后单
				XyServiceOrder xyServiceOrder =
						orderIdAndServiceOrder.computeIfAbsent(row.getString("number"), k -> EcApiServiceFactory
								.serviceOf(XyServiceOrderApiService.class).fetch(row.getString("number")));
				// 只处理期望类型为10且服务阶段不为10、20、21的售后单
				if (10 == xyServiceOrder.getCustomerExpect()
						&& 10 != xyServiceOrder.getServiceStep()
						&& 20 != xyServiceOrder.getServiceStep()
						&& 21 != xyServiceOrder.getServiceStep()) {
					MalEcStatementData ecStatementData = skuId2DataMap.get(row.getString("sku"));
					// Rows whose SKU is not on this order are ignored.
					if (ecStatementData != null) {
						MalEcOrderCheckAfterSaleSku ecOrderCheckAfterSaleSku = ecStatementData.getEcOrderCheckAfterSaleSku();
						if (null == ecOrderCheckAfterSaleSku) {
							ecOrderCheckAfterSaleSku = new MalEcOrderCheckAfterSaleSku();
							ecStatementData.setEcOrderCheckAfterSaleSku(ecOrderCheckAfterSaleSku);
						}
						ecOrderCheckAfterSaleSku.setSkuId(row.getString("sku"));
						// The returned quantity comes from the local bill row and is valued at the
						// order's unit price; for example, returnqty 3 at 8.00 adds 3 to the
						// quantity and 24.00 to the amount. A blank or non-numeric returnqty
						// throws NumberFormatException.
						BigDecimal num = new BigDecimal(row.getString("returnqty"));
						ecOrderCheckAfterSaleSku.setTaxAmount(ecOrderCheckAfterSaleSku.getTaxAmount()
								.add(skuIdAndTaxPrice.get(row.getString("sku")).multiply(num)));
						ecOrderCheckAfterSaleSku.setNum(ecOrderCheckAfterSaleSku.getNum().add(num));
					}
				}
			}
		}
		List<MalEcStatementData> ecStatementDatas = new ArrayList<>(skuId2DataMap.values());
		count(ecStatementDatas);
		return ecStatementDatas;
	}

	/**
	 * Creates a record from one order SKU with the after-sale part unset. Tax amount is price
	 * times quantity and naked amount is naked price times quantity; for example, 2 at 11.30 with
	 * a naked price of 10.00 gives 22.60 and 20.00. taxAmt is copied from the SKU's tax price
	 * without being multiplied by the quantity.
	 */
	private MalEcStatementData createEcStatementDataByEcOrder(SkuEntity skuEntity, XyOrder xyOrder) {
		MalEcStatementData ecStatementData = new MalEcStatementData();
		ecStatementData.setPlatform(getPlatform());
		ecStatementData.setEcOrderId(xyOrder.getOrderId());
		MalEcOrderCheckSku ecOrderCheckSku = new MalEcOrderCheckSku();
		ecOrderCheckSku.setSkuId(skuEntity.getSkuId());
		ecOrderCheckSku.setSkuName(skuEntity.getName());
		BigDecimal num = new BigDecimal(skuEntity.getNum());
		ecOrderCheckSku.setNum(num);
		ecOrderCheckSku.setTaxPrice(skuEntity.getPrice());
		ecOrderCheckSku.setTaxAmount(skuEntity.getPrice().multiply(num));
		ecOrderCheckSku.setTaxAmt(skuEntity.getTaxPrice());
		ecOrderCheckSku.setNakedAmount(skuEntity.getNakedPrice().multiply(num));
		ecStatementData.setEcOrderCheckSku(ecOrderCheckSku);
		return ecStatementData;
	}

	/**
	 * Net figures are ordered minus returned, so 5 for 40.00 with 3 returned for 24.00 gives a
	 * count of 2 and an amount of 16.00; the naked amount keeps its ordered value.
	 */
	private void count(List<MalEcStatementData> ecStatementDatas) {
		for (MalEcStatementData ecStatementData : ecStatementDatas) {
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
	 * 获取平台标识, 见{@link EcPlatformEnum}的平台定义
	 *
	 * @return 电商平台标识
	 */
	@Override
	public String getPlatform() {
		// The same value serves as the key when the paging request map is built and when the
		// result is read back, so both lookups agree.
		return EcPlatformEnum.ECPLATFORM_XY.getVal();
	}
}
