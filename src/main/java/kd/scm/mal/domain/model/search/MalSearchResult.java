/*
 * Serializable holder for a search response: the filter bars, result rows as string-keyed maps, a
 * DynamicObject, the raw EsResultVo and a total count. Each field is set through its own setter.
 * Nothing is derived, and no field defaults to anything other than null, or 0 for totals.
 */
package kd.scm.mal.domain.model.search;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.es.storage.EsResultVo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MalSearchResult implements Serializable {
    private List<MalFilterBar> malFilterBars;
    private List<Map<String,Object>> resultData;
    private DynamicObject malNewSearchDyn;
    private EsResultVo esResultVo;
    /**
     * A primitive long, so totals reads 0 until setTotals is called, even when resultData holds
     * rows.
     */
    private long totals;

    public EsResultVo getEsResultVo() {
        return esResultVo;
    }

    public void setEsResultVo(EsResultVo esResultVo) {
        this.esResultVo = esResultVo;
    }

    public void setMalFilterBars(List<MalFilterBar> malFilterBars) {
        this.malFilterBars = malFilterBars;
    }

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public List<MalFilterBar> getMalFilterBars() {
        return malFilterBars;
    }

    /**
     * Deprecated twin of setMalFilterBars that writes the same field, so whichever of the two runs
     * last sets the list.
     */
    @Deprecated
    public void setMalFilterBar(List<MalFilterBar> malFilterBars) {
        this.malFilterBars=malFilterBars;
    }

    public DynamicObject getMalNewSearchDyn() {
        return malNewSearchDyn;
    }

    public void setMalNewSearchDyn(DynamicObject malNewSearchDyn) {
        this.malNewSearchDyn = malNewSearchDyn;
    }

    public long getTotals() {
        return totals;
    }

    public void setTotals(long totals) {
        this.totals = totals;
    }
}
