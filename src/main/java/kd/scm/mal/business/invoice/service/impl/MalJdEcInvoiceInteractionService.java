/*
 * Connects the mall's generic e-commerce invoice calls to the JD invoice API. To submit, it
 * converts the mall submit parameter into a JD submit parameter, reads the tenant's invoice
 * organization code from the pmm_ecadmit record, adds a token when JDAccessTokenUtil returns one,
 * and maps the API outcome to a handling or failed invoice state. To query, it sends the mark id
 * to the JD select call and turns each returned invoice into a MalEcInvoiceInfo stamped with the
 * API's result code, message and the JD platform value. Apart from the logger, it keeps no state
 * between calls.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.jd.JDAccessTokenUtil;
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
import kd.scm.malcore.ecapi.jd.invoice.bo.MalJdInvoiceInfo;
import kd.scm.malcore.ecapi.jd.invoice.param.JdQueryInvoiceParam;
import kd.scm.malcore.ecapi.jd.invoice.param.JdSubmitInvoiceParam;
import kd.scm.malcore.ecapi.jd.invoice.service.JdInvoiceApiService;

/**
 * Implements both directions of the JD exchange. Each method builds its own request and result
 * objects, so calls do not depend on one another.
 */
public class MalJdEcInvoiceInteractionService implements MalEcInvoiceInteractionService {

    /**
     * In the shown code, the logger is used only when the invoice address is rejected.
     */
    private final Log log = LogFactory.getLog(getClass().getName());

    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {

        MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
        EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
        // A blank county code stops the submit before any lookup or remote call. The province,
        // city and county codes are later converted with Integer.valueOf, so a non-numeric code
        // throws NumberFormatException instead of a business error.
        if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())) {
            log.info("京东开票地址有误。");
            throw new KDBizException(ResManager.loadKDString("京东开票地址有误。", "MalJdEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
        }
        JdSubmitInvoiceParam jdSubmitInvoiceParam = new JdSubmitInvoiceParam();
        jdSubmitInvoiceParam.setMarkId(malEcInvoiceSubmitParam.getMarkId());
        jdSubmitInvoiceParam.setSupplierOrder(malEcInvoiceSubmitParam.getSupplierOrders());
        jdSubmitInvoiceParam.setSettlementId(malEcInvoiceSubmitParam.getSettlementId());
        // The mall keeps the invoice type as a string, and JD expects an integer. A null or
        // non-numeric type throws NumberFormatException here, before the API is called.
        jdSubmitInvoiceParam.setInvoiceType(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
        // The organization code comes back as a string from the admission record or the fixed
        // fallback. A stored value that is not numeric would fail this conversion.
        jdSubmitInvoiceParam.setInvoiceOrg(Integer.valueOf(getInvoiceOrgCode()));
        // The JD side receives the date as a plain year-month-day string, with no time part.
        jdSubmitInvoiceParam.setInvoiceDate(DateUtil.date2str(malEcInvoiceSubmitParam.getInvoiceDate(),"yyyy-MM-dd"));
        // Translates the mall's content flag into the JD content code. See getJdBizInvoiceContent
        // for the mapping.
        jdSubmitInvoiceParam.setBizInvoiceContent(getJdBizInvoiceContent(malEcInvoiceSubmitParam.getBizInvoiceContent()));
        // 抬头，增值税普通发票抬头
        jdSubmitInvoiceParam.setTitle(malEcInvoiceSubmitParam.getTitle());
        // 增值税普通发票纳税人识别号
        jdSubmitInvoiceParam.setEnterpriseTaxpayer(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
        // 收票人
        jdSubmitInvoiceParam.setBillToer(malEcInvoiceSubmitParam.getBillToer());
        // 收票人联系电话
        jdSubmitInvoiceParam.setBillToContact(malEcInvoiceSubmitParam.getBillToContact());
        // 收票人邮箱
        jdSubmitInvoiceParam.setInvoiceEmail(malEcInvoiceSubmitParam.getEmail());
        // 收票人-省份
        jdSubmitInvoiceParam.setBillToProvince(Integer.valueOf(ecInvoiceAddress.getProvinceCode()));
        // 收票人-城市
        jdSubmitInvoiceParam.setBillToCity(Integer.valueOf(ecInvoiceAddress.getCityCode()));
        // 收票人-区/县
        jdSubmitInvoiceParam.setBillToCounty(Integer.valueOf(ecInvoiceAddress.getCountyCode()));
        // 收票人-乡镇
        if (StringUtils.isNotBlank(ecInvoiceAddress.getTownCode()))
            jdSubmitInvoiceParam.setBillToTown(Integer.valueOf(ecInvoiceAddress.getTownCode()));
        // 收票人-地址
        jdSubmitInvoiceParam.setBillToAddress(malEcInvoiceSubmitParam.getBillToAddress());
        // 开票数量
        jdSubmitInvoiceParam.setInvoiceNum(malEcInvoiceSubmitParam.getInvoiceNum());
        // 开票单价
        jdSubmitInvoiceParam.setInvoicePrice(malEcInvoiceSubmitParam.getInvoicePrice());
        // 当前批次
        jdSubmitInvoiceParam.setCurrentBatch(malEcInvoiceSubmitParam.getCurrentBatch());
        // 总批次
        jdSubmitInvoiceParam.setTotalBatch(malEcInvoiceSubmitParam.getTotalBatch());
        // 批次合计开票金额/含税总金额
        jdSubmitInvoiceParam.setTotalBatchInvoiceAmount(malEcInvoiceSubmitParam.getTotalBatchInvoiceAmount());
        // 批次合计开票不含税金额/不含税总金额
        jdSubmitInvoiceParam.setTotalBatchInvoiceNakedAmount(malEcInvoiceSubmitParam.getAmount());
        // 批次合计开票税额/总税额
        jdSubmitInvoiceParam.setTotalBatchInvoiceTaxAmount(malEcInvoiceSubmitParam.getTax());
        // 增值税专用发票注册地址
        jdSubmitInvoiceParam.setEnterpriseRegAddress(malEcInvoiceSubmitParam.getEnterpriseRegAddress());
        // 增值税专用发票注册电话
        jdSubmitInvoiceParam.setEnterpriseRegPhone(malEcInvoiceSubmitParam.getEnterpriseRegPhone());
        // 增值税专用发票开户银行名称
        jdSubmitInvoiceParam.setEnterpriseBankName(malEcInvoiceSubmitParam.getEnterpriseBankName());
        // 增值税专用发票银行账户
        jdSubmitInvoiceParam.setEnterpriseBankAccount(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
        // 开票备注
        jdSubmitInvoiceParam.setInvoiceRemark(malEcInvoiceSubmitParam.getRemark());

        // The token is looked up per title id and platform. If it comes back blank, the request
        // goes out without a token set on the parameter.
        String token = JDAccessTokenUtil.getValidToken(malEcInvoiceSubmitParam.getTitleId(), malEcInvoiceSubmitParam.getPlatform());
        if (StringUtils.isNotBlank(token))
            jdSubmitInvoiceParam.setToken(token);
        // Only isSuccess and the result message are read below. The Boolean payload is ignored.
        ApiResult<Boolean> apiResult = EcApiServiceFactory.serviceOf(JdInvoiceApiService.class).invoiceSubmit(jdSubmitInvoiceParam);

        // 使用参数中的开票类型
        malInvoiceSubmitEcResult.setInvoiceType(String.valueOf(jdSubmitInvoiceParam.getInvoiceType()));
        // The invoice type is read back from the JD parameter, so it reflects the parsed integer.
        // For example, an input of "02" goes through parseInt as 2 and is returned as "2".
        malInvoiceSubmitEcResult.setSuccess(apiResult.isSuccess());
        // 如果提交成功就设置为开票中
        if (apiResult.isSuccess()) {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
        } else {
            malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
            // The message explains a failed submit. A successful result leaves the error info
            // unset.
            malInvoiceSubmitEcResult.setErrorInfo(apiResult.getResultMessage());
        }
        return malInvoiceSubmitEcResult;
    }

    /**
     * Only "1" maps to 100. Every other value, including null, maps to 1; calling equals on the
     * literal keeps a null argument from throwing.
     */
    private int getJdBizInvoiceContent(String bizInvoiceContent) {
        if ("1".equals(bizInvoiceContent)) {
            return 100;
        }
        return 1;
    }

    /**
     * Finds the invoice organization code configured for the current tenant on the JD platform. It
     * returns the fixed code "544" when there is no matching record or the stored code is blank.
     */
    private String getInvoiceOrgCode() {
        String enterpriseId = RequestContext.getOrCreate().getTenantId();
        String selectFields = "invoiceorgcode";
        // The filter combines the tenant id with the JD platform value, so each tenant's JD
        // admission record is looked up on its own.
        QFilter qfiter = new QFilter("tenantid", "=", enterpriseId);
        qfiter.and(new QFilter("platform", "=", EcPlatformEnum.ECPLATFORM_JD.getVal()));
        // queryOne yields a single row or null, which is why null is checked before reading the
        // field.
        DynamicObject dyo = QueryServiceHelper.queryOne("pmm_ecadmit", selectFields, new QFilter[]{qfiter});
        if (null != dyo && StringUtils.isNotBlank(dyo.getString("invoiceorgcode"))) {
            return dyo.getString("invoiceorgcode");
        }
        return "544";
    }

    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
        JdQueryInvoiceParam jdQueryInvoiceParam = new JdQueryInvoiceParam();
        jdQueryInvoiceParam.setMarkId(malEcInvoiceQueryParam.getMarkId());

        // The token is resolved the same way as for a submit. The query goes out without one if
        // the lookup returns blank.
        String token = JDAccessTokenUtil.getValidToken(malEcInvoiceQueryParam.getTitleId(), malEcInvoiceQueryParam.getPlatform());
        if (StringUtils.isNotBlank(token)) {
            jdQueryInvoiceParam.setToken(token);
        }
        // 京东的发票信息查询
        ApiResult<List<MalJdInvoiceInfo>> malJdInvoiceInfoApiResult = EcApiServiceFactory.serviceOf(JdInvoiceApiService.class).
                invoiceSelect(jdQueryInvoiceParam);

        // Pre-sizes the list from the returned count. For example, three JD invoices give a
        // capacity of 6, and a null result gives a capacity of 1.
        List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(malJdInvoiceInfoApiResult.getResult() == null ? 1 : malJdInvoiceInfoApiResult.getResult().size() * 2);
        //发票信息的封装
        if (malJdInvoiceInfoApiResult.isSuccess()) {
            List<MalJdInvoiceInfo> malJdInvoiceInfoList = malJdInvoiceInfoApiResult.getResult();
            if (malJdInvoiceInfoList.isEmpty()) {
                // An empty but successful answer still produces one row, so the caller can tell
                // that the query succeeded and no invoice exists yet.
                MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdInvoiceInfoApiResult);
                // 查询开票信息需要设置是否成功（当前设置成功）
                malEcInvoiceInfo.setSuccess(true);
                // The placeholder has no JD invoice to take a mark id from, so the request's mark
                // id is used.
                malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
                malEcInvoiceInfoList.add(malEcInvoiceInfo);
            } else {
                for (MalJdInvoiceInfo malJdInvoiceInfo : malJdInvoiceInfoList) {
                    // Each entry gets fresh base info; entries share the API's code and message
                    // but no object.
                    MalEcInvoiceInfo ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdInvoiceInfoApiResult);
                    // 查询开票信息需要设置是否成功（当前设置成功）
                    ecInvoiceInfo.setSuccess(true);
                    ecInvoiceInfo.setInvoiceNakedAmount(malJdInvoiceInfo.getInvoiceNakedAmount());
                    ecInvoiceInfo.setInvoiceAmount(malJdInvoiceInfo.getInvoiceAmount());
                    ecInvoiceInfo.setInvoiceCode(malJdInvoiceInfo.getInvoiceCode());
                    ecInvoiceInfo.setInvoiceDate(malJdInvoiceInfo.getInvoiceDate());
                    ecInvoiceInfo.setInvoiceFileUrl(malJdInvoiceInfo.getFileUrl());
                    ecInvoiceInfo.setInvoiceId(malJdInvoiceInfo.getInvoiceId());
                    // JD's own invoice state is copied as it stands into ecInvoiceState, separate
                    // from the mall's PurEcInvoiceEnum states set during submit.
                    ecInvoiceInfo.setEcInvoiceState(malJdInvoiceInfo.getInvoiceState());
                    ecInvoiceInfo.setInvoiceTaxAmount(malJdInvoiceInfo.getInvoiceTaxAmount());
                    ecInvoiceInfo.setInvoiceTaxRate(malJdInvoiceInfo.getInvoiceTaxRate());
                    // Here the mark id comes from the returned JD invoice, not from the request.
                    ecInvoiceInfo.setMarkId(malJdInvoiceInfo.getMarkId());
                    malEcInvoiceInfoList.add(ecInvoiceInfo);
                }
            }
        } else {
            // A failed query yields a single entry with success false. No mark id or invoice
            // fields are set; the code and message from the base info explain the failure.
            MalEcInvoiceInfo failEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdInvoiceInfoApiResult);
            // 查询开票信息需要设置是否成功（当前设置失败）
            failEcInvoiceInfo.setSuccess(false);
            malEcInvoiceInfoList.add(failEcInvoiceInfo);
        }

        MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
        malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
        return malQueryInvoiceInfoEcResult;
    }

    /**
     * Copies the API's result message and code onto a new info object and tags it with the JD
     * platform value. Every entry built in queryEcInvoiceInfo starts from this helper.
     */
    private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<MalJdInvoiceInfo>> malJdInvoiceInfoApiResult) {
        MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
        malEcInvoiceInfo.setResultMessage(malJdInvoiceInfoApiResult.getResultMessage());
        malEcInvoiceInfo.setResultCode(malJdInvoiceInfoApiResult.getResultCode());
        malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_JD.getVal());
        return malEcInvoiceInfo;
    }
}
