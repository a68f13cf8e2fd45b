/*
 * Holds mall business service singletons keyed by their interface class and filled once by the
 * static initializer. It also looks up extension implementations by key through
 * ScmExtensionFactory. Receipt and place-order services are first resolved as STANDARD extensions
 * and fall back to built-in implementations; every other entry is a fixed built-in.
 * serviceOf(Class) reads only the map, while the keyed and default lookups ask the extension
 * factory on each call and differ in failure handling: two log and return null, one logs and
 * throws.
 */
package kd.scm.mal.business.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.extension.ScmExtensionFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.mal.business.invoice.service.MalInvoiceService;
import kd.scm.mal.business.invoice.service.impl.MalEcInvoiceInteractionProxyServiceImpl;
import kd.scm.mal.business.invoice.service.impl.MalInvoiceServiceImpl;
import kd.scm.mal.business.order.service.MalEcOrderCancelService;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;
import kd.scm.mal.business.order.service.impl.MalEcOrderCancelServiceImpl;
import kd.scm.mal.business.order.service.impl.MalEcOrderConfirmServiceImpl;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.org.service.MalOrgSwitchService;
import kd.scm.mal.business.org.service.impl.MalOrgRelationServiceImpl;
import kd.scm.mal.business.org.service.impl.MalOrgSwitchServiceImpl;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;
import kd.scm.mal.business.placeorder.service.impl.MalFreightServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalPlaceOrderServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalSurchageServiceImpl;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.receipt.service.impl.MalReceiptServiceImpl;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.search.service.impl.MalStandardSearchServiceImpl;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.service.impl.MalShopCartServiceImpl;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.business.stock.service.impl.MalStockServiceImpl;
import kd.sdk.annotation.SdkPublic;

/**
 * 商城业务服务工厂
 */
@SdkPublic
public class MalBusinessFactory {

	private static final Log log = LogFactory.getLog(MalBusinessFactory.class);

	/**
	 * Written only in the static initializer below; ConcurrentHashMap rejects null values, so each
	 * entry put here must be non-null, which the fallbacks after the extension lookups ensure.
	 */
	private static final Map<Class<?>, Object> serviceMap = new ConcurrentHashMap<>();

	/**
	 * 扩展插件标识
	 */
	public static final String KEY_STANDARD = "STANDARD";

	static {
		// 商城机构关系和供应商关系服务实现
		serviceMap.put(MalOrgRelationService.class, new MalOrgRelationServiceImpl());

		// 商城提交收货单服务
		MalReceiptService malReceiptService = serviceOf(MalReceiptService.class, KEY_STANDARD);
		// The keyed lookup returns null when resolving the extension throws, so the built-in
		// implementation is used instead.
		if (malReceiptService == null) { // 扩展插件不存在取内置默认插件服务
			malReceiptService = new MalReceiptServiceImpl();
		}
		serviceMap.put(MalReceiptService.class, malReceiptService);

		// 提交下单服务
		MalPlaceOrderService placeOrderService = serviceOf(MalPlaceOrderService.class, KEY_STANDARD);
		if (placeOrderService == null) { // 扩展插件不存在取内置默认插件服务
			placeOrderService = new MalPlaceOrderServiceImpl();
		}
		serviceMap.put(MalPlaceOrderService.class, placeOrderService);

		// 获取附加费列表
		serviceMap.put(MalSurchargeService.class, new MalSurchageServiceImpl());

		// 运费服务
		serviceMap.put(MalFreightService.class, new MalFreightServiceImpl());

		// 组织切换服务
		serviceMap.put(MalOrgSwitchService.class, new MalOrgSwitchServiceImpl());

		// 加入购物车
		serviceMap.put(MalShopCartService.class, new MalShopCartServiceImpl());

		// 确认下单接口
		serviceMap.put(MalEcOrderConfirmService.class, new MalEcOrderConfirmServiceImpl());

		// 获取库存
		serviceMap.put(MalStockService.class, new MalStockServiceImpl());

		// 搜索服务
		serviceMap.put(MalSearchService.class, new MalStandardSearchServiceImpl());

		// 电商发票交互服务
		serviceMap.put(MalEcInvoiceInteractionService.class, new MalEcInvoiceInteractionProxyServiceImpl());

		// 获取发票
		serviceMap.put(MalInvoiceService.class, new MalInvoiceServiceImpl());

		// 电商订单取消服务
		serviceMap.put(MalEcOrderCancelService.class, new MalEcOrderCancelServiceImpl());
	}

	/**
	 * Returns only what the static initializer registered; any other class, such as the customer
	 * service interface, yields null, and the unchecked cast relies on each key mapping to an
	 * instance of that class.
	 */
	public static <T> T serviceOf(Class<T> serviceClass) {
		return (T) serviceMap.get(serviceClass);
	}

	/**
	 * Each call resolves through the extension factory, not the map; a failure is logged with its
	 * stack trace and becomes null, so callers must check for null as the static initializer does.
	 */
	public static <T> T serviceOf(Class<T> serviceClass, String key) {
		try {
			return ScmExtensionFactory.getExtensionFacotry(serviceClass).getExtension(key);
		}
		catch (Exception e) {
			log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
		}
		return null;
	}

	/**
	 * Handles failure the same way as the keyed lookup, returning null, but asks the extension
	 * factory for its default extension instead of one named by key.
	 */
	public static <T> T defaultExtensionServiceOf(Class<T> serviceClass) {
		try {
			return ScmExtensionFactory.getExtensionFacotry(serviceClass).getDefaultExtension();
		}
		catch (Exception e) {
			log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
		}
		return null;
	}

	/**
	 * Unlike serviceOf, a failed lookup is rethrown as KDBizException; the customer service
	 * dispatcher relies on this and catches it into a failed result.
	 */
	public static <T> T getServiceThrowable(Class<T> serviceClass, String key) {
		try {
			return ScmExtensionFactory.getExtensionFacotry(serviceClass).getExtension(key);
		}
		catch (Exception e) {
			log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
			// The localized message embeds only the cause's message; the cause itself is not
			// attached, so its stack trace survives only in the log line above.
			throw new KDBizException(ResManager.loadKDString("获取服务实现失败：{0}。", "MalBusinessFactory_0", "scm-mal-business", e.getMessage()));
		}
	}

}
