/*
 * Maps a platform code to the order-confirmation service for that platform. A static block fills
 * the map once with one instance per platform, and lookups then only read it. Any platform not
 * registered gets null back.
 */
package kd.scm.mal.common.service;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.service.impl.AsyncConfirmCgOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmDlOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmJdOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmSnOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmXfsOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmXyOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmZkhOrderServiceImpl;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单异步确认服务工厂：按平台取服务（京东Pro与京东共用），自营等没有电商订单的平台为null
 */
@SdkPublic
public class AsyncConfirmOrderServiceFactory {

    /**
     * One shared instance per platform, so a service kept here serves all callers and must not
     * hold per-call state.
     */
    private static final Map<String, AsyncConfirmOrderService> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_CG.getVal(), new AsyncConfirmCgOrderServiceImpl());
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_DL.getVal(), new AsyncConfirmDlOrderServiceImpl());
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_JD.getVal(), new AsyncConfirmJdOrderServiceImpl());
        // Registers the very instance stored for JD, so this line must stay after the JD entry, or
        // JD Pro would map to null.
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), SERVICE_MAP.get(EcPlatformEnum.ECPLATFORM_JD.getVal()));
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), new AsyncConfirmSnOrderServiceImpl());
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_XFS.getVal(), new AsyncConfirmXfsOrderServiceImpl());
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_XY.getVal(), new AsyncConfirmXyOrderServiceImpl());
        SERVICE_MAP.put(EcPlatformEnum.ECPLATFORM_ZKH.getVal(), new AsyncConfirmZkhOrderServiceImpl());
    }

    public static AsyncConfirmOrderService getAsyncConfirmOrderService(String platform) {
        // Returns null for an unregistered or null platform, so callers must check the result
        // before use.
        return SERVICE_MAP.get(platform);
    }
}
