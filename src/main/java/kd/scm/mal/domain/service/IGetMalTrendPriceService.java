package kd.scm.mal.domain.service;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取商品价格趋势服务
 */
@SdkDeprecated
public interface IGetMalTrendPriceService {
}
