/*
 * Holds the outcome of a comment search: the aggregation results, the matched records as
 * field-name-to-value maps, and a total count. All of it is filled through the setters and read
 * back through the getters.
 */
package kd.scm.mal.business.model.comment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MalCommentEsSearchResult {

    /**
     * 聚合结果
     */
    private List<MalCommentAggResult> malCommentAggResultList = new ArrayList<>();

    /**
     * 检索结果集合
     */
    private List<Map<String,Object>> commentSearchResultList = new ArrayList<>();

    /**
     * 总数
     */
    private long totals;

    /**
     * Starts as an empty list, so a result that was never set still returns a non-null list,
     * unless a setter stored null.
     */
    public List<MalCommentAggResult> getMalCommentAggResultList() {
        return malCommentAggResultList;
    }

    public void setMalCommentAggResultList(List<MalCommentAggResult> malCommentAggResultList) {
        this.malCommentAggResultList = malCommentAggResultList;
    }

    /**
     * Each map is one matched record, keyed by field name; this list starts empty, like the
     * aggregation list.
     */
    public List<Map<String, Object>> getCommentSearchResultList() {
        return commentSearchResultList;
    }

    public void setCommentSearchResultList(List<Map<String, Object>> commentSearchResultList) {
        this.commentSearchResultList = commentSearchResultList;
    }

    /**
     * Defaults to 0 and is set separately from the record list, so it need not equal that list's
     * size.
     */
    public long getTotals() {
        return totals;
    }

    public void setTotals(long totals) {
        this.totals = totals;
    }
}
