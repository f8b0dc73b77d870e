// Stand-in for the app's backend: the host names the app's code names, by role and environment.
package fr.fenroren.ocs.backend;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Every name here is also in stubs/backend/hosts and in the certificate the build makes. */
final class Hosts {

    /** Retrofit bases (remote/Constants.kt), link bases (BaseUrlsRepositoryImpl), search constants (commons/Constants.kt). */
    static final Set<String> API = new HashSet<>(Arrays.asList(
            "api.service.example", "api-preprod.service.example",
            "api.streaming.example", "api-int.streaming.example",
            "api.vodservice.example"));

    /** Service home pages (sign-in stand-in, account page, legal pages, TV guide). */
    static final Set<String> WEB = new HashSet<>(Arrays.asList("www.streaming.example", "www.vodservice.example"));

    /** Help centre pages. */
    static final Set<String> HELP = new HashSet<>(Arrays.asList("help.streaming.example", "help.vodservice.example"));

    /** Partner profiles web pages (BaseUrlsRepositoryImpl, remote/Constants.kt). */
    static final Set<String> PARTNER = new HashSet<>(Arrays.asList(
            "profiles.telecom.example", "profiles-int.telecom.example",
            "profiles.provider.example", "profiles-preprod.provider.example"));

    final String api;
    final String service;
    final String web;
    final String help;
    final String partner;

    private Hosts(boolean integration) {
        api = integration ? "api-int.streaming.example" : "api.streaming.example";
        service = integration ? "api-preprod.service.example" : "api.service.example";
        web = "www.streaming.example";
        help = "help.streaming.example";
        partner = integration ? "profiles-int.telecom.example" : "profiles.telecom.example";
    }

    private static final Hosts PROD = new Hosts(false);
    private static final Hosts INTEGRATION = new Hosts(true);

    /** The hosts of the environment a request came to (the app's preprod setting uses the "-int"/"-preprod" hosts). */
    static Hosts of(String requestHost) {
        return requestHost.contains("-int.") || requestHost.contains("-preprod.") ? INTEGRATION : PROD;
    }

    /** Replaces {api}, {service}, {web}, {help} and {partner} in a data set URL. */
    String expand(String url) {
        return url.replace("{api}", api).replace("{service}", service).replace("{web}", web)
                .replace("{help}", help).replace("{partner}", partner);
    }
}
