/*
 * Checks the form show parameters built for the product detail page: form id, caption, open style,
 * close callback, and the custom params that carry the open type, origin and goods key.
 */
package kd.scm.mal.domain.model.productdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class MalProductDetailTest {

    @Test
    public void detailPageOfSelfAndEcGoods() {
        CloseCallBack callBack = new CloseCallBack(this, "detail");
        FormShowParameter self = MalProductDetail.getDetailPageFormShowParam("101", "1", "中性笔（黑色）0.5mm", "cart",
                ShowType.MainNewTabPage, Collections.singletonMap("origin", "x"), callBack);
        assertEquals("mal_newproductdetail", self.getFormId());
        // The expected caption keeps only the part of the name before the full-width closing
        // parenthesis.
        assertEquals("中性笔（黑色", self.getCaption());
        assertSame(callBack, self.getCloseCallBack());
        assertEquals(ShowType.MainNewTabPage, self.getOpenStyle().getShowType());
        Map<String, Object> expected = new HashMap<>();
        expected.put(MalProductDetail.OPENTYPE, ShowType.MainNewTabPage);
        expected.put(MalProductDetail.ORIGIN, "cart");
        expected.put(MalProductDetail.PRODUCT_SELF_ID, "101");
        // The "origin" entry of the supplied map does not appear. Only the open type, the origin
        // argument "cart" and the self goods id remain.
        assertEquals(expected, self.getCustomParams());

        // 单据列表：自营用商品id，电商用sku与来源
        Map<String, Object> custom = Collections.singletonMap("billno", "PO-1");
        // In the eight-argument form, source "2" yields the sku and source keys instead of a self
        // id, and the caller's custom entries are kept.
        FormShowParameter ec = MalProductDetail.getDetailPageFormShowParam("101", "100001", "2", "订单", "order", ShowType.Modal, custom, null);
        expected = new HashMap<>(custom);
        expected.put(MalProductDetail.OPENTYPE, ShowType.Modal);
        expected.put(MalProductDetail.ORIGIN, "order");
        expected.put(MalProductDetail.PRODUCT_JD_SKU, "100001");
        expected.put(MalProductDetail.PRODUCTSOURCE, "2");
        assertEquals(expected, ec.getCustomParams());
        assertEquals("订单", ec.getCaption());
        // With source "1", the same form carries the goods id "101" as the self id, and a null
        // custom map is accepted.
        assertEquals("101", MalProductDetail.getDetailPageFormShowParam("101", "100001", "1", "笔", "order", ShowType.Modal, null, null)
                .getCustomParams().get(MalProductDetail.PRODUCT_SELF_ID));
    }
}
