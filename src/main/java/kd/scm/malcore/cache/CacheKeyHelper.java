/*
 * Builds cache keys scoped to the current tenant, account and user: tenant t, account a, user 7
 * and key cart give t_a_7_cart.
 */
package kd.scm.malcore.cache;

import kd.bos.context.RequestContext;

/**
 * 缓存键
 */
public class CacheKeyHelper {

    /**
     * 当前用户会话内的缓存键：租户_账套_用户_业务键
     */
    public static String keyForGlobalSession(String key) {
        RequestContext context = RequestContext.get();
        return context.getTenantId() + "_" + context.getAccountId() + "_" + context.getCurrUserId() + "_" + key;
    }
}
