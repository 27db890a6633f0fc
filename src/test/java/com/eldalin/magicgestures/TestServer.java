package com.eldalin.magicgestures;

import java.nio.file.Files;

import standin.StandIn;

/**
 * One in-process stand-in server per test JVM, in a fresh work folder, with the plug-in loaded
 * from the classpath and the Oraxen stand-in enabled (ItemsAdder is not).
 */
public final class TestServer {
    private static StandIn server;

    private TestServer() {
    }

    public static synchronized StandIn get() {
        if(server == null) {
            try {
                server = StandIn.start(Files.createTempDirectory("magicgestures-test"), true, "Oraxen");
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        }
        return server;
    }

    public static MagicGestures plugin() {
        get();
        return MagicGestures.getInstance();
    }
}
