/*
 * Asks at run time for the dangerous permissions that the app's manifest requests but does not yet
 * hold, optionally after an explanatory dialog. A static table maps each dangerous permission to
 * its group. requestPermission filters the manifest list through that table and
 * checkSelfPermission, stores the request code and both callbacks in static fields, then calls
 * requestPermissions. The Activity's result comes back through onRequestPermissionsResult, which
 * uses the stored callbacks once and calls grant only if every result is granted. Only one pending
 * request is tracked, so a second call replaces the first one's callbacks.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 动态申请清单里声明的危险权限。游戏Activity须把onRequestPermissionsResult转给
 * {@link #onRequestPermissionsResult(int, String[], int[])}
 */
public class PermissionUtil {

    /**
     * 危险权限及其权限组
     */
    private static final String[] DANGEROUS_GROUPS = {
            "CALENDAR:READ_CALENDAR,WRITE_CALENDAR",
            "CAMERA:CAMERA",
            "CONTACTS:READ_CONTACTS,WRITE_CONTACTS,GET_ACCOUNTS",
            "LOCATION:ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION",
            "MICROPHONE:RECORD_AUDIO",
            "PHONE:READ_PHONE_STATE,CALL_PHONE,READ_CALL_LOG,WRITE_CALL_LOG,ADD_VOICEMAIL,USE_SIP,PROCESS_OUTGOING_CALLS",
            "SENSORS:BODY_SENSORS",
            "SMS:SEND_SMS,RECEIVE_SMS,READ_SMS,RECEIVE_WAP_PUSH,RECEIVE_MMS",
            "STORAGE:READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Built once in the static block. Each full permission name, e.g. android.permission.CAMERA,
     * maps to its group name, e.g. CAMERA, and any name missing from the map counts as not
     * dangerous.
     */
    private static final Map<String, String> GROUP_OF = new HashMap<>();

    static {
        for (String group : DANGEROUS_GROUPS) {
            // Each entry splits at the colon into a group and a comma list, so the PHONE entry
            // maps seven permissions to PHONE.
            String[] parts = group.split(":");
            for (String permission : parts[1].split(",")) {
                GROUP_OF.put("android.permission." + permission, parts[0]);
            }
        }
    }

    /**
     * State of the pending request: set by requestPermission, and the callbacks are cleared when
     * the matching result arrives.
     */
    private static int sRequestCode;
    private static PermissionGrant sGrant;
    private static PermissionDenied sDenied;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public interface PermissionDenied {
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * 申请尚未获得的危险权限，都已获得时直接回调grant
     *
     * @param type 1：先弹出msg，点确定后申请；0：直接申请
     */
    public static void requestPermission(final Activity activity, final int requestCode, String msg, int type,
                                         PermissionGrant grant, PermissionDenied denied) {
        // When nothing is missing, grant runs synchronously and no state is stored. This is always
        // the case below API 23, where getMissingPermissions returns an empty array.
        final String[] missing = getMissingPermissions(activity);
        if (missing.length == 0) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        // Stored before the dialog or the request so the later result can be matched by code.
        sRequestCode = requestCode;
        sGrant = grant;
        sDenied = denied;
        // The dialog cannot be cancelled and has only the confirm button, so with type 1 the
        // request is made only once that button is pressed. The label comes from the string
        // resource lt_confirm_text and is empty if that resource is missing.
        if (type == 1) {
            new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                    .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(missing, requestCode);
                        }
                    }).show();
        } else {
            activity.requestPermissions(missing, requestCode);
        }
    }

    /**
     * 本类申请的结果：全部授予时回调PermissionGrant，否则回调PermissionDenied；其他申请的结果不处理
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Local copies are taken because the fields are cleared before any callback runs.
        PermissionGrant grant = sGrant;
        PermissionDenied denied = sDenied;
        // Results with another request code, or arriving when nothing is pending, are ignored and
        // leave the stored state as it is.
        if (grant == null || requestCode != sRequestCode) {
            return;
        }
        // Cleared before calling back, so a repeated result is ignored and a callback may start a
        // new request.
        sGrant = null;
        sDenied = null;
        // An empty grantResults array contains no denied entry and so reaches grant.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied.onPermissionDenied(requestCode);
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }

    /**
     * @return 清单中危险权限的权限组，逗号分隔，如"PHONE,STORAGE"；没有时为null
     */
    public static String getDangerousPermissions(Activity activity) {
        // A LinkedHashSet keeps each group once, in manifest order, so READ_ and
        // WRITE_EXTERNAL_STORAGE give STORAGE a single time.
        Set<String> groups = new LinkedHashSet<>();
        for (String permission : getRequestedPermissions(activity)) {
            if (GROUP_OF.containsKey(permission)) {
                groups.add(GROUP_OF.get(permission));
            }
        }
        return groups.isEmpty() ? null : TextUtils.join(",", groups);
    }

    private static String[] getMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        // Runtime permission checks apply only from API 23 (M). Below that the list stays empty
        // and checkSelfPermission is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : getRequestedPermissions(activity)) {
                if (GROUP_OF.containsKey(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    private static String[] getRequestedPermissions(Activity activity) {
        try {
            // A lookup failure is printed and treated as no requested permissions. A manifest with
            // no uses-permission entries gives null here, which also ends in an empty array.
            String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                return permissions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[0];
    }
}
