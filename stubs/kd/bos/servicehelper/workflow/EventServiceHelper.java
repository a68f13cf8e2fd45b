// Stand-in for the host platform's business event service: records each triggered event as a bos_eventrecord record.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class EventServiceHelper {

    public static void triggerEventSubscribe(String eventNumber, String jsonData) {
        DynamicObject event = BusinessDataServiceHelper.newDynamicObject("bos_eventrecord");
        event.set("number", eventNumber);
        event.set("data", jsonData);
        event.set("createtime", TimeServiceHelper.now());
        MemoryStore.save(event);
    }
}
