/*
 * Stub server: a stand-in, on 127.0.0.1, for the outside services the program talks to. Each
 * backend answers under its own path prefix, computing its answers from the request, its
 * in-memory state and small data files. Its port is the setting stub.port (default 8765), which
 * the program's address settings name.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = Integer.getInteger("stub.port", 8765);
    private static StubServer running;

    public final AnalyticsBackend analytics = new AnalyticsBackend();
    public final ZenvadexBackend zenvadex = new ZenvadexBackend();
    /** logs in with the user tokens zenvadex issued */
    public final AppBackend app = new AppBackend(token -> {
        String id = zenvadex.userTokens.get(token.replaceFirst("^Bearer ", ""));
        return id == null ? null : zenvadex.users.get(id);
    });
    public final ParseBackend parse = new ParseBackend();
    public final PaymentBackend payment = new PaymentBackend(zenvadex);
    public final PagesBackend pages = new PagesBackend();
    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/analytics/", analytics);
        server.createContext("/zenvadex/", zenvadex);
        server.createContext("/app/", app);
        server.createContext("/parse/", parse);
        server.createContext("/zenvadex/payment/", payment);
        server.createContext("/pages/", pages);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null)
            running = new StubServer();
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server at " + start().address());
        Thread.currentThread().join();
    }
}
