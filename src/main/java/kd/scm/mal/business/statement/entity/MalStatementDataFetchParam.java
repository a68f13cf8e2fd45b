/*
 * Describes one request for reconciliation data. It names which bill to base the fetch on, a fetch
 * type, the platform, e-commerce order ids, a date range, and mall order ids and bill numbers. Two
 * boolean flags, both false by default, choose between saving or only returning the data and
 * whether to restrict it to delivered orders. toString prints every field, which makes a request
 * easy to log.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.scm.mal.business.statement.enums.MalBaseOnEnum;
import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 *  获取对账数据的参数
 ********************************************************************
 */
@SdkPublic
public class MalStatementDataFetchParam implements Serializable {
    /**
     * Fixed serialVersionUID; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7047217494685399719L;
    //依据哪个单据
    private MalBaseOnEnum baseOnEnum;
    //提取单据类型
    private String fetchType;
    //电商或平台
    private String platform;
    //订单id
    private List<String> ecOrderIds = new ArrayList<>();
    //获取电商订单开始结束时间
    private Date startDate;
    /**
     * startDate and endDate are both null by default, and no check here ensures startDate comes
     * before endDate; java.util.Date is mutable, and the getters hand back the stored instance.
     */
    private Date endDate;
    //商城订单id
    private Set<Long> malOrderIds;
    //商城订单编号
    private List<String> malOrderBillNos;
    //true 表示 直接保存或更新 数据，false标识只返回数据
    private boolean saveOrUpdate = false;

    public boolean isOnlyDeliveredData() {
        return onlyDeliveredData;
    }

    public void setOnlyDeliveredData(boolean onlyDeliveredData) {
        this.onlyDeliveredData = onlyDeliveredData;
    }

    //true 表示只返回发货后的数据
    private boolean onlyDeliveredData = false;

    /**
     * malOrderIds and malOrderBillNos start as null, while ecOrderIds starts as an empty list, so
     * callers must null-check the first two before iterating.
     */
    public Set<Long> getMalOrderIds() {
        return malOrderIds;
    }

    public void setMalOrderIds(Set<Long> malOrderIds) {
        this.malOrderIds = malOrderIds;
    }

    public List<String> getMalOrderBillNos() {
        return malOrderBillNos;
    }

    public void setMalOrderBillNos(List<String> malOrderBillNos) {
        this.malOrderBillNos = malOrderBillNos;
    }

    public MalBaseOnEnum getBaseOnEnum() {
        return baseOnEnum;
    }

    public void setBaseOnEnum(MalBaseOnEnum baseOnEnum) {
        this.baseOnEnum = baseOnEnum;
    }

    public boolean isSaveOrUpdate() {
        return saveOrUpdate;
    }

    public void setSaveOrUpdate(boolean saveOrUpdate) {
        this.saveOrUpdate = saveOrUpdate;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<String> getEcOrderIds() {
        return ecOrderIds;
    }

    public void setEcOrderIds(List<String> ecOrderIds) {
        this.ecOrderIds = ecOrderIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Lists every field explicitly, so a new field is left out of the output until it is added
     * here by hand.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MalStatementDataFetchParam{");
        sb.append("baseOnEnum=").append(baseOnEnum);
        sb.append(", fetchType='").append(fetchType).append('\'');
        sb.append(", platform='").append(platform).append('\'');
        sb.append(", ecOrderIds=").append(ecOrderIds);
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", malOrderIds=").append(malOrderIds);
        sb.append(", malOrderBillNos=").append(malOrderBillNos);
        sb.append(", saveOrUpdate=").append(saveOrUpdate);
        sb.append(", onlyDeliveredData=").append(onlyDeliveredData);
        sb.append('}');
        return sb.toString();
    }
}
