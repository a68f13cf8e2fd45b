/*
 * Declares the surcharge lookup: given goods ids and quantities, return per-goods surcharge
 * details and per-supplier totals.
 */
package kd.scm.mal.business.placeorder.service;

import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 获取杂费服务
 */
@SdkPublic
public interface MalSurchargeService {

    MalSurchargeResult getMalSurcharge(MalSurchargeParam malSurchargeParam);
}
