// Stand-in for the app's backend: its data set (resources/backend/data) and the pages, lists and searches computed from it.
package fr.fenroren.ocs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Catalog {

    static final Locale FRENCH = Locale.FRENCH;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    final JsonObject settings;
    final JsonObject rules;
    final JsonObject messages;
    final JsonObject live;
    final JsonObject media;
    final JsonObject data;
    final JsonArray distributors;
    final JsonArray interstitials;
    final ZoneId zone;

    /** Films, series and magazines, in data set order. */
    final List<Item> top = new ArrayList<>();
    /** Every item by id: top items, seasons, episodes. */
    final Map<String, Item> byId = new HashMap<>();
    /** Every content id the play API knows (film and episode qualities, trailers, live channels). */
    final Map<String, Playable> byCid = new HashMap<>();

    /** A film, series, season, episode, magazine or magazine number. */
    static final class Item {
        final String id;
        final String kind;
        final JsonObject data;
        final Item parent;
        final List<Item> children = new ArrayList<>();

        Item(String id, String kind, JsonObject data, Item parent) {
            this.id = id;
            this.kind = kind;
            this.data = data;
            this.parent = parent;
        }

        Item top() {
            return parent == null ? this : parent.top();
        }

        /** Own value, else the value of the series or magazine it belongs to. */
        JsonElement get(String key) {
            if (data.has(key)) {
                return data.get(key);
            }
            return parent == null ? JsonNull.INSTANCE : parent.get(key);
        }

        String str(String key) {
            JsonElement e = get(key);
            return e.isJsonNull() ? "" : e.getAsString();
        }

        int integer(String key) {
            JsonElement e = get(key);
            return e.isJsonNull() ? 0 : e.getAsInt();
        }

        boolean flag(String key) {
            JsonElement e = get(key);
            return !e.isJsonNull() && e.getAsBoolean();
        }

        List<String> list(String key) {
            List<String> values = new ArrayList<>();
            JsonElement e = get(key);
            if (e.isJsonArray()) {
                for (JsonElement v : e.getAsJsonArray()) {
                    values.add(v.getAsString());
                }
            }
            return values;
        }

        int number() {
            return data.has("number") ? data.get("number").getAsInt() : 0;
        }

        boolean playable() {
            return "film".equals(kind) || "episode".equals(kind);
        }

        boolean isChildContent() {
            return top().list("tags").contains("jeunesse") || top().integer("categoryID") == 14;
        }
    }

    /** What a content id (cid) plays. */
    static final class Playable {
        final String cid;
        final Item item;
        final String quality;
        final JsonObject channel;

        Playable(String cid, Item item, String quality, JsonObject channel) {
            this.cid = cid;
            this.item = item;
            this.quality = quality;
            this.channel = channel;
        }
    }

    private Catalog(JsonObject data, JsonObject settings, JsonObject rules, JsonObject messages, JsonObject live,
                    JsonObject media, JsonArray distributors, JsonArray interstitials) {
        this.data = data;
        this.settings = settings;
        this.rules = rules;
        this.messages = messages;
        this.live = live;
        this.media = media;
        this.distributors = distributors;
        this.interstitials = interstitials;
        this.zone = ZoneId.of(rules.get("timeZone").getAsString());
        for (JsonElement e : data.getAsJsonArray("contents")) {
            JsonObject o = e.getAsJsonObject();
            Item item = add(new Item(o.get("id").getAsString(), o.get("kind").getAsString(), o, null));
            top.add(item);
            if (o.has("seasons")) {
                for (JsonElement s : o.getAsJsonArray("seasons")) {
                    JsonObject so = s.getAsJsonObject();
                    Item season = add(new Item(item.id + "-s" + so.get("number").getAsInt(), "season", so, item));
                    item.children.add(season);
                    for (JsonElement ep : so.getAsJsonArray("episodes")) {
                        JsonObject eo = ep.getAsJsonObject();
                        season.children.add(add(new Item(season.id + "e" + eo.get("number").getAsInt(), "episode", eo, season)));
                    }
                }
            }
            if (o.has("episodes")) {
                for (JsonElement ep : o.getAsJsonArray("episodes")) {
                    JsonObject eo = ep.getAsJsonObject();
                    item.children.add(add(new Item(item.id + "-e" + eo.get("number").getAsInt(), "episode", eo, item)));
                }
            }
        }
        for (Item item : byId.values()) {
            if (item.playable()) {
                for (String quality : item.list("qualities")) {
                    byCid.put(item.id + "-" + quality, new Playable(item.id + "-" + quality, item, quality, null));
                }
            }
            if (item.parent == null && item.data.has("trailer") && item.flag("trailer")) {
                byCid.put(item.id + "-ba", new Playable(item.id + "-ba", item, "hd", null));
            }
        }
        for (JsonElement c : live.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            String cid = channel.get("cid").getAsString();
            byCid.put(cid, new Playable(cid, null, "hd", channel));
        }
    }

    private Item add(Item item) {
        byId.put(item.id, item);
        return item;
    }

    static Catalog load() throws IOException {
        return new Catalog(object("catalog.json"), object("settings.json"), object("rules.json"), object("messages.json"),
                object("live.json"), object("media.json"), JsonParser.parseString(text("data/distributors.json")).getAsJsonArray(),
                JsonParser.parseString(text("data/interstitials.json")).getAsJsonArray());
    }

    private static JsonObject object(String name) throws IOException {
        return JsonParser.parseString(text("data/" + name)).getAsJsonObject();
    }

    static String text(String resource) throws IOException {
        return new String(resource(resource), StandardCharsets.UTF_8);
    }

    /** A file of resources/backend, or null. */
    static byte[] resourceOrNull(String resource) throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("/backend/" + resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] resource(String resource) throws IOException {
        byte[] bytes = resourceOrNull(resource);
        if (bytes == null) {
            throw new IOException("missing /backend/" + resource + " on the class path (stubs/backend/resources)");
        }
        return bytes;
    }

    int rule(String name) {
        return rules.get(name).getAsInt();
    }

    String message(String key) {
        return messages.has(key) ? messages.get(key).getAsString() : key;
    }

    // ------------------------------------------------------------------ dates

    LocalDate today() {
        return LocalDate.now(zone);
    }

    LocalDate added(Item item) {
        return today().minusDays(item.data.has("addedDaysAgo") ? item.data.get("addedDaysAgo").getAsInt()
                : item.parent != null ? ChronoUnit.DAYS.between(added(item.parent), today()) : 0);
    }

    /** Last day the item can be watched: availability of the series or magazine it belongs to. */
    LocalDate lastDay(Item item) {
        Item top = item.top();
        return added(top).plusDays(top.integer("availableDays"));
    }

    /** The newest episode date for series and magazines, else the item's own date. */
    LocalDate newest(Item item) {
        LocalDate newest = added(item);
        for (Item child : item.children) {
            LocalDate d = newest(child);
            if (d.isAfter(newest)) {
                newest = d;
            }
        }
        return newest;
    }

    // ------------------------------------------------------------------ fragments

    static JsonArray tvc(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(tvcItem("text", value, "#FFFFFF"));
        }
        return array;
    }

    static JsonObject tvcItem(String type, String value, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("value", value);
        o.addProperty("color", color);
        return o;
    }

    static JsonArray strings(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String detailLink(Item item) {
        return "/apps/v2/details/" + item.top().id;
    }

    static String image(String name) {
        return "/img/" + name + ".png";
    }

    String displayTitle(Item item) {
        switch (item.kind) {
            case "episode":
                if ("season".equals(item.parent.kind)) {
                    return item.top().str("title") + " - S" + item.parent.number() + " E" + item.number();
                }
                return item.top().str("title") + " - " + item.str("title");
            case "season":
                return item.top().str("title") + " - Saison " + item.number();
            default:
                return item.str("title");
        }
    }

    String subtitle(Item item) {
        switch (item.kind) {
            case "series":
                return "Série - " + item.children.size() + " saisons - " + item.str("genre");
            case "magazine":
                return "Magazine - " + item.children.size() + " numéros";
            case "episode":
                return "season".equals(item.parent.kind)
                        ? "Saison " + item.parent.number() + " - Épisode " + item.number() + " - " + item.str("title")
                        : "Numéro " + item.number() + " - " + item.str("title");
            default:
                return "Film - " + item.str("genre") + " - " + item.str("year");
        }
    }

    static String duration(int minutes) {
        return minutes / 60 + "h" + String.format(Locale.ROOT, "%02d", minutes % 60);
    }

    List<String> leftIcons(Item item) {
        List<String> icons = new ArrayList<>();
        List<String> qualities = item.list("qualities");
        if (qualities.contains("uhd")) {
            icons.add("uhd");
        } else if (qualities.contains("hd")) {
            icons.add("hd");
        }
        if (item.list("icons").contains("us24")) {
            icons.add("us24");
        }
        if (item.top().flag("corner")) {
            icons.add("hbo");
        }
        return icons;
    }

    /** Badge key (screens HighRightIconsHolder) from the item's dates: last days, then newness. */
    String rightIcon(Item item) {
        long daysLeft = ChronoUnit.DAYS.between(today(), lastDay(item));
        if (daysLeft <= 0) {
            return "dernierjour";
        }
        if (daysLeft == 1) {
            return "expiredemain";
        }
        if (daysLeft < 7) {
            return "expire" + lastDay(item).getDayOfWeek().getDisplayName(TextStyle.FULL, FRENCH);
        }
        long age = ChronoUnit.DAYS.between(newest(item), today());
        if (age < rule("newDays")) {
            return ("series".equals(item.kind) || "magazine".equals(item.kind)) && !added(item).equals(newest(item))
                    ? "newepisode" : "newprogram";
        }
        return "";
    }

    JsonArray rightIcons(Item item) {
        String icon = rightIcon(item);
        JsonArray array = new JsonArray();
        if (!icon.isEmpty()) {
            array.add(icon);
        }
        return array;
    }

    JsonArray availability(Item item) {
        LocalDate last = lastDay(item);
        boolean soon = ChronoUnit.DAYS.between(today(), last) < 7;
        JsonArray array = new JsonArray();
        array.add(tvcItem("text", "Disponible jusqu'au " + last.format(DAY), soon ? "#FF9900" : "#FFFFFF"));
        return array;
    }

    JsonArray bannerInfo(Item item) {
        List<String> values = new ArrayList<>();
        values.add(item.str("csa"));
        values.addAll(item.list("languages"));
        if (item.data.has("minutes")) {
            values.add(duration(item.integer("minutes")));
        }
        values.add(item.list("qualities").contains("uhd") ? "UHD" : "HD");
        for (String icon : item.list("icons")) {
            values.add(icon);
        }
        if (item.top().flag("corner")) {
            values.add("hbo");
        }
        return tvc(values.toArray(new String[0]));
    }

    static JsonArray description(Item item) {
        JsonArray first = new JsonArray();
        first.add(item.str("genre"));
        JsonArray meta = new JsonArray();
        for (String key : new String[]{"country", "director", "year", "genre", "casting"}) {
            meta.add(item.str(key));
        }
        JsonArray description = new JsonArray();
        description.add(first);
        description.add(meta);
        return description;
    }

    JsonObject playInfoId(Item item) {
        JsonObject o = new JsonObject();
        for (String quality : item.list("qualities")) {
            o.addProperty(quality, item.id + "-" + quality);
        }
        return o;
    }

    /** Credits of the stream the stand-in serves (seconds). */
    JsonObject zonesInfo(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("duration", media.get("durationSeconds").getAsInt());
        boolean episode = "episode".equals(item.kind);
        JsonArray start = media.getAsJsonArray("startCredits");
        JsonArray end = media.getAsJsonArray("endCredits");
        o.addProperty("endcreditsautocompleted", episode);
        o.addProperty("startcreditstcin", episode ? start.get(0).getAsInt() : -1);
        o.addProperty("startcreditstcout", episode ? start.get(1).getAsInt() : -1);
        o.addProperty("endcreditstcin", end.get(0).getAsInt());
        o.addProperty("endcreditstcout", end.get(1).getAsInt());
        o.addProperty("previouslytcin", -1);
        o.addProperty("previouslytcout", -1);
        return o;
    }

    /** Overview card (OverviewContentDto). */
    JsonObject card(Item item) {
        JsonObject o = new JsonObject();
        o.add("title", tvc(displayTitle(item)));
        o.addProperty("subtitle", subtitle(item));
        o.add("highlefticon", strings(leftIcons(item)));
        o.add("highrighticon", rightIcons(item));
        o.add("lowrightinfo", item.data.has("minutes") ? tvc(duration(item.integer("minutes"))) : new JsonArray());
        o.addProperty("imageurl", image(item.id));
        o.addProperty("imagetitleurl", image(item.top().id + "-titre"));
        o.addProperty("id", item.id);
        o.addProperty("detaillink", detailLink(item));
        return o;
    }

    private JsonObject additional(Item item, String title) {
        JsonObject o = new JsonObject();
        o.add("title", tvc(title));
        o.addProperty("subtitle", subtitle(item));
        o.addProperty("subtitlefocus", item.str("pitch"));
        o.add("highlefticon", strings(leftIcons(item)));
        o.add("highrighticon", rightIcons(item));
        o.add("lowrightinfo", new JsonArray());
        o.addProperty("imageurl", image(item.id));
        o.addProperty("fullscreenimageurl", image(item.id + "-plein-ecran"));
        o.addProperty("id", item.id);
        o.addProperty("detaillink", detailLink(item));
        return o;
    }

    private JsonObject set(String type, String description, JsonElement contents) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("description", tvc(description));
        o.add("contents", contents);
        return o;
    }

    /** Trailer, preroll image and "you may also like" sets of a top item. */
    JsonArray additionalSets(Item item) {
        JsonArray sets = new JsonArray();
        if (item.flag("trailer")) {
            JsonObject trailer = additional(item, "Bande-annonce");
            trailer.addProperty("id", item.id + "-ba");
            trailer.addProperty("detaillink", detailLink(item) + "-ba");
            JsonObject pid = new JsonObject();
            pid.addProperty("hd", item.id + "-ba");
            trailer.add("playinfoid", pid);
            JsonArray one = new JsonArray();
            one.add(trailer);
            sets.add(set("teasers", "Bande-annonce", one));
        }
        if (item.flag("preroll")) {
            JsonObject preroll = new JsonObject();
            preroll.addProperty("id", item.id + "-preroll");
            preroll.addProperty("imageurl", image(item.id + "-preroll"));
            preroll.addProperty("fullscreenimageurl", image(item.id + "-preroll"));
            // a single object, not an array: the client reads both forms
            sets.add(set("preroll", "", preroll));
        }
        JsonArray reco = new JsonArray();
        for (Item other : recommendations(item, 4)) {
            reco.add(additional(other, displayTitle(other)));
        }
        if (reco.size() > 0) {
            sets.add(set("reco", "Vous aimerez aussi", reco));
        }
        return sets;
    }

    /** Other top items, those sharing the genre, the child audience or the kind first. */
    List<Item> recommendations(Item item, int max) {
        List<Item> ranked = new ArrayList<>();
        for (Item other : top) {
            if (other != item.top()) {
                ranked.add(other);
            }
        }
        ranked.sort(Comparator.comparingInt((Item o) -> -affinity(item.top(), o)).thenComparing(o -> o.id));
        return ranked.subList(0, Math.min(max, ranked.size()));
    }

    private static int affinity(Item a, Item b) {
        int score = 0;
        if (a.str("genre").equals(b.str("genre"))) {
            score += 4;
        }
        if (a.isChildContent() == b.isChildContent()) {
            score += 2;
        }
        if (a.kind.equals(b.kind)) {
            score += 1;
        }
        return score;
    }

    /** Detail page of a top item's trailer (its id suffixed "-ba"): a unitary page that plays the trailer's cid. */
    JsonObject trailerPage(Item item) {
        JsonObject page = new JsonObject();
        page.addProperty("template", "detail");
        page.addProperty("categoryID", item.integer("categoryID"));
        JsonObject c = new JsonObject();
        c.addProperty("id", item.id + "-ba");
        c.add("title", tvc(item.str("title")));
        c.addProperty("isbookmarkable", false);
        fillPlayable(c, item);
        JsonObject pid = new JsonObject();
        pid.addProperty("hd", item.id + "-ba");
        c.add("playinfoid", pid);
        c.add("acontents", new JsonArray());
        page.add("contents", c);
        return page;
    }

    /** Detail page (ContentPageDto) of a top item, or of the series or magazine an episode or season belongs to. */
    JsonObject detailPage(Item any) {
        Item item = any.top();
        JsonObject page = new JsonObject();
        page.addProperty("template", "detail");
        page.addProperty("categoryID", item.integer("categoryID"));
        JsonObject c = new JsonObject();
        c.addProperty("id", item.id);
        c.add("title", tvc(item.str("title")));
        c.addProperty("isbookmarkable", true);
        switch (item.kind) {
            case "series": {
                Item selected = item.children.get(0);
                JsonArray seasons = new JsonArray();
                for (Item season : item.children) {
                    if (newest(season).isAfter(newest(selected)) || newest(season).equals(newest(selected))) {
                        selected = season;
                    }
                    JsonObject s = new JsonObject();
                    s.addProperty("id", season.id);
                    s.add("menutitle", tvc("Saison " + season.number()));
                    s.addProperty("subtitle", season.children.size() + " épisodes");
                    s.addProperty("number", season.number());
                    s.addProperty("pitch", season.str("pitch"));
                    s.addProperty("imageurl", image(season.id));
                    s.add("highlefticon", strings(leftIcons(season)));
                    JsonArray episodes = new JsonArray();
                    for (Item episode : season.children) {
                        episodes.add(episode(episode));
                    }
                    s.add("episodes", episodes);
                    s.add("acontents", new JsonArray());
                    seasons.add(s);
                }
                c.addProperty("selectid", selected.id);
                c.add("seasons", seasons);
                break;
            }
            case "magazine": {
                JsonArray episodes = new JsonArray();
                Item latest = item.children.get(0);
                for (Item episode : item.children) {
                    episodes.add(episode(episode));
                    if (!added(episode).isBefore(added(latest))) {
                        latest = episode;
                    }
                }
                c.addProperty("selectid", latest.id);
                c.addProperty("pitch", item.str("pitch"));
                c.addProperty("imageurl", image(item.id));
                c.addProperty("fullscreenimageurl", image(item.id + "-plein-ecran"));
                c.add("episodes", episodes);
                break;
            }
            default:
                fillPlayable(c, item);
                c.add("linearplanning", strings(airings(item)));
        }
        c.add("acontents", additionalSets(item));
        page.add("contents", c);
        return page;
    }

    private void fillPlayable(JsonObject c, Item item) {
        c.addProperty("summary", item.str("summary"));
        c.add("availability", availability(item));
        c.add("highlefticon", strings(leftIcons(item)));
        c.addProperty("subtitle", subtitle(item));
        c.addProperty("subtitlefocus", item.str("pitch"));
        c.addProperty("parentalrating", item.integer("parentalrating"));
        c.addProperty("isbookmarkable", true);
        c.addProperty("isdownloadable", item.flag("downloadable"));
        c.addProperty("pitch", item.str("pitch"));
        c.add("bannerinfo", bannerInfo(item));
        c.add("description", description(item));
        c.addProperty("imageurl", image(item.id));
        c.addProperty("fullscreenimageurl", image(item.id + "-plein-ecran"));
        c.add("playinfoid", playInfoId(item));
        c.add("zonesinfo", zonesInfo(item));
    }

    private JsonObject episode(Item episode) {
        JsonObject e = new JsonObject();
        e.addProperty("id", episode.id);
        String label = "season".equals(episode.parent.kind) ? "Épisode " + episode.number() : "Numéro " + episode.number();
        e.add("title", tvc(label + " - " + episode.str("title")));
        e.add("menutitle", tvc(label));
        e.add("menutitlefocus", tvc(label + " - " + episode.str("title")));
        e.addProperty("number", episode.number());
        fillPlayable(e, episode);
        e.addProperty("pitch", episode.str("summary"));
        e.addProperty("highrighticon", rightIcon(episode));
        e.add("acontents", new JsonArray());
        e.add("linearplanning", strings(airings(episode)));
        return e;
    }

    // ------------------------------------------------------------------ lists and search

    Predicate<Item> filter(String key) {
        switch (key) {
            case "tous":
                return i -> true;
            case "films":
                return i -> "film".equals(i.kind);
            case "series":
                return i -> "series".equals(i.kind);
            case "magazines":
                return i -> "magazine".equals(i.kind);
            case "jeunesse":
                return Item::isChildContent;
            case "corner":
                return i -> i.flag("corner");
            default:
                return null;
        }
    }

    Comparator<Item> sort(String key) {
        if ("date".equals(key)) {
            return Comparator.comparing((Item i) -> newest(i)).reversed().thenComparing(i -> i.id);
        }
        if ("alpha".equals(key)) {
            Collator collator = Collator.getInstance(FRENCH);
            return (a, b) -> collator.compare(a.str("title"), b.str("title"));
        }
        return null;
    }

    List<Item> select(String filterKey, String sortKey) {
        Predicate<Item> filter = filter(filterKey);
        List<Item> items = new ArrayList<>();
        for (Item item : top) {
            if (filter.test(item)) {
                items.add(item);
            }
        }
        items.sort(sort(sortKey));
        return items;
    }

    static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(FRENCH).trim();
    }

    /** Top items whose title, or one of whose episode titles, holds the searched text (case and accents ignored). */
    List<Item> search(String text, List<Item> among) {
        String wanted = fold(text);
        List<Item> found = new ArrayList<>();
        for (Item item : among) {
            if (matches(item, wanted)) {
                found.add(item);
            }
        }
        return found;
    }

    private static boolean matches(Item item, String wanted) {
        if (fold(item.str("title")).contains(wanted)) {
            return true;
        }
        for (Item child : item.children) {
            if (matches(child, wanted)) {
                return true;
            }
        }
        return false;
    }

    /** ContentsListDto: "list" template with its filter and sort links. */
    JsonObject list(String title, List<Item> items, String filterKey, String sortKey, String searchQuery) {
        JsonObject page = new JsonObject();
        page.addProperty("template", "list");
        page.addProperty("title", title);
        page.addProperty("total", items.size());
        String searchPart = searchQuery == null ? "" : "&search=" + enc(searchQuery);
        JsonArray filters = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("filters")) {
            String key = e.getAsJsonObject().get("key").getAsString();
            filters.add(choice(e.getAsJsonObject(), "/apps/v2/contents?filter=" + key + "&sort=" + sortKey + searchPart,
                    key.equals(filterKey)));
        }
        JsonArray sorts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sorts")) {
            String key = e.getAsJsonObject().get("key").getAsString();
            sorts.add(choice(e.getAsJsonObject(), "/apps/v2/contents?filter=" + filterKey + "&sort=" + key + searchPart,
                    key.equals(sortKey)));
        }
        page.add("filter", filters);
        page.add("sort", sorts);
        JsonArray contents = new JsonArray();
        for (Item item : items) {
            contents.add(card(item));
        }
        page.add("contents", contents);
        return page;
    }

    private static JsonObject choice(JsonObject definition, String link, boolean active) {
        JsonObject o = new JsonObject();
        o.addProperty("label", definition.get("label").getAsString());
        o.addProperty("key", definition.get("key").getAsString());
        o.addProperty("link", link);
        o.addProperty("active", active);
        return o;
    }

    String filterLabel(String key) {
        for (JsonElement e : data.getAsJsonArray("filters")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject().get("label").getAsString();
            }
        }
        return data.getAsJsonObject("corner").get("title").getAsString();
    }

    // ------------------------------------------------------------------ rubrics

    private JsonObject section(String type, String id, String title, String link, List<Item> items) {
        JsonObject s = new JsonObject();
        s.addProperty("type", type);
        s.addProperty("id", id);
        s.addProperty("imageurl", image("rubrique-" + id));
        s.addProperty("backgroundimageurl", image("rubrique-" + id + "-fond"));
        s.add("description", tvc(title));
        s.addProperty("link", link);
        JsonArray contents = new JsonArray();
        for (Item item : items) {
            contents.add(card(item));
        }
        s.add("contents", contents);
        return s;
    }

    /** Home page (ReplayPageDto): featured items, then the sections of the data set. */
    JsonObject homePage() {
        JsonObject page = new JsonObject();
        JsonArray hero = new JsonArray();
        for (Item item : select("tous", "date")) {
            if (item.flag("featured")) {
                hero.add(card(item));
            }
        }
        page.add("contents", hero);
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("home")) {
            JsonObject def = e.getAsJsonObject();
            String filter = def.has("filter") ? def.get("filter").getAsString() : "tous";
            String sort = def.has("sort") ? def.get("sort").getAsString() : "alpha";
            List<Item> items = select(filter, sort);
            if (items.isEmpty()) {
                continue;
            }
            String link = def.has("page") ? "/apps/v2/rubriques/" + def.get("page").getAsString()
                    : "/apps/v2/contents?filter=" + filter + "&sort=" + sort;
            sections.add(section("contents", def.get("id").getAsString(), def.get("title").getAsString(), link, items));
        }
        page.add("acontents", sections);
        return page;
    }

    /** The partner corner page (HboCornerPageDto) from the items flagged "corner". */
    JsonObject cornerPage() {
        JsonObject corner = data.getAsJsonObject("corner");
        List<Item> items = select("corner", "date");
        JsonObject page = new JsonObject();
        page.addProperty("backgroundimageurl", image("univers-fond"));
        Item event = byId.get(corner.get("event").getAsString());
        if (event != null) {
            JsonObject e = new JsonObject();
            e.add("title", tvc(event.str("title")));
            JsonObject images = new JsonObject();
            images.addProperty("portrait", image(event.id + "-portrait"));
            images.addProperty("landscape", image(event.id));
            e.add("imageurls", images);
            e.addProperty("id", event.id);
            e.addProperty("detaillink", detailLink(event));
            page.add("event", e);
        }
        JsonArray heroZone = new JsonArray();
        JsonArray edition = new JsonArray();
        for (Item item : items) {
            JsonObject h = new JsonObject();
            h.add("title", tvc(item.str("title")));
            h.addProperty("imageurl", image(item.id));
            h.addProperty("detaillink", detailLink(item));
            heroZone.add(h);
            JsonObject ed = new JsonObject();
            ed.add("title", tvc(item.str("title")));
            ed.addProperty("pitch", item.str("pitch"));
            ed.addProperty("subtitle", subtitle(item));
            ed.addProperty("imageurl", image(item.id + "-portrait"));
            ed.addProperty("detaillink", detailLink(item));
            edition.add(ed);
        }
        page.add("herozonecontents", heroZone);
        page.add("news", section("contents", "univers-nouveautes", corner.get("news").getAsString(),
                "/apps/v2/contents?filter=corner&sort=date", items));
        page.add("herozoneedition", edition);
        JsonArray sections = new JsonArray();
        for (String kind : new String[]{"films", "series"}) {
            List<Item> part = new ArrayList<>();
            for (Item item : items) {
                if (filter(kind).test(item)) {
                    part.add(item);
                }
            }
            if (!part.isEmpty()) {
                sections.add(section("contents", "univers-" + kind, filterLabel(kind), "/apps/v2/contents?filter=corner&sort=alpha", part));
            }
        }
        page.add("acontents", sections);
        return page;
    }

    /** Current interstitials (InterstitialDto), from their date windows. */
    JsonArray interstitials() {
        JsonArray out = new JsonArray();
        for (JsonElement e : interstitials) {
            JsonObject i = e.getAsJsonObject();
            LocalDate from = today().minusDays(i.get("fromDaysAgo").getAsInt());
            LocalDate to = from.plusDays(i.get("days").getAsInt());
            Item content = byId.get(i.get("content").getAsString());
            if (today().isBefore(from) || today().isAfter(to) || content == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", i.get("id").getAsString());
            o.addProperty("imageurl", image(i.get("image").getAsString()));
            o.addProperty("portraitimageurl", image(i.get("portraitImage").getAsString()));
            o.addProperty("duration", i.get("duration").getAsInt());
            o.addProperty("buttontitle", i.get("buttonTitle").getAsString());
            o.addProperty("detaillink", detailLink(content));
            o.addProperty("linkautoplay", i.get("autoplay").getAsBoolean());
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ live

    /** One programme of a channel at a given time. */
    static final class Slot {
        final JsonObject channel;
        final JsonObject programme;
        final ZonedDateTime start;
        final ZonedDateTime end;

        Slot(JsonObject channel, JsonObject programme, ZonedDateTime start, ZonedDateTime end) {
            this.channel = channel;
            this.programme = programme;
            this.start = start;
            this.end = end;
        }
    }

    /** Slots of a channel overlapping [from, to): its programme list repeats from midnight, local time. */
    List<Slot> schedule(JsonObject channel, ZonedDateTime from, ZonedDateTime to) {
        JsonArray programmes = channel.getAsJsonArray("programmes");
        int cycle = 0;
        for (JsonElement p : programmes) {
            cycle += p.getAsJsonObject().get("minutes").getAsInt();
        }
        ZonedDateTime midnight = from.toLocalDate().atStartOfDay(zone);
        long sinceMidnight = ChronoUnit.MINUTES.between(midnight, from);
        ZonedDateTime cursor = midnight.plusMinutes(sinceMidnight - Math.floorMod(sinceMidnight, cycle));
        List<Slot> slots = new ArrayList<>();
        while (cursor.isBefore(to)) {
            for (JsonElement p : programmes) {
                JsonObject programme = p.getAsJsonObject();
                ZonedDateTime end = cursor.plusMinutes(programme.get("minutes").getAsInt());
                if (end.isAfter(from) && cursor.isBefore(to)) {
                    slots.add(new Slot(channel, programme, cursor, end));
                }
                cursor = end;
            }
        }
        return slots;
    }

    List<Slot> allSlots(ZonedDateTime from, ZonedDateTime to) {
        List<Slot> slots = new ArrayList<>();
        for (JsonElement c : live.getAsJsonArray("channels")) {
            slots.addAll(schedule(c.getAsJsonObject(), from, to));
        }
        slots.sort(Comparator.comparing((Slot s) -> s.start));
        return slots;
    }

    Item programmeItem(JsonObject programme) {
        return programme.has("content") ? byId.get(programme.get("content").getAsString()) : null;
    }

    /** Next airings of an item on the live channels, within a day. */
    List<String> airings(Item item) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        Set<String> airings = new LinkedHashSet<>();
        for (Slot slot : allSlots(now, now.plusDays(1))) {
            Item aired = programmeItem(slot.programme);
            if (aired != null && (aired == item || aired.top() == item) && slot.start.isAfter(now)) {
                airings.add(slot.channel.get("name").getAsString() + ", "
                        + slot.start.getDayOfWeek().getDisplayName(TextStyle.FULL, FRENCH) + " à " + slot.start.format(HOUR));
            }
        }
        return new ArrayList<>(airings);
    }

    /** Live page (LivePageDto): what every channel shows now. */
    JsonObject livePage(Hosts hosts) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray contents = new JsonArray();
        for (JsonElement c : live.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            for (Slot slot : schedule(channel, now, now.plusSeconds(1))) {
                contents.add(liveContent(hosts, slot));
            }
        }
        JsonObject page = new JsonObject();
        page.add("contents", contents);
        return page;
    }

    private JsonObject liveContent(Hosts hosts, Slot slot) {
        JsonObject p = slot.programme;
        Item item = programmeItem(p);
        String key = slot.channel.get("key").getAsString();
        String channelName = slot.channel.get("name").getAsString();
        JsonObject o = new JsonObject();
        o.add("title", tvc(item != null ? displayTitle(item) : p.get("title").getAsString()));
        o.addProperty("subtitle", channelName + " - " + slot.start.format(HOUR) + " - " + slot.end.format(HOUR));
        o.addProperty("subtitlefocus", item != null ? subtitle(item) : p.get("genre").getAsString());
        o.addProperty("parentalrating", item != null ? item.integer("parentalrating") : 1);
        o.addProperty("isliveplayable", true);
        o.addProperty("pitch", item != null ? item.str("pitch") : p.get("summary").getAsString());
        o.addProperty("summary", item != null ? item.str("summary") : p.get("summary").getAsString());
        if (item != null) {
            o.add("bannerinfo", bannerInfo(item));
            o.add("description", description(item));
            o.addProperty("detaillink", detailLink(item));
        } else {
            o.add("bannerinfo", tvc("csa1", "VF"));
            o.add("description", new JsonArray());
        }
        String imageName = item != null ? item.id : key + "-" + fold(p.get("title").getAsString()).replaceAll("[^a-z0-9]+", "-");
        o.addProperty("imageurl", image(imageName));
        o.addProperty("fullscreenimageurl", image(imageName + "-plein-ecran"));
        o.addProperty("id", key + "-" + slot.start.toEpochSecond());
        o.addProperty("startdatetime", slot.start.format(ISO_OFFSET));
        o.addProperty("enddatetime", slot.end.format(ISO_OFFSET));
        JsonObject playInfo = new JsonObject();
        String cid = slot.channel.get("cid").getAsString();
        playInfo.addProperty("cid", cid);
        playInfo.addProperty("tokenurl", "https://" + hosts.api + "/core/v1/accesstoken");
        playInfo.addProperty("url", "https://" + hosts.api + "/core/v1/play/urls?cid=" + enc(cid));
        o.add("playinfo", playInfo);
        o.addProperty("channelimageurl", image("chaine-" + key));
        o.addProperty("key", key);
        return o;
    }

    /** HTML table of the next hours of every channel (TV guide page); a programme of the catalogue links to its page in the app (contentDetail link). */
    String guideHtml() {
        ZonedDateTime now = ZonedDateTime.now(zone);
        StringBuilder html = new StringBuilder("<table>");
        for (Slot slot : allSlots(now, now.plusHours(12))) {
            Item item = programmeItem(slot.programme);
            String title = Web.escape(item != null ? displayTitle(item) : slot.programme.get("title").getAsString());
            html.append("<tr><td>").append(Web.escape(slot.channel.get("name").getAsString())).append("</td><td>")
                    .append(slot.start.format(HOUR)).append(" - ").append(slot.end.format(HOUR)).append("</td><td>")
                    .append(item == null ? title : "<a href=\"ocsgo://contentDetail?detaillink=" + enc(detailLink(item)) + "\">" + title + "</a>")
                    .append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    // ------------------------------------------------------------------ configuration

    /** Copy of a data set element with {api}, {web}... host names filled in. */
    static JsonElement expand(JsonElement element, Hosts hosts) {
        if (element.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                o.add(e.getKey(), expand(e.getValue(), hosts));
            }
            return o;
        }
        if (element.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                a.add(expand(e, hosts));
            }
            return a;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(hosts.expand(element.getAsString()));
        }
        return element;
    }

    /** Distributors (ProviderDto); each sign-in page sends the browser back to the redirect URI the app gave. */
    JsonArray distributors(Hosts hosts, String redirectUri) {
        JsonArray out = new JsonArray();
        for (JsonElement e : distributors) {
            JsonObject d = e.getAsJsonObject();
            String id = d.get("id").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("authurl", "https://" + hosts.web + "/signin?provider=" + enc(id) + "&redirect_uri=" + enc(redirectUri));
            o.addProperty("imageurl", "https://" + hosts.api + "/statics" + image("distributeur-" + id));
            o.addProperty("bigimageurl", "https://" + hosts.api + "/statics" + image("distributeur-" + id + "-grand"));
            o.addProperty("homeurl", hosts.expand(d.get("home").getAsString()));
            o.addProperty("name", d.get("name").getAsString());
            o.addProperty("url_account", hosts.expand(d.get("account").getAsString()));
            out.add(o);
        }
        return out;
    }

    JsonObject distributor(String id) {
        for (JsonElement e : distributors) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
