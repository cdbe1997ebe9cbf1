/*
 * JUnit rule that gives each test its own backend server and sends the app's plain-HTTP traffic to
 * it through proxy properties. Both are undone after the test.
 */
package com.renvafen.zanzuanshi;

import org.junit.rules.ExternalResource;

import backend.BackendStub;

/**
 * Test rule: starts the backend stand-in on a free loopback port and points the app's HTTP clients at it
 * (http.proxyHost/http.proxyPort), as the start does. Use: {@code @Rule public final Backend backend = new Backend();}
 */
public final class Backend extends ExternalResource {
    /**
     * Public so that tests can read what the server received, such as uploads and avatars.
     */
    public BackendStub server;

    @Override
    protected void before() throws Throwable {
        server = BackendStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }
}
