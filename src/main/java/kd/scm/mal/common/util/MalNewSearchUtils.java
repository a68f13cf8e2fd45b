/*
 * Maps full-text search hits to GoodsInfo objects, one per row and in row order. Each column is
 * read through a null-tolerant text helper, and the main picture is resolved to a full image
 * address.
 */
package kd.scm.mal.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.fulltext.FTRowData;
import kd.scm.common.ecapi.entity.GoodsInfo;

/**
 * 商城全文检索工具
 */
public class MalNewSearchUtils {

    /**
     * 全文检索结果行（字段名带类型后缀，如 name_zh_cn_string）转商品信息
     */
    public static List<GoodsInfo> convertResult(List<FTRowData> rows) {
        // Sized to the row count because exactly one GoodsInfo is produced per row; a null list
        // throws here.
        List<GoodsInfo> res = new ArrayList<>(rows.size());
        for (FTRowData row : rows) {
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.setProductId(text(row, "id_string"));
            goodsInfo.setProductNumber(text(row, "number_string"));
            goodsInfo.setProductName(text(row, "name_zh_cn_string"));
            goodsInfo.setProductSource(text(row, "source_string"));
            goodsInfo.setProductModel(text(row, "model_string"));
            // The stored picture path goes through MalProductUtil.getPictureUrl, so relative paths
            // become image-service addresses while null or http values pass unchanged.
            goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(text(row, "mainpic_string")));
            goodsInfo.setCategoryId(text(row, "classid_string"));
            goodsInfo.setCategoryName(text(row, "classname_string"));
            goodsInfo.setCategoryNumber(text(row, "classnumber_string"));
            goodsInfo.setBrandId(text(row, "brandid_string"));
            goodsInfo.setBrandName(text(row, "brandname_string"));
            goodsInfo.setBrandNumber(text(row, "brandnumber_string"));
            goodsInfo.setMallStatus(text(row, "mallstatus_string"));
            goodsInfo.setCentralpurtype(text(row, "centralpurtype_string"));
            goodsInfo.setSupplier(text(row, "suppliername_string"));
            // The float column is read as text and parsed, e.g. "12.5" becomes 12.5. A missing
            // value leaves the price null, while a non-numeric string makes the BigDecimal
            // constructor throw.
            String price = text(row, "price_float");
            goodsInfo.setPrice(price == null ? null : new BigDecimal(price));
            res.add(goodsInfo);
        }
        return res;
    }

    /**
     * Returns the column value's toString, or null when the row has no value for that field, so
     * absent columns never throw.
     */
    private static String text(FTRowData row, String field) {
        Object value = row.get(field);
        return value == null ? null : value.toString();
    }
}
