// Stand-in for the app's backend: its web pages (sign-in, account, partner profiles, help) and placeholder images.
package fr.fenroren.ocs.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves fixed French HTML pages and generated images. Every /hc/fr/articles/ path returns the
 * same paragraph, unlike a real help centre with distinct articles. Each image is a flat
 * single-colour PNG whose colour comes from the file name's hash, not real artwork: 16×16 for
 * "icone-" names, 36×64 when the name contains "portrait", and 64×36 otherwise. Images are cached
 * by name, so repeated requests reuse the same bytes.
 */
final class Web {

    private final Catalog catalog;
    private final Store store;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Web(Catalog catalog, Store store) {
        this.catalog = catalog;
        this.store = store;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value == null ? "" : value) + "\">";
    }

    private static String withQuery(String url, String name, String value) {
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Catalog.enc(value);
    }

    // ------------------------------------------------------------------ images

    /** /statics/img/{name}.png: a plain PNG of one colour taken from the name (portraits upright, icons square). */
    void statics(HttpCall call) {
        if (call.segments.size() != 3 || !"img".equals(call.segments.get(1)) || !call.segments.get(2).matches("[a-z0-9-]+\\.png")) {
            return;
        }
        String name = call.segments.get(2);
        byte[] png = images.computeIfAbsent(name, n -> {
            int hash = n.hashCode();
            int rgb = ((64 + (hash & 0x7f)) << 16) | ((64 + ((hash >> 8) & 0x7f)) << 8) | (64 + ((hash >> 16) & 0x7f));
            if (n.startsWith("icone-")) {
                return png(16, 16, rgb);
            }
            return n.contains("portrait") ? png(36, 64, rgb) : png(64, 36, rgb);
        });
        call.header("Cache-Control", "max-age=3600");
        call.send(200, "image/png", png);
    }

    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        int[] fields = {width, height};
        for (int f = 0; f < 2; f++) {
            for (int b = 0; b < 4; b++) {
                header[f * 4 + b] = (byte) (fields[f] >> (24 - 8 * b));
            }
        }
        header[8] = 8; // bit depth
        header[9] = 2; // truecolour
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        for (int b = 0; b < 4; b++) {
            out.write(data.length >> (24 - 8 * b));
        }
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long c = crc.getValue();
        for (int b = 0; b < 4; b++) {
            out.write((int) (c >> (24 - 8 * b)));
        }
    }

    // ------------------------------------------------------------------ service site

    void site(HttpCall call, Hosts hosts) {
        String path = call.path();
        switch (path) {
            case "/":
                call.html(200, page("Accueil", "<p>Films, séries, magazines et chaînes en direct.</p><ul>"
                        + "<li><a href=\"/guide-tv\">Guide TV</a></li><li><a href=\"/cgu\">Conditions générales d'utilisation</a></li>"
                        + "<li><a href=\"/mentions-legales\">Mentions légales</a></li></ul>"));
                return;
            case "/signin":
                signIn(call);
                return;
            case "/compte":
                account(call);
                return;
            case "/guide-tv":
                call.html(200, page("Guide TV", catalog.guideHtml()));
                return;
            case "/cgu":
                call.html(200, page("Conditions générales d'utilisation",
                        "<p>Le service est réservé aux abonnés. Les programmes sont disponibles pendant la durée indiquée sur leur fiche.</p>"));
                return;
            case "/mentions-legales":
                call.html(200, page("Mentions légales", "<p>Site de démonstration, sans collecte de données.</p>"));
                return;
            default:
        }
    }

    /**
     * The distributors' sign-in stand-in: the first sign-in of a login creates its account, without
     * subscription; the browser is then sent to the app's redirect URI with the token it reads
     * (core/domain/auth/explicit/CheckAuthUseCase), which carries the subscription's "i" only for
     * a subscribed account.
     */
    private void signIn(HttpCall call) {
        String providerId = call.param("provider");
        String redirect = call.param("redirect_uri");
        JsonObject distributor = providerId == null ? null : catalog.distributor(providerId);
        if (distributor == null || redirect == null || !redirect.startsWith("ocsgo:")) {
            call.html(400, page("Connexion", "<p>Lien de connexion invalide.</p>"));
            return;
        }
        String login = call.param("login");
        String password = call.param("password");
        String error = "";
        if (login != null) {
            login = login.trim();
            if (login.isEmpty() || password == null || password.isEmpty()) {
                error = "Identifiant et mot de passe sont obligatoires.";
            } else {
                Store.Account account = store.signIn(providerId, login, password);
                if (account != null) {
                    String bearer = store.issueBearer(account);
                    String fields = (account.subscribed ? "i=" + Catalog.enc(account.identity) + "&" : "") + "user_id=" + Catalog.enc(account.id)
                            + "&provider=" + Catalog.enc(account.providerId) + "&bearertoken=" + Catalog.enc(bearer);
                    String token = Base64.getEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
                    call.redirect(withQuery(withQuery(redirect, "ocs_state", store.newToken(8)), "token", token));
                    return;
                }
                error = "Identifiant ou mot de passe incorrect.";
            }
        }
        call.html(error.isEmpty() ? 200 : 401, page("Connexion - " + distributor.get("name").getAsString(),
                (error.isEmpty() ? "" : "<p role=\"alert\">" + escape(error) + "</p>")
                        + "<form method=\"post\" action=\"/signin\">" + hidden("provider", providerId) + hidden("redirect_uri", redirect)
                        + "<p><label>Identifiant <input name=\"login\" autocomplete=\"username\"></label></p>"
                        + "<p><label>Mot de passe <input name=\"password\" type=\"password\" autocomplete=\"current-password\"></label></p>"
                        + "<p><button type=\"submit\">Se connecter</button></p></form>"));
    }

    /** Account page opened with the account token (GetOttAccountUrlUseCase): what the account holds. */
    private void account(HttpCall call) {
        Store.Token token = store.ottTokens.get(call.query("token"));
        if (token == null || token.expired()) {
            call.html(401, page("Mon compte", "<p>Session expirée : rouvrez cette page depuis l'application.</p>"));
            return;
        }
        Store.Account account = token.account;
        StringBuilder devices = new StringBuilder("<ul>");
        for (Store.Device device : account.devices) {
            devices.append("<li>").append(escape(device.name)).append("</li>");
        }
        devices.append("</ul>");
        call.html(200, page("Mon compte", "<p>Identifiant : " + escape(account.login) + "</p>"
                + "<p>Abonnement : " + (account.subscribed ? "actif" : "aucun abonnement actif") + "</p>"
                + "<p>Profils : " + account.profiles.size() + "</p>"
                + "<p>Appareils de téléchargement (" + account.devices.size() + "/" + catalog.rule("maxDevices") + ") :</p>"
                + devices));
    }

    // ------------------------------------------------------------------ help centre

    void help(HttpCall call) {
        String path = call.path();
        if ("/hc/fr/requests/new".equals(path)) {
            call.html(200, page("Nous contacter", "<p>Écrivez-nous depuis la rubrique Aide de votre espace client.</p>"));
        } else if (path.startsWith("/hc/fr/articles/")) {
            call.html(200, page("Aide", "<p>Votre abonnement est géré par votre distributeur : "
                    + "rendez-vous dans son espace client pour le modifier.</p>"));
        } else if ("/hc/fr".equals(path) || "/".equals(path)) {
            call.html(200, page("Centre d'aide", "<ul><li><a href=\"/hc/fr/requests/new\">Nous contacter</a></li></ul>"));
        }
    }

    // ------------------------------------------------------------------ partner profiles pages

    /**
     * Partner profiles pages (OrangeUrlsRepositoryImpl, opened by OrangeWebViewActivity with a POST
     * of OrangeAPIToken): import the partner's profiles, pick one, or rename one; each ends on the
     * app's urlOK, urlKO or urlCancel callback.
     */
    void partner(HttpCall call, Hosts hosts) {
        String path = call.path();
        if ("/".equals(path) || "/compte".equals(path)) {
            call.html(200, page("Espace client", "<p>Gérez ici les profils de votre foyer.</p>"));
            return;
        }
        if (!path.startsWith("/profiles/")) {
            return;
        }
        String ok = call.param("urlOK");
        String ko = call.param("urlKO");
        String cancel = call.param("urlCancel");
        if (!"OTP_OCS".equals(call.param("partner")) || ok == null || ko == null) {
            call.html(400, page("Profils", "<p>Paramètres manquants.</p>"));
            return;
        }
        String partnerToken = call.param("OrangeAPIToken");
        Store.Account account = store.partnerAccount(partnerToken);
        if (account == null) {
            call.redirect(ko);
            return;
        }
        switch (path) {
            case "/profiles/import":
                importProfiles(account, hosts);
                call.redirect(ok);
                return;
            case "/profiles/select":
                select(call, account, ok, ko, cancel);
                return;
            case "/profiles/edit-and-close":
                edit(call, account, partnerToken, ok, ko, cancel);
                return;
            case "/profiles/edit-and-close/save":
                save(call, account, ok, ko);
                return;
            default:
        }
    }

    /** Copies the partner's profiles into the household, which then drops its generic profile. */
    private void importProfiles(Store.Account account, Hosts hosts) {
        for (Store.PartnerProfile p : account.partnerProfiles) {
            if (householdProfile(account, p.externalId) == null) {
                Store.Profile profile = store.newProfile(account, null);
                profile.name = p.name;
                profile.child = p.child;
                profile.partner = true;
                profile.externalId = p.externalId;
                profile.avatarUrl = "https://" + hosts.api + "/statics" + Catalog.image("avatar-" + p.externalId);
                profile.avatarUrlName = p.name;
            }
        }
        Store.Profile generic = householdProfile(account, "");
        if (generic != null && generic.partner) {
            store.removeProfile(generic);
        }
    }

    private static Store.Profile householdProfile(Store.Account account, String externalId) {
        for (Store.Profile profile : account.profiles.values()) {
            if (profile.externalId.equals(externalId)) {
                return profile;
            }
        }
        return null;
    }

    private static Store.PartnerProfile partnerProfile(Store.Account account, String externalId) {
        for (Store.PartnerProfile p : account.partnerProfiles) {
            if (p.externalId.equals(externalId)) {
                return p;
            }
        }
        return null;
    }

    private void select(HttpCall call, Store.Account account, String ok, String ko, String cancel) {
        StringBuilder list = new StringBuilder("<ul>");
        int count = 0;
        for (Store.Profile profile : account.profiles.values()) {
            if (profile.partner && !profile.externalId.isEmpty()) {
                count++;
                list.append("<li><a href=\"").append(escape(withQuery(ok, "externalId", profile.externalId))).append("\">")
                        .append(escape(profile.name)).append("</a></li>");
            }
        }
        list.append("</ul>");
        if (count == 0) {
            call.redirect(ko);
            return;
        }
        if (cancel != null) {
            list.append("<p><a href=\"").append(escape(cancel)).append("\">Annuler</a></p>");
        }
        call.html(200, page("Qui regarde ?", list.toString()));
    }

    private void edit(HttpCall call, Store.Account account, String partnerToken, String ok, String ko, String cancel) {
        String externalId = call.param("currentProfile");
        Store.PartnerProfile p = externalId == null ? null : partnerProfile(account, externalId);
        if (p == null) {
            call.redirect(ko);
            return;
        }
        call.html(200, page("Modifier le profil",
                "<form method=\"post\" action=\"/profiles/edit-and-close/save\">" + hidden("partner", "OTP_OCS")
                        + hidden("OrangeAPIToken", partnerToken) + hidden("currentProfile", externalId)
                        + hidden("urlOK", ok) + hidden("urlKO", ko)
                        + "<p><label>Nom <input name=\"name\" value=\"" + escape(p.name) + "\"></label></p>"
                        + "<p><button type=\"submit\">Enregistrer</button></p></form>"
                        + (cancel == null ? "" : "<p><a href=\"" + escape(cancel) + "\">Annuler</a></p>")));
    }

    private void save(HttpCall call, Store.Account account, String ok, String ko) {
        Store.PartnerProfile p = partnerProfile(account, String.valueOf(call.param("currentProfile")));
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (p == null || name.isEmpty()) {
            call.redirect(ko);
            return;
        }
        p.name = name;
        Store.Profile profile = householdProfile(account, p.externalId);
        if (profile != null) {
            profile.name = name;
            profile.avatarUrlName = name;
        }
        call.redirect(ok);
    }
}
