// Stand-in for the platform's open API on 127.0.0.1: issues app tokens, access tokens for issued app tokens,
// and stores a multipart upload that carries an issued access token, answering the stored file's path.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves three JSON endpoints on a free loopback port, whose number start returns. Callers must
 * get an app token, exchange it at login for an access token, and pass that access token in the
 * upload query. Tokens are random UUIDs held only in memory. An upload whose file name already
 * exists under root is saved with a numeric prefix. Every answer, failures included, goes out as
 * HTTP 200 with a status field.
 */
public class OpenApiServer {
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final File root;
    private HttpServer server;

    public OpenApiServer(File root) {
        this.root = root;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/getAppToken.do", e -> reply(e, appToken(body(e))));
        server.createContext("/api/login.do", e -> reply(e, login(body(e))));
        server.createContext("/attachment/upload.do", e -> reply(e, upload(e)));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject appToken(byte[] body) {
        JSONObject request = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8));
        if (request.getString("appId") == null || request.getString("appSecuret") == null) {
            return fail("appId and appSecuret are needed");
        }
        return token(appTokens, "app_token");
    }

    private JSONObject login(byte[] body) {
        JSONObject request = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8));
        return appTokens.contains(request.getString("apptoken")) ? token(accessTokens, "access_token") : fail("unknown app token");
    }

    private JSONObject upload(HttpExchange exchange) throws IOException {
        Matcher token = Pattern.compile("access_token=([^&]*)").matcher(exchange.getRequestURI().getQuery());
        if (!token.find() || !accessTokens.contains(token.group(1))) {
            return fail("unknown access token");
        }
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        for (String part : new String(body(exchange), StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start > 0) {
                File target = new File(root, name.group(1));
                for (int i = 1; target.exists(); i++) {
                    target = new File(root, i + "_" + name.group(1));
                }
                root.mkdirs();
                Files.write(target.toPath(), part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                JSONObject answer = new JSONObject();
                answer.put("status", "success");
                answer.put("url", target.getAbsolutePath());
                return answer;
            }
        }
        return fail("no file part");
    }

    private static JSONObject token(Set<String> issued, String name) {
        String token = UUID.randomUUID().toString();
        issued.add(token);
        JSONObject data = new JSONObject();
        data.put(name, token);
        JSONObject answer = new JSONObject();
        answer.put("status", "success");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject();
        answer.put("status", "fail");
        answer.put("message", message);
        return answer;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return ByteStreams.toByteArray(in);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
