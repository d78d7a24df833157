package com.pelritor.pluralisticmediation;

/** Starts the backend replacement once per test JVM and points the app at it. */
public final class TestBackend {
    private static backend.Server server;

    public static synchronized backend.Server start() {
        if (server == null) {
            try {
                server = backend.Server.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mediation.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    private TestBackend() {
    }
}
