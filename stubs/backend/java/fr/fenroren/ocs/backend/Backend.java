// Stand-in for the app's backend: routes each request by host name and path.
package fr.fenroren.ocs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

final class Backend implements HttpHandler {

    private static final Logger LOG = Logger.getLogger(Backend.class.getName());

    final Catalog catalog;
    final Store store;
    private final AppsApi apps;
    private final PlayApi play;
    private final Web web;

    Backend(Catalog catalog) {
        this.catalog = catalog;
        this.store = new Store(catalog);
        this.apps = new AppsApi(catalog, store);
        this.play = new PlayApi(catalog, store);
        this.web = new Web(catalog, store);
    }

    @Override
    public void handle(HttpExchange exchange) {
        HttpCall call = null;
        try {
            call = new HttpCall(exchange);
            route(call);
            if (!call.answered()) {
                throw new HttpCall.Failure(404, HttpCall.Failure.message(404, "Introuvable : " + call.path()));
            }
        } catch (HttpCall.Failure failure) {
            call.json(failure.status, failure.body);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "backend stand-in: " + exchange.getRequestURI(), e);
            if (call != null) {
                call.json(500, HttpCall.Failure.message(500, String.valueOf(e)));
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpCall call) throws Exception {
        Hosts hosts = Hosts.of(call.host);
        String first = call.segments.isEmpty() ? "" : call.segments.get(0);
        if (Hosts.API.contains(call.host)) {
            if (call.segments.size() >= 2 && "apps".equals(first) && "v2".equals(call.segments.get(1))) {
                synchronized (store) {
                    apps.handle(call, hosts);
                }
            } else if (call.segments.size() >= 2 && "core".equals(first) && "v1".equals(call.segments.get(1))) {
                synchronized (store) {
                    play.handle(call, hosts);
                }
            } else if ("media".equals(first)) {
                synchronized (store) {
                    play.media(call);
                }
            } else if ("statics".equals(first)) {
                web.statics(call);
            }
        } else if (Hosts.WEB.contains(call.host)) {
            synchronized (store) {
                web.site(call, hosts);
            }
        } else if (Hosts.HELP.contains(call.host)) {
            web.help(call);
        } else if (Hosts.PARTNER.contains(call.host)) {
            synchronized (store) {
                web.partner(call, hosts);
            }
        } else {
            throw new HttpCall.Failure(404, HttpCall.Failure.message(404, "Hôte inconnu : " + call.host));
        }
    }
}
