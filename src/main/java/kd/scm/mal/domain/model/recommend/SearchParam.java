/*
 * Plain holder for the three recommend-search conditions: source, category number and product
 * name. MalConverRuleServiceImpl creates one and passes it to each MalDoConverService, which fills
 * it in turn. toString prints all three fields, and nulls print as the text "null".
 */
package kd.scm.mal.domain.model.recommend;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 推荐商品搜索条件
 */
@SdkDeprecated
public class SearchParam {

    private String source;
    private String categoryNumber;
    private String productName;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        return "SearchParam{source=" + source + ", categoryNumber=" + categoryNumber + ", productName=" + productName + '}';
    }
}
