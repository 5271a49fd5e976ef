/*
 * Reports whether every listed permission is granted to the context.
 */
package com.branotro.main;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckPermission {

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context skips the check and returns true, as does an empty permission list.
        if (context != null) {

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
