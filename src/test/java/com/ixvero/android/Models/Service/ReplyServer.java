package com.ixvero.android.Models.Service;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import localserver.HostRedirect;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a server on 127.0.0.1 that gives every request one reply, with the app's hosts sent
 * to it by the stand-in's HostRedirect.
 */
final class ReplyServer implements AutoCloseable {
    private final HttpServer server;
    volatile String lastRequest;

    ReplyServer(final int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestURI().toString();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        HostRedirect.install(server.getAddress().getPort());
    }

    /** Runs the main looper, where Volley delivers replies, until done holds or 10 s pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
