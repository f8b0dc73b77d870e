// Stand-in for the app's backend: the core/v1 play API (ocsplayer .../network/ApiService), the DASH media it serves, the licence server.
package fr.fenroren.ocs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayApi {

    private static final int WIDEVINE_L1 = 64;
    private static final int WIDEVINE_L3 = 8;
    /** Widevine's DRM system id, as DASH names it in ContentProtection and PSSH boxes. */
    private static final String WIDEVINE_SYSTEM_ID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final Pattern SEGMENT = Pattern.compile("(?:init-(\\w+)\\.mp4|seg-(\\w+)-(\\d+)\\.m4s|sub-(\\w+)\\.vtt)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Catalog catalog;
    private final Store store;

    PlayApi(Catalog catalog, Store store) {
        this.catalog = catalog;
        this.store = store;
    }

    /** The error body the player parses (ApiPlayErrorDto): {"error": {"code", "message", "messages", "devices"}}. */
    private HttpCall.Failure fail(int status, String code, List<Store.Device> devices) {
        String message = catalog.message(code);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add("messages", messages);
        JsonArray list = new JsonArray();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy").withZone(catalog.zone);
        for (Store.Device device : devices) {
            JsonObject d = new JsonObject();
            d.addProperty("name", device.name);
            d.addProperty("date", day.format(Instant.ofEpochMilli(device.registered)));
            d.addProperty("device_id", device.id);
            list.add(d);
        }
        error.add("devices", list);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new HttpCall.Failure(status, body);
    }

    private HttpCall.Failure fail(int status, String code) {
        return fail(status, code, new ArrayList<>());
    }

    void handle(HttpCall call, Hosts hosts) {
        List<String> s = call.segments.subList(2, call.segments.size());
        if (s.equals(Arrays.asList("accesstoken"))) {
            Store.Account account = store.bearer(call.header("Authorization"));
            if (account == null) {
                throw fail(401, "ERROR_UNAUTHORIZED");
            }
            Store.Token token = store.issue(store.accessTokens, account, catalog.rule("accessTokenSeconds"));
            JsonObject o = new JsonObject();
            o.addProperty("accesstoken", token.value);
            call.json(200, o);
        } else if (s.equals(Arrays.asList("play", "urls"))) {
            playUrls(call);
        } else if (s.equals(Arrays.asList("streaming"))) {
            streaming(call);
        } else if (s.equals(Arrays.asList("license"))) {
            // The licence server stand-in grants no licence, ever.
            call.body();
            throw fail(403, "player_license_error");
        }
    }

    // ------------------------------------------------------------------ play URLs

    private void playUrls(HttpCall call) {
        Store.Token token = store.accessTokens.get(Store.stripScheme(call.header("Authorization"), "accesstoken"));
        if (token == null) {
            throw fail(401, "ERROR_UNAUTHORIZED");
        }
        if (token.expired()) {
            store.accessTokens.remove(token.value);
            throw fail(401, "ERROR_ACCESS_TOKEN_EXPIRED");
        }
        Store.Account account = token.account;
        String cid = value(call, "cid");
        String delivery = value(call, "delivery");
        String deviceId = value(call, "device_id");
        int widevineLevel;
        try {
            widevineLevel = Integer.parseInt(value(call, "widevine-level"));
        } catch (NumberFormatException e) {
            widevineLevel = -1;
        }
        if (cid.isEmpty() || deviceId.isEmpty() || !Arrays.asList("streaming", "download").contains(delivery)
                || (widevineLevel != WIDEVINE_L1 && widevineLevel != WIDEVINE_L3)) {
            throw fail(400, "ERROR_BAD_REQUEST");
        }
        Catalog.Playable playable = catalog.byCid.get(cid);
        if (playable == null) {
            throw fail(404, "ERROR_NO_ENTRY");
        }
        if (!account.subscribed) {
            throw fail(403, "ERROR_NOT_SUBSCRIBED_OCS");
        }
        if ("download".equals(delivery)) {
            if (playable.item == null || !playable.item.flag("downloadable") || isTrailer(cid)) {
                throw fail(404, "ERROR_NO_FILE");
            }
            registerDevice(account, deviceId, value(call, "device_rom_id"), call.query("device_name"),
                    call.query("device_to_replace_id"));
        }
        List<String> representations = representations(playable.quality, widevineLevel);
        Store.PlaySession session = new Store.PlaySession(store.newToken(20), account, cid, delivery, representations,
                System.currentTimeMillis() + 1000L * catalog.rule("playSessionSeconds"));
        store.sessions.put(session.token, session);
        JsonObject o = new JsonObject();
        o.addProperty("url", "https://" + call.host + "/media/" + session.token + "/manifest.mpd");
        // trailers are not protected: no licence to ask for
        if (!isTrailer(cid)) {
            o.addProperty("laurl", "https://" + call.host + "/core/v1/license?session=" + session.token);
        }
        o.addProperty("manifestType", delivery);
        call.json(200, o);
    }

    private static boolean isTrailer(String cid) {
        return cid.endsWith("-ba");
    }

    private static String value(HttpCall call, String name) {
        String v = call.query(name);
        return v == null ? "" : v.trim();
    }

    /**
     * Devices that may hold downloads: a known device passes; a new one needs a name, and past the
     * account's limit it must replace a registered one.
     */
    private void registerDevice(Store.Account account, String deviceId, String romId, String name, String replaceId) {
        for (Store.Device device : account.devices) {
            if (device.id.equals(deviceId)) {
                return;
            }
        }
        String newName = name == null ? "" : name.trim();
        int max = catalog.rule("maxDevices");
        if (replaceId != null && !replaceId.trim().isEmpty()) {
            Store.Device replaced = null;
            for (Store.Device device : account.devices) {
                if (device.id.equals(replaceId.trim())) {
                    replaced = device;
                }
            }
            if (replaced == null) {
                throw fail(400, "ERROR_BAD_REQUEST");
            }
            if (newName.isEmpty()) {
                newName = account.pendingDeviceNames.containsKey(deviceId) ? account.pendingDeviceNames.get(deviceId) : romId;
            }
            account.devices.remove(replaced);
            account.pendingDeviceNames.remove(deviceId);
            account.devices.add(new Store.Device(deviceId, newName, romId, System.currentTimeMillis()));
            return;
        }
        if (newName.isEmpty()) {
            // the devices to choose from once named, or none if there is still room
            throw fail(403, "ERROR_UNKNOWN_DEVICE", account.devices.size() >= max ? account.devices : new ArrayList<>());
        }
        if (account.devices.size() >= max) {
            account.pendingDeviceNames.put(deviceId, newName);
            throw fail(403, "ERROR_SHOULD_REPLACE", account.devices);
        }
        account.devices.add(new Store.Device(deviceId, newName, romId, System.currentTimeMillis()));
    }

    /** Representations the device gets: HD ones need a hardware-backed (L1) device and an HD content id. */
    private List<String> representations(String quality, int widevineLevel) {
        boolean hd = widevineLevel == WIDEVINE_L1 && !"sd".equals(quality);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : catalog.media.getAsJsonArray("video")) {
            JsonObject rep = e.getAsJsonObject();
            if (hd || "sd".equals(rep.get("quality").getAsString())) {
                ids.add(rep.get("id").getAsString());
            }
        }
        for (JsonElement e : catalog.media.getAsJsonArray("audio")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        for (JsonElement e : catalog.media.getAsJsonArray("text")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    // ------------------------------------------------------------------ concurrent streams

    /** ?id=userId opens a stream if the account has room left; ?token=... keeps it alive. */
    private void streaming(HttpCall call) {
        int delay = catalog.rule("streamCheckSeconds");
        String tokenValue = call.query("token");
        Store.Stream stream;
        if (tokenValue != null) {
            store.activeStreams(null);
            stream = store.streams.get(tokenValue);
            if (stream == null) {
                throw fail(404, "ERROR_UNAUTHORIZED");
            }
            stream.lastSeen = System.currentTimeMillis();
        } else {
            Store.Account account = store.accounts.get(call.query("id"));
            if (account == null) {
                throw fail(404, "ERROR_UNAUTHORIZED");
            }
            if (store.activeStreams(account).size() >= catalog.rule("maxStreams")) {
                throw fail(401, "player_simultaneous_streaming");
            }
            stream = new Store.Stream(store.newToken(16), account, System.currentTimeMillis());
            store.streams.put(stream.token, stream);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", stream.token);
        o.addProperty("delay", delay);
        call.json(200, o);
    }

    // ------------------------------------------------------------------ media

    /**
     * /media/{session}/manifest.mpd and the segments it names; only the session's representations are served.
     *
     * The segments (resources/backend/media, described by data/media.json) were made once with ffmpeg 5.1:
     * ffmpeg -f lavfi -i testsrc2=size=256x144:rate=24:duration=4 -f lavfi -i sine=frequency=440:sample_rate=22050:duration=4
     *   -filter_complex "[0:v]split=2[a][b];[b]scale=128:72[b2]" -map "[a]" -map "[b2]" -map 1:a
     *   -c:v libx264 -profile:v baseline -level 3.0 -pix_fmt yuv420p -preset veryslow -g 48 -keyint_min 48 -sc_threshold 0
     *   -b:v:0 60k -maxrate:v:0 80k -bufsize:v:0 120k -b:v:1 25k -maxrate:v:1 35k -bufsize:v:1 60k
     *   -c:a aac -b:a 24k -ac 1 -metadata:s:a:0 language=fra -f dash -seg_duration 2 -use_template 1 -use_timeline 0
     *   -adaptation_sets "id=0,streams=v id=1,streams=a" -init_seg_name 'init-$RepresentationID$.mp4'
     *   -media_seg_name 'seg-$RepresentationID$-$Number$.m4s' manifest.mpd
     * (ffmpeg's own manifest and the audio's third, empty segment were left out). The English audio (representation 3)
     * is the French one under another language: it is served from representation 2's segments.
     */
    void media(HttpCall call) throws IOException {
        if (call.segments.size() != 3) {
            return;
        }
        Store.PlaySession session = store.session(call.segments.get(1));
        if (session == null) {
            call.send(403, "text/plain; charset=utf-8", "session inconnue ou expirée".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = call.segments.get(2);
        if ("manifest.mpd".equals(file)) {
            call.header("Cache-Control", "no-store");
            call.send(200, "application/dash+xml", manifest(session).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = SEGMENT.matcher(file);
        if (!m.matches()) {
            return;
        }
        String representation = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4);
        if (!session.representations.contains(representation)) {
            call.send(403, "text/plain; charset=utf-8", "représentation non accordée".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // a representation may be served from another one's segments (its "source" in media.json)
        String source = source(representation);
        byte[] data = Catalog.resourceOrNull("media/" + (source == null ? file : file.replaceFirst("-" + representation, "-" + source)));
        if (data == null) {
            return;
        }
        String type = m.group(4) != null ? "text/vtt" : isAudio(representation) ? "audio/mp4" : "video/mp4";
        call.header("Accept-Ranges", "bytes");
        Matcher range = call.header("Range") == null ? null : RANGE.matcher(call.header("Range"));
        if (range != null && range.matches()) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(range.group(2)));
            if (from >= data.length || from > to) {
                call.header("Content-Range", "bytes */" + data.length);
                call.send(416, type, new byte[0]);
                return;
            }
            call.header("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            call.send(206, type, Arrays.copyOfRange(data, from, to + 1));
            return;
        }
        call.send(200, type, data);
    }

    private String source(String representation) {
        for (JsonElement e : catalog.media.getAsJsonArray("audio")) {
            JsonObject rep = e.getAsJsonObject();
            if (rep.get("id").getAsString().equals(representation) && rep.has("source")) {
                return rep.get("source").getAsString();
            }
        }
        return null;
    }

    private boolean isAudio(String representation) {
        for (JsonElement e : catalog.media.getAsJsonArray("audio")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(representation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ContentProtection elements of a Widevine-protected content: the common encryption scheme with the
     * content's key id, and Widevine's with its PSSH box (version 0; its data is Widevine's protobuf: key_id, content_id).
     */
    private static String contentProtection(String cid) {
        byte[] keyId;
        try {
            keyId = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(cid.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] contentId = cid.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(2 + keyId.length + 2 + contentId.length);
        data.put((byte) 0x12).put((byte) keyId.length).put(keyId).put((byte) 0x22).put((byte) contentId.length).put(contentId);
        ByteBuffer pssh = ByteBuffer.allocate(32 + data.capacity());
        pssh.putInt(pssh.capacity()).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0).put(hex(WIDEVINE_SYSTEM_ID.replace("-", "")))
                .putInt(data.capacity()).put(data.array());
        StringBuilder kid = new StringBuilder();
        for (byte b : keyId) {
            kid.append(String.format("%02x", b));
        }
        kid.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
        return "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"" + kid + "\"/>\n   "
                + "<ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE_SYSTEM_ID + "\"><cenc:pssh>"
                + Base64.getEncoder().encodeToString(pssh.array()) + "</cenc:pssh></ContentProtection>\n   ";
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** A static DASH manifest listing the session's representations (segments: 2 s, numbered from 1). */
    private String manifest(Store.PlaySession session) {
        JsonObject media = catalog.media;
        int duration = media.get("durationSeconds").getAsInt();
        int segment = media.get("segmentSeconds").getAsInt();
        // films, episodes and live are Widevine protected (their key id is taken from the content id); trailers are clear
        String protection = isTrailer(session.cid) ? "" : contentProtection(session.cid);
        String template = protection + "<SegmentTemplate timescale=\"1000\" duration=\"" + segment * 1000
                + "\" initialization=\"init-$RepresentationID$.mp4\" media=\"seg-$RepresentationID$-$Number$.m4s\" startNumber=\"1\"/>";
        StringBuilder mpd = new StringBuilder();
        mpd.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"")
                .append(" type=\"static\" mediaPresentationDuration=\"PT").append(duration).append(".0S\"")
                .append(" maxSegmentDuration=\"PT").append(segment).append(".0S\" minBufferTime=\"PT").append(segment).append(".0S\">\n")
                .append(" <Period id=\"0\" start=\"PT0.0S\">\n");
        StringBuilder video = new StringBuilder();
        int maxWidth = 0;
        int maxHeight = 0;
        for (JsonElement e : media.getAsJsonArray("video")) {
            JsonObject rep = e.getAsJsonObject();
            if (!session.representations.contains(rep.get("id").getAsString())) {
                continue;
            }
            maxWidth = Math.max(maxWidth, rep.get("width").getAsInt());
            maxHeight = Math.max(maxHeight, rep.get("height").getAsInt());
            video.append("   <Representation id=\"").append(rep.get("id").getAsString()).append("\" codecs=\"")
                    .append(rep.get("codecs").getAsString()).append("\" bandwidth=\"").append(rep.get("bandwidth").getAsInt())
                    .append("\" width=\"").append(rep.get("width").getAsInt()).append("\" height=\"")
                    .append(rep.get("height").getAsInt()).append("\" frameRate=\"").append(rep.get("frameRate").getAsString())
                    .append("\" sar=\"1:1\"/>\n");
        }
        mpd.append("  <AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\" startWithSAP=\"1\"")
                .append(" maxWidth=\"").append(maxWidth).append("\" maxHeight=\"").append(maxHeight).append("\">\n")
                .append("   ").append(template).append('\n').append(video).append("  </AdaptationSet>\n");
        int set = 1;
        for (JsonElement e : media.getAsJsonArray("audio")) {
            JsonObject rep = e.getAsJsonObject();
            mpd.append("  <AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"")
                    .append(rep.get("lang").getAsString()).append("\" segmentAlignment=\"true\" startWithSAP=\"1\">\n")
                    .append("   ").append(template).append('\n')
                    .append("   <Representation id=\"").append(rep.get("id").getAsString()).append("\" codecs=\"")
                    .append(rep.get("codecs").getAsString()).append("\" bandwidth=\"").append(rep.get("bandwidth").getAsInt())
                    .append("\" audioSamplingRate=\"").append(rep.get("samplingRate").getAsInt()).append("\">\n")
                    .append("    <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"")
                    .append(rep.get("channels").getAsInt()).append("\"/>\n")
                    .append("   </Representation>\n  </AdaptationSet>\n");
        }
        // subtitles: a text adaptation set each, its one representation a WebVTT file (sub-{id}.vtt) for the whole content
        for (JsonElement e : media.getAsJsonArray("text")) {
            JsonObject rep = e.getAsJsonObject();
            mpd.append("  <AdaptationSet id=\"").append(set++).append("\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"")
                    .append(rep.get("lang").getAsString()).append("\">\n   <Representation id=\"").append(rep.get("id").getAsString())
                    .append("\" bandwidth=\"256\"><BaseURL>sub-").append(rep.get("id").getAsString())
                    .append(".vtt</BaseURL></Representation>\n  </AdaptationSet>\n");
        }
        mpd.append(" </Period>\n</MPD>\n");
        return mpd.toString();
    }
}
