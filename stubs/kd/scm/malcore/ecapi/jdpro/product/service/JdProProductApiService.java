// Stand-in for the JD Pro product API client: JD's, on the JD Pro stand-in platform.
package kd.scm.malcore.ecapi.jdpro.product.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.jd.product.service.JdProductApiService;

public class JdProProductApiService extends JdProductApiService {

    @Override
    protected String platform() {
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal();
    }
}
