package kd.scm.mal.domain.model.compare;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 详细比较商品参数
 */
@SdkDeprecated
public class MalGetDetailCompareGoodsParam {
}
