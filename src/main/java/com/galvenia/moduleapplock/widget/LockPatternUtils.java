package com.galvenia.moduleapplock.widget;

import android.app.Activity;

import com.galvenia.moduleapplock.ModuleAppLockManager;
import com.galvenia.moduleapplock.gesture.GestureActivity;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;

import java.util.List;

/**
 * Gesture patterns as stored strings, and the ways into GestureActivity. A pattern is kept as the
 * digits of its cells in drawing order (row * 3 + column, e.g. the top row left to right is
 * "012"); AppLockAppSpUtil encrypts the three patterns (normal, error, destroy) into their files.
 */
public class LockPatternUtils {

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static void saveLockPattern(List<LockPatternView.Cell> pattern) {
        AppLockAppSpUtil.getInstanse().setApplockGesture(patternToString(pattern));
    }

    public static void saveErrorLockPattern(List<LockPatternView.Cell> pattern) {
        AppLockAppSpUtil.getInstanse().setErrorApplockGesture(patternToString(pattern));
    }

    public static void saveDestroyLockPattern(List<LockPatternView.Cell> pattern) {
        AppLockAppSpUtil.getInstanse().setDestroyApplockGesture(patternToString(pattern));
    }

    public static boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return matches(AppLockAppSpUtil.getInstanse().getApplockGesture(), pattern);
    }

    public static boolean checkErrorPattern(List<LockPatternView.Cell> pattern) {
        return matches(AppLockAppSpUtil.getInstanse().getErrorApplockGesture(), pattern);
    }

    public static boolean checkDestroyPattern(List<LockPatternView.Cell> pattern) {
        return matches(AppLockAppSpUtil.getInstanse().getDestroyApplockGesture(), pattern);
    }

    /**
     * A pattern that was never stored (or cannot be read back) matches nothing.
     */
    private static boolean matches(String stored, List<LockPatternView.Cell> pattern) {
        return stored != null && !stored.equals("") && stored.equals(patternToString(pattern));
    }

    /**
     * Turns the lock off and deletes all three stored patterns.
     */
    public static void clearLockPattern() {
        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(false);
        AppLockAppSpUtil.getInstanse().setApplockGesture("");
        AppLockAppSpUtil.getInstanse().setErrorApplockGesture("");
        AppLockAppSpUtil.getInstanse().setDestroyApplockGesture("");
    }

    public static void gotoSetview(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_SET);
    }

    public static void gotoResetView(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_RESET);
    }

    public static void gotoCloseCheckView(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_CLOSE_CHECK);
    }

    /**
     * The check on returning to the foreground; it asks only when the gesture lock is on.
     */
    public static void gotoCheckView(Activity activity) {
        if (AppLockAppSpUtil.getInstanse().getApplockGestureenable()) {
            gotoGestureView(activity, GestureActivity.TYPE_CHECK);
        }
    }

    public static void gotoCheckViewMain(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_MAIN_CHECK);
    }

    public static void gotoResetErrorView(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_RESET_ERROR);
    }

    public static void gotoResetDestroyView(Activity activity) {
        gotoGestureView(activity, GestureActivity.TYPE_RESET_DESTROY);
    }

    private static void gotoGestureView(Activity activity, int type) {
        ModuleAppLockManager.appLockViewTransferService.transferToAppLockGestureView(activity, type);
    }
}
