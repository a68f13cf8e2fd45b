/*
 * Groups a department organisation id with the ids of the purchasing, receiving, settlement,
 * invoicing, cost and expense organisations used with it. MalOrgRelationServiceImpl fills every
 * field and falls back to the department id where a field is not set.
 */
package kd.scm.mal.business.org.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 部门组织对应的业务组织
 */
@SdkPublic
public class MalOrgRelation implements Serializable {

    /**
     * All ids are Long wrappers. A relation built for a null department id holds null in every
     * field, so unboxing any of them to long needs a null check.
     */
    private Long depOrgId;
    private Long purOrgId;
    private Long rcvOrgId;
    private Long settleOrgId;
    private Long invoiceOrgId;
    private Long costOrgId;
    private Long expenseOrgId;

    public Long getDepOrgId() {
        return depOrgId;
    }

    public void setDepOrgId(Long depOrgId) {
        this.depOrgId = depOrgId;
    }

    public Long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(Long purOrgId) {
        this.purOrgId = purOrgId;
    }

    public Long getRcvOrgId() {
        return rcvOrgId;
    }

    public void setRcvOrgId(Long rcvOrgId) {
        this.rcvOrgId = rcvOrgId;
    }

    public Long getSettleOrgId() {
        return settleOrgId;
    }

    public void setSettleOrgId(Long settleOrgId) {
        this.settleOrgId = settleOrgId;
    }

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public Long getCostOrgId() {
        return costOrgId;
    }

    public void setCostOrgId(Long costOrgId) {
        this.costOrgId = costOrgId;
    }

    public Long getExpenseOrgId() {
        return expenseOrgId;
    }

    public void setExpenseOrgId(Long expenseOrgId) {
        this.expenseOrgId = expenseOrgId;
    }
}
