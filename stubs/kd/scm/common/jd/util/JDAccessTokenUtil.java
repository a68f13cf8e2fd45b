// Stand-in for the JD access-token helper of the tenant: the token the JD platform stand-in issued for the tenant.
package kd.scm.common.jd.util;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class JDAccessTokenUtil {

    public static String getAccessTokenByKD(String tenantId) {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JD.getVal()).token(tenantId);
    }
}
