/* Stand-in for the host platform's class: writes loaded objects back into the stand-in's store by id. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.find(object.getEntityName(), object.get("id")).putAll(object.getValues());
        }
    }
}
