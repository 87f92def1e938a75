/*
 * Thin static front for the default EventBus instance, with registration wrapped so failures never
 * reach the caller. Registering and unregistering should be paired, and posts reach only currently
 * registered subscribers.
 */
package com.galvenia.libraryeventbus;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

    public static void register(Object oj) {
        // Any exception from the bus, such as a repeat registration or a class without subscriber
        // methods, is caught and dropped here.
        try {
            EventBus.getDefault().register(oj);
        }catch (Exception e){

        }
    }

    public static void unregister(Object oj) {
        // Failures on unregister are swallowed the same way, so calling it twice gives no error.
        try {
            EventBus.getDefault().unregister(oj);
        }catch (Exception e){

        }

    }

    public static void post(Object oj) {
        EventBus.getDefault().post(oj);
    }

    public static void postSticky(Object oj) {
        EventBus.getDefault().postSticky(oj);
    }

    public static void removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    public static void cancel(Object oj) {
        EventBus.getDefault().cancelEventDelivery(oj);
    }

    public static void init(Context context) {

    }

}
