// Stand-in for an Orange cast receiver: the player of its receiver application (ORAMP commands in, STATUS out).
package fr.fenroren.ocs.cast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The receiver application's player, on the media namespace: it takes the commands the library's
 * RemoteMediaPlayer sends (LOAD, PLAY with or without a position, STOP to pause, CLOSE, VOLUME,
 * SELECT_TRACKS, INFO) and answers each with a STATUS, and again every second while it plays.
 *
 * LOAD reads the DASH manifest at the play URL (the backend stand-in's) for the duration and the
 * tracks (one per adaptation set), and asks the licence server named in the custom data for any
 * content but a trailer: that server refuses, which leaves the player idle with an error. Its
 * position moves with real time while it plays; at the end it is idle, finished.
 */
final class ReceiverPlayer {

    private static final String NAMESPACE = "com.orange.cast.media";
    private static final int IDLE = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int BUFFERING = 4;
    private static final int FINISHED = 1;
    private static final int CANCELED = 2;
    private static final int ERROR = 4;
    private static final String[] STREAM_TYPES = {"NONE", "BUFFERED", "LIVE"};

    private final Consumer<String> toApp;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread t = new Thread(runnable, "cast-receiver-player");
        t.setDaemon(true);
        return t;
    });
    private int state = IDLE;
    private int idleReason;
    /** Seconds, at {@link #since} while playing. */
    private double position;
    private long since;
    /** Seconds; 0 for a live stream. */
    private double duration;
    private double volume = 1;
    private boolean muted;
    /** The loaded content's content_info, as its STATUS gives it. */
    private JsonObject content;

    ReceiverPlayer(Consumer<String> toApp) {
        this.toApp = toApp;
        thread.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    /** A sendMessageToBrowser frame of the commands channel. */
    void command(String text) {
        thread.execute(() -> {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            if (!"sendMessageToBrowser".equals(frame.get("command").getAsString())) {
                return;
            }
            JsonObject message = JsonParser.parseString(frame.getAsJsonObject("params").get("message").getAsString()).getAsJsonObject();
            if (NAMESPACE.equals(message.get("namespace").getAsString())) {
                handle(message.getAsJsonObject("data"));
                sendStatus();
            }
        });
    }

    /** The receiver application stops: what it played is canceled. */
    void close() {
        thread.execute(() -> {
            if (content != null) {
                cancel();
                sendStatus();
            }
        });
    }

    void stop() {
        thread.shutdownNow();
    }

    private void handle(JsonObject data) {
        switch (data.get("type").getAsString()) {
            case "LOAD":
                load(data);
                break;
            case "PLAY":
                if (content != null && state != IDLE) {
                    if (data.has("position")) {
                        position = Math.max(0, data.get("position").getAsDouble());
                    } else {
                        position = position();
                    }
                    since = System.currentTimeMillis();
                    state = PLAYING;
                }
                break;
            case "STOP":
                if (state == PLAYING) {
                    position = position();
                    state = PAUSED;
                }
                break;
            case "CLOSE":
                cancel();
                break;
            case "VOLUME":
                if (data.has("volume")) {
                    volume = data.get("volume").getAsDouble();
                }
                if (data.has("muted")) {
                    muted = data.get("muted").getAsBoolean();
                }
                break;
            case "SELECT_TRACKS":
                if (content != null && content.has("tracks")) {
                    JsonArray active = data.getAsJsonArray("active_tracks_ids");
                    for (String kind : content.getAsJsonObject("tracks").keySet()) {
                        for (JsonElement track : content.getAsJsonObject("tracks").getAsJsonArray(kind)) {
                            track.getAsJsonObject().addProperty("selected", active.contains(track.getAsJsonObject().get("id")) ? 1 : 0);
                        }
                    }
                }
                break;
            default:
                // INFO and the rest: the STATUS alone
        }
    }

    private void cancel() {
        content = null;
        position = 0;
        state = IDLE;
        idleReason = CANCELED;
    }

    private void load(JsonObject data) {
        JsonObject info = data.getAsJsonObject("content_info").deepCopy();
        JsonElement type = info.get("stream_type");
        if (type != null && type.getAsJsonPrimitive().isNumber()) {
            info.addProperty("stream_type", STREAM_TYPES[type.getAsInt()]);
        }
        content = info;
        position = data.has("play_position") ? data.get("play_position").getAsDouble() : 0;
        state = BUFFERING;
        sendStatus();
        try {
            // Only the manifest is fetched here; no media segment is downloaded or decoded, so the
            // state goes from BUFFERING to playing as soon as the manifest and licence requests
            // answer, whereas a real player first has to buffer media.
            readManifest(fetch("GET", data.get("src").getAsString()));
            JsonObject custom = info.getAsJsonObject("custom_data");
            String licence = custom == null || !custom.has("hss_license_url") ? "" : custom.get("hss_license_url").getAsString();
            if (!licence.isEmpty() && !(custom.has("isTrailer") && custom.get("isTrailer").getAsString().matches("true|1"))) {
                // The licence request is a POST with an empty body, and its answer is dropped:
                // this stub only needs a 2xx status. A real DRM licence request carries a
                // challenge, and the player needs the licence it gets back to decrypt the content.
                fetch("POST", licence);
            }
        } catch (Exception e) {
            System.out.println("Cast receiver stand-in: " + data.get("src") + " does not play: " + e);
            state = IDLE;
            idleReason = ERROR;
            return;
        }
        since = System.currentTimeMillis();
        state = data.has("autoplay") && !data.get("autoplay").getAsBoolean() ? PAUSED : PLAYING;
    }

    /** The duration (none for a live stream) and one track per adaptation set, the first of each kind selected. */
    private void readManifest(String manifest) throws Exception {
        Document mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(manifest)));
        String length = mpd.getDocumentElement().getAttribute("mediaPresentationDuration");
        duration = length.isEmpty() ? 0 : Duration.parse(length).toMillis() / 1000.0;
        content.addProperty("duration", duration);
        JsonObject tracks = new JsonObject();
        NodeList sets = mpd.getElementsByTagName("AdaptationSet");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            String kind = set.getAttribute("contentType").isEmpty() ? set.getAttribute("mimeType").replaceAll("/.*", "") : set.getAttribute("contentType");
            kind = "text".equals(kind) ? "subtitle" : kind;
            if (!kind.matches("video|audio|subtitle")) {
                continue;
            }
            if (!tracks.has(kind)) {
                tracks.add(kind, new JsonArray());
            }
            String language = set.getAttribute("lang").isEmpty() ? "und" : set.getAttribute("lang");
            JsonObject track = new JsonObject();
            track.addProperty("id", Integer.parseInt(set.getAttribute("id")));
            track.addProperty("name", set.getAttribute("lang").isEmpty() ? kind : language);
            track.addProperty("language", language);
            track.addProperty("selected", tracks.getAsJsonArray(kind).size() == 0 ? 1 : 0);
            tracks.getAsJsonArray(kind).add(track);
        }
        content.add("tracks", tracks);
    }

    private static String fetch(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + url + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private double position() {
        if (state != PLAYING) {
            return position;
        }
        // The position follows the wall clock from the last start, not decoded media, so it keeps
        // moving even though nothing is played; it is capped at the manifest's duration unless the
        // stream is live.
        double now = position + (System.currentTimeMillis() - since) / 1000.0;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    private void tick() {
        if (state == PLAYING) {
            if (duration > 0 && position() >= duration) {
                position = duration;
                state = IDLE;
                idleReason = FINISHED;
            }
            sendStatus();
        }
    }

    private void sendStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("state", state);
        if (state == IDLE) {
            status.addProperty("idle_reason", idleReason);
        }
        status.addProperty("current_time", position());
        status.addProperty("volume", volume);
        status.addProperty("muted", muted);
        if (content != null) {
            status.add("content_info", content);
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", "STATUS");
        data.add("status", status);
        JsonObject message = new JsonObject();
        message.addProperty("namespace", NAMESPACE);
        message.add("data", data);
        toApp.accept(message.toString());
    }
}
