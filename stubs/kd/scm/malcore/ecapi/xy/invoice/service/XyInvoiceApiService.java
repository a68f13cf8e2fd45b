// Stand-in for the XY invoice API client: submits invoice applications to and reads issued invoices from the XY stand-in platform.
package kd.scm.malcore.ecapi.xy.invoice.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.xy.invoice.bo.XyInvoiceData;
import kd.scm.malcore.ecapi.xy.invoice.param.XyInvoiceApplyParam;

public class XyInvoiceApiService {

    public ApiResult<String> invoiceApply(XyInvoiceApplyParam param) {
        List<String> orderIds = param.getSupplierOrder() == null ? new ArrayList<>() : EcPlatformStandIn.ids(String.join(",", param.getSupplierOrder()));
        return ApiResult.of(platform().apply(param.getMarkId(), orderIds, param.getTitle(), param.getInvoiceType(), param), String.valueOf(param.getMarkId()));
    }

    public ApiResult<List<XyInvoiceData>> qryInvoice(String markId) {
        return platform().invoices(markId, XyInvoiceData::new);
    }

    private EcPlatformStandIn platform() {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XY.getVal());
    }
}
