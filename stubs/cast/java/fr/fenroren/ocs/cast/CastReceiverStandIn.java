// Stand-in for an Orange cast receiver (a cast key on the local network): SSDP answers, DIAL device description and application resource, WebSocket command and event channels.
package fr.fenroren.ocs.cast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A cast key on this machine, as the cast library (com.orange.labs.cast) finds and drives it:
 * <ul>
 * <li>SSDP: it answers the M-SEARCH for its search target, sent to the SSDP multicast group, which
 * reaches it on the loopback interface (the build routes the group there, see README), with its
 * LOCATION, ST and USN;</li>
 * <li>HTTP, on the port the library's WebSocket factory names: GET /dd.xml, its device description
 * with the Application-URL header; GET, POST and DELETE /apps/&lt;id&gt;, the DIAL resource of the
 * one receiver application it holds (the one the app launches);</li>
 * <li>WebSockets /wscommands (commands in, while the application runs) and /wsevents (events out:
 * the application's state and the player's STATUS); pings are answered by the WebSocket layer.</li>
 * </ul>
 * Its player is {@link ReceiverPlayer}. Start it with {@link #start()}, or with another maker to
 * be another device; {@link #stop()} frees its ports.
 */
public final class CastReceiverStandIn {

    /** The maker a cast key reports; the app's rom-id gate maps it to its v2 rom id, which it allows. */
    public static final String MAKER = "Innopia";
    /** Its name on the network (the route's name). */
    private static final String FRIENDLY_NAME = "Salon";
    /** The receiver application it holds: the id the app launches. */
    public static final String APP_ID = "YOUR_ORANGE_CAST_RECEIVER_APP_ID";
    private static final String SEARCH_TARGET = "urn:vucast-cavium-org:service:vucast:1";
    private static final String SSDP_GROUP = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final int PORT = 4434;
    private static final Pattern ST = Pattern.compile("(?im)^ST:\\s*(\\S+)");

    private final String uuid;
    private final String base;
    private final MulticastSocket ssdp;
    private final AsyncServer server = new AsyncServer("cast-receiver");
    private final AsyncHttpServer http = new AsyncHttpServer();
    private final List<WebSocket> events = new CopyOnWriteArrayList<>();
    private final ReceiverPlayer player = new ReceiverPlayer(this::sendToApp);
    private volatile boolean running;

    private CastReceiverStandIn(String maker) throws IOException {
        uuid = UUID.nameUUIDFromBytes(("cast key " + maker).getBytes(StandardCharsets.UTF_8)).toString();
        InetAddress host = InetAddress.getLoopbackAddress();
        base = "http://" + host.getHostAddress() + ":" + PORT;
        http.get("/dd.xml", (request, response) -> {
            response.getHeaders().getHeaders().set("Application-URL", base + "/apps/");
            response.send("text/xml; charset=utf-8", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:dial-multiscreen-org:device:dial:1</deviceType><friendlyName>" + FRIENDLY_NAME
                    + "</friendlyName><manufacturer>" + maker + "</manufacturer><modelName>Cast key</modelName><UDN>uuid:" + uuid
                    + "</UDN></device></root>");
        });
        for (String method : new String[]{"GET", "POST", "DELETE"}) {
            http.addAction(method, "/apps/([^/]+)$", this::application);
        }
        http.websocket("/wscommands", null, (socket, request) -> socket.setStringCallback(text -> {
            if (running) {
                player.command(text);
            }
        }));
        http.websocket("/wsevents", null, (socket, request) -> {
            events.add(socket);
            socket.setClosedCallback(e -> events.remove(socket));
        });
        if (server.listen(host, PORT, http.getListenCallback()) == null) {
            server.stop();
            throw new IOException("port " + PORT + " of " + host.getHostAddress() + " is in use (another receiver?)");
        }
        ssdp = new MulticastSocket(SSDP_PORT);
        ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), 0), NetworkInterface.getByInetAddress(host));
        Thread answering = new Thread(this::answerSearches, "cast-receiver-ssdp");
        answering.setDaemon(true);
        answering.start();
    }

    /** A cast key of the maker the app expects. */
    public static CastReceiverStandIn start() {
        return start(MAKER);
    }

    /** A cast key that reports another maker (the app refuses "Cavium", its v1 keys). */
    public static CastReceiverStandIn start(String maker) {
        try {
            return new CastReceiverStandIn(maker);
        } catch (IOException e) {
            throw new IllegalStateException("Cast receiver stand-in could not start: " + e, e);
        }
    }

    public void stop() {
        ssdp.close();
        player.stop();
        http.stop();
        server.stop();
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                Matcher st = ST.matcher(search);
                if (search.startsWith("M-SEARCH") && st.find() && (SEARCH_TARGET.equals(st.group(1)) || "ssdp:all".equals(st.group(1)))) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base + "/dd.xml\r\nST: "
                            + SEARCH_TARGET + "\r\nUSN: uuid:" + uuid + "::" + SEARCH_TARGET + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException closed) {
                // stop() closes the socket
            }
        }
    }

    /** DIAL: the application's state; POST starts it, DELETE stops it (and its player). */
    private void application(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        if (!APP_ID.equals(request.getMatcher().group(1))) {
            response.responseCode(404);
            response.end();
            return;
        }
        switch (request.getMethod()) {
            case "POST":
                if (!running) {
                    running = true;
                    sendToApp("connected");
                }
                response.getHeaders().getHeaders().set("Location", base + "/apps/" + APP_ID + "/run");
                response.responseCode(201);
                response.end();
                break;
            case "DELETE":
                if (running) {
                    running = false;
                    player.close();
                    sendToApp("disconnected");
                }
                response.responseCode(200);
                response.end();
                break;
            default:
                response.send("text/xml; charset=utf-8", "<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\""
                        + " dialVer=\"1.7\"><name>" + APP_ID + "</name><options allowStop=\"true\"/><state>"
                        + (running ? "running" : "stopped") + "</state></service>");
        }
    }

    /** A message of the receiver application to the app, on every events channel. */
    private void sendToApp(String message) {
        JsonObject params = new JsonObject();
        params.addProperty("message", message);
        JsonObject event = new JsonObject();
        event.addProperty("class", "comms");
        event.addProperty("event", "sendMessageToApp");
        event.add("params", params);
        String text = event.toString();
        for (WebSocket socket : events) {
            server.post(() -> socket.send(text));
        }
    }
}
