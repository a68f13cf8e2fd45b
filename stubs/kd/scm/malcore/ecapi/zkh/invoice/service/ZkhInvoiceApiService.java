// Stand-in for the ZKH invoice API client: submits invoice applications to and reads issued invoices from the ZKH stand-in platform.
package kd.scm.malcore.ecapi.zkh.invoice.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.zkh.invoice.bo.ZkhInvoiceInfo;
import kd.scm.malcore.ecapi.zkh.invoice.param.ZkhInvoiceSubmitParam;

public class ZkhInvoiceApiService {

    public ApiResult<String> invoiceApply(ZkhInvoiceSubmitParam param) {
        List<String> orderIds = new ArrayList<>();
        if (param.getSupplierOrderList() != null) {
            param.getSupplierOrderList().forEach(order -> orderIds.add(order.getOrderId()));
        }
        return ApiResult.of(platform().apply(param.getMarkId(), orderIds, param.getTitle(), param.getInvoiceType(), param), String.valueOf(param.getMarkId()));
    }

    public ApiResult<List<ZkhInvoiceInfo>> invoiceQuery(String markId) {
        return platform().invoices(markId, ZkhInvoiceInfo::new);
    }

    private EcPlatformStandIn platform() {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_ZKH.getVal());
    }
}
