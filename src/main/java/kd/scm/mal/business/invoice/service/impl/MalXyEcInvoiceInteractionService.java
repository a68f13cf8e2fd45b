/*
 * Adapts the mall's generic e-commerce invoice requests to the Xy invoice API, in both directions.
 * submitEcInvoice checks the invoice address codes and copies the submit parameter into an
 * XyInvoiceApplyParam. It then calls invoiceApply through EcApiServiceFactory and turns the
 * outcome into a handling or failed invoice state. queryEcInvoiceInfo calls qryInvoice by mark id
 * and maps the response into MalEcInvoiceInfo entries. Each entry is first filled by
 * getMalEcInvoiceInfoWithBaseInfo with the API message, the result code and the Xy platform value,
 * so every entry carries the call outcome. The only state held between calls is the logger.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.xy.invoice.bo.XyInvoiceData;
import kd.scm.malcore.ecapi.xy.invoice.param.XyInvoiceApplyParam;
import kd.scm.malcore.ecapi.xy.invoice.service.XyInvoiceApiService;

/**
 * @des 西域 api 请求封装数据
 */

public class MalXyEcInvoiceInteractionService implements MalEcInvoiceInteractionService {
    /**
     * Used here only to record address validation failures just before the matching KDBizException
     * is thrown.
     */
    private final Log log = LogFactory.getLog(this.getClass().getName());

    /**
     * 电商开票提交处理
     *
     * @param submitParam 电商开票提交数据
     * @return 电商开票提交返回处理后的数据
     */
    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam submitParam) {
        MalInvoiceSubmitEcResult result = new MalInvoiceSubmitEcResult();
        EcInvoiceAddress ecInvoiceAddress = submitParam.getEcInvoiceAddress();
        // A blank province code is treated as a failed address lookup, and the exception stops the
        // submit before any API call is made.
        if (StringUtils.isBlank(ecInvoiceAddress.getProvinceCode())) {
            log.info("西域开票异常：获取电商地址失败。");
            throw new KDBizException(ResManager.loadKDString("西域开票异常：获取电商地址失败。", "MalXyEcInvoiceDataInteractionService_1",
                    "scm-mal-business", new Object[0]));
        }
        // The county code is the third-level region code. It is required here because it is later
        // sent to the API as an integer.
        if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())) {
            log.info("西域开票异常：地址没有3级编码。");
            throw new KDBizException(ResManager.loadKDString("西域开票异常：地址没有3级编码。",
                    "MalXyEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
        }
        // 西域开票准备参数
        XyInvoiceApplyParam xyInvoiceApplyParam = new XyInvoiceApplyParam();
        xyInvoiceApplyParam.setMarkId(submitParam.getMarkId());
        // The comma-separated order string becomes an array. For example, "A1,A2" becomes
        // ["A1","A2"].
        xyInvoiceApplyParam.setSupplierOrder(submitParam.getSupplierOrders().split(","));
        xyInvoiceApplyParam.setSettlementId(submitParam.getSettlementId());
        // The invoice type must be a numeric string. A non-numeric value makes Integer.parseInt
        // throw a NumberFormatException.
        xyInvoiceApplyParam.setInvoiceType(Integer.parseInt(submitParam.getInvoiceType()));
        // The date is sent as text in the "yyyy-MM-dd HH:mm:ss" pattern, which is the same pattern
        // queryEcInvoiceInfo uses to parse returned invoice dates.
        xyInvoiceApplyParam.setInvoiceDate(DateUtil.date2str(submitParam.getInvoiceDate(), "yyyy-MM-dd HH:mm:ss"));
        xyInvoiceApplyParam.setTitle(submitParam.getTitle());
        xyInvoiceApplyParam.setEnterpriseTaxpayer(submitParam.getEnterpriseTaxpayer());
        xyInvoiceApplyParam.setBillToer(submitParam.getBillToer());
        xyInvoiceApplyParam.setBillToContact(submitParam.getBillToContact());
        xyInvoiceApplyParam.setBillToAddress(submitParam.getBillToAddress());
        xyInvoiceApplyParam.setBillToParty(submitParam.getBillToParty());
        xyInvoiceApplyParam.setInvoicePrice(submitParam.getInvoicePrice());
        // The enterprise registration address, phone, bank name and bank account are mapped onto
        // the API's address, tel, bank and account fields.
        xyInvoiceApplyParam.setAddress(submitParam.getEnterpriseRegAddress());
        xyInvoiceApplyParam.setTel(submitParam.getEnterpriseRegPhone());
        xyInvoiceApplyParam.setBank(submitParam.getEnterpriseBankName());
        xyInvoiceApplyParam.setAccount(submitParam.getEnterpriseBankAccount());
        // Region codes are converted to integers for the API. A non-numeric code throws a
        // NumberFormatException.
        xyInvoiceApplyParam.setBillToProvince(Integer.parseInt(ecInvoiceAddress.getProvinceCode()));
        xyInvoiceApplyParam.setBillToCity(Integer.parseInt(ecInvoiceAddress.getCityCode()));
        xyInvoiceApplyParam.setBillToCounty(Integer.parseInt(ecInvoiceAddress.getCountyCode()));
        // The town level is optional. When it is blank, 0 is sent in its place.
        if (StringUtils.isNotBlank(ecInvoiceAddress.getTownCode())) {
            xyInvoiceApplyParam.setBillToTown(Integer.parseInt(ecInvoiceAddress.getTownCode()));
        } else {
            xyInvoiceApplyParam.setBillToTown(0);
        }
        // 开票 API 调用
        ApiResult<String> apiResult = EcApiServiceFactory.serviceOf(XyInvoiceApiService.class).invoiceApply(xyInvoiceApplyParam);
        // 提交电商状态处理
        result.setSuccess(apiResult.isSuccess());
        // A successful apply call is recorded as HANDLING, not as a finished invoice. On failure,
        // the state is INVOICEFAILED and the API's result message becomes the error info.
        if (apiResult.isSuccess()) {
            result.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            result.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            result.setErrorInfo(apiResult.getResultMessage());
        }
        return result;
    }

    /**
     * 电商开票状态查询
     *
     * @param queryParam 电商状态查询参数
     * @return 查询到的发票信息
     */
    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam queryParam) {
        // The query is keyed only by the mark id that was passed in the submit parameter.
        ApiResult<List<XyInvoiceData>> invoiceDataApiResult = EcApiServiceFactory.serviceOf(XyInvoiceApiService.class)
                .qryInvoice(queryParam.getMarkId());
        // This only sizes the list's initial capacity and does not affect its content. A null
        // result gives a capacity of 1; three invoices give 3 * 2 = 6.
        List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(
                invoiceDataApiResult.getResult() == null ? 1 : invoiceDataApiResult.getResult().size() * 2);
        // 封装返回数据
        if (invoiceDataApiResult.isSuccess()) {
            // 根据发票数量不同，处理为不同条数的发票数据
            List<XyInvoiceData> result = invoiceDataApiResult.getResult();
            // No invoices yet still yields one entry, marked successful and carrying the mark id,
            // so the caller always receives a row to read.
            if (result.isEmpty()) {
                // 暂无发票数据：仅返回基础信息
                MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(invoiceDataApiResult);
                malEcInvoiceInfo.setSuccess(true);
                malEcInvoiceInfo.setMarkId(queryParam.getMarkId());
                malEcInvoiceInfoList.add(malEcInvoiceInfo);
            } else {
                // Each returned invoice becomes its own entry, and each entry holds the same base
                // message and code.
                for (XyInvoiceData xyInvoiceData : result) {
                    // 封装西域电商的数据
                    MalEcInvoiceInfo ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(invoiceDataApiResult);
                    ecInvoiceInfo.setSuccess(true);
                    ecInvoiceInfo.setInvoiceNakedAmount(xyInvoiceData.getInvoiceNakedAmount());
                    ecInvoiceInfo.setInvoiceAmount(xyInvoiceData.getInvoiceAmount());
                    // A literal "false" invoice code is stored as an empty string. Any other value
                    // is kept as it is.
                    String invoiceCode = "false".equals(xyInvoiceData.getInvoiceCode()) ? "" : xyInvoiceData.getInvoiceCode();
                    ecInvoiceInfo.setInvoiceCode(invoiceCode);
                    ecInvoiceInfo.setInvoiceDate(DateUtil.string2date(xyInvoiceData.getInvoiceDate(), "yyyy-MM-dd HH:mm:ss"));
                    ecInvoiceInfo.setInvoiceFileUrl(xyInvoiceData.getFileUrl());
                    ecInvoiceInfo.setInvoiceId(xyInvoiceData.getInvoiceId());
                    ecInvoiceInfo.setInvoiceTaxAmount(xyInvoiceData.getInvoiceTaxAmount());
                    // The tax rate arrives as a string and is converted to a BigDecimal. A
                    // non-numeric value throws a NumberFormatException.
                    ecInvoiceInfo.setInvoiceTaxRate(new BigDecimal(xyInvoiceData.getInvoiceTaxRate()));
                    ecInvoiceInfo.setMarkId(queryParam.getMarkId());
                    malEcInvoiceInfoList.add(ecInvoiceInfo);
                }
            }
        } else {
            // 查询失败
            MalEcInvoiceInfo failEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(invoiceDataApiResult);
            failEcInvoiceInfo.setSuccess(false);
            malEcInvoiceInfoList.add(failEcInvoiceInfo);
        }
        MalQueryInvoiceInfoEcResult result = new MalQueryInvoiceInfoEcResult();
        // Whenever this line is reached, the list holds at least one entry: one on failure, one
        // when no invoices exist, otherwise one per invoice.
        result.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
        return result;
    }

    /**
     * 封装基础数据(平台、错误码等)(调用结果)
     *
     * @param invoiceDataApiResult 待封装数据
     * @return 封装后数据
     */
    private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<XyInvoiceData>> invoiceDataApiResult) {
        // Only the outcome fields and the platform are filled here. Callers set success, the mark
        // id and the invoice details afterwards.
        MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
        malEcInvoiceInfo.setResultMessage(invoiceDataApiResult.getResultMessage());
        malEcInvoiceInfo.setResultCode(invoiceDataApiResult.getResultCode());
        malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_XY.getVal());
        return malEcInvoiceInfo;
    }


}
