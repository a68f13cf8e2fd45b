package kd.scm.mal.domain.service;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取数量及关联数量服务
 */
@SdkDeprecated
public interface IGetQtyAndJoinQtyService {

    /**
     * 源单分录的数量与关联数量
     *
     * @param srcEntryIds 源单分录ID
     * @return key 为源单分录ID，value 为 qty（剩余数量）、joinqty（已关联数量）；没有的分录不在其中
     */
    Map<String, Map<String, BigDecimal>> getQtyAndJoinQty(Set<String> srcEntryIds);
}
