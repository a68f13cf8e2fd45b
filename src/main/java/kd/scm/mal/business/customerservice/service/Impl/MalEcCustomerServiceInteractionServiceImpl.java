/*
 * Sends a contact-customer-service request to the implementation registered under the request's
 * platform key and returns that implementation's result. Before sending, a blank cPin is filled
 * from the current user's phone, and the request is logged without its token. Any exception from
 * the lookup or the implementation is caught and turned into a result with success false and the
 * exception message, so callers get a result object instead of an exception.
 */
package kd.scm.mal.business.customerservice.service.Impl;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginParam;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginResult;
import kd.scm.mal.business.customerservice.service.MalEcCustomerServiceService;
import kd.scm.mal.business.factory.MalBusinessFactory;

public class MalEcCustomerServiceInteractionServiceImpl implements MalEcCustomerServiceService {

	private final static Log logger = LogFactory.getLog(MalEcCustomerServiceInteractionServiceImpl.class);

	/**
	 * 联系客服
	 */
	@Override
	public MalEcCustomerServiceLoginResult customerServiceLogin(MalEcCustomerServiceLoginParam malEcCustomerServiceLoginParam) {
		logger.info("malEcCustomerServiceLoginParam start");
		MalEcCustomerServiceLoginResult malEcCustomerServiceLoginResult = new MalEcCustomerServiceLoginResult();
		// Setting the platform first means the result returned on the error path still names the
		// platform that was requested.
		malEcCustomerServiceLoginResult.setPlatform(malEcCustomerServiceLoginParam.getPlatform());

		// cPin为空时，取登录用户手机号
		if (StringUtils.isBlank(malEcCustomerServiceLoginParam.getcPin())) {
			// Reads only the phone field of the current user's row; if no row matches, cPin stays
			// blank and is passed on as it is.
			DynamicObject user = QueryServiceHelper.queryOne("bos_user", "phone", new QFilter[]{new QFilter("id", "=", RequestContext.get().getCurrUserId())});
			if(user != null){
				// This writes into the caller's param object, so both the caller and the chosen
				// implementation see the filled cPin.
				malEcCustomerServiceLoginParam.setcPin(user.getString("phone"));
			}
		}

		// 不输出token等敏感信息
		logger.info("malEcCustomerServiceLoginParam: platform=" + malEcCustomerServiceLoginParam.getPlatform()
				+ ", platformType=" + malEcCustomerServiceLoginParam.getPlatformType()
				+ ", skuIds=" + malEcCustomerServiceLoginParam.getSkuIds()
				+ ", orderIds=" + malEcCustomerServiceLoginParam.getOrderIds());

		// The lookup throws KDBizException when no implementation resolves for the platform key,
		// and the catch below handles that like any failure of the implementation.
		try {
			malEcCustomerServiceLoginResult.setSuccess(true);
			// The delegate's result replaces the one built above and gets the platform again.
			MalEcCustomerServiceService malEcCustomerServiceService = MalBusinessFactory.getServiceThrowable(MalEcCustomerServiceService.class,
					malEcCustomerServiceLoginParam.getPlatform());
			malEcCustomerServiceLoginResult = malEcCustomerServiceService.customerServiceLogin(malEcCustomerServiceLoginParam);
			malEcCustomerServiceLoginResult.setPlatform(malEcCustomerServiceLoginParam.getPlatform());
		} catch (Exception e) {
			logger.info("MalEcPunchOutLogInInteractionServiceImpl error:" + e.getMessage());
			logger.info("MalEcPunchOutLogInInteractionServiceImpl getStackTrace:" + Arrays.toString(e.getStackTrace()));
			malEcCustomerServiceLoginResult.setSuccess(false);
			malEcCustomerServiceLoginResult.setResultMessage(e.getMessage());
		}
		// The final result is logged as JSON, whether it succeeded or failed.
		logger.info("malEcCustomerServiceLoginResult:" + SerializationUtils.toJsonString(malEcCustomerServiceLoginResult));
		return malEcCustomerServiceLoginResult;
	}
}
