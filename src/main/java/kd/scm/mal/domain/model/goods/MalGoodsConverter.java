/*
 * Builds GoodsInfo objects either from one loaded MalGoods or from a list of goods ids. The
 * id-based method loads all MalGoods in one batch, then passes each one it finds to the
 * single-item converter, which copies fields across one by one.
 */
package kd.scm.mal.domain.model.goods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品转换器
 * 
 */
public class MalGoodsConverter {

    /**
     * 根据商品ids转换商品
     * 
     * @param goodsIds:商品Ids
     * @return
     */
    public static List<GoodsInfo> convert2GoodsInfoByGoodsIds(List<Long> goodsIds) {

        // The ids go into a HashSet before the batch load, so each goods is fetched once; a null
        // list fails here with NullPointerException.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(new HashSet<Long>(goodsIds), false, false);// 批量获取商品
        List<GoodsInfo> res = new ArrayList<>(16);
        // The output follows the input order: an id listed twice gives two entries, and ids with
        // no loaded goods are dropped, so the result may be shorter than the input.
        for (Long goodsId : goodsIds) {
            MalGoods malGoods = malGoodsMap.get(goodsId);
            if (malGoods != null) {
                res.add(convert2GoodsInfo(malGoods));
            }
        }
        return res;

    }

    /**
     * 转换商城商品
     *
     * @param malGoods:商品
     * @return
     */
    @SdkDeprecated
    public static GoodsInfo convert2GoodsInfo(MalGoods malGoods) {

        GoodsInfo goodsInfo = new GoodsInfo();
        // A null argument returns an empty GoodsInfo rather than null.
        if (malGoods != null) {
            goodsInfo.setCategoryName(malGoods.getCategoryName());// 商品分类名称
            goodsInfo.setCategoryNumber(malGoods.getCategoryNumber());// 商品分类编码
            goodsInfo.setCentralpurtype(malGoods.getCentralpurtype());// 采购目录
            goodsInfo.setBrandId(String.valueOf(malGoods.getBrandId()));// 品牌
            goodsInfo.setTaxRate(malGoods.getTaxRate());// 税率
            goodsInfo.setMallStatus(malGoods.getMallStatus());
            goodsInfo.setSupplier(malGoods.getSupplierName());
            goodsInfo.setSupplierMallStatus(malGoods.getSupplierMallStatus());
            goodsInfo.setProductId(String.valueOf(malGoods.getId()));
            goodsInfo.setProductNumber(malGoods.getSku());
            goodsInfo.setBrandId(String.valueOf(malGoods.getBrandId()));
            goodsInfo.setPrice(malGoods.getPrice());
            // The shop price is filled from getTaxPrice, while the price above is filled from
            // getPrice.
            goodsInfo.setShopPrice(malGoods.getTaxPrice());
            goodsInfo.setProductImgPath(malGoods.getThumbnail());
            goodsInfo.setPicture1(malGoods.getPicture1());
            goodsInfo.setPicture2(malGoods.getPicture2());
            goodsInfo.setPicture3(malGoods.getPicture3());
            goodsInfo.setPicture4(malGoods.getPicture4());
            goodsInfo.setProductSource(malGoods.getPlatform());
            goodsInfo.setProductName(malGoods.getName());
            goodsInfo.setProductModel(malGoods.getModel());

        }
        return goodsInfo;

    }

}
