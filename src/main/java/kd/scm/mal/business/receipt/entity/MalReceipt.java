/*
 * Serializable receipt record describing who receives goods and where: name, phone, email, postal
 * code, an administrative division id with its long number, and free-text address forms. Every
 * field starts non-null (0L or an empty string), so an instance built without a stored address
 * reads as blank rather than null. MalReceiptServiceImpl fills these objects from address rows.
 */
package kd.scm.mal.business.receipt.entity;

import java.io.Serializable;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 收货人
 */
@SdkPublic
public class MalReceipt implements Serializable {

    private Long receiptId = 0L;
    private String receiptName = "";
    /**
     * Kept as a string because it is copied straight from a row's address field;
     * getAdmindivisionLongId converts it when a number is needed.
     */
    private String admindivisionId = "";
    private String longNumber = "";
    private String phone = "";
    private String email = "";
    private String postalCode = "";
    private String wholeAddress = "";
    private String mapAddress = "";
    private String type = "";

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public void setReceiptId(Long receiptId) {
        this.receiptId = receiptId;
    }

    public void setReceiptName(String receiptName) {
        this.receiptName = receiptName;
    }

    public void setAdmindivisionId(String admindivisionId) {
        this.admindivisionId = admindivisionId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWholeAddress() {
        return wholeAddress;
    }

    public void setWholeAddress(String wholeAddress) {
        this.wholeAddress = wholeAddress;
    }

    public Long getReceiptId() {
        return receiptId;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public String getAdmindivisionId() {
        return admindivisionId;
    }

    /**
     * A blank value yields 0L, so the default empty string gives 0; any other text must parse as a
     * long, so "110101" gives 110101L and non-numeric text throws NumberFormatException.
     */
    public Long getAdmindivisionLongId() {
        return StringUtils.isBlank(admindivisionId) ? 0L : Long.parseLong(admindivisionId);
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }


    public String getMapAddress() {
        return mapAddress;
    }

    public void setMapAddress(String mapAddress) {
        this.mapAddress = mapAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Builds the display address by dropping every underscore separator, so
        // "Beijing_Haidian_Street 1" becomes "BeijingHaidianStreet 1"; a null, empty or
        // whitespace-only wholeAddress gives an empty string.
        if (StringUtils.isNotEmpty(wholeAddress) && StringUtils.isNotEmpty(wholeAddress.trim())) {
            String[] addr = wholeAddress.split("_");
            for (String str : addr) {
                sb.append(str);
            }
        }
        return sb.toString();
    }
}
