/* Stand-in for the host platform's class: apps come from the data file's apps section. */
package kd.bos.entity;

import java.util.Map;

import kd.bos.stub.MemoryStore;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String number) {
        for (Map<String, Object> app : MemoryStore.records("apps")) {
            if (number.equals(app.get("number"))) {
                return new AppInfo(String.valueOf(app.get("id")));
            }
        }
        return null;
    }
}
