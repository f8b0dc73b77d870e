/*
 * Runs discovery and DIAL against a device served on the loopback address. A JDK HttpServer
 * answers description and application requests from a route table, and overridden datagram sockets
 * play the SSDP side. Every request the server gets is logged in requests, so tests can assert
 * both what was fetched and what was not. The manager under test reports additions and removals
 * through a callback that fills added and counts down two latches, which tests await before
 * asserting. startDevice must run before each test, because base, the server port and the dd.xml
 * route all come from it.
 */
package com.orange.labs.cast;

import static org.junit.Assert.*;

import com.orange.labs.cast.common.oms.api.*;
import com.orange.labs.cast.network.dial.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

/** Discovery and DIAL against a stand-in cast key on localhost (HTTP server + SSDP replies). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialDiscoveryTest {
    /**
     * Search target used by the scans and carried by the valid replies; the test expects a
     * location sent under any other ST never to be fetched.
     */
    private static final String ST = "urn:vucast-cavium-org:service:vucast:1";
    /**
     * Description served for dd.xml and plain.xml; the test expects uuid 1234-ab from its UDN,
     * with the uuid: prefix dropped, along with the friendly name, manufacturer and model.
     */
    private static final String XML = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><friendlyName>Salon</friendlyName>"
            + "<manufacturer>Innopia</manufacturer><modelName>Key</modelName><UDN>uuid:1234-ab</UDN></device></root>";
    /**
     * Read by the server handler: index 0 is the status code, 1 the body, and an optional 2 the
     * Application-URL header. It is concurrent because the handler runs on the server's thread
     * while tests put routes.
     */
    private final Map<String, String[]> routes = new ConcurrentHashMap<>(); // "GET /x" -> code, body, Application-URL
    /**
     * Method-and-path keys in arrival order, with duplicates kept, so Collections.frequency can
     * count how often one path was fetched.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<DeviceDescription> added = new CopyOnWriteArrayList<>();
    /**
     * Each latch opens on the first callback of its kind; further count-downs on an open latch
     * change nothing.
     */
    private final CountDownLatch addedLatch = new CountDownLatch(1), removedLatch = new CountDownLatch(1);
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh manager and fresh
     * latches.
     */
    private final DialDeviceManager manager = new DialDeviceManager(new DiscoveryClient.DiscoveryClientCallback() {
        public void onDeviceAdded(DeviceDescription device) { added.add(device); addedLatch.countDown(); }
        public void onDeviceRemoved(DeviceDescription device) { removedLatch.countDown(); }
    });
    private HttpServer server;
    private String base;

    @Before
    public void startDevice() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Routes are keyed on method plus path only, so a query string does not change which
            // route answers.
            String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            requests.add(key);
            // Unknown routes answer 404 with an empty body.
            String[] r = routes.getOrDefault(key, new String[]{"404", ""});
            if (r.length > 2) ex.getResponseHeaders().add("Application-URL", r[2]);
            byte[] body = r[1].getBytes("UTF-8");
            // HttpServer takes -1 as no body, while 0 would mean a chunked body, so an empty body
            // must be sent as -1.
            ex.sendResponseHeaders(Integer.parseInt(r[0]), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // Default route: a DIAL description whose Application-URL is /apps/ on this server. Tests
        // may replace it, as the error test does with a 500.
        routes.put("GET /dd.xml", new String[]{"200", XML, base + "/apps/"});
    }

    @After
    public void stopDevice() {
        server.stop(0);
    }

    /**
     * Builds an SSDP search response. A null location leaves out the LOCATION header, and the USN
     * is the device uuid followed by the search target.
     */
    private static String reply(String st, String location) {
        return "HTTP/1.1 200 OK\r\nST: " + st + "\r\n" + (location == null ? "" : "LOCATION: " + location + "\r\n")
                + "USN: uuid:1234-ab::" + st + "\r\n\r\n";
    }

    @Test
    public void scanAddsTheDialDeviceThatAnswersAndSkipsBadReplies() throws Exception {
        routes.put("GET /plain.xml", new String[]{"200", XML}); // no Application-URL: not a DIAL device
        final List<String> searches = new CopyOnWriteArrayList<>();
        final CountDownLatch scanEnded = new CountDownLatch(1);
        // Socket that plays the device: it sends each answer to the scanning socket's own local
        // address, so replies come back as if answering the multicast search.
        final DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Answers, in order, for each search: unparseable text, another ST, no LOCATION, a
        // location that gives 404, a description without Application-URL, then the valid
        // description twice. Only the last kind is expected to add a device.
        final String[] answers = {"garbage", reply("urn:other", base + "/other.xml"), reply(ST, null),
                reply(ST, base + "/gone.xml"), reply(ST, base + "/plain.xml"), reply(ST, base + "/dd.xml"), reply(ST, base + "/dd.xml")};
        // The multicast group is replaced by the stand-in device, which answers each search on the sender's socket.
        new SSDPDiscovery() {
            @Override
            protected DatagramSocket createSocket() throws SocketException {
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()) {
                    @Override
                    public void send(DatagramPacket p) throws java.io.IOException {
                        // Records the search text instead of sending it, then pushes every answer
                        // back before returning.
                        searches.add(new String(p.getData(), 0, p.getLength()));
                        for (String answer : answers) {
                            byte[] data = answer.getBytes();
                            // getLocalSocketAddress is this overriding socket's own, so the
                            // replies land where the scan reads.
                            device.send(new DatagramPacket(data, data.length, getLocalSocketAddress()));
                        }
                    }

                    @Override
                    public void close() {
                        super.close();
                        // The scan closing its socket is what the test takes as the end of the
                        // scan.
                        scanEnded.countDown();
                    }
                };
                // Each receive on this socket gives up after 200 ms.
                socket.setSoTimeout(200);
                return socket;
            }
        }.scan(ST, 1000, manager);

        // Waits for the addition before reading added, then for the scan's end so that every reply
        // has been handled before requests are counted.
        assertTrue(addedLatch.await(10, TimeUnit.SECONDS));
        assertTrue(scanEnded.await(10, TimeUnit.SECONDS));
        // The first search must be an M-SEARCH carrying ssdp:discover, MX 3 and the target, closed
        // by the blank line.
        assertTrue(searches.get(0).startsWith("M-SEARCH * HTTP/1.1\r\n"));
        assertTrue(searches.get(0).contains("MAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + ST + "\r\n\r\n"));
        assertEquals(1, added.size());
        DeviceDescription dd = added.get(0);
        assertEquals(Arrays.asList("1234-ab", "Salon", "Innopia", "Key", base + "/apps/"),
                Arrays.asList(dd.getUuid(), dd.getFriendlyName(), dd.getManufacturer(), dd.getModelName(), dd.getDialApplURL()));
        // gone.xml and plain.xml must still be fetched before being rejected, while the other ST's
        // location is never fetched.
        assertTrue(requests.containsAll(Arrays.asList("GET /gone.xml", "GET /plain.xml")));
        assertFalse(requests.contains("GET /other.xml"));
        // The second reply pointing at dd.xml must not lead to a second fetch.
        assertEquals(1, Collections.frequency(requests, "GET /dd.xml"));
        device.close();
    }

    @Test
    public void anActiveScanListensForItsTimeoutThenWaitsForItsInterval() throws Exception {
        final List<String> searches = new CopyOnWriteArrayList<>();
        final CountDownLatch timedOut = new CountDownLatch(1);
        DiscoveryExecutor<SSDPMessage> discovery = new SSDPDiscovery() {
            @Override
            protected DatagramSocket createSocket() throws SocketException {
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()) {
                    @Override
                    public void send(DatagramPacket p) {
                        searches.add(new String(p.getData(), 0, p.getLength()));
                    }
                };
                // Nothing ever arrives on this socket, so each receive times out after 50 ms.
                socket.setSoTimeout(50);
                return socket;
            }
        };
        // in the interface's order: no key answers within the 300 ms timeout, and the next search waits a minute
        discovery.startActiveScan(ST, 300, 60000, new DiscoveryExecutor.DiscoveryCallback<SSDPMessage>() {
            public void onLocationSent() { }
            public void onLocationReceived(SSDPMessage message) { }
            public void onTimeout() { timedOut.countDown(); }
            public void onError() { }
        });

        // The timeout must fire once the 300 ms listen ends. The one-second sleep stays far below
        // the 60 s interval, so only the searches of the first round can have been sent.
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));
        Thread.sleep(1000);
        discovery.stopActiveScan();
        // the first search and its copy, sent again as no key answered
        assertEquals(2, searches.size());
    }

    @Test
    public void dialHttpErrorsAndBadRepliesAreReported() throws Exception {
        // Feeds a parsed reply straight to the manager without a socket scan, so the device is
        // added from the dd.xml fetch alone.
        manager.onLocationReceived(SSDPMessage.fromText(reply(ST, base + "/dd.xml")));
        assertTrue(addedLatch.await(10, TimeUnit.SECONDS));
        // dd.xml now answers 500, and the refresh is expected to remove the device and report it
        // through onDeviceRemoved.
        routes.put("GET /dd.xml", new String[]{"500", ""});
        manager.refreshDeviceStatus();
        assertTrue(removedLatch.await(10, TimeUnit.SECONDS));
        assertTrue(manager.getDeviceDescriptions().isEmpty());

        // A device on this server's port with the same uuid, name, manufacturer and model as the
        // description.
        CastDevice castDevice = new CastDevice("1234-ab", "Innopia", "Salon", null, InetAddress.getLoopbackAddress(), "Key",
                server.getAddress().getPort());
        OrangeApiClient client = new OrangeApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Cast.API, Cast.CastOptions.builder(castDevice, new Cast.Listener()).build()).build();
        routes.put("GET /apps/Missing", new String[]{"404", ""});
        routes.put("GET /apps/Broken", new String[]{"200", "<service><name>Broken"});
        // A 404 on the application's GET must give 2004, and a body cut off mid-XML must give
        // 2100; neither may go on to POST a launch.
        assertEquals(2004, launch(client, "Missing"));
        assertEquals(2100, launch(client, "Broken"));
        assertFalse(requests.contains("POST /apps/Missing") || requests.contains("POST /apps/Broken"));

        // Stopping with no connected controller still answers, so the app can tear the session down.
        BlockingQueue<Status> stopped = new LinkedBlockingQueue<>();
        Cast.CastApi.stopApplication(client).setResultCallback(stopped::add);
        // Expected to answer 2100 rather than never calling back.
        assertEquals(2100, stopped.poll(10, TimeUnit.SECONDS).getStatusCode());
    }

    /**
     * Waits up to 10 s for the launch result; a null from poll then ends the test with an
     * exception rather than a hang.
     */
    private static int launch(OrangeApiClient client, String appId) throws InterruptedException {
        BlockingQueue<Cast.ApplicationConnectionResult> results = new LinkedBlockingQueue<>();
        Cast.CastApi.launchApplication(client, appId, false).setResultCallback(results::add);
        return results.poll(10, TimeUnit.SECONDS).getStatus().getStatusCode();
    }
}
