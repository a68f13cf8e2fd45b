/*
 * Checks that MalEcAdmit.getEcSkuLimitNum maps each platform to its skunum only for admission
 * records with openstatus "2". It leaves out closed platform "3" and also platform "1", even
 * though "1" is open.
 */
package kd.scm.mal.domain.model.ecadmit;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.scm.mal.MalTestCase;

public class MalEcAdmitTest extends MalTestCase {

    @Test
    public void skuLimitsOfOpenEcPlatforms() {
        save("pmm_ecadmit", "platform", "2", "openstatus", "2", "skunum", 500);
        save("pmm_ecadmit", "platform", "5", "openstatus", "2", "skunum", 80);
        save("pmm_ecadmit", "platform", "3", "openstatus", "1", "skunum", 60);
        save("pmm_ecadmit", "platform", "1", "openstatus", "2", "skunum", 9);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("2", 500);
        expected.put("5", 80);
        assertEquals(expected, MalEcAdmit.getEcSkuLimitNum());
    }
}
