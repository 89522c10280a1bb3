/* Stand-in for the host platform's class: answers the text itself, with no translation. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
