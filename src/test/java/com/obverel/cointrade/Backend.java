/*
 * Shared test support used by the app tests: one stub server per JVM, proxy settings that route
 * the app's HTTP traffic to it, and looper helpers for waiting on replies. waitFor and idleFor are
 * how the tests let callbacks posted from worker threads run on the main looper.
 */
package com.obverel.cointrade;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.obverel.cointrade.activity.LoginActivity;
import com.obverel.cointrade.application.AppApplication;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stubs/ server once and points the JVM's HTTP proxy at it; runs the main looper while requests finish. */
public final class Backend {
    private static StubServer server;

    private Backend() {
    }

    /**
     * Starts the stub once, on a free port, but resets both proxy properties on every call.
     */
    public static synchronized StubServer server() {
        if (server == null)
            server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Idles the main looper until the condition holds; the app's requests run on its executor threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit turns a reply that never comes into a failed test instead
        // of a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping between idles gives the worker threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs callbacks posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the proxy at a closed port: requests fail as without a network. */
    public static void offline() {
        // Port 0 binds any free port; try-with-resources closes it at once, so connections to it
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's login screen with the SMS code the server sent. */
    public static LoginActivity logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_getVerifyCode).performClick();
        waitFor(() -> !login.findViewById(R.id.btn_getVerifyCode).isEnabled());
        ((EditText) login.findViewById(R.id.et_validateCode)).setText(server().lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // Unlike the test class's helper, this waits only for success and never returns on a wrong
        // code.
        waitFor(() -> AppApplication.consumer.getId() != 0);
        return login;
    }

    /** The manager's fragments, each followed by those its child manager holds. */
    public static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            // Only added fragments are descended into.
            if (f.isAdded())
                all.addAll(fragments(f.getChildFragmentManager()));
        }
        return all;
    }

    public static void idleFor(long millis) {
        // Runs the main looper's tasks due within the given span of its clock; 0 runs only what is
        // due now.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
