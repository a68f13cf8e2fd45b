// Stand-in for the JD invoice API client: submits invoice applications to and reads issued invoices from the JD stand-in platform.
package kd.scm.malcore.ecapi.jd.invoice.service;

import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.jd.invoice.bo.MalJdInvoiceInfo;
import kd.scm.malcore.ecapi.jd.invoice.param.JdQueryInvoiceParam;
import kd.scm.malcore.ecapi.jd.invoice.param.JdSubmitInvoiceParam;

public class JdInvoiceApiService {

    protected String platform() {
        return EcPlatformEnum.ECPLATFORM_JD.getVal();
    }

    public ApiResult<Boolean> invoiceSubmit(JdSubmitInvoiceParam param) {
        String error = EcPlatformStandIn.of(platform()).apply(param.getMarkId(), EcPlatformStandIn.ids(param.getSupplierOrder()),
                param.getTitle(), param.getInvoiceType(), param);
        return ApiResult.of(error, error == null);
    }

    public ApiResult<List<MalJdInvoiceInfo>> invoiceSelect(JdQueryInvoiceParam param) {
        return EcPlatformStandIn.of(platform()).invoices(param.getMarkId(), invoice -> new MalJdInvoiceInfo(param.getMarkId(), invoice));
    }
}
