/*
 * Carries a finished search back to its caller; totalHits counts every match while resultData
 * holds only the current page, so paging must use totalHits rather than the row count.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * ES搜索结果：本页数据、命中总数、按聚合id转换后的聚合结果，以及填好结果分录的搜索对象
 */
public class EsResultVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list so a search with no hits yields no rows rather than null, unless a
     * setter passes null.
     */
    private List<Map<String, Object>> resultData = new ArrayList<>();
    private long totalHits;
    /**
     * The outer key is the aggregation id; this map is also empty, not null, by default.
     */
    private Map<String, Map<String, Object>> convertedAggResult = new HashMap<>();
    private DynamicObject targetDyn;

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public long getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(long totalHits) {
        this.totalHits = totalHits;
    }

    public Map<String, Map<String, Object>> getConvertedAggResult() {
        return convertedAggResult;
    }

    public void setConvertedAggResult(Map<String, Map<String, Object>> convertedAggResult) {
        this.convertedAggResult = convertedAggResult;
    }

    public DynamicObject getTargetDyn() {
        return targetDyn;
    }

    public void setTargetDyn(DynamicObject targetDyn) {
        this.targetDyn = targetDyn;
    }
}
