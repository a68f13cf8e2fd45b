/*
 * Holds one shared service instance per interface, built once when the class loads, so callers
 * fetch the same object on every lookup instead of constructing one. There are two registries: one
 * maps an interface to a single instance, and the other maps an interface to string keys for
 * interfaces with several variants. The keyed lookup falls back to the extension factory when no
 * instance is registered for that key. If that fallback fails, it logs the error and returns null.
 */
package kd.scm.mal.domain.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.extension.ScmExtensionFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.history.MalProBrowsingHistoryService;
import kd.scm.mal.business.history.impl.MalProBrowsingHistoryServiceImpl;
import kd.scm.mal.domain.service.impl.GetMalDealTrendPriceService;
import kd.scm.mal.domain.service.impl.GetMalQuoteTrendPriceService;
import kd.scm.mal.domain.service.impl.MalCompareService;
import kd.scm.mal.domain.service.impl.MalConverRuleServiceImpl;
import kd.scm.mal.domain.service.impl.MalEsSearchServiceImpl;
import kd.scm.mal.domain.service.impl.MalGoodsSelectBySalesService;
import kd.scm.mal.domain.service.impl.MalGoodsSelectBySelfSelectService;
import kd.scm.mal.domain.service.impl.MalGoodsSelectByUploadTimeService;
import kd.scm.mal.domain.service.impl.MalSearchServiceImpl;
import kd.scm.mal.domain.service.impl.MalVersionSwitchServiceImpl;
import kd.scm.mal.domain.service.impl.PmGetQtyAndJoinQtyService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 内存中用map存储对象
 * ConcurrentHashMap（允许同步读和异步更新）
 * 对于重要的Service对象使用显示加载的方式
 * 不重要的则尽量使用扩展点的方式来扩展
 */
@SdkDeprecated()
@Deprecated
public class DomainServiceFactory {

    /**
     * 日志对象
     */
    private static final Log log = LogFactory.getLog(DomainServiceFactory.class.getName());
    /**
     * Service 服务管理，可添加新的Service
     */
    private final static Map<Class<?>, Object> SERVICEMAP;
    /**
     * Service Key 服务管理，可添加新的Service
     */
    private final static Map<Class<?>, Map<String, Object>> SERVICEMAPWITHKEY;

    static {
        // ConcurrentHashMap rejects null keys, so serviceOf(null) throws NullPointerException
        // instead of returning null.
        SERVICEMAP = new ConcurrentHashMap<>();
        SERVICEMAPWITHKEY = new ConcurrentHashMap<>();

        // 价格趋势接口
        Map<String, Object> getMalTrendPriceServiceMap = new HashMap<>(2);
        // These two keys are the same strings that MalPriceMonitorService passes to
        // MalPriceTrendService for its quote and deal trend checks.
        getMalTrendPriceServiceMap.put("malQuotePriceTrend", new GetMalQuoteTrendPriceService());
        getMalTrendPriceServiceMap.put("malDealPriceTrend", new GetMalDealTrendPriceService());
        SERVICEMAPWITHKEY.put(IGetMalTrendPriceService.class, getMalTrendPriceServiceMap);

        // 挑货方案
        Map<String,Object> malGoodsSelectService=new HashMap<>(8);
        // The inner maps are plain HashMaps. They are filled before being published and are never
        // written afterwards in this class, so concurrent readers only ever see a fixed map.
        malGoodsSelectService.put("A", new MalGoodsSelectBySelfSelectService());
        malGoodsSelectService.put("B", new MalGoodsSelectBySalesService());
        malGoodsSelectService.put("C", new MalGoodsSelectByUploadTimeService());

        // Only keys "A", "B" and "C" resolve here. Any other key for this interface goes to the
        // extension fallback in the keyed serviceOf.
        SERVICEMAPWITHKEY.put(MalGoodsSelectService.class, malGoodsSelectService);

        // 比价接口
        SERVICEMAP.put(IMalCompareService.class, new MalCompareService());

        // 报价单接口
        SERVICEMAP.put(IGetQtyAndJoinQtyService.class, new PmGetQtyAndJoinQtyService());

        SERVICEMAP.put(MalSearchService.class, new MalSearchServiceImpl());

        SERVICEMAP.put(MalConverRuleService.class,new MalConverRuleServiceImpl());

        SERVICEMAP.put(MalEsSearchService.class,new MalEsSearchServiceImpl());

        SERVICEMAP.put(MalVersionSwitchService.class,new MalVersionSwitchServiceImpl());

        SERVICEMAP.put(MalProBrowsingHistoryService.class,new MalProBrowsingHistoryServiceImpl());
    }

    /**
     * 无key获取服务实现
     */
    public static <T> T serviceOf(Class<T> serviceClass) {
        // This is an unchecked cast and there is no extension fallback. An interface that is not
        // registered here simply yields null.
        return (T) SERVICEMAP.get(serviceClass);
    }

    /**
     * 有key获取服务实现，未注册时从扩展点获取
     */
    public static <T> T serviceOf(Class<T> serviceClass, String key) {
        // The empty default map turns an unregistered interface into a null lookup instead of an
        // exception. For example, (MalGoodsSelectService.class, "B") returns the sales
        // implementation, while (MalGoodsSelectService.class, "D") falls through to the extension
        // lookup.
        T iService = (T) SERVICEMAPWITHKEY.getOrDefault(serviceClass, new HashMap<>()).get(key);
        if (iService == null) {
            try {
                // Whatever the extension factory returns, including null, is passed back
                // unchanged.
                iService = ScmExtensionFactory.getExtensionFacotry(serviceClass).getExtension(key);
            } catch (Exception e) {
                // Any exception is swallowed after its message and stack trace are logged. Callers
                // therefore get null for both a failure and a missing extension, and must
                // null-check the result.
                log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
                return null;
            }
        }
        return iService;
    }
}
