// Stand-in for the app's backend: an HTTP server on 127.0.0.1 that parses the app's posts and serves uploaded images.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
    private static final String API = "/index.php/user_app/";
    private final Backend backend;
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            backend = new Backend(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on 127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject data() {
        return backend.data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object res = null;
        try {
            synchronized (backend) {
                backend.host = ex.getRequestHeaders().getFirst("Host");
                if (path.startsWith(API)) {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, byte[]> files = new HashMap<String, byte[]>();
                    form(ex.getRequestURI().getRawQuery(), params);
                    String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    if (ct.startsWith("multipart/form-data")) {
                        multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params, files);
                    } else {
                        form(new String(body, StandardCharsets.UTF_8), params);
                    }
                    res = backend.call(path.substring(API.length()), params, files);
                } else if (path.startsWith("/page/")) {
                    res = backend.page(path);
                } else {
                    String img = backend.data.getJSONObject("uploads").getString(path.substring(1));
                    if (img != null) {
                        res = Base64.getDecoder().decode(img);
                        type = ((byte[]) res)[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            res = new JSONObject().fluentPut("code", "500").fluentPut("reason", e.toString());
        }
        if (res == null) {
            status = 404;
            res = new JSONObject().fluentPut("code", "404").fluentPut("reason", "no such path: " + path);
        }
        byte[] out;
        if (res instanceof byte[]) {
            out = (byte[]) res;
        } else if (res instanceof String) {
            out = ((String) res).getBytes(StandardCharsets.UTF_8);
            type = ((String) res).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        } else {
            out = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name");
            if (name == null) {
                continue;
            }
            String value = part.substring(h + 4);
            byte[] bytes = value.substring(0, value.endsWith("\r\n") ? value.length() - 2 : value.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (attr(part.substring(0, h), "filename") != null) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
