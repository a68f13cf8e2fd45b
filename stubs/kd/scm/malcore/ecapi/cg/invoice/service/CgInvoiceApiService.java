// Stand-in for the CG invoice API client: submits invoice applications to and reads issued invoices from the CG stand-in platform.
package kd.scm.malcore.ecapi.cg.invoice.service;

import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.cg.invoice.bo.CgInvoiceData;
import kd.scm.malcore.ecapi.cg.invoice.query.CgInvoiceSubmitParam;

public class CgInvoiceApiService {

    public ApiResult<String> apiBill(CgInvoiceSubmitParam param) {
        return ApiResult.of(platform().apply(param.getMark_id(), EcPlatformStandIn.ids(param.getOrder_ids()), param.getInvoice_title(),
                param.getInvoice_type(), param), String.valueOf(param.getMark_id()));
    }

    public ApiResult<List<CgInvoiceData>> apiBill_invoice(String markId) {
        return platform().invoices(markId, CgInvoiceData::new);
    }

    private EcPlatformStandIn platform() {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_CG.getVal());
    }
}
