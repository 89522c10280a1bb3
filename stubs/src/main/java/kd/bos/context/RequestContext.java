/* Stand-in for the host platform's class: the current user and org, from the data file's context section. */
package kd.bos.context;

import java.util.Map;

import kd.bos.stub.MemoryStore;

public class RequestContext {
    private final long currUserId;
    private final long orgId;

    private RequestContext(long currUserId, long orgId) {
        this.currUserId = currUserId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        Map<String, Object> context = MemoryStore.context();
        return new RequestContext(number(context.get("userId")), number(context.get("orgId")));
    }

    private static long number(Object value) {
        return value != null ? ((Number) value).longValue() : 0L;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }
}
