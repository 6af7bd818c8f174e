// Stand-in for the LPR camera, a device: a TCP server on 127.0.0.1 that sends each connected
// client one line {"plate":"..","state":".."} for every plate read it is given.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LprCamera {
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public LprCamera() throws IOException {
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    clients.add(serverSocket.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "lpr-camera");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int clientCount() {
        return clients.size();
    }

    public void read(String plate, String state) throws IOException {
        String line = new Gson().toJson(Map.of("plate", plate, "state", state));
        for (Socket client : clients) {
            new PrintWriter(client.getOutputStream(), true).println(line);
        }
    }

    /** Drops every connection, as a camera does when it restarts. */
    public void dropClients() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
        clients.clear();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }
}
