// Stand-in for the app's token server, which Utils.sendFCMTokenToServer posts each Firebase token to.
// Listens on this machine at the port and path of the given URL (the token_server_url setting), keeps each
// token it receives, answers 200, and 400 when the form field "token" is missing or empty.
package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenServer {
    private final HttpServer server;
    private final List<String> tokens = new CopyOnWriteArrayList<String>();

    public TokenServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String token = null;
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
                while (body.hasNext()) {
                    String[] field = body.next().split("=", 2);
                    if (field.length == 2 && field[0].equals("token") && !field[1].isEmpty()) {
                        token = URLDecoder.decode(field[1], "UTF-8");
                    }
                }
                if (token != null) {
                    tokens.add(token);
                }
                exchange.sendResponseHeaders(token != null ? 200 : 400, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The tokens received so far, oldest first. */
    public List<String> tokens() {
        return tokens;
    }

    public void stop() {
        server.stop(0);
    }
}
