/*
 * Maps each e-commerce invoice state to the code stored in the invoicestate field and its display
 * text; callers compare stored values against getVal, not the constant name.
 */
package kd.scm.common.enums;

/**
 * 电商发票状态：采购发票、电商订单 invoicestate 的取值
 */
public enum PurEcInvoiceEnum {
    PREREQUEST("A", "待申请"),
    PREAUDIT("B", "待审核"),
    HANDLING("C", "开票中"),
    INVOICEFAILED("D", "开票失败");

    private final String val;
    private final String name;

    PurEcInvoiceEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }
}
