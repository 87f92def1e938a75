package com.galvenia.testsupport;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.constant.NetworkConstants;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.BindException;

import standin.backend.BackendStandIn;
import standin.keyserver.KeyServer;

/**
 * The stand-ins where the shipped channel values send the app: the backend stand-in at
 * ChannelUtil.defaultMjtUrl and at the user centre (USER_CENTRE with NetworkConstants' port), the
 * key server stand-in at defaultIbcUrl. The ports are fixed, so the servers stop when the test
 * ends (surefire runs this class as a listener, outside the Robolectric sandbox: the stop is kept
 * in the system properties), and a start waits while another process holds the ports.
 */
public final class ChannelStandIns extends RunListener {

    private static final String STOP = "channel.standins.stop";

    private interface Start<T> {
        T start() throws IOException;
    }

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

    /** A fresh backend stand-in (no users yet) at the channel's backend and user centre. */
    public static BackendStandIn start() throws Exception {
        return start(null);
    }

    /**
     * The same, and when domain is given a fresh key server stand-in for it (KeyServer.running())
     * at the channel's key server address. All ports are bound or none.
     */
    public static BackendStandIn start(String domain) throws Exception {
        stop();
        BackendStandIn backend = bind(() -> {
            BackendStandIn b = BackendStandIn.start(port(ChannelUtil.defaultMjtUrl));
            try {
                b.alsoOn(port(NetworkConstants.USER_CENTRE_PORT));
                if (domain != null) {
                    KeyServer.start(domain, port(ChannelUtil.defaultIbcUrl));
                }
                return b;
            } catch (IOException e) {
                b.stop();
                throw e;
            }
        });
        System.getProperties().put(STOP, (Runnable) () -> {
            backend.stop();
            if (domain != null) {
                KeyServer.stop();
            }
        });
        return backend;
    }

    private static <T> T bind(Start<T> start) throws Exception {
        long end = System.currentTimeMillis() + 15 * 60_000L;
        while (true) {
            try {
                return start.start();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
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
