// Stand-in for the app's backend: its in-memory state (accounts, households, profiles, tokens, devices, streams).
package fr.fenroren.ocs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every method runs under the store's lock; the request handlers hold it for a whole request. */
final class Store {

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>();
    private final Map<String, Account> byBearer = new HashMap<>();
    private final Map<String, Account> byPartnerToken = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> ottTokens = new HashMap<>();
    final Map<String, Stream> streams = new LinkedHashMap<>();
    final Map<String, PlaySession> sessions = new HashMap<>();
    private final Map<String, Profile> byListToken = new HashMap<>();

    Store(Catalog catalog) {
        this.catalog = catalog;
    }

    /** A signed-in customer: one household of profiles, its devices and subscription. */
    static final class Account {
        final String id;
        final String login;
        final String password;
        final String providerId;
        /** Identity value the sign-in token carries as "i". */
        final String identity;
        boolean subscribed;
        final Map<String, Profile> profiles = new LinkedHashMap<>();
        /** Profiles held by the partner (distributor kind "partner"), importable into the household. */
        final List<PartnerProfile> partnerProfiles = new ArrayList<>();
        /** Raw partner token: its Base64 form goes out in the "orangeapitoken" header. */
        String partnerToken;
        final List<Device> devices = new ArrayList<>();
        /** Name given for a device that had to replace another one first. */
        final Map<String, String> pendingDeviceNames = new HashMap<>();

        Account(String id, String login, String password, String providerId, String identity) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.providerId = providerId;
            this.identity = identity;
        }
    }

    static final class Profile {
        final Account account;
        final String id;
        String name = "";
        String avatarId = "";
        boolean child;
        String externalId = "";
        boolean partner;
        String avatarUrl = "";
        String avatarUrlName = "";
        /** Opaque token in the links of this profile's lists (the lists are fetched without credentials). */
        final String listToken;
        final Map<String, String> settings = new LinkedHashMap<>();
        /** Bookmarks by content id + "|" + creator ("player": resume point, "portal": favourite). */
        final Map<String, Bookmark> bookmarks = new LinkedHashMap<>();

        Profile(Account account, String id, String listToken) {
            this.account = account;
            this.id = id;
            this.listToken = listToken;
        }
    }

    static final class PartnerProfile {
        final String externalId;
        String name = "";
        final boolean child;

        PartnerProfile(String externalId, String name, boolean child) {
            this.externalId = externalId;
            this.name = name;
            this.child = child;
        }
    }

    static final class Bookmark {
        final String contentId;
        final String creator;
        float position;
        long created;
        long updated;

        Bookmark(String contentId, String creator) {
            this.contentId = contentId;
            this.creator = creator;
        }
    }

    static final class Device {
        final String id;
        final String name;
        final String romId;
        final long registered;

        Device(String id, String name, String romId, long registered) {
            this.id = id;
            this.name = name;
            this.romId = romId;
            this.registered = registered;
        }
    }

    static final class Token {
        final String value;
        final Account account;
        final long expires;

        Token(String value, Account account, long expires) {
            this.value = value;
            this.account = account;
            this.expires = expires;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expires;
        }
    }

    /** A playback that declared itself to the concurrent-stream check. */
    static final class Stream {
        final String token;
        final Account account;
        final long started;
        long lastSeen;

        Stream(String token, Account account, long started) {
            this.token = token;
            this.account = account;
            this.started = started;
            this.lastSeen = started;
        }
    }

    /** What one play URL grants: a cid for an account, with the representations chosen for the device. */
    static final class PlaySession {
        final String token;
        final Account account;
        final String cid;
        final String delivery;
        final List<String> representations;
        final long expires;

        PlaySession(String token, Account account, String cid, String delivery, List<String> representations, long expires) {
            this.token = token;
            this.account = account;
            this.cid = cid;
            this.delivery = delivery;
            this.representations = representations;
            this.expires = expires;
        }
    }

    String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    synchronized void reset() {
        everyAccountSubscribed = null;
        accounts.clear();
        byLogin.clear();
        byBearer.clear();
        byPartnerToken.clear();
        accessTokens.clear();
        ottTokens.clear();
        streams.clear();
        sessions.clear();
        byListToken.clear();
    }

    /** Set by setSubscribed(null, …): the subscription of every account, also of those signed in later. */
    private Boolean everyAccountSubscribed;

    synchronized void setSubscribed(String userId, boolean subscribed) {
        if (userId == null) {
            everyAccountSubscribed = subscribed;
            accounts.values().forEach(account -> account.subscribed = subscribed);
            return;
        }
        Account account = accounts.get(userId);
        if (account == null) {
            throw new IllegalArgumentException("no account " + userId);
        }
        account.subscribed = subscribed;
    }

    // ------------------------------------------------------------------ accounts

    /** The account of a login at a distributor, created on first sign-in; null if the password differs. */
    Account signIn(String providerId, String login, String password) {
        String key = providerId + "\n" + login;
        Account account = byLogin.get(key);
        if (account != null) {
            return account.password.equals(password) ? account : null;
        }
        String id;
        do {
            id = String.valueOf(100000000 + random.nextInt(900000000));
        } while (accounts.containsKey(id));
        account = new Account(id, login, password, providerId, "i" + newToken(8));
        account.subscribed = Boolean.TRUE.equals(everyAccountSubscribed);
        accounts.put(account.id, account);
        byLogin.put(key, account);
        JsonObject distributor = catalog.distributor(providerId);
        if (distributor != null && "partner".equals(distributor.get("kind").getAsString())) {
            account.partnerToken = "ptn-" + newToken(16);
            byPartnerToken.put(account.partnerToken, account);
            for (JsonElement e : distributor.getAsJsonArray("partnerProfiles")) {
                JsonObject p = e.getAsJsonObject();
                account.partnerProfiles.add(new PartnerProfile("ext-" + newToken(6), p.get("name").getAsString(),
                        p.get("child").getAsBoolean()));
            }
            // Until the partner profiles are imported, the household shows the one generic profile.
            Profile generic = newProfile(account, "generic_ocs");
            generic.name = login;
            generic.partner = true;
        }
        return account;
    }

    String issueBearer(Account account) {
        String bearer = newToken(24);
        byBearer.put(bearer, account);
        return bearer;
    }

    /** The account of an "Authorization: bearertoken X" header, or null. */
    Account bearer(String authorization) {
        String token = stripScheme(authorization, "bearertoken");
        return token == null ? null : byBearer.get(token);
    }

    static String stripScheme(String authorization, String scheme) {
        if (authorization == null) {
            return null;
        }
        String prefix = scheme + " ";
        return authorization.regionMatches(true, 0, prefix, 0, prefix.length())
                ? authorization.substring(prefix.length()).trim() : null;
    }

    Account partnerAccount(String partnerToken) {
        return partnerToken == null ? null : byPartnerToken.get(partnerToken);
    }

    Profile newProfile(Account account, String id) {
        Profile profile = new Profile(account, id == null ? "p" + newToken(6) : id, newToken(12));
        for (Map.Entry<String, JsonElement> e : catalog.rules.getAsJsonObject("profileDefaults").entrySet()) {
            profile.settings.put(e.getKey(), e.getValue().getAsString());
        }
        account.profiles.put(profile.id, profile);
        byListToken.put(profile.listToken, profile);
        return profile;
    }

    void removeProfile(Profile profile) {
        profile.account.profiles.remove(profile.id);
        byListToken.remove(profile.listToken);
    }

    Profile profileByListToken(String token) {
        return token == null ? null : byListToken.get(token);
    }

    // ------------------------------------------------------------------ tokens

    Token issue(Map<String, Token> tokens, Account account, int seconds) {
        Token token = new Token(newToken(20), account, System.currentTimeMillis() + seconds * 1000L);
        tokens.put(token.value, token);
        return token;
    }

    /** Active streams of an account, after dropping those not checked for two check periods. */
    List<Stream> activeStreams(Account account) {
        long horizon = System.currentTimeMillis() - 2000L * catalog.rule("streamCheckSeconds");
        List<Stream> active = new ArrayList<>();
        for (Iterator<Stream> it = streams.values().iterator(); it.hasNext(); ) {
            Stream stream = it.next();
            if (stream.lastSeen < horizon) {
                it.remove();
            } else if (stream.account == account) {
                active.add(stream);
            }
        }
        return active;
    }

    PlaySession session(String token) {
        PlaySession session = token == null ? null : sessions.get(token);
        if (session != null && System.currentTimeMillis() >= session.expires) {
            sessions.remove(token);
            return null;
        }
        return session;
    }
}
