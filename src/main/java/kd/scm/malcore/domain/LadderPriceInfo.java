/*
 * Describes one price tier: the quantity range it covers, the unit price within it and the
 * currency id. It is a serializable bean with an empty and a full constructor.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 阶梯价：数量在 [qtyfrom, qtyto] 内时的单价及币别
 */
public class LadderPriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal qtyfrom;
    private BigDecimal qtyto;
    private BigDecimal ladPrice;
    private Long currId;

    public LadderPriceInfo() {
    }

    /**
     * Stores the values as given, without checking for nulls or that qtyfrom does not exceed
     * qtyto; a tier of 10 to 49 at 8.50 prices any quantity from 10 through 49 at 8.50 each.
     */
    public LadderPriceInfo(BigDecimal qtyfrom, BigDecimal qtyto, BigDecimal ladPrice, Long currId) {
        this.qtyfrom = qtyfrom;
        this.qtyto = qtyto;
        this.ladPrice = ladPrice;
        this.currId = currId;
    }

    public BigDecimal getQtyfrom() {
        return qtyfrom;
    }

    public void setQtyfrom(BigDecimal qtyfrom) {
        this.qtyfrom = qtyfrom;
    }

    public BigDecimal getQtyto() {
        return qtyto;
    }

    public void setQtyto(BigDecimal qtyto) {
        this.qtyto = qtyto;
    }

    public BigDecimal getLadPrice() {
        return ladPrice;
    }

    public void setLadPrice(BigDecimal ladPrice) {
        this.ladPrice = ladPrice;
    }

    public Long getCurrId() {
        return currId;
    }

    public void setCurrId(Long currId) {
        this.currId = currId;
    }
}
