/*
 * The run's setting that points the app's own https hosts at LocalServer, so no URL in the app's
 * code is edited: a java.net URL handler for https, installed once per JVM, that opens
 * http://127.0.0.1:<port> with the same path and query for the hosts below. The port is the system
 * property localserver.port, so a later install (another server, another Robolectric sandbox)
 * only moves the port. Requests to other hosts go to the JDK's own https handler.
 */
package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

public final class HostRedirect {
    public static final String PORT_PROPERTY = "localserver.port";

    /**
     * The hosts this stand-in serves: the API base URLs (NetworkingClient's constructor and
     * OPBaseActivity's promo-code dialog), Nominatim (NetworkingClient.getLocation), Google's
     * Directions service (GMapV2Direction), the upload and image hosts of the stand-in's own data,
     * and Facebook's Graph: it answers the profile ("me") of the accounts in its data, and 404 to
     * the rest (the profile's picture, R.string.get_profile_image_with_id), with no call leaving
     * the machine.
     */
    public static final Set<String> HOSTS = Set.of("api.example", "api-staging.example", "staging-api.example",
            "nominatim.openstreetmap.org", "maps.googleapis.com", "uploads.example", "img.example", "graph.facebook.com");

    private HostRedirect() {
    }

    /** Sends https requests for HOSTS to 127.0.0.1:port from now on. */
    public static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        try {
            URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(jdkHttps) : null);
        } catch (Error alreadyInstalled) {
            // Installed by an earlier call (possibly from another class loader); it reads the same property.
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        try {
            if (!"127.0.0.1".equals(new URL("https://api.example/").openConnection().getURL().getHost())) {
                throw new IllegalStateException("Another URL handler factory is installed; the app's hosts are not redirected");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL jdkHttps;

        Handler(URL jdkHttps) {
            this.jdkHttps = jdkHttps;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String port = System.getProperty(PORT_PROPERTY);
            if (port != null && HOSTS.contains(url.getHost().toLowerCase(Locale.ROOT))) {
                URLConnection local = new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
                return url.getHost().equalsIgnoreCase("graph.facebook.com") ? new Streaming((HttpURLConnection) local) : local;
            }
            // A URL built against an https context keeps that context's (the JDK's) handler.
            URL real = new URL(jdkHttps, url.toExternalForm());
            return proxy == null ? real.openConnection() : real.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    /**
     * The connection that Facebook's SDK gets. It asks for chunked streaming on every request, a
     * GET too; Android's HttpURLConnection then sends a request without a body, while the JDK's
     * fails ("cannot write ... doOutput=false"). Here the mode reaches only a request that writes.
     * The members called by the SDK and by Glide (the profile picture) are passed on.
     */
    private static final class Streaming extends HttpURLConnection {
        private final HttpURLConnection real;
        private int chunk = -1;

        Streaming(HttpURLConnection real) {
            super(real.getURL());
            this.real = real;
        }

        @Override public void setChunkedStreamingMode(int length) { chunk = length; }
        @Override public OutputStream getOutputStream() throws IOException {
            if (chunk != -1 && real.getDoOutput()) real.setChunkedStreamingMode(chunk);
            return real.getOutputStream();
        }
        @Override public void setDoOutput(boolean out) { real.setDoOutput(out); }
        @Override public void setDoInput(boolean in) { real.setDoInput(in); }
        @Override public void setUseCaches(boolean use) { real.setUseCaches(use); }
        @Override public void setInstanceFollowRedirects(boolean follow) { real.setInstanceFollowRedirects(follow); }
        @Override public void setRequestMethod(String method) throws ProtocolException { real.setRequestMethod(method); }
        @Override public String getRequestMethod() { return real.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { real.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
        @Override public void setConnectTimeout(int ms) { real.setConnectTimeout(ms); }
        @Override public void setReadTimeout(int ms) { real.setReadTimeout(ms); }
        @Override public void connect() throws IOException { real.connect(); }
        @Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return real.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return real.getHeaderField(name); }
        @Override public int getContentLength() { return real.getContentLength(); }
        @Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
        @Override public InputStream getErrorStream() { return real.getErrorStream(); }
        @Override public void disconnect() { real.disconnect(); }
        @Override public boolean usingProxy() { return false; }
    }
}
