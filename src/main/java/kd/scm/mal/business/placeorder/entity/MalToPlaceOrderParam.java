/*
 * A serializable bean holding the header of a cart order request and its goods lines as
 * MalToPlaceOrderItem objects. The header covers the receipt address, ordering person, ordering
 * organization, business type and a flag for goods validation. MalPlaceOrderService.toPlaceOrder
 * takes it as input. The validation flag defaults to true, so goods are checked unless a caller
 * turns the flag off.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MalToPlaceOrderParam implements Serializable {
    /**
     * 收货地址id
     */
    private Long receiptId;

    /**
     * 下单人id
     */
    private Long personId;

    /**
     * 订货组织id
     */
    private Long dptOrgId;

    /**
     * 业务类型
     */
    private Long businessType;

    /**
     * 是否校验商品信息
     */
    private boolean validateGoodsForPlaceOrder = true;

    /**
     * Starts as an empty list and the getter returns the live list, so callers usually append
     * items directly; the setter may replace it, including with null.
     */
    private List<MalToPlaceOrderItem> malToPlaceOrderItemList = new ArrayList<>();

    public boolean isValidateGoodsForPlaceOrder() {
        return validateGoodsForPlaceOrder;
    }

    public void setValidateGoodsForPlaceOrder(boolean validateGoodsForPlaceOrder) {
        this.validateGoodsForPlaceOrder = validateGoodsForPlaceOrder;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Long businessType) {
        this.businessType = businessType;
    }

    public Long getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(Long receiptId) {
        this.receiptId = receiptId;
    }

    public Long getDptOrgId() {
        return dptOrgId;
    }

    public void setDptOrgId(Long dptOrgId) {
        this.dptOrgId = dptOrgId;
    }

    public List<MalToPlaceOrderItem> getMalToPlaceOrderItemList() {
        return malToPlaceOrderItemList;
    }

    public void setMalToPlaceOrderItemList(List<MalToPlaceOrderItem> malToPlaceOrderItemList) {
        this.malToPlaceOrderItemList = malToPlaceOrderItemList;
    }

    @Override
    public String toString() {
        // The item list is rendered through each MalToPlaceOrderItem's own toString, so the output
        // grows with the number of lines.
        return "MalToPlaceOrderParam{"
                + "receiptId=" + receiptId
                + ", personId=" + personId
                + ", dptOrgId=" + dptOrgId
                + ", businessType=" + businessType
                + ", validateGoodsForPlaceOrder=" + validateGoodsForPlaceOrder
                + ", malToPlaceOrderItemList=" + malToPlaceOrderItemList
                + '}';
    }
}
