/*
 * Holds the settings for finding goods of the same style: the ES filter fields to apply, a sort
 * spec, and three switches, as a serializable bean.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.List;
import kd.scm.common.es.storage.EsFilterField;

/**
 * 同款商品规则：找同款商品的ES过滤条件与排序（字段_是否升序），及同类、相似、自动比价开关
 */
public class GoodsSameRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EsFilterField> esFilterFields;
    /**
     * The sort value is kept exactly as given; nothing in this class checks its format.
     */
    private String sort;
    /**
     * The boolean switches default to false, so a new rule has same-kind, similar and auto-compare
     * all off, and esFilterFields starts as null rather than an empty list.
     */
    private boolean samekind;
    private boolean similar;
    private boolean autoCompare;

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean isSamekind() {
        return samekind;
    }

    public void setSamekind(boolean samekind) {
        this.samekind = samekind;
    }

    public boolean isSimilar() {
        return similar;
    }

    public void setSimilar(boolean similar) {
        this.similar = similar;
    }

    public boolean isAutoCompare() {
        return autoCompare;
    }

    public void setAutoCompare(boolean autoCompare) {
        this.autoCompare = autoCompare;
    }
}
