// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions3), not served from Maven
// Central: reports the current grant state from ContextCompat.checkSelfPermission. It does NOT
// show the system permission dialog; results are emitted when the Observable is subscribed.
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    /** Lazily supplies the host; callers use {@code mRxPermissionsFragment.get().getContext()}. */
    public interface Lazy<V> {
        V get();
    }

    /** The activity or fragment the permissions are checked for. */
    public static final class Host {
        private final FragmentActivity activity;
        private final Fragment fragment;

        Host(FragmentActivity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Context getContext() {
            return activity != null ? activity : fragment.getContext();
        }

        public Activity getActivity() {
            return activity != null ? activity : fragment.getActivity();
        }

        boolean shouldShowRationale(String permission) {
            if (fragment != null) {
                return fragment.getActivity() != null && fragment.shouldShowRequestPermissionRationale(permission);
            }
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
    }

    public final Lazy<Host> mRxPermissionsFragment;

    public RxPermissions(FragmentActivity activity) {
        final Host host = new Host(activity, null);
        mRxPermissionsFragment = () -> host;
    }

    public RxPermissions(Fragment fragment) {
        final Host host = new Host(null, fragment);
        mRxPermissionsFragment = () -> host;
    }

    public boolean isGranted(String permission) {
        Context context = mRxPermissionsFragment.get().getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return false;
    }

    private Permission check(String permission) {
        boolean granted = isGranted(permission);
        boolean rationale = !granted && mRxPermissionsFragment.get().shouldShowRationale(permission);
        return new Permission(permission, granted, rationale);
    }

    /** Emits true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String p : permissions) {
                if (!isGranted(p)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Emits one Permission per requested permission. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> list = new ArrayList<>();
            for (String p : permissions) {
                list.add(check(p));
            }
            return Observable.fromIterable(list);
        });
    }

    /**
     * Emits a single Permission: granted when all are granted, rationale when any denied one
     * should show a rationale; name joins the permission names.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.fromCallable(() -> {
            boolean allGranted = true;
            boolean anyRationale = false;
            List<String> names = new ArrayList<>();
            for (String p : permissions) {
                Permission perm = check(p);
                names.add(p);
                allGranted &= perm.granted;
                anyRationale |= perm.shouldShowRequestPermissionRationale;
            }
            return new Permission(TextUtils.join(", ", names), allGranted, anyRationale);
        });
    }
}
