/*
 * Contract for putting a quantity of one goods item into the current user's cart.
 */
package kd.scm.mal.common.addcart;

import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 加入购物车服务
 */
@SdkPublic
public interface MalAddToCartService {

    void addCart(Long goodsId, BigDecimal qty);
}
