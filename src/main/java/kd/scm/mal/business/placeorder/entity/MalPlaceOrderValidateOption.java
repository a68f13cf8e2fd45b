/*
 * Holds the switches for the optional checks of order goods: stock, minimum order quantity,
 * minimum package quantity and a maximum supplier count. The booleans start false and the count
 * starts at 0 from Java field defaults, so a freshly made option requests no checks until a setter
 * turns them on.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 下单商品校验选项，默认均不校验
 */
@SdkPublic
public class MalPlaceOrderValidateOption implements Serializable {

    private boolean validateStock;
    private boolean validateMinOrderQty;
    private boolean validateMinPackageQty;
    private int maxSupplierCount;

    public boolean isValidateStock() {
        return validateStock;
    }

    public void setValidateStock(boolean validateStock) {
        this.validateStock = validateStock;
    }

    public boolean isValidateMinOrderQty() {
        return validateMinOrderQty;
    }

    public void setValidateMinOrderQty(boolean validateMinOrderQty) {
        this.validateMinOrderQty = validateMinOrderQty;
    }

    public boolean isValidateMinPackageQty() {
        return validateMinPackageQty;
    }

    public void setValidateMinPackageQty(boolean validateMinPackageQty) {
        this.validateMinPackageQty = validateMinPackageQty;
    }

    public int getMaxSupplierCount() {
        return maxSupplierCount;
    }

    public void setMaxSupplierCount(int maxSupplierCount) {
        this.maxSupplierCount = maxSupplierCount;
    }
}
