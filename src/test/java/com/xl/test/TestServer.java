package com.xl.test;

import com.xl.stubserver.SdkStubServer;
import com.xl.stubserver.StubStore;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in game server (stubs/com/xl/stubserver) for tests and points the SDK at it.
 * Call {@link #ensureStarted()} before anything touches ApiConfig (its URLs are fixed at class
 * init), e.g. first thing in @Before. One server per test class loader (Robolectric sandbox); the
 * system properties are set to it on every call.
 */
public final class TestServer {

    private static SdkStubServer server;

    private TestServer() {
    }

    public static synchronized SdkStubServer ensureStarted() {
        if (server == null) {
            try {
                server = SdkStubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("xl.sdk.api", server.baseUrl());
        System.setProperty("xl.sdk.dmp", server.baseUrl());
        // ApiConfig builds its URLs once, at class init: fail loudly if that happened before this call
        String init = com.xl.sdklibrary.config.ApiConfig.init;
        if (!init.startsWith(server.baseUrl())) {
            throw new IllegalStateException("ApiConfig was loaded before TestServer.ensureStarted() and points at "
                    + init + "; call ensureStarted() before the SDK's first request");
        }
        return server;
    }

    /** Accounts, SMS codes, orders, roles... (see StubStore's "for tests" part). */
    public static StubStore store() {
        return ensureStarted().store();
    }

    public static String lastSmsCode(String phone) {
        return store().lastSmsCode(phone);
    }

    public static void markOrderPaid(String oid) {
        store().markOrderPaid(oid);
    }

    public static void setUpdateVersionCode(long versionCode) {
        store().setUpdateVersionCode(versionCode);
    }

    /**
     * Runs the main looper until the condition holds (the SDK answers on the main thread), or fails
     * after about 10 s. Counts rounds: Robolectric's clock does not move by itself.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
