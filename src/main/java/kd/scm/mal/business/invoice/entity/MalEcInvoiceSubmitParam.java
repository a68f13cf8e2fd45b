/*
 * Carries an electronic invoice application for an e-commerce platform and turns it into request
 * parameters. covertToApiParamMap reflects over the declared fields to build a field map nested
 * under the platform value. The deprecated covertToJdUrlParam instead builds a URL-encoded query
 * string from a fixed subset of fields, some constant values and an access token fetched for the
 * current tenant. toString gives a readable dump of most fields for logs. Apart from those
 * builders, the class is plain getters and setters with no validation.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.scm.common.jd.util.JDAccessTokenUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 申请电子发票 - 发票提交参数
 *
 */
@SdkPublic
public class MalEcInvoiceSubmitParam implements Serializable {
    /**
     * covertToApiParamMap reads every declared instance field by name, so renaming or adding a
     * field changes the keys sent to the platform API.
     */
    private static final long serialVersionUID = 6852433145455943511L;
    /**
     * Its value becomes the only key of covertToApiParamMap's outer map, and it also appears
     * inside the inner map under platform.
     */
    private String platform;
    /**
     * covertToJdUrlParam reads this as a comma-separated list, counting it for invoiceNum and
     * sending it under the singular key supplierOrder, while the API map keeps the key
     * supplierOrders.
     */
    private String supplierOrders;
    private String markId;
    private String invoiceType;
    /**
     * The API map sends this value, but covertToJdUrlParam always sends 1 in its place.
     */
    private String bizInvoiceContent;
    private String title;
    private String titleId;
    private String enterpriseTaxpayer;
    private String billToer;
    private String billToContact;
    private String billToAddress;
    private String enterpriseRegAddress;
    private String enterpriseRegPhone;
    private String enterpriseBankAccount;
    private String enterpriseBankName;
    /**
     * 地址省
     */
    private String billToProvince;
    /**
     * 地址市
     */
    private String billToCity;
    /**
     * 地址区县
     */
    private String billToCounty;
    /**
     * 地址乡镇
     */
    private String billToTown;
    /**
     * 结算单号
     */
    private String settlementId;
    /**
     * 发票机构
     */
    private String invoiceOrg;

    /**
     * 发票张数
     */
    private int invoiceNum;
    /**
     * 发票金额
     */
    private BigDecimal invoicePrice;
    /**
     * 当前批次
     */
    private int currentBatch;
    /**
     * 总批次
     */
    private int totalBatch;
    /**
     * 发票开具金额
     */
    private BigDecimal totalBatchInvoiceAmount;

    /**
     * 单位名称
     */
    private String companyName;

    /**
     * 发票备注
     */
    private String remark;
    /**
     * 邮箱收件人
     */
    private String billToParty;
    /**
     * 配送电话
     */
    private String invoicePhone;
    /**
     * 配送地址
     */
    private String invoiceAddress;
    /**
     * 合计发票金额
     */
    private BigDecimal amount;
    /**
     * 合计税额
     */
    private BigDecimal tax;
    /**
     * 邮箱
     */
    private String email;

    /**
     * 明细平台的订单号
     */
    private String sourceDataId;
    /**
     * 收件人地址信息
     */
    private EcInvoiceAddress ecInvoiceAddress;
    /**
     * Goes into the API map as a Date object when set; neither toString nor covertToJdUrlParam
     * uses it.
     */
    private Date invoiceDate;
    /**
     * 明细订单开票金额
     */
    private List<MalInvoiceOrderInfo> malInvoiceOrderInfoList;

    public List<MalInvoiceOrderInfo> getMalInvoiceOrderInfoList() {
        return malInvoiceOrderInfoList;
    }

    /**
     * The API map holds this same list object under malInvoiceOrderInfoList, not a copy, so later
     * changes to the list show in a map already built.
     */
    public void setMalInvoiceOrderInfoList(List<MalInvoiceOrderInfo> malInvoiceOrderInfoList) {
        this.malInvoiceOrderInfoList = malInvoiceOrderInfoList;
    }

    public EcInvoiceAddress getEcInvoiceAddress() {
        return ecInvoiceAddress;
    }

    /**
     * The address object is nested in the API map as it is, not flattened into separate keys.
     */
    public void setEcInvoiceAddress(EcInvoiceAddress ecInvoiceAddress) {
        this.ecInvoiceAddress = ecInvoiceAddress;
    }

    /**
     * invoiceNum is a primitive, so covertToApiParamMap always sends it, as 0 when never set;
     * covertToJdUrlParam ignores it and derives the count from supplierOrders.
     */
    public void setInvoiceNum(int invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getSourceDataId() {
        return sourceDataId;
    }

    public void setSourceDataId(String sourceDataId) {
        this.sourceDataId = sourceDataId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public String getBillToParty() {
        return billToParty;
    }

    public void setBillToParty(String billToParty) {
        this.billToParty = billToParty;
    }

    public String getInvoicePhone() {
        return invoicePhone;
    }

    public void setInvoicePhone(String invoicePhone) {
        this.invoicePhone = invoicePhone;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getBillToProvince() {
        return billToProvince;
    }

    public void setBillToProvince(String billToProvince) {
        this.billToProvince = billToProvince;
    }

    public String getBillToCity() {
        return billToCity;
    }

    public void setBillToCity(String billToCity) {
        this.billToCity = billToCity;
    }

    public String getBillToCounty() {
        return billToCounty;
    }

    public void setBillToCounty(String billToCounty) {
        this.billToCounty = billToCounty;
    }

    public String getBillToTown() {
        return billToTown;
    }

    /**
     * covertToJdUrlParam sends the character 0 for billToTown whatever is set here; only the API
     * map uses this value.
     */
    public void setBillToTown(String billToTown) {
        this.billToTown = billToTown;
    }

    public String getSettlementId() {
        return settlementId;
    }

    public void setSettlementId(String settlementId) {
        this.settlementId = settlementId;
    }

    public String getInvoiceOrg() {
        return invoiceOrg;
    }

    public void setInvoiceOrg(String invoiceOrg) {
        this.invoiceOrg = invoiceOrg;
    }

    public int getInvoiceNum() {
        return invoiceNum;
    }

    public BigDecimal getInvoicePrice() {
        return invoicePrice;
    }

    public void setInvoicePrice(BigDecimal invoicePrice) {
        this.invoicePrice = invoicePrice;
    }

    public int getCurrentBatch() {
        return currentBatch;
    }

    /**
     * Like totalBatch, this is used only by the API map, where an unset value still goes out as 0;
     * covertToJdUrlParam always sends 1 for both.
     */
    public void setCurrentBatch(int currentBatch) {
        this.currentBatch = currentBatch;
    }

    public int getTotalBatch() {
        return totalBatch;
    }

    public void setTotalBatch(int totalBatch) {
        this.totalBatch = totalBatch;
    }

    public BigDecimal getTotalBatchInvoiceAmount() {
        return totalBatchInvoiceAmount;
    }

    public void setTotalBatchInvoiceAmount(BigDecimal totalBatchInvoiceAmount) {
        this.totalBatchInvoiceAmount = totalBatchInvoiceAmount;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEnterpriseBankName() {
        return enterpriseBankName;
    }

    public void setEnterpriseBankName(String enterpriseBankName) {
        this.enterpriseBankName = enterpriseBankName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSupplierOrders() {
        return supplierOrders;
    }

    public void setSupplierOrders(String supplierOrders) {
        this.supplierOrders = supplierOrders;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getBizInvoiceContent() {
        return bizInvoiceContent;
    }

    public void setBizInvoiceContent(String bizInvoiceContent) {
        this.bizInvoiceContent = bizInvoiceContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnterpriseTaxpayer() {
        return enterpriseTaxpayer;
    }

    public void setEnterpriseTaxpayer(String enterpriseTaxpayer) {
        this.enterpriseTaxpayer = enterpriseTaxpayer;
    }

    public String getBillToer() {
        return billToer;
    }

    public void setBillToer(String billToer) {
        this.billToer = billToer;
    }

    public String getBillToContact() {
        return billToContact;
    }

    public void setBillToContact(String billToContact) {
        this.billToContact = billToContact;
    }

    public String getBillToAddress() {
        return billToAddress;
    }

    public void setBillToAddress(String billToAddress) {
        this.billToAddress = billToAddress;
    }

    public String getEnterpriseRegAddress() {
        return enterpriseRegAddress;
    }

    public void setEnterpriseRegAddress(String enterpriseRegAddress) {
        this.enterpriseRegAddress = enterpriseRegAddress;
    }

    public String getEnterpriseRegPhone() {
        return enterpriseRegPhone;
    }

    public void setEnterpriseRegPhone(String enterpriseRegPhone) {
        this.enterpriseRegPhone = enterpriseRegPhone;
    }

    public String getEnterpriseBankAccount() {
        return enterpriseBankAccount;
    }

    public void setEnterpriseBankAccount(String enterpriseBankAccount) {
        this.enterpriseBankAccount = enterpriseBankAccount;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    /**
     * Builds {platform: {fieldName: value}}, leaving out titleId, static fields and null values.
     */
    public Map<String, Object> covertToApiParamMap() {
        // Inner map of field name to value, which is wrapped under the platform key at the end.
        Map<String, Object> tempMap = new HashMap<>();
        // getDeclaredFields also returns the static serialVersionUID, which is skipped below.
        // getClass() is the runtime class, so on a subclass only the subclass's own fields would
        // be listed.
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                String name = field.getName();
                // titleId and static fields are kept out of the API map, though toString still
                // prints titleId.
                if (StringUtils.equals("titleId", name) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Primitive int fields come back boxed and are never null, so invoiceNum,
                // currentBatch and totalBatch are always included.
                Object value = field.get(this);
                if (value != null) {
                    tempMap.put(name, field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            // Only the message is carried into the KDBizException; the original exception is not
            // attached as its cause.
            throw new KDBizException(e.getMessage());
        }

        Map<String, Object> paramMap = new HashMap<>(16);
        // With platform p, remark r and every other reference field null, the result is
        // {p={platform=p, remark=r, invoiceNum=0, currentBatch=0, totalBatch=0}}. A null platform
        // gives a null key, which HashMap accepts.
        paramMap.put(this.getPlatform(), tempMap);
        return paramMap;
    }

    @Override
    public String toString() {
        // Leaves out amount, tax, email, sourceDataId, ecInvoiceAddress, invoiceDate and
        // malInvoiceOrderInfoList, and prints numeric fields inside quotes like the strings.
        return "EcInvSubmitParam{" +
                "platfrom='" + platform + '\'' +
                ", supplierOrder='" + supplierOrders + '\'' +
                ", markId='" + markId + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", bizInvoiceContent='" + bizInvoiceContent + '\'' +
                ", title='" + title + '\'' +
                ", titleId='" + titleId + '\'' +
                ", enterpriseTaxpayer='" + enterpriseTaxpayer + '\'' +
                ", billToer='" + billToer + '\'' +
                ", billToContact='" + billToContact + '\'' +
                ", billToAddress='" + billToAddress + '\'' +
                ", enterpriseRegAddress='" + enterpriseRegAddress + '\'' +
                ", enterpriseRegPhone='" + enterpriseRegPhone + '\'' +
                ", enterpriseBankAccount='" + enterpriseBankAccount + '\'' +
                ", enterpriseBankName='" + enterpriseBankName + '\'' +
                ", billToProvince='" + billToProvince + '\'' +
                ", billToCity='" + billToCity + '\'' +
                ", billToCounty='" + billToCounty + '\'' +
                ", billToTown='" + billToTown + '\'' +
                ", settlementId='" + settlementId + '\'' +
                ", invoiceOrg='" + invoiceOrg + '\'' +
                ", invoiceNum='" + invoiceNum + '\'' +
                ", invoicePrice='" + invoicePrice + '\'' +
                ", currentBatch='" + currentBatch + '\'' +
                ", totalBatch='" + totalBatch + '\'' +
                ", totalBatchInvoiceAmount='" + totalBatchInvoiceAmount + '\'' +
                ", companyName='" + companyName + '\'' +
                ", remark='" + remark + '\'' +
                ", billToParty='" + billToParty + '\'' +
                ", invoicePhone='" + invoicePhone + '\'' +
                ", invoiceAddress='" + invoiceAddress + '\'' +
                '}';
    }

    /**
     * Every pair, the first included, starts with an ampersand, so the caller supplies the base
     * URL or leading parameter. Besides the fields, it sends constant values for
     * bizInvoiceContent, currentBatch, totalBatch and billToTown, and it fetches a new access
     * token on each call.
     */
    @Deprecated
    public String covertToJdUrlParam() {
        // Every value is URL-encoded as UTF-8, and a null field becomes the text null.
        StringBuilder data = new StringBuilder();
        data.append("&supplierOrder=").append(encode(supplierOrders));
        data.append("&invoiceType=").append(encode(invoiceType));
        data.append("&markId=").append(encode(markId));
        data.append("&settlementId=").append(encode(settlementId));
        data.append("&enterpriseTaxpayer=").append(encode(this.getEnterpriseTaxpayer()));
        data.append("&title=").append(encode(title));
        data.append("&bizInvoiceContent=").append(1);
        // Counts the comma-separated parts: "A,B,C" gives 3. String.split drops trailing empty
        // parts, so "A,B," gives 2, and an empty string gives 1.
        data.append("&invoiceNum=").append(supplierOrders.split(",").length);
        data.append("&invoicePrice=").append(encode(invoicePrice));
        data.append("&currentBatch=").append(1);
        data.append("&totalBatch=").append(1);
        data.append("&totalBatchInvoiceAmount=").append(encode(totalBatchInvoiceAmount));
        data.append("&billToProvince=").append(encode(billToProvince));
        data.append("&billToCity=").append(encode(billToCity));
        data.append("&billToCounty=").append(encode(billToCounty));
        data.append("&billToTown=").append('0');
        data.append("&billToAddress=").append(encode(billToAddress));
        data.append("&billToer=").append(encode(billToer));
        data.append("&billToContact=").append(encode(billToContact));
        // getOrCreate makes sure a request context exists before its tenant id is read for the
        // token lookup.
        String token = JDAccessTokenUtil.getAccessTokenByKD(RequestContext.getOrCreate().getTenantId());
        data.append("&token=").append(encode(token));
        data.append("&invoiceOrg=").append(encode(invoiceOrg));
        data.append("&enterpriseBankName=").append(encode(enterpriseBankName));
        data.append("&enterpriseRegAddress=").append(encode(enterpriseRegAddress));
        data.append("&enterpriseBankAccount=").append(encode(enterpriseBankAccount));
        data.append("&enterpriseRegPhone=").append(encode(enterpriseRegPhone));
        return data.toString();
    }

    /**
     * String.valueOf runs first, so a BigDecimal is sent in its toString form; URLEncoder then
     * applies form encoding, which turns spaces into plus signs.
     */
    private static String encode(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

}
