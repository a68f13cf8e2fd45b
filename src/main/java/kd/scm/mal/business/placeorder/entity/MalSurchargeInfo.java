/*
 * Holds one goods' surcharge. perAmount starts at zero and rowTotalExtAmount at null;
 * MalSurchageServiceImpl sets the row total to perAmount times quantity, e.g. 2.50 × 4 = 10.00.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 商品杂费信息
 */
@SdkPublic
public class MalSurchargeInfo implements Serializable {

    private BigDecimal rowTotalExtAmount;
    private BigDecimal perAmount = BigDecimal.ZERO;

    public BigDecimal getRowTotalExtAmount() {
        return rowTotalExtAmount;
    }

    public void setRowTotalExtAmount(BigDecimal rowTotalExtAmount) {
        this.rowTotalExtAmount = rowTotalExtAmount;
    }

    public BigDecimal getPerAmount() {
        return perAmount;
    }

    public void setPerAmount(BigDecimal perAmount) {
        this.perAmount = perAmount;
    }
}
