// Stand-in for the XFS invoice API client: submits invoice applications to and reads issued invoices from the XFS stand-in platform.
package kd.scm.malcore.ecapi.xfs.invoice.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.xfs.invoice.bo.InvoiceInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.XfsInvoiceData;
import kd.scm.malcore.ecapi.xfs.invoice.param.XfsSubmitInvoiceParam;
import kd.scm.malcore.ecapi.xfs.invoice.param.XfsSubmitInvoiceResult;

public class XfsInvoiceApiService {

    public ApiResult<XfsSubmitInvoiceResult> submitInvoice(XfsSubmitInvoiceParam param) {
        List<String> orderIds = new ArrayList<>();
        if (param.getOrderInfos() != null) {
            param.getOrderInfos().forEach(order -> orderIds.add(order.getOrderNo()));
        }
        InvoiceInfo invoice = param.getInvoiceInfo() == null ? new InvoiceInfo() : param.getInvoiceInfo();
        return ApiResult.of(platform().apply(param.getChnApplyNo(), orderIds, invoice.getInvoiceTitle(), invoice.getInvoiceType(), param),
                new XfsSubmitInvoiceResult());
    }

    /** 按申请号（提交时的 chnApplyNo）查发票 */
    public ApiResult<List<XfsInvoiceData>> invoiceQuery(String invoiceId, String markId) {
        return platform().invoices(markId, XfsInvoiceData::new);
    }

    private EcPlatformStandIn platform() {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XFS.getVal());
    }
}
