package kd.scm.mal.domain.service;

import kd.sdk.annotation.SdkDeprecated;

/**
 *@类描述：判断商城使用的版本
 *@模块：商城领域服务
 */

@SdkDeprecated()
public interface MalVersionSwitchService {

    /**
     *@方法描述：获取新商城的key
     *@模块：MAL
 *@return String
     */

    String getMalNewSearchKey();

    /**
     *@方法描述：获取挑货的key
     *@模块：MAL
 *@return String
     */

    String getMalPickGoodsKey();

    /**
     *@方法描述：获取推荐商品的Key
     *@模块：MAL
 *@return String
     */

    String getMalRecommendedGoodsKey();

    /**
     * 获取比价的key
     */
    String getMalAddCompareGoodsKey();
}
