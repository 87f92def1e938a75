/*
 * Runs one-shot and repeating callbacks with RxJava, timing them on the io scheduler and
 * delivering them on the Android main thread. Each subscription's Disposable is stored in one of
 * two maps keyed by the callback's hashCode, so a caller can cancel one entry by that key, or all
 * entries of one kind. By default, starting a timer cancels all earlier timers and starting an
 * interval cancels all earlier intervals; passing false keeps them. The maps are plain HashMaps
 * that are written in onSubscribe on the calling thread and in completion callbacks on the main
 * thread.
 */
package com.galvenia.librarycommon.utils;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RxTimer {

    /**
     * Pending one-shot timers. A second timer started with the same callback and isClear false
     * replaces the earlier entry without disposing it.
     */
    private Map<Integer, Disposable> mTimerMaps = new HashMap<>();
    /**
     * Running intervals. Entries stay until removeInterval or cancelInterval, because the
     * completion callbacks never remove them.
     */
    private Map<Integer, Disposable> mIntervalMaps = new HashMap<>();

    /**
     * Receives the emitted value: 0 for a timer, and 0, 1, 2 and so on for an interval.
     */
    public interface IRxNext {
        void doNext(long number);
    }

    /**
     * milliseconds毫秒后执行next操作
     */
    public void timer(long milliseconds, final IRxNext next) {
        timer(milliseconds, true, next);
    }

    /**
     * milliseconds毫秒后执行next操作
     * 是否清除之前的定时器
     */
    public void timer(long milliseconds, final boolean isClear,final IRxNext next) {
        // A negative delay is clamped to zero, so the callback runs as soon as the main thread
        // gets to it.
        milliseconds = milliseconds < 0 ? 0 : milliseconds;
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Clearing runs in onSubscribe before this timer is stored, so it cancels
                        // only earlier timers and never this one.
                        if(isClear){
                            cancelTimer(); //取消之前所有timer
                        }
                        mDisposable = disposable;
                        // Because entries are keyed by hashCode, two distinct callbacks with equal
                        // hash codes share one slot.
                        mTimerMaps.put(next.hashCode(), disposable);
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        if (next != null) {
                            next.doNext(number);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // The entry is removed only if it still holds this subscription's
                        // disposable, so an older timer that finishes does not drop a newer timer
                        // stored under the same key.
                        if (mTimerMaps.get(next.hashCode()) == mDisposable) {
                            removeTimer(next.hashCode());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mTimerMaps.get(next.hashCode()) == mDisposable) {
                            removeTimer(next.hashCode());
                        }
                    }
                });
    }


    /**
     * 无限循环定时器，milliseconds毫秒执行一次next操作
     */
    public void interval(long milliseconds, final IRxNext next) {
        interval(milliseconds, true, next);
    }

    /**
     * 无限循环定时器，milliseconds毫秒执行一次next操作
     * 是否清除之前的定时器
     */
    public void interval(long milliseconds, final boolean isClear, final IRxNext next) {
        // The first tick comes one full period after subscribing: 1000 gives callbacks at about 1
        // s, 2 s and 3 s with values 0, 1 and 2. Unlike timer, the delay is not clamped.
        Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        if(isClear){
                            cancelInterval();//取消之前所有interval
                        }
                        mIntervalMaps.put(next.hashCode(), disposable);
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        if (next != null) {
                            next.doNext(number);
                        }
                    }

                    // Errors are ignored, and the map entry stays until it is removed or
                    // cancelled.
                    @Override
                    public void onError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 取消延时确定的倒计时
     */

    public void removeTimer(int hashCode) {
        // If the timer stored under the key is still active, it is disposed, and the entry is then
        // dropped; an unknown key changes nothing.
        Disposable disposable = mTimerMaps.get(hashCode);
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mTimerMaps.remove(hashCode);
    }

    /**
     * 取消延时确定的倒计时
     */
    private void cancelTimer() {
        // Disposes every stored timer, then empties the map so no stale keys remain.
        for (Disposable disposable : mTimerMaps.values()) {
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        mTimerMaps.clear();
    }

    /**
     * 取消无限循环定时器
     */

    public void removeInterval(int hashCode) {
        Disposable disposable = mIntervalMaps.get(hashCode);
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mIntervalMaps.remove(hashCode);
    }

    /**
     * 取消无限循环定时器
     */
    public void cancelInterval() {
        for (Disposable disposable : mIntervalMaps.values()) {
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        mIntervalMaps.clear();
    }


    /**
     * Stops every timer and interval held by this instance.
     */
    public void cancel() {
        cancelTimer();
        cancelInterval();
    }


}
