/*
 * Carries the monitoring result of one goods or goods pool: the goods id, pool id, goods number
 * and source, plus the list of rule hits recorded for it.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品监控记录：一个商品（或商品池）命中的监控规则
 */
public class GoodsMonitorLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goodsId;
    private Long goodsPoolId;
    private String goodsNum;
    private String source;
    /**
     * The list starts empty, so callers can add hits directly without a null check until
     * setGoodsMonitorRuleLogs replaces it.
     */
    private List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = new ArrayList<>();

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public Long getGoodsPoolId() {
        return goodsPoolId;
    }

    public void setGoodsPoolId(Long goodsPoolId) {
        this.goodsPoolId = goodsPoolId;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<GoodsMonitorRuleLog> getGoodsMonitorRuleLogs() {
        return goodsMonitorRuleLogs;
    }

    public void setGoodsMonitorRuleLogs(List<GoodsMonitorRuleLog> goodsMonitorRuleLogs) {
        // The setter stores the given list itself, so later changes made through the caller's
        // reference show here too.
        this.goodsMonitorRuleLogs = goodsMonitorRuleLogs;
    }
}
