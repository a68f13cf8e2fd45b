// Stand-in for the host platform's save service: plain save into the in-memory store, or the save operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    /** Stores the objects as they are, giving new ones (and their entry rows) ids. */
    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj);
        }
        return objs;
    }

    public static OperationResult saveOperate(String entity, DynamicObject[] objs, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entity, objs, option);
    }

    public static OperationResult saveOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        return OperationServiceHelper.executeOperate(opKey, entity, objs, option);
    }
}
