/*
 * Drives the cast client library end to end against CastReceiverStandIn, which each test starts
 * fresh and stops afterwards. Tests connect an OrangeApiClient for a device on the loopback
 * address at port 4434, launch the receiver application, attach a RemoteMediaPlayer to its media
 * channel and send player commands, then poll the player's status until it matches. Contents get
 * their play URLs through playUrls, which signs a new account in against BackendStandIn over HTTP
 * and then calls the play API. Waiting is done by waitFor, which polls a callable every 20 ms and
 * fails after ten seconds, so asynchronous status updates need no callbacks of their own.
 */
package com.orange.labs.cast;

import static org.junit.Assert.*;

import android.net.Uri;

import com.orange.labs.cast.common.oms.api.*;
import com.orange.labs.cast.common.oms.images.WebImage;
import com.orange.labs.cast.network.dial.DeviceDescription;
import com.orange.labs.cast.network.dial.DiscoveryClient;

import fr.fenroren.ocs.backend.BackendStandIn;
import fr.fenroren.ocs.cast.CastReceiverStandIn;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Orange cast through the cast library as the app joins it (route provider's discovery, OcsCastImpl: OrangeApiClient, Cast.CastApi,
 * RemoteMediaPlayer), against the cast receiver stand-in (stubs/cast) playing the backend stand-in's play URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrangeCastTest {
    /**
     * A new receiver for each test, so that state such as the player's position does not carry
     * over from one test to the next.
     */
    private CastReceiverStandIn receiver;

    @Before
    public void startReceiver() {
        receiver = CastReceiverStandIn.start();
    }

    @After
    public void stopReceiver() {
        receiver.stop();
    }

    @Test
    public void theSearchFindsTheKeyAndItsDescription() throws Exception {
        // The callback fills this queue, so the test can wait up to 10 s for the first device
        // found.
        BlockingQueue<DeviceDescription> found = new LinkedBlockingQueue<>();
        // as OrangeMediaRouteProvider starts it for the media router's discovery request
        new DiscoveryClient(new DiscoveryClient.DiscoveryClientCallback() {
            @Override
            public void onDeviceAdded(DeviceDescription device) {
                found.add(device);
            }

            @Override
            public void onDeviceRemoved(DeviceDescription device) {
            }
        }).scan();

        // poll returns null after 10 s, and the asserts below then throw instead of hanging.
        DeviceDescription key = found.poll(10, TimeUnit.SECONDS);
        // The device is expected to give its application URL on the loopback host address at port
        // 4434, not under the name localhost.
        String applicationUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":4434/apps/";
        assertEquals(Arrays.asList("Innopia", "Salon", "Cast key", applicationUrl),
                Arrays.asList(key.getManufacturer(), key.getFriendlyName(), key.getModelName(), key.getDialApplURL()));
    }

    @Test
    public void connectingOpensBothChannelsAndTheReceiverApplicationStartsAndStopsOverDial() throws Exception {
        // Collects every status code given to onApplicationDisconnected, for the wait after the
        // stop.
        List<Integer> disconnections = new CopyOnWriteArrayList<>();
        OrangeApiClient client = connect(new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int statusCode) {
                disconnections.add(statusCode);
            }
        });

        Cast.ApplicationConnectionResult launched = launch(client);
        // A fresh launch must report status 0, wasLaunched true and the status text running.
        assertEquals(Arrays.asList(0, true, "running"),
                Arrays.asList(launched.getStatus().getStatusCode(), launched.getWasLaunched(), launched.getApplicationStatus()));
        // the receiver application says so on the events channel
        waitFor(() -> "connected".equals(Cast.CastApi.getApplicationStatus(client)) ? true : null);

        BlockingQueue<Status> stopped = new LinkedBlockingQueue<>();
        Cast.CastApi.stopApplication(client).setResultCallback(stopped::add);
        assertEquals(0, stopped.poll(10, TimeUnit.SECONDS).getStatusCode());
        // After the stop, the listener must sooner or later get code 13.
        waitFor(() -> disconnections.contains(13) ? true : null);
    }

    @Test
    public void playerCommandsChangeTheReceiversStateAndItsStatusComesBack() throws Exception {
        OrangeApiClient client = connect(new Cast.Listener());
        RemoteMediaPlayer player = mediaChannel(client);

        // sent only checks that the command was accepted; what the receiver then does is awaited
        // through the status.
        sent(player.load(client, content("film-ciel-rouge-ba", true), true, 0));
        // Waits until playback is past one second, so the position has moved before the pause.
        MediaStatus playing = waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING && s.getStreamPosition() >= 1000);
        // The duration read back is the 4000 ms set in content.
        assertEquals(4000, player.getStreamDuration());
        assertEquals("film-ciel-rouge-ba", playing.getCustomData().getString("mediaObjectId"));
        // The receiver is expected to report tracks 0, 1 and 3 as active for this content.
        assertArrayEquals(new long[]{0, 1, 3}, playing.getActiveTrackIds());

        sent(player.pause(client));
        // The paused position is kept so the test can check that the later volume and track
        // changes do not move it.
        long paused = waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED).getStreamPosition();
        sent(player.setStreamVolume(client, 0.25));
        sent(player.setActiveMediaTracks(client, new long[]{0}));
        // Both changes are awaited in the same status, since each command may show up in a
        // separate update.
        MediaStatus changed = waitForStatus(player, s -> s.getStreamVolume() == 0.25 && s.getActiveTrackIds().length == 1);
        // The volume seen by the client must match the one the player reports.
        assertEquals(Arrays.asList(paused, 0L, 0.25), Arrays.asList(changed.getStreamPosition(), changed.getActiveTrackIds()[0],
                Cast.CastApi.getVolume(client)));

        // A seek to 500 ms with resume-play must start playback again before the paused position,
        // which is at least 1000.
        sent(player.seek(client, 500, RemoteMediaPlayer.RESUME_STATE_PLAY));
        waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING && s.getStreamPosition() < paused);
        sent(player.stop(client));
        // Stop must leave the player idle with reason canceled, not finished.
        waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && s.getIdleReason() == MediaStatus.IDLE_REASON_CANCELED);
    }

    @Test
    public void aContentsTracksAreSentInTheFormThatTheStatusIsReadIn() throws Exception {
        // Audio track 1 and text track 3 are built here and then read back from the JSON the
        // client sends.
        MediaInfo film = new MediaInfo.Builder("https://cdn.example/film.mpd").setContentType("videos/mp4")
                .setMetadata(new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE))
                .setMediaTracks(Arrays.asList(new MediaTrack.Builder(1, MediaTrack.TYPE_AUDIO).setName("Français").setLanguage("fr").build(),
                        new MediaTrack.Builder(3, MediaTrack.TYPE_TEXT).setName("English").setLanguage("en").build())).build();

        // Round trip: buildContentInfoJSON, then the MediaInfo JSON constructor that reads it in.
        List<MediaTrack> read = new MediaInfo(film.buildContentInfoJSON()).getMediaTracks();
        // Each track is read back as its id, its numeric type and its language: here audio becomes
        // type 2 and text type 1.
        assertEquals(Arrays.asList("1 2 fr", "3 1 en"),
                read.stream().map(t -> t.getId() + " " + t.getType() + " " + t.getLanguage()).collect(Collectors.toList()));
    }

    @Test
    public void theLicenceServerRefusesAFilmWhileATrailerPlaysToItsEnd() throws Exception {
        OrangeApiClient client = connect(new Cast.Listener());
        RemoteMediaPlayer player = mediaChannel(client);

        // Loading the full film, not a trailer, must end idle with reason error.
        sent(player.load(client, content("film-ciel-rouge-hd", false), true, 0));
        waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && s.getIdleReason() == MediaStatus.IDLE_REASON_ERROR);
        // The trailer is started at 3000 ms of its 4000 ms, so it reaches its end, idle with
        // reason finished, within the wait.
        sent(player.load(client, content("film-ciel-rouge-ba", true), true, 3000));
        waitForStatus(player, s -> s.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && s.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED);
    }

    @Test
    public void aChannelTheReceiverClosesIsNoLongerConnectedAndMessagesAreNotReportedSent() throws Exception {
        // Only the controller is kept, and its connection state is polled once the receiver stops.
        CastDeviceController controller = connect(new Cast.Listener()).getController();

        // the key goes away: its server closes both channels
        receiver.stop();
        waitFor(() -> controller.isConnected() ? null : true);
        // A message sent on a closed channel must complete with 2100, not with success.
        assertEquals(2100, controller.sendMessage("{}").await().getStatusCode());
    }

    /** The client the app builds for a route's device (OcsCastImpl.connectOrangeCast), once connected. */
    private static OrangeApiClient connect(Cast.Listener listener) throws Exception {
        // Port 4434 on the loopback address is where the receiver is expected to listen, the same
        // place the discovery test finds.
        CastDevice device = new CastDevice("key", "Innopia", "Salon", null, InetAddress.getLoopbackAddress(), "Cast key", 4434);
        OrangeApiClient client = new OrangeApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Cast.API, Cast.CastOptions.builder(device, listener).setVerboseLoggingEnabled(true).build()).build();
        client.connect();
        // The connection is polled for, not assumed once connect returns, and the client is handed
        // back only when isConnected is true.
        return waitFor(() -> client.isConnected() ? client : null);
    }

    private static Cast.ApplicationConnectionResult launch(OrangeApiClient client) throws InterruptedException {
        BlockingQueue<Cast.ApplicationConnectionResult> results = new LinkedBlockingQueue<>();
        // Launches the receiver's APP_ID; poll gives null if no result comes within 10 s.
        Cast.CastApi.launchApplication(client, CastReceiverStandIn.APP_ID, false).setResultCallback(results::add);
        return results.poll(10, TimeUnit.SECONDS);
    }

    /** The receiver application launched and its media channel joined (OcsCastImpl.onOrangeCastReceiverAppStarted). */
    private static RemoteMediaPlayer mediaChannel(OrangeApiClient client) throws Exception {
        // The application is launched first, so the media channel has a running application to
        // talk to.
        assertTrue(launch(client).getStatus().isSuccess());
        RemoteMediaPlayer player = new RemoteMediaPlayer();
        // Sends the messages of the player's namespace to the player, which then updates the
        // status that waitForStatus polls.
        Cast.CastApi.setMessageReceivedCallbacks(client, player.getNamespace(), player);
        return player;
    }

    /** A content as the app hands it to the player (CastConverter.buildOrangeCastContent), with the backend's play URLs. */
    private static MediaInfo content(String cid, boolean trailer) throws Exception {
        // Play URLs are fetched again on each call after a backend reset, so every content is
        // played with a new account.
        JSONObject urls = playUrls(cid);
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString("title", "Le Ciel rouge");
        metadata.putString("subtitle", " ");
        metadata.addImage(new WebImage(Uri.parse("https://api.streaming.example/images/film-ciel-rouge.png")));
        // optString returns null, instead of throwing, when the answer has no laurl.
        JSONObject custom = new JSONObject().put("hss_license_url", urls.optString("laurl", null)).put("mediaObjectId", cid)
                .put("isTrailer", trailer);
        // The stream URL comes from the play answer, with the 4000 ms duration that the player
        // test reads back.
        return new MediaInfo.Builder(urls.getString("url")).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("videos/mp4")
                .setMetadata(metadata).setCustomData(custom).setStreamDuration(4000).build();
    }

    /** The Play API's answer for a content, for a new subscribed account, as the app's sign-in and Play API calls get it. */
    private static JSONObject playUrls(String cid) throws Exception {
        // Clears the accounts first, so the sign-in makes a new one.
        BackendStandIn.reset();
        HttpURLConnection signIn = (HttpURLConnection) new URL("https://www.streaming.example/signin?provider=ocs&redirect_uri=ocsgo://auth")
                .openConnection();
        // Redirects are not followed, so the token can be read from the Location header.
        signIn.setInstanceFollowRedirects(false);
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("login=viewer&password=secret".getBytes(StandardCharsets.UTF_8));
        String token = Uri.parse(signIn.getHeaderField("Location")).getQueryParameter("token");
        // The token is Base64 text of a query string; putting a ? in front lets Uri parse user_id
        // and bearertoken out of it.
        Uri account = Uri.parse("?" + new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
        // Marks the new account as subscribed before the play call.
        BackendStandIn.setSubscribed(account.getQueryParameter("user_id"), true);
        // The bearer token is exchanged for an access token, which then authorizes the play URL
        // call.
        String accessToken = get("core/v1/accesstoken", "bearertoken " + account.getQueryParameter("bearertoken")).getString("accesstoken");
        return get("core/v1/play/urls?widevine-level=64&cid=" + cid + "&delivery=streaming&device_id=key", "accesstoken " + accessToken);
    }

    private static JSONObject get(String path, String authorization) throws Exception {
        URLConnection call = new URL("https://api.streaming.example/" + path).openConnection();
        call.setRequestProperty("Authorization", authorization);
        // The \A delimiter makes next return the whole body as one token; an empty body would make
        // next throw.
        try (Scanner body = new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next());
        }
    }

    private static void sent(PendingResult<RemoteMediaPlayer.MediaChannelResult> command) {
        BlockingQueue<RemoteMediaPlayer.MediaChannelResult> results = new LinkedBlockingQueue<>();
        command.setResultCallback(results::add);
        // poll without a timeout only takes a result already delivered, so each command must call
        // back as soon as it is sent; otherwise poll returns null and the call throws.
        assertTrue(results.poll().getStatus().isSuccess());
    }

    private static MediaStatus waitForStatus(RemoteMediaPlayer player, Predicate<MediaStatus> expected) throws Exception {
        // The status must be non-null before the predicate sees it.
        return waitFor(() -> player.getMediaStatus() != null && expected.test(player.getMediaStatus()) ? player.getMediaStatus() : null);
    }

    /**
     * Calls value right away and then every 20 ms until it gives non-null, failing with the
     * message waited 10 s once ten seconds have passed.
     */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        for (T v = value.call(); ; v = value.call()) {
            if (v != null) {
                return v;
            }
            // The deadline is only checked after a null, so a value that is already there is
            // returned even at the deadline.
            assertTrue("waited 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
