/*
 * Thin wrappers over ARouter. Each builds a Postcard for a route path, attaches the Bundle's
 * extras when one is given, and adds the push-left enter and exit transition when its boolean flag
 * is true. The overloads differ in how they navigate: with no context, from a given Activity, or
 * from an Activity with a request code for a result.
 */
package com.galvenia.librarycommonui.utils;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.fragment.BaseFragment;

public class ARouterUtils {
    /**
     * Transition pair applied only by overloads whose boolean flag is true.
     */
    private static final int enterAnim = R.anim.push_left_in;
    private static final int exitAnim = R.anim.push_left_out;

    /**
     * navigation() returns Object, and the cast to BaseFragment throws ClassCastException if the
     * path resolves to anything else.
     */
    public static BaseFragment getFragmet(String path) {
        BaseFragment baseFragment = (BaseFragment) ARouter.getInstance().build(path).navigation();
        return baseFragment;
    }

    /**
     * Navigates with no bundle and no transition, and without an Activity context.
     */
    public static void transfer(String path) {
        transfer(path, null, false);
    }

    /**
     * Unlike the single-path overload, this one animates by default, for example
     * transfer(activity, "/x") adds push_left_in and push_left_out.
     */
    public static void transfer(Activity from, String path) {
        transfer(from, path, null, true);
    }

    /**
     * inActivity only toggles the transition; navigation still uses no Activity context.
     */
    public static void transfer(String path, Bundle bundle, boolean inActivity) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (bundle != null) {
            postcard.with(bundle);
        }
        if (inActivity) {
            postcard.withTransition(enterAnim, exitAnim);
        }
        postcard.navigation();
    }

    public static void transfer(Activity from, String path, Bundle bundle, boolean needAnimation) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (bundle != null) {
            postcard.with(bundle);
        }
        if (needAnimation) {
            postcard.withTransition(enterAnim, exitAnim);
        }
        postcard.navigation(from);
    }

    /**
     * Passes requestCode to navigation(from, requestCode) so the target opens for a result
     * delivered back to from.
     */
    public static void transfer(int requestCode, Activity from, String path, Bundle bundle, boolean inActivity) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (bundle != null) {
            postcard.with(bundle);
        }
        if (inActivity) {
            postcard.withTransition(enterAnim, exitAnim);
        }
        postcard.navigation(from, requestCode);
    }

}
