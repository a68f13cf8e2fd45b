/*
 * Adds self-operated goods to the current user's cart in the current org. It looks for an existing
 * cart row first. When none exists, it hands off to the shop-cart service with the self platform.
 * Otherwise it adds the quantity to the row, re-prices it at the new quantity and saves it.
 */
package kd.scm.mal.common.addcart.impl;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.common.addcart.MalAddToCartService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

/**
 * 自营商品加入购物车：当前用户购物车中已有该商品时累加数量，并按新数量重取价格（自营商品有阶梯价）；
 * 没有时按加入购物车流程新增
 */
public class MalSelfAddToCart implements MalAddToCartService {

    @Override
    public void addCart(Long goodsId, BigDecimal qty) {
        long orgId = RequestContext.get().getOrgId();
        // Matches the goods, the current user, and an org of either 0 or the current org. A cart
        // row saved with org 0 is therefore reused in any org.
        QFilter filter = new QFilter("goods.id", "=", goodsId).and("person.id", "=", RequestContext.get().getCurrUserId())
                .and("org.id", "in", Arrays.asList(0L, orgId));
        // Loads only qty, taxprice, price and taxamount. These are the only fields read or written
        // below, so any other field set here would not be loaded.
        DynamicObject cartDyn = BusinessDataServiceHelper.loadSingle("mal_shopcartbill", "qty,taxprice,price,taxamount", filter.toArray());
        if (cartDyn == null) {
            // With no existing row, the whole add, including its own checks, is left to
            // MalShopCartService. Returning here skips the merge logic.
            MalBusinessFactory.serviceOf(MalShopCartService.class).addToCart(goodsId, EcPlatformEnum.ECPLATFORM_SELF.getVal(), qty);
            return;
        }
        // The added qty may be negative, so the check is on the sum, not on the input. For
        // example, 5 in the cart plus -5 gives 0, which is rejected; 5 plus -2 gives 3, which is
        // kept.
        BigDecimal newQty = cartDyn.getBigDecimal("qty").add(qty);
        if (newQty.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(ResManager.loadKDString("加入购物车的商品数量应大于0。", "MalSelfAddToCart_0", "scm-mal-business"));
        }
        // Looks the price up at the merged quantity, not the added one. Adding 2 to an existing 8
        // therefore prices the row at 10 units.
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(goodsId, EcPlatformEnum.ECPLATFORM_SELF.getVal(),
                newQty, null, orgId), false, false);
        // 商品已不可售时保留原价格
        if (malGoods != null) {
            cartDyn.set("taxprice", malGoods.getTaxPrice());
            cartDyn.set("price", malGoods.getPrice());
        }
        cartDyn.set("qty", newQty);
        // Reads taxprice back from the row after the optional update. When the goods lookup
        // returned null, the old tax price is used. For example, a quantity of 3 at 10.50 gives
        // 31.50.
        cartDyn.set("taxamount", newQty.multiply(cartDyn.getBigDecimal("taxprice")));
        // Saves only this one row. The quantity, prices and amount are written together, so a
        // failure before this line leaves the stored row unchanged.
        SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{cartDyn});
    }
}
