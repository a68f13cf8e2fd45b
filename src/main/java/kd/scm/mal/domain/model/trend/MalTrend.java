package kd.scm.mal.domain.model.trend;

import kd.sdk.annotation.SdkPublic;

/**
 * 商品价格趋势
 */
@SdkPublic
public class MalTrend {
}
