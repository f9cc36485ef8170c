// Stand-in for the outside hosts the app names (Constants.SERVICE_STATUS_URL, Constants.NOTIFY_URL):
// one local HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort point at. It gets
// proxy-style requests (absolute URI, Host header) and hands them on by host.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServers {
    public final TrackerNet trackerNet = new TrackerNet();
    public final NotifyServer notify = new NotifyServer();

    private HttpServer mServer;
    private ExecutorService mPool;

    /** Starts the server on an ephemeral port and routes the JVM's plain-http traffic to it. */
    public static StubServers start() throws IOException {
        final StubServers s = new StubServers();
        s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        // A client may leave a body unread (NotifyDialog opens the zip URL twice), so each
        // exchange gets its own thread.
        s.mPool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.mServer.setExecutor(s.mPool);
        s.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
        mPool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        // Absolute-form request line gives the host in the URI; else take the Host header.
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        }
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        if ("cloud.tfl.gov.uk".equals(host) && "/TrackerNet/LineStatus".equals(path)) {
            body = trackerNet.xml().getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else if ("203.0.113.10".equals(host) && "/nyc/chkApi.php".equals(path)) {
            notify.awaitRelease();
            body = notify.json().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if ("203.0.113.10".equals(host) && path.startsWith(NotifyServer.DB_PATH)) {
            body = notify.zip(path.substring(NotifyServer.DB_PATH.length()));
            type = "application/zip";
        }
        if (body == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(404, body.length);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
        }
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
