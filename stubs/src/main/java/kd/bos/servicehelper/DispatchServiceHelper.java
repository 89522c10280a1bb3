/*
 * Stand-in for the host platform's class: the service dispatch to other apps. It serves only
 * IAssRunnerService.assStarter of mmc/mrp, and of that only the assessment app's start step: a new
 * mrp_assmaterial_log record, running. The assessment run itself is not rebuilt.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.stub.MemoryStore;

public final class DispatchServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("mmc/mrp/IAssRunnerService.assStarter", DispatchServiceHelper::startAssessment);
    }

    private DispatchServiceHelper() {
    }

    /** Sets the answer of "cloud/app/service.method" and returns the one it replaces. */
    public static Function<Object[], Object> serve(String key, Function<Object[], Object> answer) {
        return SERVICES.put(key, answer);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName,
                                          String methodName, Object... params) {
        String key = cloudId + "/" + appId + "/" + serviceName + "." + methodName;
        Function<Object[], Object> answer = SERVICES.get(key);
        if (answer == null) {
            throw new IllegalStateException("the stand-in serves no " + key);
        }
        return answer.apply(params);
    }

    private static Object startAssessment(Object[] params) {
        long id = MemoryStore.nextId("mrp_assmaterial_log");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("id", id);
        log.put("number", "ASS-" + id);
        log.put("calculatestatus", "D");
        MemoryStore.records("mrp_assmaterial_log").add(log);
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "A");
        answer.put("logId", id);
        return answer;
    }
}
