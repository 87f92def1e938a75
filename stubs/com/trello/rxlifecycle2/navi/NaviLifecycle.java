// Stand-in for rxlifecycle-navi (com.trello.rxlifecycle2.navi), not served from Maven Central:
// takes any Activity (not a NaviComponent) and emits its lifecycle events, observed through
// Application.ActivityLifecycleCallbacks, into a BehaviorSubject.
package com.trello.rxlifecycle2.navi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class NaviLifecycle {

    private NaviLifecycle() {
    }

    /**
     * Events from the moment of this call on are emitted; if the activity is already destroyed,
     * DESTROY is emitted immediately.
     */
    public static LifecycleProvider<ActivityEvent> createActivityLifecycleProvider(Activity activity) {
        return new ActivityProvider(activity);
    }

    private static final class ActivityProvider implements LifecycleProvider<ActivityEvent>,
            Application.ActivityLifecycleCallbacks {
        private final BehaviorSubject<ActivityEvent> subject = BehaviorSubject.create();
        private final Activity activity;
        private final Application application;

        ActivityProvider(Activity activity) {
            this.activity = activity;
            this.application = activity.getApplication();
            // Activity.isDestroyed exists only from API 17, so below that an activity already
            // destroyed counts as alive and gets no DESTROY; when getApplication returns null
            // nothing is registered and the stream never emits, whereas the library's provider
            // listens to the NaviComponent itself and does not depend on the Application.
            boolean destroyed = android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
            if (destroyed) {
                subject.onNext(ActivityEvent.DESTROY);
            } else if (application != null) {
                application.registerActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public Observable<ActivityEvent> lifecycle() {
            return subject.hide();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
            return RxLifecycle.bindUntilEvent(subject, event);
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxLifecycleAndroid.bindActivity(subject);
        }

        private void emit(Activity a, ActivityEvent event) {
            if (a == activity) {
                subject.onNext(event);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            emit(a, ActivityEvent.CREATE);
        }

        @Override
        public void onActivityStarted(Activity a) {
            emit(a, ActivityEvent.START);
        }

        @Override
        public void onActivityResumed(Activity a) {
            emit(a, ActivityEvent.RESUME);
        }

        @Override
        public void onActivityPaused(Activity a) {
            emit(a, ActivityEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(Activity a) {
            emit(a, ActivityEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                subject.onNext(ActivityEvent.DESTROY);
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
