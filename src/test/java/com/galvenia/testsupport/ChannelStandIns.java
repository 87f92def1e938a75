package com.galvenia.testsupport;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.constant.NetworkConstants;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.BindException;

import standin.backend.BackendStandIn;

/**
 * The backend stand-in where the shipped channel values send the app: the app's backend at
 * ChannelUtil.defaultMjtUrl and the user centre at USER_CENTRE with NetworkConstants' port. The
 * ports are fixed, so the servers stop when the test ends (surefire runs this class as a listener,
 * outside the Robolectric sandbox: the stop is kept in the system properties), and a start waits
 * while another process holds the ports.
 */
public final class ChannelStandIns extends RunListener {

    private static final String STOP = "channel.standins.stop";

    @Override
    public void testFinished(Description description) {
        stop();
    }

    public static void stop() {
        Object running = System.getProperties().remove(STOP);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
    }

    /** Fresh stand-ins (no users yet) on the channel's ports. */
    public static BackendStandIn start() throws Exception {
        stop();
        long end = System.currentTimeMillis() + 15 * 60_000L;
        while (true) {
            BackendStandIn backend = null;
            try {
                backend = BackendStandIn.start(port(ChannelUtil.defaultMjtUrl));
                backend.alsoOn(port(NetworkConstants.USER_CENTRE_PORT));
                System.getProperties().put(STOP, (Runnable) backend::stop);
                return backend;
            } catch (IOException e) {
                if (backend != null) {
                    backend.stop();
                }
                if (!(e instanceof BindException) || System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500 + (long) (Math.random() * 1000));
            }
        }
    }

    /** The port of "host:port" or ":port". */
    public static int port(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }
}
