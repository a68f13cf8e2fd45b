/*
 * Collects the outcome of checking order goods: free-text error messages plus, for each kind of
 * failure, one list of goods numbers and one list of goods ids. Every list is created empty and
 * there are no setters, so callers never see null and record failures by adding to the list a
 * getter returns. The result holds no pass or fail flag of its own.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 下单商品校验结果
 */
@SdkPublic
public class MalPlaceOrderValidateResult implements Serializable {

    /**
     * Messages are a separate list; adding a message adds nothing to a category list, nor the
     * other way round.
     */
    private List<String> errorInfos = new ArrayList<>();
    /**
     * The String lists hold goods numbers per failure category: general, mall status,
     * organization, region, sale dimension, price, stock, minimum order quantity and minimum
     * package quantity.
     */
    private List<String> invalidProdNumberList = new ArrayList<>();
    private List<String> invalidMallStatusProdNumberList = new ArrayList<>();
    private List<String> invalidOrgProdNumberList = new ArrayList<>();
    private List<String> invalidRegionProdNumberList = new ArrayList<>();
    private List<String> invalidSaleDimensionProdNumberList = new ArrayList<>();
    private List<String> invalidPriceProdNumberList = new ArrayList<>();
    private List<String> invalidStockProdNumberList = new ArrayList<>();
    /**
     * These two lists and the stock lists share their names with the switches in
     * MalPlaceOrderValidateOption.
     */
    private List<String> invalidMinOrderQtyList = new ArrayList<>();
    private List<String> invalidMinPackageQtyList = new ArrayList<>();
    /**
     * Each Long list pairs with the String list of the same category, but nothing keeps the two in
     * step: a goods may be added to one and not the other, and positions in the two lists need not
     * match.
     */
    private List<Long> invalidProdIDList = new ArrayList<>();
    private List<Long> invalidMallStatusProdIDList = new ArrayList<>();
    private List<Long> invalidOrgProdIDList = new ArrayList<>();
    private List<Long> invalidRegionProdIDList = new ArrayList<>();
    private List<Long> invalidSaleDimensionProdIDList = new ArrayList<>();
    private List<Long> invalidPriceProdIDList = new ArrayList<>();
    private List<Long> invalidStockProdIDList = new ArrayList<>();
    private List<Long> invalidMinOrderQtyIDList = new ArrayList<>();
    private List<Long> invalidMinPackageQtyIDList = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes this result; the same holds for every getter
     * below.
     */
    public List<String> getErrorInfos() {
        return errorInfos;
    }

    public List<String> getInvalidProdNumberList() {
        return invalidProdNumberList;
    }

    public List<String> getInvalidMallStatusProdNumberList() {
        return invalidMallStatusProdNumberList;
    }

    public List<String> getInvalidOrgProdNumberList() {
        return invalidOrgProdNumberList;
    }

    public List<String> getInvalidRegionProdNumberList() {
        return invalidRegionProdNumberList;
    }

    public List<String> getInvalidSaleDimensionProdNumberList() {
        return invalidSaleDimensionProdNumberList;
    }

    public List<String> getInvalidPriceProdNumberList() {
        return invalidPriceProdNumberList;
    }

    public List<String> getInvalidStockProdNumberList() {
        return invalidStockProdNumberList;
    }

    public List<String> getInvalidMinOrderQtyList() {
        return invalidMinOrderQtyList;
    }

    public List<String> getInvalidMinPackageQtyList() {
        return invalidMinPackageQtyList;
    }

    public List<Long> getInvalidProdIDList() {
        return invalidProdIDList;
    }

    public List<Long> getInvalidMallStatusProdIDList() {
        return invalidMallStatusProdIDList;
    }

    public List<Long> getInvalidOrgProdIDList() {
        return invalidOrgProdIDList;
    }

    public List<Long> getInvalidRegionProdIDList() {
        return invalidRegionProdIDList;
    }

    public List<Long> getInvalidSaleDimensionProdIDList() {
        return invalidSaleDimensionProdIDList;
    }

    public List<Long> getInvalidPriceProdIDList() {
        return invalidPriceProdIDList;
    }

    public List<Long> getInvalidStockProdIDList() {
        return invalidStockProdIDList;
    }

    public List<Long> getInvalidMinOrderQtyIDList() {
        return invalidMinOrderQtyIDList;
    }

    public List<Long> getInvalidMinPackageQtyIDList() {
        return invalidMinPackageQtyIDList;
    }
}
