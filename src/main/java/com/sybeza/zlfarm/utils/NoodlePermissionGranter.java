package com.sybeza.zlfarm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

/**
 * Utility class for handling permission requests.
 */
public class NoodlePermissionGranter {

    /**
     * Target and method for UnitySendMessage; PermissionRequestFragment repeats these literals
     * instead of reading them.
     */
    public static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "VersionManager";
    public static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallback";
    public static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    public static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    public static final String SDK_BELOW_23 = "SDK_BELOW_23";

    /**
     * Translated enums to the Android SDKs version of permission strings.
     * @param permissionEnum a defined int representing the permission you wish to ask the user for
     * @return the correct string from android.Manifest.permission
     * @throws Exception if the enum value is unknown
     */
    public static String getPermissionStringFromEnumInt(int permissionEnum) throws Exception {
        // These ints are the contract with the Unity caller; reordering cases changes which
        // permission each int requests.
        switch(permissionEnum) {
            case 0: return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case 1: return Manifest.permission.ACCESS_COARSE_LOCATION;
            case 2: return Manifest.permission.ACCESS_FINE_LOCATION;
            case 3: return Manifest.permission.READ_PHONE_STATE;
            case 4: return Manifest.permission.REQUEST_INSTALL_PACKAGES;
            case 5: return Manifest.permission.CAMERA;
            default:
                Log.e("NoodlePermissionGranter", "Error. Unknown permissionEnum " + permissionEnum);
                throw new Exception(String.format("Error. Unknown permissionEnum %d", permissionEnum));
        }
    }
    /**
     * Calls our custom fragment that is used to ask the user for permission (if needed). Will run
     * onStart if fragement is actually created.
     * @param activity the current activity
     * @param permissionEnum an int representing the defined Android SDK permission you wish to use
     */
    public static void grantPermission(Activity activity, int permissionEnum) {
        Utils.Log("grantPermission:"+permissionEnum);
        try {
            // The fragment makes the request itself when it starts. Failures here are only logged,
            // so Unity gets no callback from this path.
            PermissionRequestFragment fragment = PermissionRequestFragment.newInstance(permissionEnum);
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Container id 0 adds the fragment without a view, so it only hosts the permission
            // callbacks.
            transaction.add(0, fragment);
            transaction.commit();
        }catch(Exception e) {
            Log.w("unityAndroid", String.format("Unable to request permission: %s", e.getMessage()));
        }
    }
}
