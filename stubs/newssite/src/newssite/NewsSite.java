/*
 * Stand-in for the news website that the crawler reads, which can't be reached here: a small
 * HTTP server on 127.0.0.1 that answers each request with a file of the folder given on its
 * command line, chosen by the request's path and query: /a/b.aspx?x=1 -> <folder>/a/b.aspx/x=1.html,
 * and with no query -> <folder>/a/b.aspx/index.html.
 * Run: java stubs/newssite/src/newssite/NewsSite.java stubs/newssite/site 8088
 */
package newssite;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NewsSite {

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            File file = new File(folder, exchange.getRequestURI().getPath() + "/" + (query == null ? "index" : query) + ".html");
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("news site stand-in on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
    }
}
