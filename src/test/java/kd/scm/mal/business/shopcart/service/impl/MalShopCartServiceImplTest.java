/*
 * Drives the signed-in user's cart and often-buy list through MalShopCartService, using self goods
 * and EC goods made by the MalGoodsTestCase helpers. It checks the saved mal_shopcartbill rows and
 * the view objects the service returns. A batch add saves every item or none, while the
 * with-result variant saves the valid items and reports one error per invalid one. Cart views
 * group lines by supplier, category, material, brand or none, and flag stock, sale status and
 * delivery area. Quantity changes reprice from ladder prices, and the often-buy list is kept in a
 * purchase scheme of the user's own.
 */
package kd.scm.mal.business.shopcart.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.CartGroupGoodsVo;
import kd.scm.mal.business.shopcart.vo.CartGroupItemVo;
import kd.scm.mal.business.shopcart.vo.CartGroupQueryDTO;
import kd.scm.mal.business.shopcart.vo.CartGroupQueryResult;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalOftenBuyItemVo;
import kd.scm.mal.domain.model.goods.MalGoodsTestCase;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

/**
 * The shopping cart and the often-buy list of the signed-in user, through the cart service of MalBusinessFactory.
 */
public class MalShopCartServiceImplTest extends MalGoodsTestCase {

    private final MalShopCartService cart = MalBusinessFactory.serviceOf(MalShopCartService.class);

    private static MalAddCartParam item(long goodsId, String platform, Object qty) {
        MalAddCartParam param = new MalAddCartParam();
        param.setGoodsId(goodsId);
        param.setPlatform(platform);
        param.setQty(dec(qty));
        return param;
    }

    /** The cart rows of all users: "number:qty:taxamount", by goods number. */
    private static String rows() {
        // Lists the rows of every user, sorted by goods number then qty, so two users' rows for
        // the same goods appear in qty order.
        return QueryServiceHelper.query("mal_shopcartbill", "goods.number,qty,taxamount", new QFilter[0], "goods.number,qty").stream()
                .map(r -> r.getString("goods.number") + ":" + text(r.getBigDecimal("qty")) + ":" + text(r.getBigDecimal("taxamount")))
                .collect(Collectors.joining(" "));
    }

    private static DynamicObject ecStatus(long goodsId) {
        // Loads the first status row of the goods; setting its mallstatus to 0 takes the goods off
        // sale.
        return BusinessDataServiceHelper.load("pbd_mallgoods_status", "mallstatus", new QFilter("mallgoods", "=", goodsId).toArray())[0];
    }

    private static <T> String join(List<T> list, Function<T, String> text) {
        return list.stream().map(text).collect(Collectors.joining(" "));
    }

    /** Self goods P1 (12.5), JD goods J1 (20) and J2 (30, off sale); their ids. */
    private long[] penAndJdGoods() {
        // J2 is taken off sale before the other goods are made. The array returns pen, JD goods
        // and off-sale goods in that order.
        long offSale = ecGoods("2", "J2", 30);
        update(ecStatus(offSale), "mallstatus", "0");
        return new long[] {selfGoods("P1", 12.5), ecGoods("2", "J1", 20), offSale};
    }

    @Test
    public void addsToTheCartAllOrNothing() {
        long[] goods = penAndJdGoods();
        long pen = goods[0], jd = goods[1], offSale = goods[2];
        // 之前在另一组织加入的行：商品现对所有组织可见，删除
        save("mal_shopcartbill", "person", user.getLong("id"), "goods", pen, "qty", 7, "org", save("bos_org", "name", "分部").getLong("id"));

        cart.addToCart(pen, "1", dec(2));
        // Two at 12.5 gives taxamount 25. Only one P1 row is left, because the branch-org row of 7
        // was removed by this add.
        assertEquals("P1:2:25", rows());
        cart.batchAddToCart(Arrays.asList(item(pen, "1", 3), item(jd, "2", 1)));

        // The extra 3 merge into the existing P1 row: 5 at 12.5 gives 62.5.
        assertEquals("J1:1:20 P1:5:62.5", rows());
        // EC rows are saved with org 0, goods source 2, the platform's supplier and the goods
        // name.
        DynamicObject ecRow = QueryServiceHelper.queryOne("mal_shopcartbill", "org,goodsource,supplier.name,goodsname",
                new QFilter("goods", "=", jd).toArray());
        assertEquals("0 2 京东 电商J1", String.join(" ", ecRow.getString("org"), ecRow.getString("goodsource"),
                ecRow.getString("supplier.name"), ecRow.getString("goodsname")));
        // The EC goods id also loads as a pbd_goods record with number J1.
        assertEquals("J1", BusinessDataServiceHelper.loadSingle(jd, "pbd_goods").getString("number"));
        // One off-sale item refuses the whole batch, so J1 is not added a second time.
        assertRefused(() -> cart.batchAddToCart(Arrays.asList(item(jd, "2", 1), item(offSale, "2", 1))),
                "您所选择的商品“J2”已下架或供应商已被冻结，请联系商家或管理员。");
        // A zero quantity refuses the batch the same way, and the rows stay unchanged.
        assertRefused(() -> cart.batchAddToCart(Arrays.asList(item(jd, "2", 1), item(pen, "1", 0))), "加入购物车的商品数量应大于0。");
        assertEquals("J1:1:20 P1:5:62.5", rows());
    }

    @Test
    public void addsToTheCartWithAResultPerItem() {
        long[] goods = penAndJdGoods();
        long pen = goods[0], jd = goods[1], offSale = goods[2];
        long hidden = selfGoods("P3", 5, "isgoodvisible", false);

        // Each invalid item gets its own message, and the valid J1 of 2 is saved: 2 at 20 gives
        // 40.
        String errors = join(cart.batchAddToCartHasResult(Arrays.asList(item(pen, "1", 0), item(jd, "2", 2), item(offSale, "2", 1),
                item(hidden, "1", 1), item(1L, "1", 1))), r -> r.getGoodsId() + ":" + r.getErrorMessage());

        // 不存在的商品（id 1）加载不到，也逐项报错
        assertEquals(pen + ":加入购物车的商品数量应大于0。 " + offSale + ":您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。 " + hidden
                + ":您所选择的商品在申请组织“总部”下不可售，请联系企业采购运营专员处理。 1:您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。", errors);
        assertEquals("J1:2:40", rows());
        // The cart add leaves a pmm_ecgoods.pricemonitor event whose data holds the JD goods id.
        String event = QueryServiceHelper.queryOne("bos_eventrecord", "data", new QFilter("number", "=", "pmm_ecgoods.pricemonitor")
                .toArray()).getString("data");
        assertTrue(event, event.contains(String.valueOf(jd)));
    }

    @Test
    public void showsTheCartBySupplierAndByGroup() {
        long brand = save("mdr_goodsbrand", "name", "晨光牌").getLong("id");
        long category = save("mdr_goodsclass", "name", "文具").getLong("id");
        // P1's pool row has minorderqty 2 and regionrestriction 2, with one allowed area: the
        // division with longnumber 1.
        DynamicObject penPool = update(addRow(selfPool("P1", 12, "minorderqty", 2, "regionrestriction", "2"), "addressentry", "address",
                QueryServiceHelper.queryOne("bd_admindivision", "id", new QFilter("longnumber", "=", "1").toArray()).getLong("id")));
        long pen = penPool.getLong("goods_id");
        update(BusinessDataServiceHelper.loadSingle(pen, "pmm_prodmanage"), "brand", brand, "category", category, "materiel",
                save("bd_material", "name", "笔料").getLong("id"));
        long ink = selfGoods("P2", 3);
        long jd = ecGoods("2", "J1", 20);
        long offSale = ecGoods("2", "J2", 30);
        cart.batchAddToCart(Arrays.asList(item(pen, "1", 2), item(ink, "1", 1), item(jd, "2", 1), item(offSale, "2", 1)));
        // J1's stock is set to zero after it was added, so the cart shows it out of stock.
        EcPlatformStandIn.of("2").sku("J1").stock.put("", BigDecimal.ZERO);
        // J2 goes off sale only after it is in the cart, so it stays there as an invalid line.
        update(ecStatus(offSale), "mallstatus", "0");
        // This address lies in the division with longnumber 2.78, outside P1's allowed area.
        long shanghai = save("pmm_address", "type", "A", "creator", user.getLong("id"), "name", "李四", "address",
                save("bd_admindivision", "longnumber", "2.78").getLong("id")).getLong("id");

        // With null the default receipt address is used; with the shanghai id, that address is
        // used.
        MalCartVo byDefault = cart.getCart(null);
        MalCartVo inShanghai = cart.getCart(shanghai);

        assertEquals("张三", byDefault.getMalReceipt().getReceiptName());
        // There is one supplier group per supplier: the self-goods supplier on platform 1 and the
        // EC supplier on platform 2.
        assertEquals("齐心:1 京东:2", join(byDefault.getMalSupplierToCartItemsVoList(), s -> s.getSupplierName() + ":" + s.getPlatform()));
        Function<MalCartItemVo, String> item = i -> String.join(":", i.getGoodsNumber(), text(i.getQty()), text(i.getTaxPrice()),
                i.getMinOrderQty() == null ? "-" : text(i.getMinOrderQty()), i.isInStock() + "", i.isMallStatusValid() + "",
                i.isDimensionsSaleable() + "");
        // Each line reads number, qty, price, minorderqty (- when null, as for EC goods), in
        // stock, mall status valid, and saleable in the area. J1 is out of stock and J2 is off
        // sale.
        assertEquals("P1:2:12:2:true:true:true P2:1:3:0:true:true:true J1:1:20:-:false:true:true J2:1:30:-:true:false:true",
                byDefault.getMalSupplierToCartItemsVoList().stream().flatMap(s -> s.getMalCartItemVoList().stream()
                        .sorted((x, y) -> x.getGoodsNumber().compareTo(y.getGoodsNumber())))
                        .map(item).collect(Collectors.joining(" ")));
        assertEquals("李四", inShanghai.getMalReceipt().getReceiptName());
        // Delivered to the shanghai address, P1 is not saleable because of its region restriction.
        assertTrue(inShanghai.getMalSupplierToCartItemsVoList().get(0).getMalCartItemVoList().stream()
                .anyMatch(i -> "P1".equals(i.getGoodsNumber()) && !i.isDimensionsSaleable()));

        // 分组：各组内失效（下架）商品置底，缺货商品不可选
        Function<String[], CartGroupQueryResult> byGroup = typeAndFilter -> {
            CartGroupQueryDTO query = new CartGroupQueryDTO();
            query.setGroupType(typeAndFilter[0]);
            query.setFilterValue(typeAndFilter.length > 1 ? typeAndFilter[1] : null);
            return cart.getCartByGroup(query);
        };
        Function<CartGroupItemVo, String> group = g -> g.getGroupName() + g.getGoodsList().stream().map(CartGroupGoodsVo::getGoodsCode)
                .sorted().collect(Collectors.toList());
        // When grouping by supplier, the group values are supplier ids.
        CartGroupQueryResult bySupplier = byGroup.apply(new String[] {"supplier"});
        assertEquals("齐心[P1, P2] 京东[J1, J2]", join(bySupplier.getGroups(), group));
        assertEquals(String.valueOf(supplier), bySupplier.getGroups().get(0).getGroupValue());
        // J1 comes first in the EC group. Being out of stock gives it stock status 0 and makes it
        // unselectable, but it is not invalid, and its subtotal is 1 at 20.
        CartGroupGoodsVo outOfStock = bySupplier.getGroups().get(1).getGoodsList().get(0);
        assertEquals("0 false false 20", outOfStock.getStockStatus() + " " + outOfStock.isCanSelect() + " " + outOfStock.isInvalid() + " "
                + text(outOfStock.getSubtotalAmount()));
        // The off-sale J2 is marked invalid and sits below J1.
        assertTrue(bySupplier.getGroups().get(1).getGoodsList().get(1).isInvalid());
        // Goods without a category fall into 未分组.
        assertEquals("未分组[J1, J2, P2] 文具[P1]", join(byGroup.apply(new String[] {"category"}).getGroups(), group));
        assertEquals("文具[P1]", join(byGroup.apply(new String[] {"category", "文具"}).getGroups(), group));
        assertEquals("笔料", byGroup.apply(new String[] {"material", "笔料"}).getGroups().get(0).getGroupName());
        // A brand filter takes the brand id. Without a filter, the 晨光牌 group comes second.
        assertEquals("晨光牌 晨光牌", byGroup.apply(new String[] {"brand", String.valueOf(brand)}).getGroups().get(0).getGoodsList().get(0)
                .getBrandName() + " " + byGroup.apply(new String[] {"brand"}).getGroups().get(1).getGroupName());
        CartGroupItemVo all = byGroup.apply(new String[] {"none"}).getGroups().get(0);
        // With none, every line is in one group and the invalid J2 is last, at index 3.
        assertEquals("全部商品[J1, J2, P1, P2] J2", group.apply(all) + " " + all.getGoodsList().get(3).getGoodsCode());
        assertEquals("无符合条件的商品", byGroup.apply(new String[] {"brand", "无"}).getMessage());
        // Any other group type is refused with the list of allowed ones.
        assertRefused(() -> byGroup.apply(new String[] {"size"}), "分组类型参数无效，可选值为：supplier/category/material/brand/none");
        cart.deleteCartItems(Arrays.asList(pen, ink, jd, offSale));
        // After all four lines are deleted, the empty-cart message comes back.
        assertEquals("购物车为空", byGroup.apply(new String[] {"none"}).getMessage());
    }

    @Test
    public void changesQuantitiesAndDeletesLines() {
        DynamicObject pool = selfPool("P1", 12);
        // The ladder prices are 1 to 9 at 12, and 10 and up (qtyto 0) at 10.
        long pen = update(addRow(addRow(pool, "priceentry", "qtyfrom", 1, "qtyto", 9, "ladprice", 12), "priceentry", "qtyfrom", 10,
                "qtyto", 0, "ladprice", 10)).getLong("goods_id");
        long jd = ecGoods("2", "J1", 20);
        long removed = ecGoods("3", "S1", 5);
        cart.batchAddToCart(Arrays.asList(item(pen, "1", 5), item(jd, "2", 1), item(removed, "3", 1)));
        long otherUser = save("bos_user", "number", "user2").getLong("id");
        // Another user's P1 row, which the changes and deletes below must leave alone.
        save("mal_shopcartbill", "person", otherUser, "goods", pen, "qty", 1, "taxamount", 12, "goodsource", "1", "supplier", supplier);

        // 20 falls in the 10-and-up rung, so 20 at 10 gives 200; J1 at 4 then gives 4 at 20, 80.
        cart.modifyCartItemQty(pen, "1", dec(20));
        cart.modifyCartItemQty(jd, "2", dec(4));
        // 已从商城移除的电商商品：按购物车中的价格
        update(BusinessDataServiceHelper.loadSingle(removed, "pbd_mallgoods"), "enable", "0");
        // With its mall goods disabled, S1 keeps the price of 5 from its cart row, so 3 gives 15.
        cart.modifyCartItemQty(removed, "3", dec(3));

        assertEquals("J1:4:80 P1:1:12 P1:20:200 S1:3:15", rows());
        // Only the signed-in user's P1 and S1 rows go; the other user's P1:1:12 remains.
        cart.deleteCartItems(Arrays.asList(pen, removed));
        assertEquals("J1:4:80 P1:1:12", rows());
        // Switched to the other user, the cart shows their single line in one supplier group.
        RequestContext.create(otherUser, org.getLong("id"));
        assertEquals(1, cart.getCart(0L).getMalSupplierToCartItemsVoList().size());
    }

    @Test
    public void keepsTheOftenBuyList() {
        long pen = selfGoods("P1", 12, "minorderqty", 2, "leadtime", 3);
        long jd = ecGoods("2", "J1", 20);
        // An empty often-buy list gives null, not an empty result.
        assertNull(cart.getOftenBuyList(null));

        cart.addToOftenBuy(Collections.singletonList(jd));
        // J1, added twice, stays a single item.
        cart.addToOftenBuy(Arrays.asList(pen, jd));

        Function<MalOftenBuyItemVo, String> item = i -> String.join(":", i.getGoodsNumber(), i.getSource(), text(i.getQty()),
                text(i.getTaxPrice()), i.getLeadtime(), i.getStockDesc(), String.valueOf(i.getSupplierId() != null), i.isInStock() + "");
        // Both lines start at qty 1, although P1's minorderqty is 2. P1 shows lead time 3 and an
        // empty stock text; J1 shows lead time 0 and stock 100.
        assertEquals("P1:1:1:12:3::true:true J1:2:1:20:0:100:true:true", join(cart.getOftenBuyList(null).getItems(), item));
        DynamicObject scheme = QueryServiceHelper.queryOne("mal_purscheme", "id,name,number,creator", new QFilter[0]);
        // The list lives in a mal_purscheme named 我的常买 whose number is the user's id.
        assertEquals("我的常买 " + user.getLong("id"), scheme.getString("name") + " " + scheme.getString("number"));
        // Reading that scheme directly gives the same two items.
        assertEquals(2, cart.getPurSchemeItems(scheme.getLong("id"), 0L).getItems().size());
        cart.deleteFromOftenBuy(Collections.singletonList(pen));
        assertEquals("J1", join(cart.getOftenBuyList(0L).getItems(), MalOftenBuyItemVo::getGoodsNumber));
        cart.deleteFromOftenBuy(Collections.singletonList(jd));
        // Removing the last item gives null again.
        assertNull(cart.getOftenBuyList(null));
    }
}
