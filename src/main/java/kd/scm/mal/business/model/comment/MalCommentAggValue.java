/*
 * Pairs a key string with a count. qty is an int that reads 0 until set, and the class is marked
 * SdkDeprecated.
 */
package kd.scm.mal.business.model.comment;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 评价聚合项
 */
@SdkDeprecated
public class MalCommentAggValue {

    private String key;
    private int qty;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
