/*
 * Decides whether the current request's user holds a permission item on a form. It resolves the
 * "mps" app id and the permission item id by number, then asks the platform permission service
 * using the user and org from the request context. A missing app or item denies access with a
 * warning instead of throwing.
 */
package kd.mmc.mrp.webapi;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限校验工具类.
 */
public final class PermissionHelper {

    private static final Log logger = LogFactory.getLog(PermissionHelper.class);

    public static final String FORM_MPS_PLANWORKBENCH = "mps_planworkbench";
    public static final String APP_NUMBER_MPS = "mps";

    private PermissionHelper() {
    }

    /**
     * 校验当前用户是否拥有指定表单的权限项.
     *
     * @param formId         标准表单ID，如"mps_planworkbench".
     * @param permItemNumber 权限项号码，如"RECALCASS".
     * @return true=有权限, false=无权限.
     */
    public static boolean checkPermission(String formId, String permItemNumber) {
        // User and org come from the RequestContext, not from API parameters, so the check uses
        // the session org rather than any org the endpoint later resolves.
        RequestContext rc = RequestContext.get();
        long userId = rc.getCurrUserId();
        long orgId = rc.getOrgId();

        AppInfo appInfo = AppMetadataCache.getAppInfo(APP_NUMBER_MPS);
        if (appInfo == null) {
            logger.warn("PermissionHelper.checkPermission: app [{}] not found, deny access", APP_NUMBER_MPS);
            return false;
        }
        String appId = appInfo.getId();

        // getPermItemId returns an empty string when the item is missing, so both null and empty
        // mean not found.
        String permItemId = getPermItemId(permItemNumber);
        if (permItemId == null || permItemId.isEmpty()) {
            logger.warn("PermissionHelper.checkPermission: perm item [{}] not found, deny access", permItemNumber);
            return false;
        }

        // Only a result of 1 counts as granted; any other value denies access.
        int result = PermissionServiceHelper.checkPermission(userId, orgId, appId, formId, permItemId);
        return result == 1;
    }

    /**
     * 根据权限项号码获取ID.
     */
    private static String getPermItemId(String permItemNumber) {
        DynamicObject permItem = BusinessDataServiceHelper.loadSingle(
                "perm_permitem", "id,number",
                new QFilter("number", QCP.equals, permItemNumber).toArray());
        if (permItem != null) {
            return permItem.getString("id");
        }
        // A missing permission item yields an empty string rather than null.
        return "";
    }
}
