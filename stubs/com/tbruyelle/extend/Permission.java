// Stand-in for the RxPermissions fork's com.tbruyelle.extend.Permission, not served from Maven
// Central: turns permission names into the labels the system gives them.
package com.tbruyelle.extend;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /** The system's label for each permission, or the last part of its name when it has none. */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            try {
                CharSequence label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                if (label != null && label.length() > 0 && !label.toString().equals(permission)) {
                    name = label.toString();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
