package kd.scm.mal.business.customerservice.service;

import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginParam;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginResult;

/**
 * 联系客服service接口
 */
public interface MalEcCustomerServiceService {

	/**
	 * 联系客服
	 */
	MalEcCustomerServiceLoginResult customerServiceLogin(MalEcCustomerServiceLoginParam malEcCustomerServiceLoginParam);
}
