/*
 * Checks that the version-switch service returns standard keys when no mal_sysparam record exists,
 * and the saved parameter values once one does, except that a blank value keeps the standard key.
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalVersionSwitchService;

public class MalVersionSwitchServiceImplTest extends MalTestCase {

    @Test
    public void keysFromSystemParametersOrStandard() {
        MalVersionSwitchService service = DomainServiceFactory.serviceOf(MalVersionSwitchService.class);
        assertEquals("es", service.getMalNewSearchKey());
        assertEquals("A", service.getMalPickGoodsKey());
        assertEquals("B", service.getMalRecommendedGoodsKey());
        assertEquals("STANDARD", service.getMalAddCompareGoodsKey());
        // Recommendgoodskey is a single space, and the next assertions expect that blank value to
        // fall back to "B".
        save("mal_sysparam", "searchmode", "db", "pickgoodskey", "C", "recommendgoodskey", " ", "comparegoodskey", "ZJ");
        assertEquals("db", service.getMalNewSearchKey());
        assertEquals("C", service.getMalPickGoodsKey());
        assertEquals("B", service.getMalRecommendedGoodsKey());
        assertEquals("ZJ", service.getMalAddCompareGoodsKey());
    }
}
