/*
 * Carries the request for a customer-service session on an e-commerce platform: the platform, the
 * cPin and platformType values, the items and orders concerned, and a token.
 */
package kd.scm.mal.business.customerservice.entity;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 联系客服参数
 */
@SdkPublic
public class MalEcCustomerServiceLoginParam implements Serializable {

    private String platform;
    private String cPin;
    private String platformType;
    /**
     * Both lists are stored as passed, not copied, so later changes by the caller show through.
     */
    private List<String> skuIds;
    private List<String> orderIds;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Accessor names follow the field cPin as written, giving getcPin and setcPin.
     */
    public String getcPin() {
        return cPin;
    }

    public void setcPin(String cPin) {
        this.cPin = cPin;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public List<String> getSkuIds() {
        return skuIds;
    }

    public void setSkuIds(List<String> skuIds) {
        this.skuIds = skuIds;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
