// Stand-in for the app's server (the /delivery/Api/* backend): a small in-memory HTTP server on a loopback port, seeded from seed.json (not the real server).
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every endpoint is at /delivery/Api/<name> (POST form fields, multipart for create_restaurant_account; query string
 * fields are read too); images are GET /delivery/uploads/<path>. The README's server stand-in section tells how to start it.
 */
public class ApiServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final Map<String, byte[]> drawnImages = new HashMap<>();

    private ApiServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "api-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final ApiServer server = new ApiServer(http, executor, Store.load());
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in listening on " + server.baseUrl() + "/delivery/Api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        System.out.println(exchange.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/delivery/uploads/")) {
                serveImage(exchange, decode(path.substring("/delivery/uploads/".length())));
            } else if (path.startsWith("/delivery/Api/")) {
                String name = path.substring("/delivery/Api/".length());
                String arg = "";
                int slash = name.indexOf('/');
                if (slash >= 0) {
                    arg = decode(name.substring(slash + 1));
                    name = name.substring(0, slash);
                }
                Params params = Params.read(exchange);
                JsonElement answer;
                synchronized (store) {
                    answer = api.call(name, arg, params);
                }
                if (answer == null) {
                    sendJson(exchange, 404, Api.fail("Unknown endpoint: " + name));
                } else {
                    sendJson(exchange, 200, answer);
                }
            } else {
                sendJson(exchange, 404, Api.fail("Not found: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, Api.fail("Server error: " + e));
        }
    }

    private void serveImage(HttpExchange exchange, String path) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.uploads.get(path);
            if (bytes == null && store.seededImages.contains(path)) {
                bytes = drawnImages.get(path);
                if (bytes == null) {
                    bytes = drawImage(path);
                    drawnImages.put(path, bytes);
                }
            }
        }
        if (bytes == null) {
            sendJson(exchange, 404, Api.fail("No such file: " + path));
            return;
        }
        String lower = path.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : lower.endsWith(".gif") ? "image/gif" : "image/png";
        send(exchange, 200, type, bytes);
    }

    /** A small PNG for a seeded image name: a colour from the name with a lighter square in the middle. */
    private static byte[] drawImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.setColor(color.brighter());
        g.fillRect(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An uploaded file part. */
    static class FilePart {
        final String filename;
        final byte[] bytes;

        FilePart(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The request's fields (query string, then form or multipart body); a repeated key keeps every value. */
    static class Params {
        private final Map<String, List<String>> values = new LinkedHashMap<>();
        final Map<String, List<FilePart>> files = new LinkedHashMap<>();

        /** The first value of a key, "" when absent. */
        String get(String key) {
            List<String> list = values.get(key);
            return list == null || list.isEmpty() ? "" : list.get(0);
        }

        boolean has(String key) {
            return values.containsKey(key);
        }

        FilePart file(String key) {
            List<FilePart> list = files.get(key);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        private void add(String key, String value) {
            if (!values.containsKey(key)) {
                values.put(key, new ArrayList<String>());
            }
            values.get(key).add(value);
        }

        static Params read(HttpExchange exchange) throws IOException {
            Params params = new Params();
            params.addUrlEncoded(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
                params.addMultipart(body, boundary.group(1).trim());
            } else {
                params.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            return params;
        }

        private void addUrlEncoded(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void addMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                int headersAt = indexOf(body, headerEnd, start);
                if (next < 0 || headersAt < 0 || headersAt > next) {
                    break;
                }
                String headers = new String(body, start, headersAt - start, StandardCharsets.UTF_8);
                int contentEnd = Math.max(headersAt + 4, next - 2);
                byte[] content = Arrays.copyOfRange(body, headersAt + 4, contentEnd);
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null && filename != null) {
                    if (!files.containsKey(name)) {
                        files.put(name, new ArrayList<FilePart>());
                    }
                    files.get(name).add(new FilePart(filename, content));
                } else if (name != null) {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
