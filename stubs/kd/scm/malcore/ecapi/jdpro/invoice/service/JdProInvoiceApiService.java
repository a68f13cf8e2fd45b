// Stand-in for the JD Pro invoice API client: JD's, on the JD Pro stand-in platform.
package kd.scm.malcore.ecapi.jdpro.invoice.service;

import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.jd.invoice.service.JdInvoiceApiService;
import kd.scm.malcore.ecapi.jdpro.invoice.bo.MalJdProInvoiceInfo;
import kd.scm.malcore.ecapi.jdpro.invoice.query.JdProQueryInvoiceParam;

public class JdProInvoiceApiService extends JdInvoiceApiService {

    @Override
    protected String platform() {
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal();
    }

    public ApiResult<List<MalJdProInvoiceInfo>> invoiceSelect(JdProQueryInvoiceParam param) {
        return EcPlatformStandIn.of(platform()).invoices(param.getMarkId(), invoice -> new MalJdProInvoiceInfo(param.getMarkId(), invoice));
    }
}
