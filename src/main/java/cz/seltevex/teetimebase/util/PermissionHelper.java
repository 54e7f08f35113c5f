/*
 * Tells whether the app holds a given permission, checking against the application context so the
 * caller needs no activity.
 */
package cz.seltevex.teetimebase.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import cz.seltevex.teetimebase.TeeTimeApplication;

public class PermissionHelper {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(TeeTimeApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
