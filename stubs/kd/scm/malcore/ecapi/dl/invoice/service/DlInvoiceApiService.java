// Stand-in for the DL invoice API client: submits invoice applications to and reads issued invoices from the DL stand-in platform.
package kd.scm.malcore.ecapi.dl.invoice.service;

import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.dl.invoice.bo.DlBalanceData;
import kd.scm.malcore.ecapi.dl.invoice.param.DlSubmitBalanceParam;

public class DlInvoiceApiService {

    public ApiResult<String> submitBalance(DlSubmitBalanceParam param) {
        return ApiResult.of(platform().apply(param.getBalanceId(), EcPlatformStandIn.ids(param.getBalanceOrderDetail()), param.getInvoiceTitle(),
                param.getInvoiceType(), param), String.valueOf(param.getBalanceId()));
    }

    /** 按申请号（提交时的 balanceId）查发票 */
    public ApiResult<List<DlBalanceData>> getBalanceState(String markId) {
        return platform().invoices(markId, invoice -> new DlBalanceData(markId, invoice));
    }

    private EcPlatformStandIn platform() {
        return EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_DL.getVal());
    }
}
