/*
 * Built by the caller and read by the search; every field except the filter list starts null, so
 * an unset sort, paging or target has to be handled by the reader.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * ES搜索参数：过滤条件（彼此为“且”）、排序、分页（页码从1开始），以及接收结果分录的搜索对象
 */
public class EsSearchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and is handed out as is, so callers may add conditions straight to the returned
     * list.
     */
    private List<EsFilterField> esFilterFields = new ArrayList<>();
    private EsSortField[] esSortFields;
    /**
     * Boxed so an unset value stays null instead of 0; pages count from 1, so page 3 with size 20
     * starts at row 41.
     */
    private Integer pageNum;
    private Integer pageSize;
    private DynamicObject targetDyn;

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }

    public EsSortField[] getEsSortFields() {
        return esSortFields;
    }

    public void setEsSortFields(EsSortField[] esSortFields) {
        this.esSortFields = esSortFields;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public DynamicObject getTargetDyn() {
        return targetDyn;
    }

    public void setTargetDyn(DynamicObject targetDyn) {
        this.targetDyn = targetDyn;
    }
}
