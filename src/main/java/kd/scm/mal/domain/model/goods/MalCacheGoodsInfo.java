package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 缓存的下单商品信息
 */
@SdkPublic
public class MalCacheGoodsInfo implements Serializable {

    private String productNumber;
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal ecPrice;

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    public void setEcPrice(BigDecimal ecPrice) {
        this.ecPrice = ecPrice;
    }
}
