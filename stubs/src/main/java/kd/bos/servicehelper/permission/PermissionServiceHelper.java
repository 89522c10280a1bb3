/* Stand-in for the host platform's class: grants come from the data file's grants section. */
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.Map;

import kd.bos.stub.MemoryStore;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /** 1 where a grant lists this user, org, app, form and item (compared as text), else 0. */
    public static int checkPermission(long userId, long orgId, String appId, String formId, String permItemId) {
        String asked = Arrays.asList(userId, orgId, appId, formId, permItemId).toString();
        for (Map<String, Object> grant : MemoryStore.records("grants")) {
            if (asked.equals(Arrays.asList(grant.get("userId"), grant.get("orgId"), grant.get("appId"),
                    grant.get("formId"), grant.get("permItemId")).toString())) {
                return 1;
            }
        }
        return 0;
    }
}
