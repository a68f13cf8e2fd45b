package kd.scm.mal.business.placeorder.service;

import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商平台获取运费服务
 */
@SdkPublic
public interface MalFreightService {

    /**
     * 获取运费
     * @param malFreightParam 获取运费参数
     */
    MalFreightResult getMalFreight(MalFreightParam malFreightParam);
}
