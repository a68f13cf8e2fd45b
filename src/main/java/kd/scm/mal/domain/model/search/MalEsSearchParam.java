/*
 * Carries an EsSearchParam together with the ids of the goods and goods-sales configuration
 * entries. It has plain getters and setters with no checks. Both ids are boxed Long and stay null
 * until set.
 */
package kd.scm.mal.domain.model.search;

import kd.scm.common.es.storage.EsSearchParam;
import kd.sdk.annotation.SdkPublic;

/**
 * 导购服务给ES做查询的请求参数封装对象
 */
@SdkPublic
public class MalEsSearchParam {
    /**
     * ES查询参数
     */
    private EsSearchParam esSearchParam;

    /**
     * 商城商品配置分录ID
     */
    private Long goodsEsConfigId;

    /**
     * 商城商品销量配置分录ID
     */
    private Long goodsSalesEsConfigId;
    /***
     *是否查询销量数据
     */
    private boolean withSales=false;

    /**
     * withSales starts false, and this deprecated pair is the only code that reads or writes it,
     * though toString still prints it.
     */
    @Deprecated
    public boolean isWithSales() {
        return withSales;
    }

    @Deprecated
    public void setWithSales(boolean withSales) {
        this.withSales = withSales;
    }

    public EsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(EsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }

    public Long getGoodsEsConfigId() {
        return goodsEsConfigId;
    }

    public void setGoodsEsConfigId(Long goodsEsConfigId) {
        this.goodsEsConfigId = goodsEsConfigId;
    }

    public Long getGoodsSalesEsConfigId() {
        return goodsSalesEsConfigId;
    }

    public void setGoodsSalesEsConfigId(Long goodsSalesEsConfigId) {
        this.goodsSalesEsConfigId = goodsSalesEsConfigId;
    }

    /**
     * Prints every field, using EsSearchParam's own toString, or null when it is unset.
     */
    @Override
    public String toString() {
        return "MalEsSearchParam{" +
                "esSearchParam=" + esSearchParam +
                ", goodsEsConfigId=" + goodsEsConfigId +
                ", goodsSalesEsConfigId=" + goodsSalesEsConfigId +
                ", withSales=" + withSales +
                '}';
    }
}
