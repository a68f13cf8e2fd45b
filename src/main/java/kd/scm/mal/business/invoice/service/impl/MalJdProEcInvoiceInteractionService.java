/*
 * Adapts the mall's generic e-invoice submit and query requests to the JD Pro invoice API.
 * submitEcInvoice checks the billing address and copies the request into a
 * JdProSubmitInvoiceParam, mapping the content flag and loading the tenant's invoice organization
 * code along the way. It attaches an access token when one is found, calls the API service, and
 * turns the boolean result into a handling or failed invoice state. queryEcInvoiceInfo sends the
 * mark id with a token and converts each returned JD Pro invoice record into a MalEcInvoiceInfo.
 * When the call fails or returns no records, it yields a single entry carrying the API's message
 * and code instead. Calls share no state; the logger is the only field.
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
import kd.scm.malcore.ecapi.jdpro.invoice.bo.MalJdProInvoiceInfo;
import kd.scm.malcore.ecapi.jdpro.invoice.query.JdProQueryInvoiceParam;
import kd.scm.malcore.ecapi.jdpro.invoice.query.JdProSubmitInvoiceParam;
import kd.scm.malcore.ecapi.jdpro.invoice.service.JdProInvoiceApiService;

public class MalJdProEcInvoiceInteractionService implements MalEcInvoiceInteractionService {
	
	private final Log log = LogFactory.getLog(getClass().getName());
	
	/**
	 * Builds the JD Pro submit request field by field from the mall parameter, then reports the
	 * outcome as a state rather than throwing on API failure.
	 */
	@Override
	public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
		MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
		EcInvoiceAddress ecInvoiceAddress = malEcInvoiceSubmitParam.getEcInvoiceAddress();
		// Only the county code is checked here. Province and city are parsed with Integer.valueOf
		// below, so a blank or non-numeric value there fails with NumberFormatException instead of
		// this business exception.
		if (StringUtils.isBlank(ecInvoiceAddress.getCountyCode())) {// 地址不完整
			log.info("京东开票地址有误。");
	        throw new KDBizException(
	            ResManager.loadKDString("京东开票地址有误。", "MalJdEcInvoiceDataInteractionService_0", "scm-mal-business", new Object[0]));
	    }
		JdProSubmitInvoiceParam jdProSubmitInvoiceParam = new JdProSubmitInvoiceParam();
		jdProSubmitInvoiceParam.setMarkId(malEcInvoiceSubmitParam.getMarkId());
		jdProSubmitInvoiceParam.setSupplierOrder(malEcInvoiceSubmitParam.getSupplierOrders());
		jdProSubmitInvoiceParam.setSettlementId(malEcInvoiceSubmitParam.getSettlementId());
		// The invoice type must be a numeric string, otherwise parseInt throws before any API call
		// is made.
		jdProSubmitInvoiceParam.setInvoiceType(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
		// Reads the organization code from the database on every submit and parses it, so a
		// non-numeric configured code fails here.
		jdProSubmitInvoiceParam.setInvoiceOrg(Integer.valueOf(getInvoiceOrgCode()));
		jdProSubmitInvoiceParam.setInvoiceDate(DateUtil.date2str(malEcInvoiceSubmitParam.getInvoiceDate(), "yyyy-MM-dd"));
		// The mall flag "1" becomes 100; any other value, including null, becomes 1.
		jdProSubmitInvoiceParam.setBizInvoiceContent(getJdBizInvoiceContent(malEcInvoiceSubmitParam.getBizInvoiceContent()));
		jdProSubmitInvoiceParam.setTitle(malEcInvoiceSubmitParam.getTitle());
		jdProSubmitInvoiceParam.setEnterpriseTaxpayer(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
		jdProSubmitInvoiceParam.setBillToer(malEcInvoiceSubmitParam.getBillToer());
		jdProSubmitInvoiceParam.setBillToContact(malEcInvoiceSubmitParam.getBillToContact());
		jdProSubmitInvoiceParam.setInvoiceEmail(malEcInvoiceSubmitParam.getEmail());
		jdProSubmitInvoiceParam.setBillToProvince(Integer.valueOf(ecInvoiceAddress.getProvinceCode()));
		jdProSubmitInvoiceParam.setBillToCity(Integer.valueOf(ecInvoiceAddress.getCityCode()));
		jdProSubmitInvoiceParam.setBillToCounty(Integer.valueOf(ecInvoiceAddress.getCountyCode()));
		// The town level is optional, so the town field stays unset when no town code is given.
		if (StringUtils.isNotBlank(ecInvoiceAddress.getTownCode())) {
			jdProSubmitInvoiceParam.setBillToTown(Integer.valueOf(ecInvoiceAddress.getTownCode()));
		}
		jdProSubmitInvoiceParam.setBillToAddress(malEcInvoiceSubmitParam.getBillToAddress());
		jdProSubmitInvoiceParam.setInvoiceNum(malEcInvoiceSubmitParam.getInvoiceNum());
		jdProSubmitInvoiceParam.setInvoicePrice(malEcInvoiceSubmitParam.getInvoicePrice());
		jdProSubmitInvoiceParam.setCurrentBatch(malEcInvoiceSubmitParam.getCurrentBatch());
		jdProSubmitInvoiceParam.setTotalBatch(malEcInvoiceSubmitParam.getTotalBatch());
		jdProSubmitInvoiceParam.setTotalBatchInvoiceAmount(malEcInvoiceSubmitParam.getTotalBatchInvoiceAmount());
		// The naked (pre-tax) batch total comes from the parameter's plain amount, and the tax
		// total from its tax value.
		jdProSubmitInvoiceParam.setTotalBatchInvoiceNakedAmount(malEcInvoiceSubmitParam.getAmount());
		jdProSubmitInvoiceParam.setTotalBatchInvoiceTaxAmount(malEcInvoiceSubmitParam.getTax());
		jdProSubmitInvoiceParam.setEnterpriseRegAddress(malEcInvoiceSubmitParam.getEnterpriseRegAddress());
		jdProSubmitInvoiceParam.setEnterpriseRegPhone(malEcInvoiceSubmitParam.getEnterpriseRegPhone());
		jdProSubmitInvoiceParam.setEnterpriseBankName(malEcInvoiceSubmitParam.getEnterpriseBankName());
		jdProSubmitInvoiceParam.setEnterpriseBankAccount(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
		jdProSubmitInvoiceParam.setInvoiceRemark(malEcInvoiceSubmitParam.getRemark());
		// When no valid token is found for this title and platform, the request is sent without
		// one.
		String token = JDAccessTokenUtil.getValidToken(malEcInvoiceSubmitParam.getTitleId(), malEcInvoiceSubmitParam.getPlatform());
		if (StringUtils.isNotBlank(token)) {
			jdProSubmitInvoiceParam.setToken(token);
		}
		ApiResult<Boolean> apiResult = EcApiServiceFactory.serviceOf(JdProInvoiceApiService.class).invoiceSubmit(jdProSubmitInvoiceParam);
		// 填充返回结果
		malInvoiceSubmitEcResult.setInvoiceType(String.valueOf(jdProSubmitInvoiceParam.getInvoiceType()));
		malInvoiceSubmitEcResult.setSuccess(apiResult.isSuccess());
		if (apiResult.isSuccess()) {
			// Success means only that JD accepted the submission, so the state is HANDLING rather
			// than a finished invoice; the query method reports the final state later.
			malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.HANDLING.getVal());
		} else {
			malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
			malInvoiceSubmitEcResult.setErrorInfo(apiResult.getResultMessage());
		}
		
		return malInvoiceSubmitEcResult;
	}

	/**
	 * Translates the mall's invoice content flag into the numeric code sent to JD Pro.
	 */
	private int getJdBizInvoiceContent(String bizInvoiceContent) {
		if ("1".equals(bizInvoiceContent)) {
			return 100;
		}
		return 1;
	}

	/**
	 * 京东开票组织编码
	 */
	private String getInvoiceOrgCode() {
		// Scopes the admission lookup to the current tenant so each tenant can configure its own
		// organization code.
		String enterpriseId = RequestContext.getOrCreate().getTenantId();
		String selectFields = "invoiceorgcode";
		QFilter qfiter = new QFilter("tenantid", "=", enterpriseId);
        qfiter.and(new QFilter("platform", "=", EcPlatformEnum.ECPLATFORM_JDPRO.getVal()));
        // Takes one pmm_ecadmit row for this tenant on the JD Pro platform. If no row exists or
        // its code is blank, the fallback "544" is returned.
        DynamicObject dyo = QueryServiceHelper.queryOne("pmm_ecadmit", selectFields,
				new QFilter[] { qfiter });
		// 开票组织编码
		if (null != dyo && StringUtils.isNotBlank(dyo.getString("invoiceorgcode"))) {
			return dyo.getString("invoiceorgcode");
		} else {
			// 默认 544
			return "544";
		}
	}
	
	/**
	 * Queries invoices by mark id and wraps every outcome in a result list, so callers read
	 * success and messages per entry instead of catching exceptions.
	 */
	@Override
	public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
		JdProQueryInvoiceParam jdProQueryInvoiceParam = new JdProQueryInvoiceParam();
		jdProQueryInvoiceParam.setMarkId(malEcInvoiceQueryParam.getMarkId());
		String token = JDAccessTokenUtil.getValidToken(malEcInvoiceQueryParam.getTitleId(), malEcInvoiceQueryParam.getPlatform());
		if (StringUtils.isNotBlank(token)) {
			jdProQueryInvoiceParam.setToken(token);
		}
		ApiResult<List<MalJdProInvoiceInfo>> malJdProInvoiceInfoApiResult = EcApiServiceFactory.serviceOf(JdProInvoiceApiService.class).invoiceSelect(jdProQueryInvoiceParam);
		// Only the initial capacity depends on the result. For example, three records reserve six
		// slots, and a null result reserves one.
		List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(malJdProInvoiceInfoApiResult.getResult() == null ? 1 : malJdProInvoiceInfoApiResult.getResult().size() * 2);
		if (malJdProInvoiceInfoApiResult.isSuccess()) {
			List<MalJdProInvoiceInfo> malJdProInvoiceInfoList = malJdProInvoiceInfoApiResult.getResult();
			// A successful call with no invoices still yields one successful entry, stamped with
			// the requested mark id so the caller can match it.
			if (malJdProInvoiceInfoList.isEmpty()) {
				MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdProInvoiceInfoApiResult);
				malEcInvoiceInfo.setSuccess(true);
				malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
				malEcInvoiceInfoList.add(malEcInvoiceInfo);
			} else {
				// 逐条拼装查询结果
				MalEcInvoiceInfo ecInvoiceInfo;
				for (MalJdProInvoiceInfo malJdProInvoiceInfo : malJdProInvoiceInfoList) {
					// Each record gets a fresh base object, so every entry repeats the call-level
					// message and code. The mark id then comes from the record itself, not from
					// the request.
					ecInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdProInvoiceInfoApiResult);
					ecInvoiceInfo.setSuccess(true);
					ecInvoiceInfo.setInvoiceNakedAmount(malJdProInvoiceInfo.getInvoiceNakedAmount());
					ecInvoiceInfo.setInvoiceAmount(malJdProInvoiceInfo.getInvoiceAmount());
					ecInvoiceInfo.setInvoiceCode(malJdProInvoiceInfo.getInvoiceCode());
					ecInvoiceInfo.setInvoiceDate(malJdProInvoiceInfo.getInvoiceDate());
					ecInvoiceInfo.setInvoiceFileUrl(malJdProInvoiceInfo.getFileUrl());
					ecInvoiceInfo.setInvoiceId(malJdProInvoiceInfo.getInvoiceId());
					ecInvoiceInfo.setEcInvoiceState(malJdProInvoiceInfo.getInvoiceState());
					ecInvoiceInfo.setInvoiceTaxAmount(malJdProInvoiceInfo.getInvoiceTaxAmount());
					ecInvoiceInfo.setInvoiceTaxRate(malJdProInvoiceInfo.getInvoiceTaxRate());
					ecInvoiceInfo.setMarkId(malJdProInvoiceInfo.getMarkId());
					malEcInvoiceInfoList.add(ecInvoiceInfo);
				}
			}
		} else {
			// A failed call yields one unsuccessful entry with no mark id; only the API's message,
			// code and platform describe the failure.
			MalEcInvoiceInfo failEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(malJdProInvoiceInfoApiResult);
			failEcInvoiceInfo.setSuccess(false);
			malEcInvoiceInfoList.add(failEcInvoiceInfo);
		}
		MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
		malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
		return malQueryInvoiceInfoEcResult;
	}
	
	/**
	 * Creates an entry holding only call-level data (result message, result code and the JD Pro
	 * platform value), for the caller to complete or mark.
	 */
	private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<MalJdProInvoiceInfo>> malJdInvoiceInfoApiResult) {
		MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
		malEcInvoiceInfo.setResultMessage(malJdInvoiceInfoApiResult.getResultMessage());
		malEcInvoiceInfo.setResultCode(malJdInvoiceInfoApiResult.getResultCode());
		malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_JDPRO.getVal());
		return malEcInvoiceInfo;
	}

}
