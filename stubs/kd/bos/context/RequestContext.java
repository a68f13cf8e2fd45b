// Stand-in for the host platform's request context: who is calling (user, org, tenant, account) on this thread.
// The example and the tests set it with create(userId, orgId); threads started through the mall's pool carry it over.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private long currUserId;
    private long orgId;
    private String tenantId = "tenant";
    private String accountId = "account";
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    /** Makes the given context the current one of this thread (null clears it). */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** A context for the user with that id, working in that org. */
    public static RequestContext create(long userId, long orgId) {
        RequestContext context = new RequestContext();
        context.currUserId = userId;
        context.orgId = orgId;
        set(context);
        return context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** The user's id as text (the mall numbers each user's own records with it). */
    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }
}
