/*
 * Tests MalCompareDetail.handleDim, which returns the cell for one compare dimension key, given
 * one goods and the full list being compared. detail builds the page data in memory with only
 * purchased_days, goods builds a MalGoods from a MalGoodsInfo, and order saves one mal_order with
 * a single entry so the "purchased" cell has orders to count. The lowest and highest price marks
 * depend on the whole list, so the list passed matters as much as the goods.
 */
package kd.scm.mal.domain.model.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;

public class MalCompareDetailTest extends MalTestCase {

    /**
     * One day in milliseconds; order() subtracts daysAgo × DAY from now, and because DAY is long
     * the product is computed in long arithmetic.
     */
    private static final long DAY = 86400000L;

    /** 比较页的数据对象：已购买取近 purchased_days 天 */
    private static MalCompareDetail detail(int purchasedDays) {
        // A type built in memory holding just purchased_days; nothing is saved for the page.
        DynamicObjectType page = new DynamicObjectType("mal_compare");
        page.addProperty("purchased_days", "int", null);
        DynamicObject dyn = new DynamicObject(page);
        dyn.set("purchased_days", purchasedDays);
        return new MalCompareDetail(dyn);
    }

    private static MalGoods goods(long id, String platform, String taxPrice, String stock) {
        MalGoodsInfo info = new MalGoodsInfo();
        info.setProductId(String.valueOf(id));
        info.setProductSource(platform);
        // A null price stays null instead of being parsed.
        info.setTaxPrice(taxPrice == null ? null : new BigDecimal(taxPrice));
        info.setStockState(stock);
        return new MalGoods(info);
    }

    private void order(String status, String erpStatus, long deporg, int daysAgo, long goods) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("billstatus", status);
        order.set("deporg", deporg);
        // For example, daysAgo 3 sets the audit date 259200000 ms before now.
        order.set("auditdate", new Date(System.currentTimeMillis() - daysAgo * DAY));
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
        entry.set("goods", goods);
        entry.set("erpbillstatus", erpStatus);
        SaveServiceHelper.save(new DynamicObject[] {order});
    }

    @Test
    public void cellsOfEachCompareItem() {
        // Stock "-3" yields stock_desc "0" and isinventorylimited "1" in the expected table.
        MalGoods pen = goods(11, "1", "10.50", "-3");
        MalGoodsInfo info = pen.getGoodsInfo();
        info.setProductImgPath("https://img/a.jpg");
        info.setPicture1("https://img/1.jpg");
        info.setPicture2("https://img/2.jpg");
        info.setPicture3("https://img/3.jpg");
        info.setProductCurrID("5");
        info.setSupplier("文具厂");
        info.setSupplierId(6L);
        info.setTaxRate(new BigDecimal("13.00"));
        info.setBrandId("7");
        info.setProductModel("0.5mm");
        info.setProductUnitID("8");
        info.setMinOrderQty(new BigDecimal("5.000"));
        MalGoods ink = goods(12, "2", "8", "有货");
        List<MalGoods> list = Arrays.asList(pen, ink, goods(13, "2", "12", ""));
        MalCompareDetail detail = detail(30);
        // imageap and imageap1 both take the main image, and imageap2 to imageap4 take pictures 1
        // to 3. Decimals lose trailing zeros (10.50 → 10.5, 13.00 → "13", 5.000 → "5"), and ids
        // come back as Long except supplier, which is a String. Pen at 10.5 is neither lowest (8)
        // nor highest (12), so both marks are empty, and an unknown key gives null.
        Object[][] expected = {{"goods", 11L}, {"imageap", "https://img/a.jpg"}, {"imageap1", "https://img/a.jpg"},
                {"imageap2", "https://img/1.jpg"}, {"imageap3", "https://img/2.jpg"}, {"imageap4", "https://img/3.jpg"},
                {"price", new BigDecimal("10.5")}, {"currency", 5L}, {"supplier", "6"}, {"platform", "1"}, {"stock_desc", "0"},
                {"isinventorylimited", "1"}, {"taxrate", "13"}, {"brand", 7L}, {"model", "0.5mm"}, {"unit", 8L}, {"minorderqty", "5"},
                {"price_low", ""}, {"price_high", ""}, {"purchased", "未购买"}, {"other", null}};
        for (Object[] itemValue : expected) {
            // The key is the assertion message, so a failure names the cell.
            assertEquals((String) itemValue[0], itemValue[1], detail.handleDim((String) itemValue[0], pen, list));
        }
        // Ink's stock text passes through unchanged and marks it as not limited; with no minimum
        // order quantity it gets the no-limit text.
        assertEquals("有货", detail.handleDim("stock_desc", ink, list));
        assertEquals("0", detail.handleDim("isinventorylimited", ink, list));
        assertEquals("不限制", detail.handleDim("minorderqty", ink, list));
        // Ink at 8 is the lowest of 10.5, 8 and 12, and goods 13 at 12 is the highest.
        assertEquals("价格最低", detail.handleDim("price_low", ink, list));
        assertEquals("价格最高", detail.handleDim("price_high", list.get(2), list));
        // 价格都相同时不标
        assertEquals("", detail.handleDim("price_low", ink, Arrays.asList(ink, goods(14, "2", "8", null))));
    }

    /**
     * Orders count only with billstatus C or D, ERP status C or D, an org the user may see, and
     * this goods. The 3-day and 10-day orders give 2 within 30 days, and the 40-day one makes 3
     * within 60. None counts within 2 days, because each 1-day order fails one rule: status B, ERP
     * A, the other org, or the other goods.
     */
    @Test
    public void purchasedCountsVisibleAuditedOrdersOfTheLastDays() {
        long otherOrg = save("bos_org", "name", "分部").getLong("id");
        long orgId = org.getLong("id");
        long pen = save("pmm_prodmanage", "number", "pen").getLong("id");
        order("C", "C", orgId, 3, pen);
        order("D", "D", orgId, 10, pen);
        order("C", "C", orgId, 40, pen);
        order("B", "C", orgId, 1, pen);
        order("C", "A", orgId, 1, pen);
        order("C", "C", otherOrg, 1, pen);
        order("C", "C", orgId, 1, save("pmm_prodmanage", "number", "ink").getLong("id"));
        // Grants the user mal_order access in orgId only, which is what leaves out the otherOrg
        // order.
        save("perm_userperm", "user", user.getLong("id"), "app", "mal", "form", "mal_order", "permitem", "47150e89000000ac", "org", orgId);
        MalGoods goods = goods(pen, "1", "1", null);
        assertEquals("已购买2次", detail(30).handleDim("purchased", goods, Arrays.asList(goods)));
        assertEquals("已购买3次", detail(60).handleDim("purchased", goods, Arrays.asList(goods)));
        assertEquals("未购买", detail(2).handleDim("purchased", goods, Arrays.asList(goods)));
    }
}
