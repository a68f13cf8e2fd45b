// Stand-in for the API connector's JD API-number parser: JD Pro uses the JD numbers with "JDPRO" for "JD".
package kd.scm.common.helper.apiconnector.api.parser;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

public class JdApiParser {

    public static String getJdApiNumber(String platform, String baseApiNumber) {
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(platform) ? baseApiNumber.replaceFirst("_JD_", "_JDPRO_") : baseApiNumber;
    }
}
