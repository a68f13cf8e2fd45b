/*
 * Sends invoice (balance) requests to the Dl e-commerce invoice API and reads back their state and
 * issued invoices, translating between the platform-neutral MalEc* types and the Dl API types.
 * submitEcInvoice checks the receiving address codes, copies the submit fields into a
 * DlSubmitBalanceParam, calls submitBalance and turns the outcome into a HANDLING or INVOICEFAILED
 * state. queryEcInvoiceInfo calls getBalanceState with a mark id and builds invoice entries, each
 * stamped with the API message, code and Dl platform by getMalEcInvoiceInfoWithBaseInfo. Apart
 * from the logger no state is kept, and each call fetches the API service from
 * EcApiServiceFactory.
 */
package kd.scm.mal.business.invoice.service.impl;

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
import kd.scm.mal.business.invoice.entity.EcInvoiceAddress;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.dl.invoice.bo.DlBalanceData;
import kd.scm.malcore.ecapi.dl.invoice.param.DlSubmitBalanceParam;
import kd.scm.malcore.ecapi.dl.invoice.service.DlInvoiceApiService;

/**
 * 得力电商开票交互服务
 */
public class MalDlEcInvoiceInteractionService implements MalEcInvoiceInteractionService {

    /**
     * Named after the runtime class; it logs only the two address validation failures, just before
     * each exception is thrown.
     */
    private final Log log = LogFactory.getLog(this.getClass().getName());

    /**
     * The submit parameter's EcInvoiceAddress must be non-null because its codes are read
     * directly; if validation fails, a KDBizException is thrown before the API is called.
     */
    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
        EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
        // The province is checked before the county, so an address missing both gets the "address
        // fetch failed" message rather than the three-level code message.
        if (StringUtils.isBlank(ecInvoiceAddress.getProvinceCode())){
            log.info("@@@开票异常：获取得力电商地址失败");
            throw new KDBizException(ResManager.loadKDString("开票异常：获取得力电商地址失败。", "MalDlEcInvoiceDataInteractionService_1", "scm-mal-business", new Object[0]));
        }
        // The county is the required third level; the city code is passed on unchecked and the
        // town code is not sent at all.
        if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())){
            log.info("@@@开票异常：得力地址没有3级编码");
            throw new KDBizException(ResManager.loadKDString("地址没有3级编码。", "MalDlEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
        }

        // The invoice type must be a numeric string, or Integer.parseInt throws
        // NumberFormatException. The phone and address sent are the enterprise's registered ones,
        // and the requested amount comes from invoicePrice. Unlike the Cg mapping, no invoice date
        // is sent; email, remark and company name are added.
        DlSubmitBalanceParam dlSubmitBalanceParam = new DlSubmitBalanceParam();
        // 结算id
        dlSubmitBalanceParam.setBalanceId(malEcInvoiceSubmitParam.getSettlementId());
        // 电商子单号
        dlSubmitBalanceParam.setBalanceOrderDetail(malEcInvoiceSubmitParam.getSupplierOrders());
        // 渠道开票编码
        dlSubmitBalanceParam.setMarkOrderNum(malEcInvoiceSubmitParam.getInvoiceNum());
        // 订单未含税总额
        dlSubmitBalanceParam.setBalanceNakedPrice(malEcInvoiceSubmitParam.getAmount());
        // 订单含税总额
        dlSubmitBalanceParam.setBalanceTaxPrice(malEcInvoiceSubmitParam.getTax());
        // 开票类型
        dlSubmitBalanceParam.setInvoiceType(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
        // 发票内容（1：明细，非1：内容）
        dlSubmitBalanceParam.setInvoiceContent(getDlContent(malEcInvoiceSubmitParam.getBizInvoiceContent()));
        // 发票抬头
        dlSubmitBalanceParam.setInvoiceTitle(malEcInvoiceSubmitParam.getTitle());
        // 电话号
        dlSubmitBalanceParam.setInvoiceTelephone(malEcInvoiceSubmitParam.getEnterpriseRegPhone());
        // 银行账号
        dlSubmitBalanceParam.setInvoiceBankNo(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
        // 银行名称
        dlSubmitBalanceParam.setInvoiceBankName(malEcInvoiceSubmitParam.getEnterpriseBankName());
        // 地址
        dlSubmitBalanceParam.setInvoiceAddress(malEcInvoiceSubmitParam.getEnterpriseRegAddress());
        // 开票信息－收票方
        dlSubmitBalanceParam.setBillToPart(malEcInvoiceSubmitParam.getBillToParty());
        // 开票信息－收票人姓名
        dlSubmitBalanceParam.setBillToer(malEcInvoiceSubmitParam.getBillToer());
        // 开票信息－收票人联系方式
        dlSubmitBalanceParam.setBillToMobile(malEcInvoiceSubmitParam.getBillToContact());
        // 开票信息－收票地址
        dlSubmitBalanceParam.setBillToAddress(malEcInvoiceSubmitParam.getBillToAddress());
        // 申请开票金额
        dlSubmitBalanceParam.setBalancePrice(malEcInvoiceSubmitParam.getInvoicePrice());
        // 公司名称
        dlSubmitBalanceParam.setCompanyName(malEcInvoiceSubmitParam.getCompanyName());
        // 电子邮箱
        dlSubmitBalanceParam.setBillToEmial(malEcInvoiceSubmitParam.getEmail());
        // 发票备注
        dlSubmitBalanceParam.setInvoiceRemark(malEcInvoiceSubmitParam.getRemark());
        // 纳税人识别号
        dlSubmitBalanceParam.setInvoiceIdNo(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
        // 发票地址(省)
        dlSubmitBalanceParam.setBillToProvince(ecInvoiceAddress.getProvinceCode());
        //发票地址(市)
        dlSubmitBalanceParam.setBillToCity(ecInvoiceAddress.getCityCode());
        // 发票地址(县) 必须要3级编码
        dlSubmitBalanceParam.setBillToCounty(ecInvoiceAddress.getCountyCode());
        // The service is fetched on every call rather than held in a field.
        DlInvoiceApiService dlInvoiceApiService = EcApiServiceFactory.serviceOf(DlInvoiceApiService.class);
        ApiResult<String> apiResult = dlInvoiceApiService.submitBalance(dlSubmitBalanceParam);
        // The success flag is set before the branch, so true always pairs with HANDLING and false
        // with INVOICEFAILED.
        malInvoiceSubmitEcResult.setSuccess(apiResult.isSuccess());
        if (apiResult.isSuccess()){
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            // Error info is filled only on failure, with the API's result message as it is.
            malInvoiceSubmitEcResult.setErrorInfo(apiResult.getResultMessage());
        }
        return malInvoiceSubmitEcResult;
    }

    /**
     * 开票内容配置值为1时，翻译为“明细”
     */
    private String getDlContent(String bizInvoiceContent) {
        // The literal comes first, so a null content is returned unchanged; only "1" is replaced
        // with the localized word for detail, and every other value passes through.
        if ("1".equals(bizInvoiceContent)){
            return ResManager.loadKDString("明细", "MalEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]);
        }
        return bizInvoiceContent;
    }

    /**
     * Returns a result whose list always has at least one entry: one per returned balance record,
     * a single base entry when the successful result is empty, or a single failure entry.
     */
    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
        DlInvoiceApiService invoiceApiService = EcApiServiceFactory.serviceOf(DlInvoiceApiService.class);
        ApiResult<List<DlBalanceData>> dlBalanceDataApiResult = invoiceApiService.getBalanceState(malEcInvoiceQueryParam.getMarkId());
        // This is an initial capacity only: a null result gives 1, and four records give 8.
        List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(dlBalanceDataApiResult.getResult() == null ? 1 : dlBalanceDataApiResult.getResult().size() * 2);
        if (dlBalanceDataApiResult.isSuccess()){
            List<DlBalanceData> result = dlBalanceDataApiResult.getResult();
            // An empty but successful answer yields one successful entry with the query's mark id
            // and no amounts. That separates "no invoice yet" from a failed call.
            if (result.isEmpty()){
                // 查询回来没数据时只添加基础信息
                MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(dlBalanceDataApiResult);
                malEcInvoiceInfo.setSuccess(true);
                // 设置开票编码
                malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                malEcInvoiceInfoList.add(malEcInvoiceInfo);
            } else {
                // Each balance record becomes its own entry; the call-level message and code are
                // repeated on every entry through the base info.
                for (DlBalanceData dlBalanceData : result) {
                    MalEcInvoiceInfo ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(dlBalanceDataApiResult);
                    ecInvoiceInfo.setSuccess(true);
                    // 电商未含税金额
                    ecInvoiceInfo.setInvoiceNakedAmount(dlBalanceData.getInvoiceNakedAmount());
                    //电商含税金额
                    ecInvoiceInfo.setInvoiceAmount(dlBalanceData.getInvoiceAmount());
                    // 电商发票代码
                    ecInvoiceInfo.setInvoiceCode(dlBalanceData.getInvoiceCode());
                    // 电商发票打印开票时间
                    ecInvoiceInfo.setInvoiceDate(dlBalanceData.getInvoiceDate());
                    // Only the first electronic invoice URL is kept; a null or empty array leaves
                    // the file URL unset.
                    if (dlBalanceData.getEInvoiceUrls() != null && dlBalanceData.getEInvoiceUrls().length > 0) {
                        ecInvoiceInfo.setInvoiceFileUrl(dlBalanceData.getEInvoiceUrls()[0]);
                    }
                    // 电商发票记录id
                    ecInvoiceInfo.setInvoiceId(dlBalanceData.getInvoiceId());
                    // 电商开票状态
                    ecInvoiceInfo.setEcInvoiceState(String.valueOf(dlBalanceData.getState()));
                    // 电商税额
                    ecInvoiceInfo.setInvoiceTaxAmount(dlBalanceData.getInvoiceTaxAmount());
                    //电商税率
                    ecInvoiceInfo.setInvoiceTaxRate(dlBalanceData.getInvoiceTaxRate());
                    // 结算id
                    ecInvoiceInfo.setMarkId(dlBalanceData.getBalanceId());
                    // Here the mark id comes from each record's balance id, while the empty-result
                    // branch uses the query's mark id. The record's state is stored as text
                    // through String.valueOf.
                    malEcInvoiceInfoList.add(ecInvoiceInfo);
                }
            }
        } else {
            // The failure entry keeps the API's message and code for the caller, but it has no
            // platform or mark id.
            MalEcInvoiceInfo failEcInvoiceInfo = new MalEcInvoiceInfo();
            failEcInvoiceInfo.setSuccess(false);
            failEcInvoiceInfo.setResultMessage(dlBalanceDataApiResult.getResultMessage());
            failEcInvoiceInfo.setResultCode(dlBalanceDataApiResult.getResultCode());
            malEcInvoiceInfoList.add(failEcInvoiceInfo);
        }
        // The list is wrapped as it is, keeping the API's record order.
        MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
        malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
        return malQueryInvoiceInfoEcResult;
    }

    /**
     * 创建带接口返回基础信息的电商发票信息
     */
    private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<DlBalanceData>> dlBalanceDataApiResult) {
        // A new instance is returned on every call, so entries built in the loop never share
        // mutable state.
        MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();   // 处理返回参数
        malEcInvoiceInfo.setResultMessage(dlBalanceDataApiResult.getResultMessage());
        malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_DL.getVal());
        malEcInvoiceInfo.setResultCode(dlBalanceDataApiResult.getResultCode());
        return malEcInvoiceInfo;
    }
}
