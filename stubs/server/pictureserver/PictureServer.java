/*
 * Stand-in for the app's picture server, which can't be had here: a small HTTP server on this
 * machine (plain JDK) serving a folder of pictures, one subfolder per category id.
 *   GET /counts                          {"<category id>": <picture count>, ...}
 *   GET /images?category=C&page=N        the picture list, 30 a page, in the shape the app parses
 *   GET /picture/C/NAME/SIZE             the picture scaled to SIZE (2small, xsmall, small, large)
 *   GET /picture/C/NAME                  the original file
 *   GET /page/C/NAME                     a page for the picture; each visit adds one to its hits
 * Run on its own: java stubs/server/pictureserver/PictureServer.java FOLDER [PORT]  (port 8089)
 */
package pictureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureServer {
    public static final int PAGE_SIZE = 30;
    /** Each derivative's longest side in pixels. */
    private static final Map<String, Integer> SIZES = Map.of("2small", 120, "xsmall", 200, "small", 320, "large", 800);

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, byte[]> scaled = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public PictureServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        PictureServer server = new PictureServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.start();
        System.out.println("Picture server on http://localhost:" + server.port() + "/ serving " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The path and query of every request served so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int hits(String category, String name) {
        return hits.getOrDefault(category + "/" + name, 0);
    }

    /** The category's pictures (file names), sorted. */
    public List<String> pictures(String category) {
        String[] names = new File(folder, category).list((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|gif|bmp)"));
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.substring(1).split("/");
        try {
            if (path.equals("/counts")) {
                send(exchange, 200, "application/json", counts().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/images")) {
                Map<String, String> params = params(query);
                String category = params.get("category");
                if (category == null || !new File(folder, category).isDirectory()) {
                    send(exchange, 404, "application/json", "{\"error\":\"no such category\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    int page = Integer.parseInt(params.getOrDefault("page", "0"));
                    send(exchange, 200, "application/json", images(base, category, page).getBytes(StandardCharsets.UTF_8));
                }
            } else if (parts.length >= 3 && parts[0].equals("picture") && pictures(parts[1]).contains(parts[2])) {
                File file = new File(new File(folder, parts[1]), parts[2]);
                if (parts.length == 3) {
                    send(exchange, 200, "image/" + extension(parts[2]), Files.readAllBytes(file.toPath()));
                } else if (SIZES.containsKey(parts[3])) {
                    byte[] bytes = scaled.computeIfAbsent(parts[1] + "/" + parts[2] + "/" + parts[3], key -> scale(file, SIZES.get(parts[3])));
                    send(exchange, 200, "image/png", bytes);
                } else {
                    send(exchange, 404, "text/plain", "no such size".getBytes(StandardCharsets.UTF_8));
                }
            } else if (parts.length == 3 && parts[0].equals("page") && pictures(parts[1]).contains(parts[2])) {
                int count = hits.merge(parts[1] + "/" + parts[2], 1, Integer::sum);
                String html = "<html><body><img src=\"" + base + "/picture/" + parts[1] + "/" + parts[2]
                        + "/large\"><p>" + count + " hits</p></body></html>";
                send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String counts() {
        StringBuilder json = new StringBuilder("{");
        File[] dirs = folder.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (json.length() > 1) json.append(',');
                json.append(quote(dir.getName())).append(':').append(pictures(dir.getName()).size());
            }
        }
        return json.append('}').toString();
    }

    private String images(String base, String category, int page) {
        List<String> names = pictures(category);
        StringBuilder json = new StringBuilder("{\"result\":{\"paging\":{\"page\":" + page + "},\"images\":[");
        int first = page * PAGE_SIZE, last = Math.min(names.size(), first + PAGE_SIZE);
        for (int i = first; i < last; i++) {
            String name = names.get(i);
            String picture = base + "/picture/" + category + "/" + name;
            if (i > first) json.append(',');
            json.append("{\"id\":").append(quote(category + "-" + name))
                    .append(",\"element_url\":").append(quote(picture))
                    .append(",\"hit\":").append(hits(category, name))
                    .append(",\"page_url\":").append(quote(base + "/page/" + category + "/" + name))
                    .append(",\"derivatives\":{");
            String separator = "";
            for (String size : SIZES.keySet()) {
                json.append(separator).append(quote(size)).append(":{\"url\":").append(quote(picture + "/" + size)).append('}');
                separator = ",";
            }
            json.append("}}");
        }
        return json.append("]}}").toString();
    }

    private static byte[] scale(File file, int longest) {
        try {
            BufferedImage source = ImageIO.read(file);
            double factor = (double) longest / Math.max(source.getWidth(), source.getHeight());
            int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
            int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = target.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(target, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot scale " + file, e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return params;
    }

    private static String extension(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return ext.equals("jpg") ? "jpeg" : ext;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
