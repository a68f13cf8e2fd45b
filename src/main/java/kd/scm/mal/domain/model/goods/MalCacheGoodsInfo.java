/*
 * Serializable snapshot of a MalGoods taken at construction: product number, price, tax price and
 * e-commerce price. All fields are final, so later changes to the goods do not alter it.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 缓存的下单商品信息：下单时取到的商品平台编码与价格
 */
@SdkPublic
public class MalCacheGoodsInfo implements Serializable {

    private final String productNumber;
    private final BigDecimal price;
    private final BigDecimal taxPrice;
    private final BigDecimal ecPrice;

    /**
     * A null goods makes the constructor throw NullPointerException.
     */
    public MalCacheGoodsInfo(MalGoods malGoods) {
        this.productNumber = malGoods.getProductNumber();
        this.price = malGoods.getPrice();
        this.taxPrice = malGoods.getTaxPrice();
        this.ecPrice = malGoods.getEcPrice();
    }

    public String getProductNumber() {
        return productNumber;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }
}
