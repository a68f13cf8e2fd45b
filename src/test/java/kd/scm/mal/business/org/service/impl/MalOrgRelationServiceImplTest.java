/*
 * Checks how a department's organisation relation is resolved. The purchasing and invoicing
 * organisations come from the department's purorg and invoiceorg fields. The settlement,
 * receiving, cost and expense organisations are not set on the record, and all of them fall back
 * to the department itself.
 */
package kd.scm.mal.business.org.service.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;

public class MalOrgRelationServiceImplTest extends MalTestCase {

    @Test
    public void relatedOrgsOfADepartmentDefaultToItself() {
        long pur = save("bos_org", "name", "采购").getLong("id"), inv = save("bos_org", "name", "开票").getLong("id");
        // Only purorg and invoiceorg are filled, so every other role in the relation has nothing
        // to read and is expected to resolve to dept.
        long dept = save("bos_org", "name", "部门", "purorg", pur, "invoiceorg", inv).getLong("id");
        MalOrgRelation relation = MalBusinessFactory.serviceOf(MalOrgRelationService.class).getOrgRelationByDptOrgId(dept);
        assertEquals(Long.valueOf(dept), relation.getDepOrgId());
        assertEquals(Long.valueOf(pur), relation.getPurOrgId());
        assertEquals(Long.valueOf(inv), relation.getInvoiceOrgId());
        assertEquals(Long.valueOf(dept), relation.getSettleOrgId());
        assertEquals(Long.valueOf(dept), relation.getRcvOrgId());
        assertEquals(Long.valueOf(dept), relation.getCostOrgId());
        assertEquals(Long.valueOf(dept), relation.getExpenseOrgId());
    }
}
