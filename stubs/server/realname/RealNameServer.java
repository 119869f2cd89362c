// Replacement for the real-name check server that com.work.realname.RealNameDialog calls, which can't be had here.
// A small HTTP server on the JDK's com.sun.net.httpserver: it answers /sdk/open/api/post/Check/idCard by looking
// the decoded n (name) and id (ID number) up in a registry file, one "name,ID" pair a line (UTF-8).
// Start: java stubs/server/realname/RealNameServer.java PORT REGISTRY_FILE
package realname;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RealNameServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("real-name server on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path registry) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            int status = 404;
            String body = "{\"code\":\"404\",\"message\":\"not found\"}";
            if ("/sdk/open/api/post/Check/idCard".equals(uri.getPath())) {
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String pairAsked = query.get("n") + "," + query.get("id");
                boolean registered = Files.readAllLines(registry, UTF_8).stream()
                        .anyMatch(line -> line.trim().equals(pairAsked));
                status = 200;
                body = registered ? "{\"code\":\"1\",\"message\":\"实名认证通过\"}"
                        : "{\"code\":\"0\",\"message\":\"姓名与身份证号不匹配\"}";
            }
            byte[] bytes = body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
