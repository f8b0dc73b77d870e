// Stand-in for the app's backend: the apps/v2 API (core/remote/server/ApiServices, ApiServicesSecured, player bookmarks).
package fr.fenroren.ocs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppsApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final Catalog catalog;
    private final Store store;

    AppsApi(Catalog catalog, Store store) {
        this.catalog = catalog;
        this.store = store;
    }

    static HttpCall.Failure fail(int status, String message) {
        return new HttpCall.Failure(status, HttpCall.Failure.message(status, message));
    }

    void handle(HttpCall call, Hosts hosts) {
        List<String> s = call.segments.subList(2, call.segments.size());
        String name = s.isEmpty() ? "" : s.get(0);
        switch (name) {
            case "distributors":
                get(call);
                String redirect = call.query("ocs_redirect_uri");
                call.json(200, catalog.distributors(hosts, redirect == null || redirect.isEmpty() ? "ocsgo://" : redirect));
                return;
            case "settings":
                get(call);
                call.json(200, Catalog.expand(catalog.settings, hosts));
                return;
            case "messages":
                get(call);
                call.json(200, catalog.messages);
                return;
            case "interstitiels":
                get(call);
                call.json(200, catalog.interstitials());
                return;
            case "households":
                households(call);
                return;
            case "users":
                if (s.size() == 2 && "settings".equals(s.get(1))) {
                    settings(call);
                } else if (s.size() >= 2 && "bookmarks".equals(s.get(1))) {
                    bookmarks(call, s);
                }
                return;
            case "rubriques":
                rubriques(call, hosts, s);
                return;
            case "contents":
                if (s.size() == 1) {
                    get(call);
                    contents(call);
                }
                return;
            case "details":
                if (s.size() == 2) {
                    get(call);
                    // a top item's trailer has its own page: the item's id suffixed "-ba"
                    boolean trailer = s.get(1).endsWith("-ba");
                    Catalog.Item item = catalog.byId.get(trailer ? s.get(1).substring(0, s.get(1).length() - 3) : s.get(1));
                    if (item == null || trailer && (item.parent != null || !item.flag("trailer"))) {
                        throw fail(404, "Contenu inconnu : " + s.get(1));
                    }
                    call.json(200, trailer ? catalog.trailerPage(item) : catalog.detailPage(item));
                }
                return;
            case "ott":
                if (s.size() == 2 && "token".equals(s.get(1))) {
                    get(call);
                    ottToken(call);
                }
                return;
            default:
        }
    }

    private static void get(HttpCall call) {
        if (!"GET".equals(call.method) && !"HEAD".equals(call.method)) {
            throw fail(405, "Méthode non permise : " + call.method);
        }
    }

    private Store.Account account(HttpCall call) {
        Store.Account account = store.bearer(call.header("Authorization"));
        if (account == null) {
            throw fail(401, catalog.message("ERROR_UNAUTHORIZED"));
        }
        return account;
    }

    private Store.Profile profile(Store.Account account, String profileId) {
        Store.Profile profile = profileId == null ? null : account.profiles.get(profileId);
        if (profile == null) {
            throw fail(404, "Profil inconnu : " + profileId);
        }
        return profile;
    }

    // ------------------------------------------------------------------ households

    private void households(HttpCall call) {
        Store.Account account = account(call);
        if (!account.id.equals(call.query("id")) || !account.providerId.equals(call.query("distributorid"))) {
            throw fail(403, "Ce foyer n'est pas celui du compte connecté.");
        }
        switch (call.method) {
            case "GET":
                if (account.partnerToken != null) {
                    call.header("orangeapitoken",
                            Base64.getEncoder().encodeToString(account.partnerToken.getBytes(StandardCharsets.UTF_8)));
                }
                call.json(200, profiles(account));
                return;
            case "PUT":
                call.json(200, profileJson(putProfile(account, object(call.json()))));
                return;
            case "DELETE":
                store.removeProfile(profile(account, call.query("userid")));
                call.json(200, profiles(account));
                return;
            default:
                throw fail(405, "Méthode non permise : " + call.method);
        }
    }

    private Store.Profile putProfile(Store.Account account, JsonObject body) {
        String id = text(body, "id");
        String name = text(body, "name").trim();
        Store.Profile existing = id.isEmpty() ? null : profile(account, id);
        if (existing == null && name.isEmpty()) {
            throw fail(400, "Le nom du profil est obligatoire.");
        }
        for (Store.Profile other : account.profiles.values()) {
            if (other != existing && !name.isEmpty() && name.equalsIgnoreCase(other.name)) {
                throw fail(409, "Un autre profil porte déjà le nom " + name + ".");
            }
        }
        if (existing == null && account.profiles.size() >= catalog.rule("maxProfiles")) {
            throw fail(403, "Ce foyer a déjà " + catalog.rule("maxProfiles") + " profils.");
        }
        Store.Profile profile = existing != null ? existing : store.newProfile(account, null);
        if (!name.isEmpty()) {
            profile.name = name;
        }
        if (body.has("avatarid") && !body.get("avatarid").isJsonNull()) {
            profile.avatarId = body.get("avatarid").getAsString();
        }
        if (body.has("ischild")) {
            profile.child = body.get("ischild").getAsBoolean();
        }
        return profile;
    }

    private static JsonArray profiles(Store.Account account) {
        JsonArray array = new JsonArray();
        for (Store.Profile profile : account.profiles.values()) {
            array.add(profileJson(profile));
        }
        return array;
    }

    static JsonObject profileJson(Store.Profile profile) {
        JsonObject o = new JsonObject();
        o.addProperty("id", profile.id);
        o.addProperty("name", profile.name);
        o.addProperty("avatarid", profile.avatarId);
        o.addProperty("ischild", profile.child);
        o.addProperty("externalid", profile.externalId);
        o.addProperty("orangeprofile", profile.partner);
        o.addProperty("avatarurl", profile.avatarUrl);
        o.addProperty("avatarurlname", profile.avatarUrlName);
        return o;
    }

    private static JsonObject object(JsonElement element) {
        if (!element.isJsonObject()) {
            throw fail(400, "Un objet JSON est attendu.");
        }
        return element.getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ------------------------------------------------------------------ settings

    private void settings(HttpCall call) {
        Store.Profile profile = profile(account(call), call.query("userid"));
        if ("PUT".equals(call.method)) {
            JsonObject body = object(call.json());
            // Empty values leave the setting as it is: the app sends only what it changes.
            for (String key : profile.settings.keySet()) {
                String value = text(body, key);
                if (value.isEmpty()) {
                    continue;
                }
                if ("preferredlanguage".equals(key) && !languages().contains(value)) {
                    throw fail(400, catalog.message("api_error_badvalue") + " (" + key + "=" + value + ")");
                }
                profile.settings.put(key, value);
            }
        } else {
            get(call);
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : profile.settings.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        call.json(200, o);
    }

    private List<String> languages() {
        List<String> values = new ArrayList<>();
        for (JsonElement e : catalog.rules.getAsJsonArray("languages")) {
            values.add(e.getAsString());
        }
        return values;
    }

    // ------------------------------------------------------------------ bookmarks

    private void bookmarks(HttpCall call, List<String> s) {
        Store.Profile profile = profile(account(call), call.query("userid"));
        call.header("Refreshdelay", String.valueOf(catalog.rule("bookmarkRefreshSeconds")));
        if (s.size() == 3 && "DELETE".equals(call.method)) {
            String creator = call.query("creator");
            Store.Bookmark removed = profile.bookmarks.remove(s.get(2) + "|" + (creator == null ? "portal" : creator));
            if (removed == null) {
                throw fail(404, "Aucun signet " + s.get(2) + " pour ce profil.");
            }
            call.send(200, null, new byte[0]);
            return;
        }
        if (s.size() != 2) {
            return;
        }
        if ("PUT".equals(call.method)) {
            JsonElement body = call.json();
            if (body.isJsonObject()) {
                // the player sends its resume points one at a time
                Store.Bookmark saved = save(profile, body.getAsJsonObject());
                if (saved == null) {
                    throw fail(404, "Contenu inconnu : " + text(body.getAsJsonObject(), "id"));
                }
                call.json(200, bookmarkJson(saved));
                return;
            }
            if (!body.isJsonArray()) {
                throw fail(400, "Une liste de signets est attendue.");
            }
            JsonArray saved = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                Store.Bookmark bookmark = save(profile, object(e));
                if (bookmark != null) {
                    saved.add(bookmarkJson(bookmark));
                }
            }
            call.json(200, saved);
            return;
        }
        get(call);
        List<Store.Bookmark> all = new ArrayList<>(profile.bookmarks.values());
        all.sort(Comparator.comparingLong((Store.Bookmark b) -> -b.updated));
        JsonArray array = new JsonArray();
        for (Store.Bookmark bookmark : all) {
            array.add(bookmarkJson(bookmark));
        }
        call.json(200, array);
    }

    /** Stores one bookmark; null (skipped) for a content the catalogue does not hold. */
    private Store.Bookmark save(Store.Profile profile, JsonObject body) {
        String contentId = text(body, "id");
        String creator = text(body, "creator");
        if (creator.isEmpty()) {
            creator = "player";
        }
        if (!"player".equals(creator) && !"portal".equals(creator)) {
            throw fail(400, catalog.message("api_error_badvalue") + " (creator=" + creator + ")");
        }
        if (!catalog.byId.containsKey(contentId)) {
            return null;
        }
        long now = System.currentTimeMillis();
        Store.Bookmark bookmark = profile.bookmarks.remove(contentId + "|" + creator);
        if (bookmark == null) {
            bookmark = new Store.Bookmark(contentId, creator);
            bookmark.created = parseDate(text(body, "creationdate"), now);
        }
        float position = body.has("position") ? body.get("position").getAsFloat() : 0f;
        bookmark.position = Math.max(0f, Math.min(100f, position));
        bookmark.updated = now;
        // most recent last
        profile.bookmarks.put(contentId + "|" + creator, bookmark);
        return bookmark;
    }

    private static long parseDate(String text, long fallback) {
        if (text.isEmpty()) {
            return fallback;
        }
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JsonObject bookmarkJson(Store.Bookmark bookmark) {
        JsonObject o = new JsonObject();
        o.addProperty("id", bookmark.contentId);
        o.addProperty("creator", bookmark.creator);
        o.addProperty("position", bookmark.position);
        o.addProperty("creationdate", DATE.format(Instant.ofEpochMilli(bookmark.created).atOffset(ZoneOffset.UTC)));
        return o;
    }

    // ------------------------------------------------------------------ rubrics

    private void rubriques(HttpCall call, Hosts hosts, List<String> s) {
        String rubric = s.size() > 1 ? s.get(1) : "";
        if (s.size() == 2 && "home".equals(rubric)) {
            get(call);
            call.json(200, catalog.homePage());
        } else if (s.size() == 2 && "live".equals(rubric)) {
            get(call);
            call.json(200, catalog.livePage(hosts));
        } else if (s.size() == 2 && "univershbo".equals(rubric)) {
            get(call);
            call.json(200, catalog.cornerPage());
        } else if (s.size() >= 3 && "home".equals(rubric) && "mesprogrammes".equals(s.get(2))) {
            Store.Profile profile = profile(account(call), call.header("userid"));
            if (s.size() == 4 && "contents".equals(s.get(3)) && "DELETE".equals(call.method)) {
                JsonElement body = call.json();
                if (!body.isJsonArray()) {
                    throw fail(400, catalog.message("ERROR_DELETE_MESPROGRAMMES"));
                }
                for (JsonElement e : body.getAsJsonArray()) {
                    removeResumePoints(profile, text(object(e), "id"));
                }
                call.json(200, myPrograms(profile));
            } else if (s.size() == 3) {
                get(call);
                call.json(200, myPrograms(profile));
            }
        } else if (s.size() == 2 && "mesprogrammes".equals(rubric)) {
            get(call);
            call.json(200, myPage(profile(account(call), call.query("userid"))));
        } else if (s.size() == 3 && "mesprogrammes".equals(rubric)) {
            get(call);
            Store.Profile profile = store.profileByListToken(call.query("list"));
            if (profile == null || !"favoris".equals(s.get(2)) && !"reprendre".equals(s.get(2))) {
                throw fail(404, "Liste inconnue.");
            }
            List<Catalog.Item> items = new ArrayList<>();
            for (Entry entry : "favoris".equals(s.get(2)) ? favourites(profile) : resumes(profile)) {
                items.add(entry.item);
            }
            JsonObject list = catalog.list(s.get(2), items, "tous", "alpha", null);
            list.add("filter", new JsonArray());
            list.add("sort", new JsonArray());
            call.json(200, list);
        }
    }

    /** A bookmark with the catalogue item it points to. */
    private static final class Entry {
        final Catalog.Item item;
        final Store.Bookmark bookmark;

        Entry(Catalog.Item item, Store.Bookmark bookmark) {
            this.item = item;
            this.bookmark = bookmark;
        }
    }

    /** Resume points under the completion threshold, newest first, one per series or magazine. */
    private List<Entry> resumes(Store.Profile profile) {
        List<Entry> entries = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Store.Bookmark> bookmarks = new ArrayList<>(profile.bookmarks.values());
        bookmarks.sort(Comparator.comparingLong((Store.Bookmark b) -> -b.updated));
        for (Store.Bookmark b : bookmarks) {
            Catalog.Item item = catalog.byId.get(b.contentId);
            if ("player".equals(b.creator) && item != null && b.position > 0f
                    && b.position < catalog.rule("resumeThreshold") && !seen.contains(item.top().id)) {
                seen.add(item.top().id);
                entries.add(new Entry(item, b));
            }
        }
        return entries;
    }

    private List<Entry> favourites(Store.Profile profile) {
        List<Entry> entries = new ArrayList<>();
        List<Store.Bookmark> bookmarks = new ArrayList<>(profile.bookmarks.values());
        bookmarks.sort(Comparator.comparingLong((Store.Bookmark b) -> -b.updated));
        for (Store.Bookmark b : bookmarks) {
            Catalog.Item item = catalog.byId.get(b.contentId);
            if ("portal".equals(b.creator) && item != null) {
                entries.add(new Entry(item, b));
            }
        }
        return entries;
    }

    /** Removes the resume points of a content, or of every episode of a series or magazine. */
    private void removeResumePoints(Store.Profile profile, String contentId) {
        for (Iterator<Store.Bookmark> it = profile.bookmarks.values().iterator(); it.hasNext(); ) {
            Store.Bookmark b = it.next();
            Catalog.Item item = catalog.byId.get(b.contentId);
            if ("player".equals(b.creator) && (b.contentId.equals(contentId) || item != null && item.top().id.equals(contentId))) {
                it.remove();
            }
        }
    }

    /** "My programs" row (MyProgramsDto): resume points then favourites, and a recommendation section. */
    private JsonObject myPrograms(Store.Profile profile) {
        Map<String, Entry> rows = new LinkedHashMap<>();
        for (Entry e : resumes(profile)) {
            rows.put(e.item.top().id, e);
        }
        for (Entry e : favourites(profile)) {
            rows.putIfAbsent(e.item.top().id, e);
        }
        JsonArray contents = new JsonArray();
        for (Entry e : rows.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("position", "player".equals(e.bookmark.creator) ? e.bookmark.position : 0f);
            o.add("title", Catalog.tvc(catalog.displayTitle(e.item)));
            o.addProperty("subtitle", catalog.subtitle(e.item));
            o.add("highrighticon", catalog.rightIcons(e.item));
            o.addProperty("imageurl", Catalog.image(e.item.id));
            o.addProperty("id", e.item.id);
            o.addProperty("detaillink", Catalog.detailLink(e.item));
            contents.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("title", "Mes programmes");
        page.addProperty("count", contents.size());
        page.add("contents", contents);
        JsonArray sections = new JsonArray();
        sections.add(recommendation(profile));
        page.add("acontents", sections);
        return page;
    }

    /** Items the profile has no bookmark on, closest first to what it watched (child profiles: child contents only). */
    private JsonObject recommendation(Store.Profile profile) {
        List<Catalog.Item> known = new ArrayList<>();
        for (Store.Bookmark b : profile.bookmarks.values()) {
            Catalog.Item item = catalog.byId.get(b.contentId);
            if (item != null && !known.contains(item.top())) {
                known.add(item.top());
            }
        }
        List<Catalog.Item> candidates = new ArrayList<>();
        for (Catalog.Item item : known.isEmpty() ? catalog.select("tous", "date") : catalog.recommendations(known.get(0), catalog.top.size())) {
            if (!known.contains(item) && (!profile.child || item.isChildContent())) {
                candidates.add(item);
            }
        }
        JsonObject section = new JsonObject();
        section.addProperty("type", "reco");
        section.addProperty("id", "recommendation");
        section.addProperty("imageurl", Catalog.image("rubrique-recommandation"));
        section.addProperty("backgroundimageurl", Catalog.image("rubrique-recommandation-fond"));
        section.add("description", Catalog.tvc("Recommandé pour vous"));
        section.addProperty("link", "/apps/v2/contents?filter=" + (profile.child ? "jeunesse" : "tous") + "&sort=date");
        JsonArray contents = new JsonArray();
        for (Catalog.Item item : candidates) {
            contents.add(catalog.card(item));
        }
        section.add("contents", contents);
        return section;
    }

    /** "My space" page (MyOcsPageDto): the "reprendre" and "favoris" sections. */
    private JsonObject myPage(Store.Profile profile) {
        JsonArray sections = new JsonArray();
        sections.add(mySection(profile, "reprendre", resumes(profile)));
        sections.add(mySection(profile, "favoris", favourites(profile)));
        JsonObject page = new JsonObject();
        page.add("acontents", sections);
        return page;
    }

    private JsonObject mySection(Store.Profile profile, String name, List<Entry> entries) {
        JsonObject section = new JsonObject();
        section.addProperty("type", name);
        section.add("title", Catalog.tvc(name));
        section.addProperty("imageurl", Catalog.image("rubrique-" + name));
        section.addProperty("link", "/apps/v2/rubriques/mesprogrammes/" + name + "?list=" + profile.listToken);
        JsonArray contents = new JsonArray();
        for (Entry e : entries) {
            JsonObject o = new JsonObject();
            o.add("title", Catalog.tvc(catalog.displayTitle(e.item)));
            o.addProperty("subtitle", catalog.subtitle(e.item));
            o.add("highlefticon", Catalog.strings(catalog.leftIcons(e.item)));
            o.addProperty("imageurl", Catalog.image(e.item.id));
            o.addProperty("id", e.item.id);
            o.addProperty("detaillink", Catalog.detailLink(e.item));
            o.addProperty("position", "player".equals(e.bookmark.creator) ? e.bookmark.position : 0f);
            contents.add(o);
        }
        section.add("contents", contents);
        return section;
    }

    // ------------------------------------------------------------------ lists, search

    private void contents(HttpCall call) {
        String filter = call.query("filter") == null ? "tous" : call.query("filter");
        String sort = call.query("sort") == null ? "alpha" : call.query("sort");
        if (catalog.filter(filter) == null || catalog.sort(sort) == null) {
            throw fail(400, catalog.message("api_error_badvalue") + " (filter=" + filter + ", sort=" + sort + ")");
        }
        List<Catalog.Item> items = catalog.select(filter, sort);
        String search = call.query("search");
        if (search == null) {
            call.json(200, catalog.list(catalog.filterLabel(filter), items, filter, sort, null));
            return;
        }
        if (!search.startsWith("title=")) {
            throw fail(400, catalog.message("api_error_badvalue") + " (search=" + search + ")");
        }
        String text = search.substring("title=".length());
        List<Catalog.Item> found = text.trim().isEmpty() ? new ArrayList<>() : catalog.search(text, items);
        call.json(200, catalog.list("Résultats pour « " + text.trim() + " »", found, filter, sort, search));
    }

    // ------------------------------------------------------------------ account token

    /** Account-page token (ApiServicesSecured): the app's API client authenticates with HTTP Basic. */
    private void ottToken(HttpCall call) {
        String basic = Store.stripScheme(call.header("Authorization"), "Basic");
        String credentials;
        try {
            credentials = basic == null ? "" : new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            credentials = "";
        }
        if (credentials.indexOf(':') <= 0) {
            throw fail(401, "Authentification du client requise.");
        }
        if (!"account".equals(call.query("scope"))) {
            throw fail(400, catalog.message("api_error_badvalue") + " (scope=" + call.query("scope") + ")");
        }
        Store.Account account = store.accounts.get(call.query("id"));
        if (account == null) {
            throw fail(404, "Compte inconnu : " + call.query("id"));
        }
        Store.Token token = store.issue(store.ottTokens, account, catalog.rule("ottTokenSeconds"));
        JsonObject o = new JsonObject();
        o.addProperty("token", token.value);
        o.addProperty("expires_in", catalog.rule("ottTokenSeconds"));
        call.json(200, o);
    }
}
