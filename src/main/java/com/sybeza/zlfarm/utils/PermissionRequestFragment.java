package com.sybeza.zlfarm.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Fragment used to receive callbacks from the user accepting the request.
 */
public class PermissionRequestFragment extends Fragment {
    /**
     * Factory method for creating the fragment and assigning it the permission enum.
     */
    public static PermissionRequestFragment newInstance(int permissionEnum) {
        PermissionRequestFragment f = new PermissionRequestFragment();

        Bundle args = new Bundle();
        // onStart and onRequestPermissionsResult read the enum back under this key.
        args.putInt("requested", permissionEnum);
        f.setArguments(args);

        return f;
    }

    /**
     * Requests the Android permission matching the stored permission enum.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runtime permission requests exist only from API 23. Below that, Unity is sent nothing
        // and the fragment stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permssionEnum = getArguments().getInt("requested");
            try {
                String[] permissionArray = {NoodlePermissionGranter.getPermissionStringFromEnumInt(permssionEnum)};
                Log.i("unityAndroid", "fragment start " + permissionArray[0]);
                // The enum doubles as the request code, which is how the result callback matches
                // its own request.
                requestPermissions(permissionArray, permssionEnum);
            } catch(Exception e) {
                Log.w("PermissionGranter", String.format("Unable to request permission: %s", e.getMessage()));
                // An unknown enum is reported to Unity as a denial.
                UnityPlayer.UnitySendMessage("VersionManager", "permissionRequestCallback", "PERMISSION_DENIED");
            }
        }else{
            Utils.Log("unityAndroid","androidSDK version < 23 (android6.0)   currversion:"+Build.VERSION.SDK_INT);
        }
    }

    /**
     * Send message to Unity if permission was granted or denied. Removes the fragment after request
     * is complete.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("unityAndroid", "onRequestPermissionsResult");

        // Not the request we are looking for.
        if (requestCode != getArguments().getInt("requested")) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("unityAndroid", "PERMISSION_GRANTED");
            UnityPlayer.UnitySendMessage("VersionManager", "permissionRequestCallback", "PERMISSION_GRANTED");
        } else {
            Log.i("unityAndroid", "PERMISSION_DENIED");
            UnityPlayer.UnitySendMessage("VersionManager", "permissionRequestCallback", "PERMISSION_DENIED");
        }

        // Detaches itself once Unity has been told, through the Unity activity's fragment manager.
        FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }
}
