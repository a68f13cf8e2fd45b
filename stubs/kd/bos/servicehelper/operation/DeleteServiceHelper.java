// Stand-in for the host platform's delete service: removes the records that pass the filters from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : MemoryStore.query(entity, "id", filters, null, -1)) {
            count += MemoryStore.delete(entity, row.get("id")) ? 1 : 0;
        }
        return count;
    }
}
