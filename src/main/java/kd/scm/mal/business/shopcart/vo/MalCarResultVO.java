/*
 * Serializable record of one goods item that could not be added to the cart. It holds the item's
 * id, name and number together with the error text to show for it.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 加入购物车失败的商品
 */
@SdkPublic
public class MalCarResultVO implements Serializable {

    /**
     * A boxed Long, so it may be null when the failure is known only by name or number.
     */
    private Long goodsId;
    private String goodsName;
    private String goodsNumber;
    /**
     * Holds the reason text as given by the producer; this class does not format or translate it.
     */
    private String errorMessage;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
