/*
 * Saves a batch through the platform save service, logs how many objects were saved and to which
 * entity, and returns the same array.
 */
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据保存（记录保存日志）
 */
public class SRMStoreDataTraceHelper {

    private static final Log log = LogFactory.getLog(SRMStoreDataTraceHelper.class);

    /**
     * 保存数据并返回保存后的对象数组（DynamicObject[]，已有主键）
     */
    public static Object saveStoreData(DynamicObject[] dataEntities) {
        SaveServiceHelper.save(dataEntities);
        // Logged only after save returns; the entity name comes from the first element, and an
        // empty array logs no name.
        log.info("SRMStoreDataTraceHelper.saveStoreData: " + dataEntities.length + " saved"
                + (dataEntities.length > 0 ? " to " + dataEntities[0].getDynamicObjectType().getName() : ""));
        return dataEntities;
    }
}
