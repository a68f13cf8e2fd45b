// Stand-in for the host platform's full-text helpers: the index name prefix of a region for the current account.
package kd.bos.fulltext.common.util;

import kd.bos.context.RequestContext;

public class CommonUtil {

    public static String getIndexNamePrefix(String region) {
        return (RequestContext.getOrCreate().getAccountId() + "_" + region).toLowerCase();
    }
}
