package com.norberen.jiayuclient;

import java.io.File;

import stubserver.StubServer;

/** The backend replacement, started once in-process on a free port, with jiayu.server pointing at it. */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server/data")).start(0);
            System.setProperty("jiayu.server", server.url());
        }
        return server;
    }
}
