/*
 * Invoicing details for an order: the invoicing organisation id and name, invoice title, tax
 * registration number, bank and account, address, phone and invoice type. All of these are plain
 * strings except the id. The setters store values unchecked, so blank or malformed entries pass
 * through.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 开票信息
 */
@SdkPublic
public class MalInvoicingInfo implements Serializable {

    /**
     * This is a Long like MalOrgRelation.invoiceOrgId, so a relation's invoicing organisation can
     * be copied in directly; it is null until set.
     */
    private Long invoiceOrgId;
    private String invoiceOrgName;
    private String title;
    private String taxRegNum;
    private String depositBank;
    private String bankAccount;
    private String address;
    private String phone;
    /**
     * Another invoiceType string also sits on MalPlaceOrderEntity and MalEcSubmitOrderResult.
     * Nothing links them, so a caller changing one must set the others itself.
     */
    private String invoiceType;

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public String getInvoiceOrgName() {
        return invoiceOrgName;
    }

    public void setInvoiceOrgName(String invoiceOrgName) {
        this.invoiceOrgName = invoiceOrgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }
}
