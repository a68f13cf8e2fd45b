/*
 * Turns the generic customer-service param into a JD Pro DongDong contact-merchant request, calls
 * that API, and maps its JSON reply onto a result carrying the chat URL. At most one item is sent:
 * the first SKU id, or the first order id when there are no SKUs. An API-level failure copies the
 * API's message and code. A successful call whose reply is null or has code 11000 is reported as
 * no customer service available.
 */
package kd.scm.mal.business.customerservice.service.Impl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginParam;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginResult;
import kd.scm.mal.business.customerservice.service.MalEcCustomerServiceService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.jdpro.dongdong.bo.Param;
import kd.scm.malcore.ecapi.jdpro.dongdong.query.JdProShangJiaDongDongParam;
import kd.scm.malcore.ecapi.jdpro.dongdong.service.JdProDongDongApiService;

/**
 * 京东Pro : 联系客服service实现类
 */
public class MalJdProCustomerServiceServiceImpl  implements MalEcCustomerServiceService {

	@Override
	public MalEcCustomerServiceLoginResult customerServiceLogin(MalEcCustomerServiceLoginParam malEcCustomerServiceLoginParam) {
		//返回值
		MalEcCustomerServiceLoginResult malEcCustomerServiceLoginResult = new MalEcCustomerServiceLoginResult();

		//京东api请求参数
		JdProShangJiaDongDongParam jdProShangJiaDongDongParam = new JdProShangJiaDongDongParam();
		// A blank token is not copied, leaving whatever token the request object holds by default.
		if(StringUtils.isNotBlank(malEcCustomerServiceLoginParam.getToken())){
			jdProShangJiaDongDongParam.setToken(malEcCustomerServiceLoginParam.getToken());
		}
		//请求参数
		Param param = new Param();
		param.setcPin(malEcCustomerServiceLoginParam.getcPin());
		//接口传固定值
		param.setType("1");
		param.setPlatformType(malEcCustomerServiceLoginParam.getPlatformType());

		//商品或订单加入到入参中
		if(CollectionUtils.isNotEmpty(malEcCustomerServiceLoginParam.getSkuIds())){
			// SKU ids take priority: with skuIds [A, B] and orderIds [O], only skuId A is sent and
			// the order is ignored.
			param.setSkuId(malEcCustomerServiceLoginParam.getSkuIds().get(0));
		}else if(CollectionUtils.isNotEmpty(malEcCustomerServiceLoginParam.getOrderIds())){
			param.setJdOrderId(malEcCustomerServiceLoginParam.getOrderIds().get(0));
		}
		//联系卖家
		jdProShangJiaDongDongParam.setParam(param);
		//请求京东api接口
		ApiResult<String> apiResult = EcApiServiceFactory.serviceOf(JdProDongDongApiService.class)
				.ShangJiaDongDong(jdProShangJiaDongDongParam);

		if(apiResult.isSuccess()){
			// The API result string is parsed as a map, and only code and chatUrl are read from
			// it.
			Map<String, String> resultMap = SerializationUtils.fromJsonString(apiResult.getResult(), Map.class);
			// Any code other than 11000 counts as success, including a missing code; the URL is
			// then whatever chatUrl holds.
			if(resultMap != null && !"11000".equals(resultMap.get("code"))){
				malEcCustomerServiceLoginResult.setSuccess(true);
				malEcCustomerServiceLoginResult.setUrl(resultMap.get("chatUrl"));
			}else {//无客服
				malEcCustomerServiceLoginResult.setSuccess(false);
				malEcCustomerServiceLoginResult.setResultMessage(ResManager.loadKDString("无客服。", "MalJdProCustomerServiceServiceImpl_0", "scm-mal-business", new Object[0]));
			}
		}else {//京东返回错误
			malEcCustomerServiceLoginResult.setSuccess(false);
			malEcCustomerServiceLoginResult.setResultMessage(apiResult.getResultMessage());
			malEcCustomerServiceLoginResult.setResultCode(apiResult.getResultCode());
		}
		return malEcCustomerServiceLoginResult;
	}
}
