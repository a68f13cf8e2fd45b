/*
 * Holds the stock state of one goods item as text.
 */
package kd.scm.common.ecapi.entity;

/**
 * 商品库存：商品与库存状态描述（可用数量或状态文字）
 */
public class StockInfo {

    private String goodsId;
    /**
     * May be a quantity or a status word, so callers must check it is numeric before parsing; new
     * BigDecimal on a word throws NumberFormatException.
     */
    private String stockStateDesc;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getStockStateDesc() {
        return stockStateDesc;
    }

    public void setStockStateDesc(String stockStateDesc) {
        this.stockStateDesc = stockStateDesc;
    }
}
