/*
 * Creates WebSocket clients that connect over wss on port 4433 with two-way TLS. The constructor
 * reads two CA certificates into an in-memory trust store and reads the user's PKCS12 stream,
 * unlocked with the given password, into a key store. Each getAsyncHttpClient call then builds a
 * new AsyncHttpClient on the default instance's server and gives it a TLS context made from those
 * stores, with strict hostname checks. A failing trust store throws during construction, while a
 * failing user store only surfaces when a client is requested.
 */
package com.orange.labs.cast.network;

import com.koushikdutta.async.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * WebSocket factory using two-way SSL authentication
 */
public class WebSocketClientWithSLLTwoWaysFactory extends WebSocketClientFactoryAbstract {

    /**
     * Holds the root and generic CA certificates used to verify the server.
     */
    private KeyStore serverKeystore;
    /**
     * Client certificate and key shown to the server; null if the PKCS12 load failed.
     */
    private KeyStore userKeystore;
    /**
     * Opens the user PKCS12 stream and also unlocks its private key entries.
     */
    private String password;

    public WebSocketClientWithSLLTwoWaysFactory(String password, InputStream rootCA, InputStream genericCA, InputStream userKeystore) {
        // Must be assigned before loadUserKeystore runs, because that method reads this field to
        // open the PKCS12 stream.
        this.password = password;
        this.serverKeystore = loadServerKeystore(rootCA, genericCA);
        this.userKeystore = loadUserKeystore(userKeystore);
    }

    @Override
    public String getScheme() {
        return "wss";
    }

    @Override
    public Integer getPort() {
        return 4433;
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        // A new client sharing the default instance's server is built on every call, so the TLS
        // settings below go on this client and not on the default instance.
        AsyncHttpClient client = new AsyncHttpClient(AsyncHttpClient.getDefaultInstance().getServer());

        try {
            // A null store means the constructor's load failed; throwing here turns that into the
            // IllegalStateException below.
            if (userKeystore == null) {
                throw new KeyStoreException("User keystore not loaded");
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(serverKeystore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password that opened the PKCS12 stream unlocks its keys.
            keyManagerFactory.init(userKeystore, password.toCharArray());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider use its default source.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

            client.getSSLSocketMiddleware().setSSLContext(sslContext);
            client.getSSLSocketMiddleware().setTrustManagers(trustManagerFactory.getTrustManagers());
            client.getSSLSocketMiddleware().setHostnameVerifier(new StrictHostnameVerifier());
            //noinspection deprecation
            client.getSSLSocketMiddleware().getSSLContext().getSupportedSSLParameters().setWantClientAuth(true);
        } catch (KeyStoreException e) {
            // Each setup failure becomes an unchecked IllegalStateException carrying the cause, so
            // no partly configured client is returned.
            throw new IllegalStateException("SSL setup failed", e);
        }catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SSL setup failed", e);
        } catch (KeyManagementException e) {
            throw new IllegalStateException("SSL setup failed", e);
        } catch (UnrecoverableKeyException e) {
            throw new IllegalStateException("SSL setup failed", e);
        }

        // Returned only when the setup above completed.
        return client;
    }

    /**
     * Builds an in-memory store holding the two trusted certificates. Throws if any step
     * fails.
     */
    private KeyStore loadServerKeystore(InputStream rootCA, InputStream genericCA) {
        KeyStore keyStore = null;

        try {
            // Each stream is parsed as one X.509 certificate; neither stream is closed here.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            Certificate rootCertificate = certificateFactory.generateCertificate(rootCA);
            Certificate genericCertificate = certificateFactory.generateCertificate(genericCA);

            KeyStore loadedKeyStore = KeyStore.getInstance("PKCS12");
            // Loading from null creates an empty store, which the entries below fill.
            loadedKeyStore.load(null);

            // The two aliases must differ, or the second entry would replace the first; both
            // certificates become trust anchors.
            loadedKeyStore.setCertificateEntry("root", rootCertificate);
            loadedKeyStore.setCertificateEntry("generic1", genericCertificate);
            keyStore = loadedKeyStore;
        } catch (KeyStoreException e) {
            throw new IllegalStateException("Trust store setup failed", e);
        } catch (CertificateException e) {
            throw new IllegalStateException("Trust store setup failed", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Trust store setup failed", e);
        } catch (IOException e) {
            throw new IllegalStateException("Trust store setup failed", e);
        }

        return keyStore;
    }

    private KeyStore loadUserKeystore(InputStream userKeystore) {
        KeyStore keyStore = null;

        try {
            KeyStore loadedKeyStore = KeyStore.getInstance("PKCS12");
            // A wrong password or unreadable stream is only printed, leaving keyStore null for
            // getAsyncHttpClient to reject.
            loadedKeyStore.load(userKeystore, password.toCharArray());
            keyStore = loadedKeyStore;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return keyStore;
    }
}
