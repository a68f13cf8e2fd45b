/*
 * Immutable record of one goods a user added to comparison: record id, user, goods and creation
 * time, all fixed at construction with no setters.
 */
package kd.scm.mal.domain.model.compare;

import java.util.Date;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品比较记录：用户加入比较的商品
 */
@SdkDeprecated
public class MalCompareRecord {

    private final Long id;
    private final Long userId;
    private final Long goodsId;
    private final Date createTime;

    public MalCompareRecord(Long id, Long userId, Long goodsId, Date createTime) {
        this.id = id;
        this.userId = userId;
        this.goodsId = goodsId;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
