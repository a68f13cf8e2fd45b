/*
 * The freight for one supplier: the supplier id and name, a freight amount and a tail-difference
 * flag.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 供应商运费信息
 */
@SdkPublic
public class MalFreightInfo implements Serializable {

    private Long supplierId;
    private String supplierName;
    /**
     * freight starts at BigDecimal.ZERO rather than null, so summing freights works without a null
     * check unless setFreight(null) has been called.
     */
    private BigDecimal freight = BigDecimal.ZERO;
    /**
     * The flag defaults to false. With the isHasTailDiff getter, the bean property is named
     * hasTailDiff.
     */
    private boolean hasTailDiff;

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public boolean isHasTailDiff() {
        return hasTailDiff;
    }

    public void setHasTailDiff(boolean hasTailDiff) {
        this.hasTailDiff = hasTailDiff;
    }
}
