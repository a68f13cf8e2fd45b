/*
 * Declares the cart operations offered to callers: adding goods singly or in batches, reading the
 * cart for a receipt address, changing quantities and deleting items, plus often-bought lists and
 * a grouped cart view.
 */
package kd.scm.mal.business.shopcart.service;

import java.math.BigDecimal;
import java.util.List;

import kd.scm.mal.business.shopcart.vo.CartGroupQueryDTO;
import kd.scm.mal.business.shopcart.vo.CartGroupQueryResult;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCarResultVO;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalOftenBuyVo;
import kd.sdk.annotation.SdkPublic;

/**
 * 购物车服务接口
 */
@SdkPublic
public interface MalShopCartService {
    /**
     * 添加商品到购物车
     */
    void addToCart(Long goodsId, String platform, BigDecimal qty);

    /**
     * 批量添加购物车
     **/
    void batchAddToCart(List<MalAddCartParam> malAddCartParam);

    /**
     * 批量添加购物车并返回结果
     */
    List<MalCarResultVO> batchAddToCartHasResult(List<MalAddCartParam> addParams);

    /**
     * 获取购物车信息
     */
    MalCartVo getCart(Long addressId);

    /**
     * 修改购物车商品数量
     */
    void modifyCartItemQty(Long goodsId, String platform, BigDecimal qty);

    /**
     * 删除购物车商品
     */
    void deleteCartItems(List<Long> ids);

    /**
     * 获取我的常购清单
     */
    default MalOftenBuyVo getOftenBuyList(Long receiptId) {
        // The often-bought, scheme and grouping defaults return null, and the two often-bought
        // add/delete defaults do nothing, so an implementation that does not override them gives
        // callers null or no effect.
        return null;
    }

    /**
     * 获取我的常购方案清单
     */
    default MalOftenBuyVo getPurSchemeItems(Long schemeId, Long receiptId) {
        return null;
    }

    /**
     * 添加到我的常购清单
     */
    default void addToOftenBuy(List<Long> goodsIds) {
    }
    /**
     * 从常购清单删除商品
     */
    default void deleteFromOftenBuy(List<Long> goodsIds) {
    }

    /**
     * 获取动态分组购物车
     * @param param 分组参数
     * @return 分组结果
     */
    default CartGroupQueryResult getCartByGroup(CartGroupQueryDTO param) {
        // Callers of the grouped view must handle null, since this default gives no result.
        return null;
    }

}
