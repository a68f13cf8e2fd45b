// Stand-in for the JD access-token helper: the token the platform stand-in issued for the invoice title (one per title until reset).
package kd.scm.common.ecapi.jd;

import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class JDAccessTokenUtil {

    /** 非电商平台为空串 */
    public static String getValidToken(String titleId, String platform) {
        EcPlatformStandIn ec = EcPlatformStandIn.find(platform);
        return ec == null ? "" : ec.token(titleId);
    }
}
