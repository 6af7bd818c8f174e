/*
 * Starts a one-connection loopback ServerSocket, lets SocketClient connect, sends one
 * newline-terminated JSON line and then ends the connection with a normal close or with a reset.
 * Both tests expect onReceive once for the line and onError once for the end, counted in
 * AtomicIntegers so the counts can be read safely from any thread.
 */
package com.dorratra.mpay2park.enforcement.utils.sockets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketClientTest {
    private final AtomicInteger received = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();

    /** Sends one line to a connected client, then closes the connection or resets it. */
    private void sendOneLineThenEnd(boolean reset) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient();
            client.setCallback(new SocketClient.Callback() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onReceive(String response) {
                    received.incrementAndGet();
                }

                @Override
                public void onError(SocketClient.ESocketError eError) {
                    errors.incrementAndGet();
                }
            });
            client.connect("127.0.0.1", server.getLocalPort());
            Socket socket = server.accept();
            socket.getOutputStream().write("{\"plate\":\"QRS555\",\"state\":\"IL\"}\n".getBytes(StandardCharsets.UTF_8));
            // The sleeps give the client time to read the line before the connection ends and to
            // report the end before close; the test relies on timing, not on a signal.
            Thread.sleep(300);
            // With linger on and a timeout of 0, close sends a TCP reset instead of a normal
            // close; with linger off it closes normally.
            socket.setSoLinger(reset, 0);
            socket.close();
            Thread.sleep(500);
            client.close();
        }
        assertEquals(1, received.get());
        assertEquals(1, errors.get());
    }

    @Test
    public void aClosedConnectionIsReportedOnce() throws Exception {
        sendOneLineThenEnd(false);
    }

    @Test
    public void aResetConnectionDoesNotRepeatTheLastLine() throws Exception {
        sendOneLineThenEnd(true);
    }
}
