package kd.scm.mal.domain.model.compare;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品比较记录
 */
@SdkDeprecated
public class MalCompareRecord {
}
