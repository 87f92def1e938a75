/*
 * Turns clicks on one View into an RxJava stream. The constructor installs a click listener, and
 * each click is emitted to the emitter saved by subscribe.
 */
package com.galvenia.librarycommon.utils;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ClickObservable implements ObservableOnSubscribe<View> {
    private ObservableEmitter mEmitter;
    public ClickObservable(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmitter != null){
                    mEmitter.onNext(v);
                }
            }
        });
    }
    @Override
    public void subscribe(ObservableEmitter<View> e) throws Exception {
        // Only the latest subscriber is kept, and clicks that arrive before any subscription are
        // dropped.
        mEmitter = e;
    }
}
