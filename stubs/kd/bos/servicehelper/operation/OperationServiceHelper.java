// Stand-in for the host platform's operation service over the in-memory store: save (a new bill gets billstatus A and a
// bill number when blank), submit (A to B), unsubmit (B to A), audit (B to C, with auditdate), delete, enable (sets
// "enable" to 1); any other operation succeeds on the records it is given.
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class OperationServiceHelper {
    private static final AtomicLong BILL_NUMBERS = new AtomicLong();

    /**
     * The stub fakes each operation with fixed rules over the in-memory store, whereas the
     * platform's executeOperate runs the operation configured for the entity in its metadata, with
     * that operation's validators and plugins. Status changes, default values and bill numbers set
     * here therefore hold only in this stub.
     */
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        if (!"save".equals(opKey)) {
            Object[] pks = new Object[objs.length];
            for (int i = 0; i < objs.length; i++) {
                pks[i] = objs[i].getPkValue();
            }
            return executeOperate(opKey, entity, pks, option);
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            if (MemoryStore.record(entity, obj.getPkValue()) == null) {
                if (type.getProperty("billstatus") != null && StringUtils.isBlank(obj.getString("billstatus"))) {
                    obj.set("billstatus", "A");
                }
                if (type.getProperty("billno") != null && StringUtils.isBlank(obj.getString("billno"))) {
                    obj.set("billno", String.format("%s%06d", entity.toUpperCase(), BILL_NUMBERS.incrementAndGet()));
                }
            }
            MemoryStore.save(obj);
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    public static OperationResult executeOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        boolean hasStatus = type.getProperty("billstatus") != null;
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject obj = MemoryStore.find(entity, pk);
            String status = hasStatus && obj != null ? obj.getString("billstatus") : null;
            String from = "submit".equals(opKey) ? "A" : "unsubmit".equals(opKey) || "audit".equals(opKey) ? "B" : null;
            if (obj == null) {
                result.addError(pk, "Record " + pk + " of " + entity + " does not exist.");
            } else if (hasStatus && from != null && !from.equals(StringUtils.isBlank(status) ? "A" : status)) {
                result.addError(pk, "Operation " + opKey + " is not allowed on " + entity + " " + pk + " in status " + status + ".");
            } else {
                if ("delete".equals(opKey)) {
                    MemoryStore.delete(entity, pk);
                } else if (from != null && hasStatus) {
                    obj.set("billstatus", "submit".equals(opKey) ? "B" : "audit".equals(opKey) ? "C" : "A");
                    if ("audit".equals(opKey) && type.getProperty("auditdate") != null) {
                        obj.set("auditdate", TimeServiceHelper.now());
                    }
                    MemoryStore.save(obj);
                } else if ("enable".equals(opKey) && type.getProperty("enable") != null) {
                    obj.set("enable", "1");
                    MemoryStore.save(obj);
                }
                result.getSuccessPkIds().add(obj.getPkValue());
            }
        }
        return result;
    }
}
