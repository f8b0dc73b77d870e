// Stand-in for the app's backend (API, sign-in and partner pages, media and licence servers): one HTTPS server on 127.0.0.1:443.
package fr.fenroren.ocs.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Entry point of the backend stand-in, for tests and for the start command.
 *
 * The app reaches it through its own host names: the JVM maps them to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/backend/hosts and trusts its certificate through
 * -Djavax.net.ssl.trustStore (the trust store the build makes next to the key store).
 *
 * One server per JVM: the running instance is registered in the platform MBean server, so code
 * loaded by another class loader (each Robolectric sandbox has its own) finds and drives the same
 * one. If another JVM holds the port, start() waits for it (backend.standin.waitSeconds, 120 s).
 */
public final class BackendStandIn {

    static final String KEYSTORE_PASSWORD = "standin";
    private static final int PORT = 443;
    /** A string literal: one object per JVM, whatever class loader loaded this class. */
    private static final String LOCK = "fr.fenroren.ocs.backend.BackendStandIn.lock";

    private BackendStandIn() {
    }

    /** Starts the stand-in unless it already runs in this JVM. */
    public static void start() {
        synchronized (LOCK) {
            if (server().isRegistered(name())) {
                return;
            }
            try {
                Backend backend = new Backend(Catalog.load());
                HttpsServer httpsServer = bind(sslContext());
                httpsServer.createContext("/", backend);
                ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "backend-stand-in");
                    thread.setDaemon(true);
                    return thread;
                });
                httpsServer.setExecutor(executor);
                // The server's dispatcher thread takes the daemon flag of the thread that starts it.
                Thread starter = new Thread(httpsServer::start, "backend-stand-in-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server().registerMBean(new StandardMBean(new Control(backend, httpsServer, executor), ControlMBean.class), name());
            } catch (Exception e) {
                throw new IllegalStateException("Backend stand-in could not start: " + e, e);
            }
        }
    }

    /** Stops the stand-in of this JVM, if any. */
    public static void stop() {
        synchronized (LOCK) {
            if (server().isRegistered(name())) {
                invoke("stop", new Object[0], new String[0]);
            }
        }
    }

    /** Test use: forgets every account, profile, token, device and stream (starts the stand-in if needed). */
    public static void reset() {
        start();
        invoke("reset", new Object[0], new String[0]);
    }

    /**
     * Test use only (and the start command's host.subscribed option): the one way an account gets (or
     * loses) a subscription; a null userId sets it for every account, also those signed in later,
     * until reset().
     */
    public static void setSubscribed(String userId, boolean subscribed) {
        start();
        invoke("setSubscribed", new Object[]{userId, subscribed}, new String[]{String.class.getName(), boolean.class.getName()});
    }

    /** Runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private static Object invoke(String operation, Object[] params, String[] signature) {
        try {
            return server().invoke(name(), operation, params, signature);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in: " + operation + " failed: " + e, e);
        }
    }

    private static MBeanServer server() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    private static ObjectName name() {
        try {
            return new ObjectName("fr.fenroren.ocs.backend:type=BackendStandIn");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpsServer bind(SSLContext sslContext) throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT);
        long deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("backend.standin.waitSeconds", 120);
        while (true) {
            try {
                HttpsServer httpsServer = HttpsServer.create(address, 64);
                httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                    @Override
                    public void configure(HttpsParameters params) {
                        // the engine's own defaults: the two providers do not name the same suites
                    }
                });
                return httpsServer;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new BindException("port " + PORT + " of 127.0.0.1 stays in use (another stand-in?)");
                }
                Thread.sleep(250);
            }
        }
    }

    /** The key store made by the build: -Dbackend.standin.keystore, else /backend/standin-keystore.p12 on the class path. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("backend.standin.keystore");
        try (InputStream in = path != null ? new FileInputStream(new File(path))
                : BackendStandIn.class.getResourceAsStream("/backend/standin-keystore.p12")) {
            if (in == null) {
                throw new IOException("no /backend/standin-keystore.p12 on the class path (made by the build) and no -Dbackend.standin.keystore");
            }
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
        return new SSLContext(new ProviderChoosingContext(keyManagers), null, "TLS") {
        };
    }

    /**
     * TLS of the server side, from the provider the JVM puts first when a connection comes: the JDK's
     * own, or Conscrypt once Robolectric has installed it (the JDK's TLS classes then fail to start:
     * they take their EC parameters from Conscrypt, which refuses some of them).
     */
    static final class ProviderChoosingContext extends SSLContextSpi {
        private final KeyManager[] keyManagers;
        private SSLContext jdk;
        private SSLContext conscrypt;
        private Provider conscryptProvider;

        ProviderChoosingContext(KeyManager[] keyManagers) {
            this.keyManagers = keyManagers;
        }

        private synchronized SSLContext current() {
            try {
                Provider first = Security.getProviders()[0];
                if ("Conscrypt".equals(first.getName())) {
                    // Robolectric may install another instance of it later (one per sandbox)
                    if (conscryptProvider != first) {
                        SSLContext context = SSLContext.getInstance("TLS", first);
                        context.init(keyManagers, null, null);
                        conscrypt = context;
                        conscryptProvider = first;
                    }
                    return conscrypt;
                }
                if (jdk == null) {
                    SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                    context.init(keyManagers, null, null);
                    jdk = context;
                }
                return jdk;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return current().getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return current().getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return current().createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return current().createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return current().getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return current().getClientSessionContext();
        }
    }

    /** Management view of the running stand-in (the platform MBean server is shared by every class loader). */
    public interface ControlMBean {
        void reset();

        void setSubscribed(String userId, boolean subscribed);

        void stop();
    }

    static final class Control implements ControlMBean {
        private final Backend backend;
        private final HttpsServer httpsServer;
        private final ExecutorService executor;

        Control(Backend backend, HttpsServer httpsServer, ExecutorService executor) {
            this.backend = backend;
            this.httpsServer = httpsServer;
            this.executor = executor;
        }

        @Override
        public void reset() {
            backend.store.reset();
        }

        @Override
        public void setSubscribed(String userId, boolean subscribed) {
            backend.store.setSubscribed(userId, subscribed);
        }

        @Override
        public void stop() {
            httpsServer.stop(0);
            executor.shutdownNow();
            try {
                server().unregisterMBean(name());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
