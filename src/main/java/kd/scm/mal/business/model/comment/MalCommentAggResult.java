/*
 * Groups a list of aggregation values under a type string, and the class is marked SdkDeprecated.
 */
package kd.scm.mal.business.model.comment;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 评价聚合结果
 */
@SdkDeprecated
public class MalCommentAggResult {

    private String type;
    /**
     * The list starts empty, so the getter returns a non-null list until
     * setMalCommentAggValueList(null) is called. The setter keeps the caller's list, not a copy.
     */
    private List<MalCommentAggValue> malCommentAggValueList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<MalCommentAggValue> getMalCommentAggValueList() {
        return malCommentAggValueList;
    }

    public void setMalCommentAggValueList(List<MalCommentAggValue> malCommentAggValueList) {
        this.malCommentAggValueList = malCommentAggValueList;
    }
}
