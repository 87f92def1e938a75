/*
 * Counts started minus stopped activities in SelfDistructCheck.appCount to tell when the app moves
 * between foreground and background. On the last stop it saves the background time and schedules
 * the self-destruct runnable after the configured delay. On the first start it clears the checking
 * flag, cancels that runnable and runs the check.
 */
package com.galvenia.moduleimui.channel.xyt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.moduleimui.sp.IMAppSpUtil;

/**
 * 对App生命周期的监听 入栈计数+ 出栈计数-
 */

final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The count goes up on each start, so reaching 1 means the app has just come back from
            // 0, that is, from the background.
            SelfDistructCheck.appCount++;
            if (SelfDistructCheck.appCount == 1) {
                // Clearing the flag as well as removing the callback means the runnable does
                // nothing even if it still runs.
                SelfDistructCheck.selfDistructChecking = false;
                SelfDistructCheck.handler.removeCallbacks(SelfDistructCheck.checkSelfDistruct);
                // A true result posts an exception logout event with the self-destruct key.
                if(SelfDistructCheck.check()){
                    ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_self_destruct"));
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            SelfDistructCheck.appCount--;
            if (SelfDistructCheck.appCount == 0) {//程序最后一次出栈 后台
                IMAppSpUtil.getInstanse().setBackgroundTime(System.currentTimeMillis());
                SelfDistructCheck.selfDistructChecking = true;
                // The delay is read from getSelfDistructTime at the moment the app goes to the
                // background, so later config changes do not affect a timer already scheduled.
                SelfDistructCheck.handler.postDelayed(SelfDistructCheck.checkSelfDistruct, SelfDistructCheck.getSelfDistructTime());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
}
