package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

import org.junit.Before;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.MalTestCase;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

/**
 * Goods fixtures: the user's default address in a district of Beijing, self goods of a supplier in pools, and EC goods
 * of a platform's catalogue that the mall holds (its admitted supplier named after the platform).
 */
public abstract class MalGoodsTestCase extends MalTestCase {

    /**
     * Id of the child division "1.72"; the default address points at it.
     */
    protected long district;
    protected long supplier;
    protected long unit;

    @Before
    public void goodsFixtures() {
        save("bd_admindivision", "longnumber", "1", "fullname", "北京");
        // Saved after the parent division "1", and its long number extends the parent's.
        district = save("bd_admindivision", "longnumber", "1.72", "fullname", "北京朝阳区").getLong("id");
        // The user's address is typed "A", marked default, owned by the test user and set to the
        // district id.
        save("pmm_address", "type", "A", "isdefault", true, "creator", user.getLong("id"), "address", district, "name", "张三");
        supplier = supplier("齐心");
        unit = save("bd_measureunits", "name", "支").getLong("id");
    }

    protected static BigDecimal dec(Object value) {
        // Converts through text, so ints, strings and doubles all give the written value: dec(13)
        // is 13 and dec(0.1) is 0.1, not the binary expansion of the double.
        return new BigDecimal(String.valueOf(value));
    }

    protected static String text(BigDecimal value) {
        // Null stays null; 12.500 gives "12.5" and 100.00 gives "100", because toPlainString
        // avoids the 1E+2 form that stripTrailingZeros produces.
        return value == null ? null : value.stripTrailingZeros().toPlainString();
    }

    /** A supplier open in the mall (mallstatus B), its own master. */
    protected static long supplier(String name) {
        DynamicObject supplier = save("bd_supplier", "name", name, "mallstatus", "B");
        // The primary key is read from the already saved record, so linking the supplier to itself
        // as master needs this second save.
        supplier.set("masterid", supplier.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        return supplier.getLong("id");
    }

    /** Adds a row with the field/value pairs to the entry of the record; returns the record. */
    protected static DynamicObject addRow(DynamicObject record, String entry, Object... fieldValues) {
        set(record.getDynamicObjectCollection(entry).addNew(), fieldValues);
        return record;
    }

    /** Saves the record with the field/value pairs changed. */
    protected static DynamicObject update(DynamicObject record, Object... fieldValues) {
        // set returns the record it filled, which lets the save and the return share one object.
        SaveServiceHelper.save(new DynamicObject[] {set(record, fieldValues)});
        return record;
    }

    /** A self goods (tax rate 13) on sale and its pool visible to all orgs at that tax price; more pool fields. */
    protected DynamicObject selfPool(String number, Object taxPrice, Object... poolFields) {
        // The goods always gets tax rate 13 and a model of "M-" plus the number.
        long goods = save("pmm_prodmanage", "number", number, "name", "商品" + number, "source", "1", "mallstatus", "B",
                "supplier", supplier, "unit", unit, "taxrate", 13, "model", "M-" + number).getLong("id");
        // The caller's pool fields are applied by a second save, so they override the defaults set
        // here. The pool price is the tax price minus one: a tax price of 10 gives a price of 9.
        return update(save("pmm_prodpool", "goods", goods, "mallstatus", "B", "isgoodvisible", true, "regionrestriction", "1",
                "taxprice", dec(taxPrice), "price", dec(taxPrice).subtract(BigDecimal.ONE)), poolFields);
    }

    protected long selfGoods(String number, Object taxPrice, Object... poolFields) {
        // Returns the id of the goods the pool row refers to, not the pool row's own id.
        return selfPool(number, taxPrice, poolFields).getLong("goods_id");
    }

    /** An EC goods of the platform's catalogue (stock 100 anywhere) held by the mall on sale at that tax price. */
    protected long ecGoods(String platform, String sku, Object taxPrice) {
        EcPlatformStandIn.of(platform).goods(sku, "电商" + sku, dec(taxPrice), dec(13)).stock.put("", dec(100));
        // The admission is saved only when the platform has none, so later EC goods of the same
        // platform reuse its admitted supplier.
        if (QueryServiceHelper.queryOne("pmm_ecadmit", "id", new QFilter("platform", "=", platform).toArray()) == null) {
            save("pmm_ecadmit", "platform", platform, "malsupplier", supplier(EcPlatformEnum.fromVal(platform).getName()));
        }
        long id = save("pbd_mallgoods", "number", sku, "name", "电商" + sku, "source", platform,
                "unitid", unit, "model", "E-" + sku).getLong("id");
        // Prices are set around the tax price: a tax price of 20 gives a naked price of 19 and a
        // mall price of 21.
        save("pbd_mallgoods_price", "mallgoods", id, "price", dec(taxPrice), "nakedprice", dec(taxPrice).subtract(BigDecimal.ONE),
                "mallprice", dec(taxPrice).add(BigDecimal.ONE), "taxrate", 13);
        save("pbd_mallgoods_status", "mallgoods", id, "mallstatus", "1", "saleable", true);
        return id;
    }

    protected MalMatGoodsInitParam param(long goodsId, String platform, Object qty) {
        // The quantity goes through dec, and the org is the test org's id.
        return MalMatGoodsInitParam.buildGeneralParam(goodsId, platform, dec(qty), null, org.getLong("id"));
    }
}
