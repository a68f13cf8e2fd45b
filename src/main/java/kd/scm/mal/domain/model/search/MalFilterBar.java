/*
 * Serializable value describing one filter bar: a filter item name and id, an aggregation id and
 * name, an isOrthers flag and the list of MalFilterItemValue choices. There is no no-argument
 * constructor, so each instance comes from one of the two constructors and can then be changed
 * through setters. Lists are stored and returned by reference, not copied.
 */
package kd.scm.mal.domain.model.search;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MalFilterBar implements Serializable {
    //筛选项名称
    private String filterItemName;
    //筛选项ID
    private String filterItemId;
    private String aggId;
    private String aggName;
    /**
     * The accessors are isOrthers and setOrthers, so JavaBeans naming sees a property called
     * orthers.
     */
    private boolean isOrthers;
    //筛选项值列表
    private List<MalFilterItemValue> malFilterItemValues;

    public String getAggId() {
        return aggId;
    }

    public void setAggId(String aggId) {
        this.aggId = aggId;
    }

    public String getAggName() {
        return aggName;
    }

    public void setAggName(String aggName) {
        this.aggName = aggName;
    }

    public boolean isOrthers() {
        return isOrthers;
    }

    public void setOrthers(boolean orthers) {
        isOrthers = orthers;
    }

    public String getFilterItemName() {
        return filterItemName;
    }

    public void setFilterItemName(String filterItemName) {
        this.filterItemName = filterItemName;
    }

    public String getFilterItemId() {
        return filterItemId;
    }

    public void setFilterItemId(String filterItemId) {
        this.filterItemId = filterItemId;
    }


    public List<MalFilterItemValue> getMalFilterItemValues() {
        return malFilterItemValues;
    }

    public void setMalFilterItemValues(List<MalFilterItemValue> malFilterItemValues) {
        this.malFilterItemValues = malFilterItemValues;
    }

    /**
     * Leaves aggId and aggName null and sets isOrthers to false. Use the six-argument constructor
     * when aggregation data is known.
     */
    public MalFilterBar(String filterItemName, String filterItemId, List<MalFilterItemValue> malFilterItemValues) {
        this.filterItemName = filterItemName;
        this.filterItemId = filterItemId;
        this.malFilterItemValues = malFilterItemValues;
        this.isOrthers=false;
    }

    public MalFilterBar(String filterItemName, String filterItemId,String aggId,String aggName, boolean isOrthers,List<MalFilterItemValue> malFilterItemValues) {
        this.filterItemName = filterItemName;
        this.filterItemId = filterItemId;
        this.aggId=aggId;
        this.aggName=aggName;
        this.isOrthers=isOrthers;
        this.malFilterItemValues=malFilterItemValues;
    }

    /**
     * Calls toString on each MalFilterItemValue in the list, and prints null for an unset list.
     */
    @Override
    public String toString() {
        return "MalFilterBar{" +
                "filterItemName='" + filterItemName + '\'' +
                ", filterItemId='" + filterItemId + '\'' +
                ", aggId='" + aggId + '\'' +
                ", aggName='" + aggName + '\'' +
                ", isOrthers=" + isOrthers +
                ", malFilterItemValues=" + malFilterItemValues +
                '}';
    }
}
