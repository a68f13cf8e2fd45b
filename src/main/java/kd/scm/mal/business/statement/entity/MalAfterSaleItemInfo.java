/*
 * Serializable row describing one line of a completed after-sale document. It holds the bill and
 * line ids, the bill number, a confirmation status, and the goods with its quantity.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 售后成功单行信息
 */
@SdkPublic
public class MalAfterSaleItemInfo implements Serializable {

    /**
     * Pinning the version id keeps serialized forms readable across builds of this class, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The id is for the whole bill and the entryId is for the line; together they identify one
     * row.
     */
    private Long id;
    private Long entryId;
    private String billNo;
    //确认状态
    private String cfmStatus;
    /**
     * The goods are recorded both by id and by number. Nothing here checks that the two refer to
     * the same item.
     */
    private Long goodsId;
    private String goodsNumber;
    /**
     * Quantity is null until set; this class does not check its sign.
     */
    private BigDecimal qty;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getCfmStatus() {
        return cfmStatus;
    }

    public void setCfmStatus(String cfmStatus) {
        this.cfmStatus = cfmStatus;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
