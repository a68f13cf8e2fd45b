// Stand-in for the CG API client's invoice application.
package kd.scm.malcore.ecapi.cg.invoice.query;

import java.math.BigDecimal;

public class CgInvoiceSubmitParam {
    private String bill_no, order_ids, mark_id, invoice_content, invoice_date, invoice_title, invoice_address,
            invoice_phone, invoice_tax_num, invoice_bank, invoice_bank_accout, invoice_company_name, bill_toer,
            bill_to_contact, bill_to_province, bill_to_city, bill_to_county, bill_to_town, bill_to_address;
    private int settle_num, invoice_type;
    private BigDecimal settle_naked_price, settle_tax_price;

    public void setBill_no(String bill_no) { this.bill_no = bill_no; }
    public String getOrder_ids() { return order_ids; }
    public void setOrder_ids(String order_ids) { this.order_ids = order_ids; }
    public String getMark_id() { return mark_id; }
    public void setMark_id(String mark_id) { this.mark_id = mark_id; }
    public void setSettle_num(int settle_num) { this.settle_num = settle_num; }
    public void setSettle_naked_price(BigDecimal settle_naked_price) { this.settle_naked_price = settle_naked_price; }
    public void setSettle_tax_price(BigDecimal settle_tax_price) { this.settle_tax_price = settle_tax_price; }
    public int getInvoice_type() { return invoice_type; }
    public void setInvoice_type(int invoice_type) { this.invoice_type = invoice_type; }
    public void setInvoice_content(String invoice_content) { this.invoice_content = invoice_content; }
    public void setInvoice_date(String invoice_date) { this.invoice_date = invoice_date; }
    public String getInvoice_title() { return invoice_title; }
    public void setInvoice_title(String invoice_title) { this.invoice_title = invoice_title; }
    public void setInvoice_address(String invoice_address) { this.invoice_address = invoice_address; }
    public void setInvoice_phone(String invoice_phone) { this.invoice_phone = invoice_phone; }
    public void setInvoice_tax_num(String invoice_tax_num) { this.invoice_tax_num = invoice_tax_num; }
    public void setInvoice_bank(String invoice_bank) { this.invoice_bank = invoice_bank; }
    public void setInvoice_bank_accout(String invoice_bank_accout) { this.invoice_bank_accout = invoice_bank_accout; }
    public void setInvoice_company_name(String invoice_company_name) { this.invoice_company_name = invoice_company_name; }
    public void setBill_toer(String bill_toer) { this.bill_toer = bill_toer; }
    public void setBill_to_contact(String bill_to_contact) { this.bill_to_contact = bill_to_contact; }
    public void setBill_to_province(String bill_to_province) { this.bill_to_province = bill_to_province; }
    public void setBill_to_city(String bill_to_city) { this.bill_to_city = bill_to_city; }
    public void setBill_to_county(String bill_to_county) { this.bill_to_county = bill_to_county; }
    public void setBill_to_town(String bill_to_town) { this.bill_to_town = bill_to_town; }
    public void setBill_to_address(String bill_to_address) { this.bill_to_address = bill_to_address; }
}
