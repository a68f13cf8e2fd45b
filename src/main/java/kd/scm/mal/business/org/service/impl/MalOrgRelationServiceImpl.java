/*
 * Builds a MalOrgRelation from one bos_org record loaded from the cache, reading the field
 * "<name>_id" for each related organisation.
 */
package kd.scm.mal.business.org.service.impl;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.sdk.annotation.SdkPublic;

/**
 * 组织关系服务：部门组织的采购、结算、收货、开票、成本、报销组织取自该组织记录，未设的为部门组织自身
 */
@SdkPublic
public class MalOrgRelationServiceImpl implements MalOrgRelationService {

    @Override
    public MalOrgRelation getOrgRelationByDptOrgId(Long dptOrgId) {
        // A null id skips the load, which makes orgOf return null for every field.
        DynamicObject orgDyn = dptOrgId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(dptOrgId, "bos_org");
        // A 0 value means the field is unset. For example, a dptOrgId of 100 with purorg_id 0 and
        // settleorg_id 200 gives a purOrgId of 100 and a settleOrgId of 200.
        Function<String, Long> orgOf = field -> orgDyn == null || orgDyn.getLong(field + "_id") == 0 ? dptOrgId : orgDyn.getLong(field + "_id");
        MalOrgRelation malOrgRelation = new MalOrgRelation();
        malOrgRelation.setDepOrgId(dptOrgId);
        malOrgRelation.setPurOrgId(orgOf.apply("purorg"));
        malOrgRelation.setSettleOrgId(orgOf.apply("settleorg"));
        malOrgRelation.setRcvOrgId(orgOf.apply("rcvorg"));
        malOrgRelation.setInvoiceOrgId(orgOf.apply("invoiceorg"));
        malOrgRelation.setCostOrgId(orgOf.apply("costorg"));
        malOrgRelation.setExpenseOrgId(orgOf.apply("expenseorg"));
        return malOrgRelation;
    }
}
