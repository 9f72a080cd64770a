/*
 * Runs the JDK HTTP server on loopback for tests. serve wraps item markup in an RSS 2.0 channel
 * with a fixed title, description and build date, stores the bytes under a path and returns the
 * URL. handle records the request's If-None-Match, waits delayMillis, then answers 304, 200 or
 * 404. Tests set etag and delayMillis directly and read ifNoneMatch afterward.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: serves the feeds a test makes on 127.0.0.1. With an ETag set it sends it and
 * answers 304 to a matching If-None-Match.
 */
final class FeedServer
{
    /**
     * Keyed by request path without any query; a path that was never served gets 404.
     */
    final Map<String, byte[]> feeds = new HashMap<String, byte[]>();
    /**
     * While null, no ETag header is sent and no 304 is ever given.
     */
    String etag;
    long delayMillis;
    /**
     * Holds the header of the latest request only, written on the server thread and read by the
     * test thread.
     */
    volatile String ifNoneMatch;
    private final HttpServer server;

    FeedServer() throws IOException
    {
        // Port 0 lets the system pick a free port, so parallel servers, like the slow one in
        // LoadTest, do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves an RSS 2.0 feed of the given items, written in the given encoding. */
    String serve(String path, String encoding, String items) throws IOException
    {
        // The same encoding name goes into the XML declaration and into getBytes, so the declared
        // and actual encodings agree, as the windows-1251 test needs.
        feeds.put(path, ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n<rss version=\"2.0\"><channel>\n"
                         + "<title>Проверка</title><link>http://127.0.0.1/</link>\n"
                         + "<description>Канал для проверки</description>\n"
                         + "<lastBuildDate>Wed, 16 Dec 2026 10:00:00 GMT</lastBuildDate>\n"
                         + items + "\n</channel></rss>\n").getBytes(encoding));
        return url(path);
    }

    String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        // Recorded before the delay, so a test can see the header even while the answer is still
        // pending.
        ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        try
        {
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
            return;
        }
        byte[] body = feeds.get(exchange.getRequestURI().getPath());
        if (etag != null)
        {
            exchange.getResponseHeaders().set("ETag", etag);
            // A matching If-None-Match gives 304 with length -1, meaning no body, while the ETag
            // header has already been set.
            if (etag.equals(ifNoneMatch))
            {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        }
        // For 200 the exact byte length is sent, and the loaded channel reports it as its size,
        // which ReadTest compares with the stored bytes.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
