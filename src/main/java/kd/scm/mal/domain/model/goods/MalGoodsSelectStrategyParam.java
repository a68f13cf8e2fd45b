/*
 * Carries the settings for a goods selection strategy: data source, result limit, a
 * category-or-brand condition, a time range, and an optional component id and key. Both
 * constructors set timeRange to DEFAULT_TIME_RANGE, and only setTimeRange changes it afterwards.
 */
package kd.scm.mal.domain.model.goods;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取商品选择策略配置参数
 * 
 */
@SdkDeprecated
@Deprecated
public class MalGoodsSelectStrategyParam {
    
    public static final int DEFAULT_TIME_RANGE = 30;

    private String source; // 数据源

    /**
     * Primitive int, so a limit that was never given reads as 0; nothing here rejects zero or
     * negative values.
     */
    private int limit; // 限制数量

    private String categoryLongNumber; // 分类+ 或者品牌条件

    private int timeRange;// 时间范围

    private Long componentId; //组件详情页运营信息id

    private String componentKey; //组件key值
    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public Long getComponentId() {
        return componentId;
    }

    /**
     * Despite its name, this is the only setter for componentId; there is no setComponentId.
     */
    public void setPromotionId(Long componentId) {
        this.componentId = componentId;
    }

    public int getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(int timeRange) {
        this.timeRange = timeRange;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getCategoryLongNumber() {
        return categoryLongNumber;
    }

    public void setCategoryLongNumber(String categoryLongNumber) {
        this.categoryLongNumber = categoryLongNumber;
    }

    /**
     * The three-argument form leaves componentId and componentKey null.
     */
    public MalGoodsSelectStrategyParam(String source, int limit,
                                       String categoryLongNumber) {
        this.source = source;
        this.limit = limit;
        this.categoryLongNumber = categoryLongNumber;
        this.timeRange = DEFAULT_TIME_RANGE;
    }

    /**
     * Works like the three-argument form and also fills the two component fields; a null
     * componentId is accepted because the field is a boxed Long.
     */
    public MalGoodsSelectStrategyParam(String source, int limit,
        String categoryLongNumber, Long componentId ,String componentKey) {
        this.source = source;
        this.limit = limit;
        this.categoryLongNumber = categoryLongNumber;
        this.timeRange = DEFAULT_TIME_RANGE;
        this.componentId = componentId;
        this.componentKey = componentKey;
    }
    @Override
    public String toString() {
        // The text labels componentId as promotionId and leaves out componentKey, so two params
        // that differ only in componentKey print the same.
        return "MalGoodsSelectStrategyParam{" +
            "source='" + source + '\'' +
            ", limit=" + limit +
            ", categoryLongNumber='" + categoryLongNumber + '\'' +
            ", timeRange=" + timeRange +
            ", promotionId=" + componentId +
            '}';
    }
}
