/*
 * Adapts the mall's generic e-invoice submit and query requests to the invoice API that
 * EcApiServiceFactory supplies for the XFS platform (鑫方盛). submitEcInvoice checks the receiving
 * address codes, then builds one submit parameter from private builders for the invoice header,
 * the receiver and the order lines. It calls the remote service and maps the outcome to a handling
 * or invoice-failed state. queryEcInvoiceInfo fetches invoices by mark id, drops repeats keyed by
 * invoice id and code, and wraps each in a result item carrying the platform code and result code.
 * Apart from its logger the class keeps no state, so its two public methods can be called in any
 * order.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.invoice.entity.EcInvoiceAddress;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceOrderInfo;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.xfs.invoice.bo.InvoiceInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.OrderInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.ReceiverInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.XfsInvoiceData;
import kd.scm.malcore.ecapi.xfs.invoice.param.XfsSubmitInvoiceParam;
import kd.scm.malcore.ecapi.xfs.invoice.param.XfsSubmitInvoiceResult;
import kd.scm.malcore.ecapi.xfs.invoice.service.XfsInvoiceApiService;

/**
 * description: 鑫方盛电商开票接口
 */
public class MalXfsEcInvoiceInteractionService implements MalEcInvoiceInteractionService {

    /**
     * Logger named after the runtime class; used only to record the two address-validation
     * failures just before they are thrown.
     */
    private final Log log = LogFactory.getLog(this.getClass().getName());

    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();

        EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
        // Both address checks run before anything is built, so a blank province code or county
        // code aborts with KDBizException and nothing is sent; city and town codes are not checked
        // and are passed through as they are.
        if (StringUtils.isBlank(ecInvoiceAddress.getProvinceCode())) {
            log.info("@@@开票异常：获取鑫方盛电商地址失败");
            throw new KDBizException(ResManager.loadKDString("开票异常：获取鑫方盛电商地址失败。", "MalXfsEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
        }
        if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())) {
            log.info("@@@开票异常：鑫方盛地址没有3级编码");
            throw new KDBizException(ResManager.loadKDString("地址没有3级编码。", "MalXfsEcInvoiceDataInteractionService_1", "scm-mal-business", new Object[0]));
        }

        XfsSubmitInvoiceParam xfsSubmitInvoiceParam = new XfsSubmitInvoiceParam();
        // The settlement id is sent as the channel apply number.
        xfsSubmitInvoiceParam.setChnApplyNo(malEcInvoiceSubmitParam.getSettlementId());
        // The order list is built first because its size becomes the current order count; the
        // total order count comes from getInvoiceNum instead, so the two counts are filled
        // independently.
        List<OrderInfo> xfsOrderInfo = getXfsOrderInfo(malEcInvoiceSubmitParam);
        xfsSubmitInvoiceParam.setCurrentOrderNum(xfsOrderInfo.size());
        // The current-batch and total-batch amounts are both filled from
        // getTotalBatchInvoiceAmount, and the two naked amounts both from getAmount.
        xfsSubmitInvoiceParam.setCurrentBatchAmount(malEcInvoiceSubmitParam.getTotalBatchInvoiceAmount());
        xfsSubmitInvoiceParam.setCurrentBatch(malEcInvoiceSubmitParam.getCurrentBatch());
        xfsSubmitInvoiceParam.setCurrentBatchNakedAmount(malEcInvoiceSubmitParam.getAmount());
        xfsSubmitInvoiceParam.setTotalBatch(malEcInvoiceSubmitParam.getTotalBatch());
        xfsSubmitInvoiceParam.setTotalOrderNum(malEcInvoiceSubmitParam.getInvoiceNum());
        xfsSubmitInvoiceParam.setTotalBatchAmount(malEcInvoiceSubmitParam.getTotalBatchInvoiceAmount());
        xfsSubmitInvoiceParam.setTotalBatchNakedAmount(malEcInvoiceSubmitParam.getAmount());

        xfsSubmitInvoiceParam.setInvoiceInfo(getInvoiceInfo(malEcInvoiceSubmitParam));
        xfsSubmitInvoiceParam.setReceiverInfo(getReceiverInfo(malEcInvoiceSubmitParam));
        xfsSubmitInvoiceParam.setInvoiceRemark(malEcInvoiceSubmitParam.getRemark());
        xfsSubmitInvoiceParam.setOrderInfos(xfsOrderInfo);

        ApiResult<XfsSubmitInvoiceResult> xfsSubmitInvoiceResultApiResult = EcApiServiceFactory.serviceOf(XfsInvoiceApiService.class)
                .submitInvoice(xfsSubmitInvoiceParam);
        // A successful submission is recorded as HANDLING, not as issued; only the failure branch
        // copies the remote result message into the error info.
        malInvoiceSubmitEcResult.setSuccess(xfsSubmitInvoiceResultApiResult.isSuccess());
        if (xfsSubmitInvoiceResultApiResult.isSuccess()) {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            malInvoiceSubmitEcResult.setErrorInfo(xfsSubmitInvoiceResultApiResult.getResultMessage());
        }
        return malInvoiceSubmitEcResult;
    }

    /**
     * Name and phone come from the bill-to fields and the region codes from EcInvoiceAddress,
     * while the street address is taken from getBillToAddress rather than from the address object.
     */
    private ReceiverInfo getReceiverInfo(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        ReceiverInfo receiverInfo = new ReceiverInfo();
        receiverInfo.setName(malEcInvoiceSubmitParam.getBillToer());
        receiverInfo.setPhone(malEcInvoiceSubmitParam.getBillToContact());
        EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
        receiverInfo.setProvinceCode(ecInvoiceAddress.getProvinceCode());
        receiverInfo.setCityCode(ecInvoiceAddress.getCityCode());
        receiverInfo.setCountyCode(ecInvoiceAddress.getCountyCode());
        receiverInfo.setTownCode(ecInvoiceAddress.getTownCode());
        receiverInfo.setAddress(malEcInvoiceSubmitParam.getBillToAddress());
        return receiverInfo;
    }

    private InvoiceInfo getInvoiceInfo(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        InvoiceInfo invoiceInfo = new InvoiceInfo();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric invoice type,
        // and nothing in submitEcInvoice catches it.
        invoiceInfo.setInvoiceType(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
        invoiceInfo.setInvoiceTitle(malEcInvoiceSubmitParam.getTitle());
        invoiceInfo.setContent(getInvoiceContent(malEcInvoiceSubmitParam));
        invoiceInfo.setItins(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
        invoiceInfo.setBank(malEcInvoiceSubmitParam.getEnterpriseBankName());
        invoiceInfo.setAccount(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
        invoiceInfo.setAddress(malEcInvoiceSubmitParam.getEnterpriseRegAddress());
        invoiceInfo.setPhone(malEcInvoiceSubmitParam.getEnterpriseRegPhone());
        return invoiceInfo;
    }

    /**
     * Maps the business invoice-content code to the platform's numeric code: "100" becomes 2, "1"
     * stays 1, and any other numeric string is parsed as is, so "3" gives 3; a null or non-numeric
     * value throws NumberFormatException.
     */
    private int getInvoiceContent(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        if ("100".equals(malEcInvoiceSubmitParam.getBizInvoiceContent())) {
            return 2;
        } else if ("1".equals(malEcInvoiceSubmitParam.getBizInvoiceContent())) {
            return 1;
        }
        return Integer.parseInt(malEcInvoiceSubmitParam.getBizInvoiceContent());
    }

    /**
     * Produces one OrderInfo per mall order line, in the same order, with the amount read from
     * getTaxAmount; an empty input list gives an empty list and a current order count of zero.
     */
    private List<OrderInfo> getXfsOrderInfo(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        List<MalInvoiceOrderInfo> malInvoiceOrderInfoList = malEcInvoiceSubmitParam.getMalInvoiceOrderInfoList();
        List<OrderInfo> orderInfos = new ArrayList<>(malInvoiceOrderInfoList.size());
        for (MalInvoiceOrderInfo malInvoiceOrderInfo : malInvoiceOrderInfoList) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNo(malInvoiceOrderInfo.getOrderNo());
            orderInfo.setAmount(malInvoiceOrderInfo.getTaxAmount());
            orderInfos.add(orderInfo);
        }
        return orderInfos;
    }

    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
        // Only the mark id identifies the query; the first argument is always an empty string.
        ApiResult<List<XfsInvoiceData>> xfsInvoiceDataApiResult = EcApiServiceFactory.serviceOf(XfsInvoiceApiService.class)
                .invoiceQuery("", malEcInvoiceQueryParam.getMarkId());
        // The capacity is only a sizing hint: 1 when there is no result list, otherwise twice its
        // size, for example 6 for three rows.
        List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(xfsInvoiceDataApiResult.getResult() == null ? 1 : xfsInvoiceDataApiResult.getResult().size() * 2);
        Set<String> invoiceIdAndInvoiceCode = new HashSet<>();
        if (xfsInvoiceDataApiResult.isSuccess()) {
            List<XfsInvoiceData> xfsInvoiceDataList = xfsInvoiceDataApiResult.getResult();
            // A successful call that returns no rows still yields exactly one item, marked
            // successful and tagged with the mark id, so callers can tell "nothing issued yet"
            // apart from a failed call.
            if (xfsInvoiceDataList.isEmpty()) {
                MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(xfsInvoiceDataApiResult);
                malEcInvoiceInfo.setSuccess(true);
                malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                malEcInvoiceInfoList.add(malEcInvoiceInfo);
            } else {
                for (XfsInvoiceData xfsInvoiceData : xfsInvoiceDataList) {
                    // The key joins invoice id and code with "_". Two rows with id A1 and code C9
                    // both give "A1_C9", so only the first is kept; a null part becomes the text
                    // "null" in the key.
                    if (invoiceIdAndInvoiceCode.contains(xfsInvoiceData.getInvoiceId() + "_" + xfsInvoiceData.getInvoiceCode())) {
                        continue;
                    }
                    invoiceIdAndInvoiceCode.add(xfsInvoiceData.getInvoiceId() + "_" + xfsInvoiceData.getInvoiceCode());

                    MalEcInvoiceInfo ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(xfsInvoiceDataApiResult);
                    ecInvoiceInfo.setSuccess(true);
                    ecInvoiceInfo.setInvoiceNakedAmount(xfsInvoiceData.getInvoiceNakedAmount());
                    ecInvoiceInfo.setInvoiceAmount(xfsInvoiceData.getInvoiceAmount());
                    ecInvoiceInfo.setInvoiceCode(xfsInvoiceData.getInvoiceCode());
                    // The invoice date text is parsed with the pattern yyyy-MM-dd HH:mm:ss, so the
                    // platform's date string must follow that layout.
                    ecInvoiceInfo.setInvoiceDate(DateUtil.string2date(xfsInvoiceData.getInvoiceDate(), "yyyy-MM-dd HH:mm:ss"));
                    ecInvoiceInfo.setInvoiceFileUrl(xfsInvoiceData.getInvoiceFileUrl());
                    ecInvoiceInfo.setInvoiceId(xfsInvoiceData.getInvoiceId());
                    ecInvoiceInfo.setInvoiceTaxAmount(xfsInvoiceData.getInvoiceTaxAmount());
                    ecInvoiceInfo.setInvoiceTaxRate(xfsInvoiceData.getInvoiceTaxRate());
                    // Each item carries the query's mark id, which ties the returned invoices back
                    // to the request that asked for them.
                    ecInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                    malEcInvoiceInfoList.add(ecInvoiceInfo);
                }
            }
        } else {
            // A failed call yields a single item with only success set to false: it carries no
            // mark id, platform, result code or message.
            MalEcInvoiceInfo failEcInvoiceInfo = new MalEcInvoiceInfo();
            failEcInvoiceInfo.setSuccess(false);
            malEcInvoiceInfoList.add(failEcInvoiceInfo);
        }
        MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
        malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
        return malQueryInvoiceInfoEcResult;
    }

    /**
     * Fills the fields shared by every item of one response. The result message is copied unless
     * it is exactly "true", the platform is fixed to the XFS value, and the result code is always
     * copied, so every item from one call gets the same base info.
     */
    private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<XfsInvoiceData>> xfsInvoiceDataApiResult) {
        MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
        if (!"true".equals(xfsInvoiceDataApiResult.getResultMessage())) {
            malEcInvoiceInfo.setResultMessage(xfsInvoiceDataApiResult.getResultMessage());
        }
        malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_XFS.getVal());
        malEcInvoiceInfo.setResultCode(xfsInvoiceDataApiResult.getResultCode());
        return malEcInvoiceInfo;
    }
}
