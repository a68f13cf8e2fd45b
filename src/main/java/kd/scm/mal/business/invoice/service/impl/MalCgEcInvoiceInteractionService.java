/*
 * Sends invoice requests to the Cg e-commerce invoice API and reads back the invoices it has
 * issued, translating between the platform-neutral MalEc* types and the Cg API types.
 * submitEcInvoice checks the receiving address codes, copies the submit fields into a
 * CgInvoiceSubmitParam, calls apiBill and turns the outcome into a HANDLING or INVOICEFAILED
 * state. queryEcInvoiceInfo calls apiBill_invoice with a mark id and builds invoice entries, each
 * stamped with the API message, code and Cg platform by getMalEcInvoiceInfoWithBaseInfo. The mark
 * id links the two calls: submission sends it, and the query looks invoices up by it. Apart from
 * the logger no state is kept, and each call fetches the API service from EcApiServiceFactory.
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
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.invoice.entity.EcInvoiceAddress;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.cg.invoice.bo.CgInvoiceData;
import kd.scm.malcore.ecapi.cg.invoice.query.CgInvoiceSubmitParam;
import kd.scm.malcore.ecapi.cg.invoice.service.CgInvoiceApiService;

/**
 * 晨光电商开票交互服务
 */
public class MalCgEcInvoiceInteractionService implements MalEcInvoiceInteractionService {

    /**
     * Named after the runtime class; it records only the two address validation failures, just
     * before each exception is thrown.
     */
    private final Log log = LogFactory.getLog(this.getClass().getName());

    /**
     * The submit parameter's EcInvoiceAddress must be non-null because its codes are read
     * directly; if validation fails, a KDBizException is thrown before any API call is made.
     */
    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
        EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
        // The province is checked first, so an address missing both province and county gets the
        // "address fetch failed" message rather than the three-level code message.
        if (StringUtils.isBlank(ecInvoiceAddress.getProvinceCode())){
            log.info("@@@开票异常：获取晨光电商地址失败");
            throw new KDBizException(ResManager.loadKDString("开票异常：获取晨光电商地址失败。", "MalCGEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
        }
        // The county is the required third address level; city and town codes are passed on
        // unchecked and may be blank.
        if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())){
            log.info("@@@开票异常：晨光地址没有3级编码");
            throw new KDBizException(ResManager.loadKDString("地址没有3级编码。", "MalCGEcInvoiceDataInteractionService_1", "scm-mal-business", new Object[0]));
        }
        // The invoice type must be a numeric string, since Integer.parseInt throws
        // NumberFormatException otherwise. The invoice date is formatted as yyyy-MM-dd, and the
        // content goes through getContent. Amount is sent as the untaxed settle price and
        // totalBatchInvoiceAmount as the taxed one.
        CgInvoiceSubmitParam cgInvoiceSubmitParam = new CgInvoiceSubmitParam();
        // 结算id
        cgInvoiceSubmitParam.setBill_no(malEcInvoiceSubmitParam.getSettlementId());
        // 电商子单号
        cgInvoiceSubmitParam.setOrder_ids(malEcInvoiceSubmitParam.getSupplierOrders());
        // 开票编号
        cgInvoiceSubmitParam.setMark_id(malEcInvoiceSubmitParam.getMarkId());
        // 订单数量（结算数量）
        cgInvoiceSubmitParam.setSettle_num(malEcInvoiceSubmitParam.getInvoiceNum());
        // 结算金额（未税金额）
        cgInvoiceSubmitParam.setSettle_naked_price(malEcInvoiceSubmitParam.getAmount());
        // 结算金额（含税金额）
        cgInvoiceSubmitParam.setSettle_tax_price(malEcInvoiceSubmitParam.getTotalBatchInvoiceAmount());
        // 发票类型
        cgInvoiceSubmitParam.setInvoice_type(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
        // 发票内容（1：明细，非1：内容）
        cgInvoiceSubmitParam.setInvoice_content(getContent(malEcInvoiceSubmitParam.getBizInvoiceContent()));
        // 开票日期
        cgInvoiceSubmitParam.setInvoice_date(DateUtil.date2str(malEcInvoiceSubmitParam.getInvoiceDate(),"yyyy-MM-dd"));
        // 发票抬头
        cgInvoiceSubmitParam.setInvoice_title(malEcInvoiceSubmitParam.getTitle());
        // 发票地址
        cgInvoiceSubmitParam.setInvoice_address(malEcInvoiceSubmitParam.getInvoiceAddress());
        // 发票电话
        cgInvoiceSubmitParam.setInvoice_phone(malEcInvoiceSubmitParam.getInvoicePhone());
        // 公司识别号
        cgInvoiceSubmitParam.setInvoice_tax_num(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
        // 开户银行
        cgInvoiceSubmitParam.setInvoice_bank(malEcInvoiceSubmitParam.getEnterpriseBankName());
        // 银行帐号
        cgInvoiceSubmitParam.setInvoice_bank_accout(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
        // 收票方
        cgInvoiceSubmitParam.setInvoice_company_name(malEcInvoiceSubmitParam.getBillToParty());
        // 收票人
        cgInvoiceSubmitParam.setBill_toer(malEcInvoiceSubmitParam.getBillToer());
        // 收票人电话
        cgInvoiceSubmitParam.setBill_to_contact(malEcInvoiceSubmitParam.getBillToContact());
        // 收票地址(省)
        cgInvoiceSubmitParam.setBill_to_province(ecInvoiceAddress.getProvinceCode());
        // 收票地址(市)
        cgInvoiceSubmitParam.setBill_to_city(ecInvoiceAddress.getCityCode());
        // 收票地址(县) 必须要3级编码
        cgInvoiceSubmitParam.setBill_to_county(ecInvoiceAddress.getCountyCode());
        // 收票地址(镇)
        cgInvoiceSubmitParam.setBill_to_town(ecInvoiceAddress.getTownCode());
        // 收票地址(详细地址)
        cgInvoiceSubmitParam.setBill_to_address(malEcInvoiceSubmitParam.getBillToAddress());

        // The service is looked up on every call rather than cached in a field.
        CgInvoiceApiService cgInvoiceApiService = EcApiServiceFactory.serviceOf(CgInvoiceApiService.class);
        ApiResult<String> apiResult = cgInvoiceApiService.apiBill(cgInvoiceSubmitParam);
        // The success flag is copied before the branch, so the flag and the state always agree:
        // true pairs with HANDLING and false with INVOICEFAILED.
        malInvoiceSubmitEcResult.setSuccess(apiResult.isSuccess());
        if (apiResult.isSuccess()){
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            // Error info is filled only on failure and carries the API's result message unchanged.
            malInvoiceSubmitEcResult.setErrorInfo(apiResult.getResultMessage());
        }
        return malInvoiceSubmitEcResult;
    }

    /**
     * 开票内容配置值为1时，翻译为“明细”
     */
    private String getContent(String bizInvoiceContent) {
        // Putting the literal first makes a null content safe: null and any value other than "1"
        // are returned as they are, and only "1" becomes the localized word for detail.
        if ("1".equals(bizInvoiceContent)){
            return ResManager.loadKDString("明细", "MalEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]);
        }
        return bizInvoiceContent;
    }

    /**
     * Returns a result whose list always has at least one entry: one per returned record, a single
     * base entry when the successful result is empty, or a single failure entry.
     */
    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
        CgInvoiceApiService invoiceApiService = EcApiServiceFactory.serviceOf(CgInvoiceApiService.class);
        ApiResult<List<CgInvoiceData>> apiResult = invoiceApiService.apiBill_invoice(malEcInvoiceQueryParam.getMarkId());
        // This is only an initial capacity: a null result gives 1, and three records give 6. The
        // list grows as needed either way.
        List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(apiResult.getResult() == null ? 1 : apiResult.getResult().size() * 2);
        if (apiResult.isSuccess()){
            List<CgInvoiceData> result = apiResult.getResult();
            // An empty but successful answer still yields one entry, marked successful and
            // carrying the mark id but no amounts. Callers can then tell "nothing issued yet"
            // apart from a failed call.
            if (result.isEmpty()){
                // 查询回来没数据时只添加基础信息
                MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(apiResult);
                malEcInvoiceInfo.setSuccess(true);
                // 设置开票编码
                malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                malEcInvoiceInfoList.add(malEcInvoiceInfo);
            } else {
                // Each record becomes its own entry, and all entries share the same call-level
                // message and code from the base info.
                for (CgInvoiceData cgInvoiceData : result) {
                    MalEcInvoiceInfo ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(apiResult);
                    ecInvoiceInfo.setSuccess(true);
                    // 电商未含税金额
                    ecInvoiceInfo.setInvoiceNakedAmount(cgInvoiceData.getInvoice_naked_amount());
                    //电商含税金额
                    ecInvoiceInfo.setInvoiceAmount(cgInvoiceData.getInvoice_amount());
                    // 电商发票代码
                    ecInvoiceInfo.setInvoiceCode(cgInvoiceData.getInvoice_code());
                    // 电商发票打印开票时间
                    ecInvoiceInfo.setInvoiceDate(DateUtil.string2date(cgInvoiceData.getInvoice_date(), "yyyy-MM-dd HH:mm:ss"));
                    // Only the first file URL is kept; a null or empty array leaves the file URL
                    // unset.
                    if (cgInvoiceData.getInvoice_urls() != null && cgInvoiceData.getInvoice_urls().length > 0) {
                        ecInvoiceInfo.setInvoiceFileUrl(cgInvoiceData.getInvoice_urls()[0]);
                    }
                    // 电商发票记录id
                    ecInvoiceInfo.setInvoiceId(cgInvoiceData.getInvoice_num());
                    // 电商税额
                    ecInvoiceInfo.setInvoiceTaxAmount(cgInvoiceData.getInvoice_tax_amount());
                    //电商税率
                    ecInvoiceInfo.setInvoiceTaxRate(cgInvoiceData.getInvoice_tax_rate());
                    // 开票编号，提交开票时就是用该编号提交的
                    ecInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                    // Every entry's mark id is taken from the query parameter, not from the
                    // record.
                    malEcInvoiceInfoList.add(ecInvoiceInfo);
                }
            }
        } else {
            // The failure entry carries only success=false, with no message, code, platform or
            // mark id.
            MalEcInvoiceInfo failEcInvoiceInfo = new MalEcInvoiceInfo();
            failEcInvoiceInfo.setSuccess(false);
            malEcInvoiceInfoList.add(failEcInvoiceInfo);
        }
        // The list is wrapped as it is, keeping the order the API returned the records in.
        MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
        malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
        return malQueryInvoiceInfoEcResult;
    }

    /**
     * 创建带接口返回基础信息的电商发票信息
     */
    private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<CgInvoiceData>> apiResult) {
        // Each call returns a new instance, so entries built in the loop never share mutable
        // state.
        MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();   // 处理返回参数
        malEcInvoiceInfo.setResultMessage(apiResult.getResultMessage());
        malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_CG.getVal());
        malEcInvoiceInfo.setResultCode(apiResult.getResultCode());
        return malEcInvoiceInfo;
    }
}
