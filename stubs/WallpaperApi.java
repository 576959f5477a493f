// A small working replacement, on this machine, for the wallpaper web API that the app reads at the string
// resource site_url (http://localhost:18080/). It serves the wallpapers and categories of a data file
// (stubs/wallpapers.tsv unless another is given) and makes each image a plain JPEG of one solid colour.
// Run: java stubs/WallpaperApi.java [data file] [port]
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class WallpaperApi {

    record Category(int id, String name, String description) {
        String json() {
            return "{\"id\":" + id + ",\"name\":" + quote(name) + ",\"description\":" + quote(description) + "}";
        }
    }

    record Wallpaper(int id, String name, int category, AtomicInteger views) {
        String json() {
            return "{\"id\":" + id + ",\"name\":" + quote(name) + ",\"category\":" + category + ",\"view_count\":" + views.get() + "}";
        }
    }

    static final List<Category> categories = new ArrayList<>();
    static final List<Wallpaper> wallpapers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/wallpapers.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.add(new Category(Integer.parseInt(f[1]), f[2], f[3]));
            } else if (f[0].equals("wallpaper")) {
                wallpapers.add(new Wallpaper(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), new AtomicInteger(Integer.parseInt(f[4]))));
            }
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WallpaperApi::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Wallpaper API stand-in on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Matcher m;
        if ((m = match("/api/getWallpaper/(\\d+)", path)) != null) {
            Wallpaper w = wallpaper(m.group(1));
            if (w != null) w.views.incrementAndGet();
            send(exchange, w == null ? null : w.json().getBytes(StandardCharsets.UTF_8), "application/json");
        } else if ((m = match("/api/getWallpapers/list/([\\d,]*)", path)) != null) {
            list(exchange, Arrays.stream(m.group(1).split(",")).map(WallpaperApi::wallpaper).filter(Objects::nonNull));
        } else if ((m = match("/api/getWallpapers/(\\d+)", path)) != null) {
            int category = Integer.parseInt(m.group(1));
            list(exchange, wallpapers.stream().filter(w -> w.category == category));
        } else if ((m = match("/api/searchWallpapers/(.+)", path)) != null) {
            String text = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).toLowerCase();
            list(exchange, wallpapers.stream().filter(w -> w.name.toLowerCase().contains(text)));
        } else if (path.equals("/api/getNewestWallpapers")) {
            list(exchange, wallpapers.stream().sorted(Comparator.comparingInt(w -> -w.id)));
        } else if (path.equals("/api/getPopularWallpapers")) {
            list(exchange, wallpapers.stream().sorted(Comparator.comparingInt(w -> -w.views.get())));
        } else if (path.equals("/api/getCategories")) {
            String json = categories.stream().map(Category::json).collect(Collectors.joining(",", "[", "]"));
            send(exchange, json.getBytes(StandardCharsets.UTF_8), "application/json");
        } else if ((m = match("/app/public/img/(thumbnails/)?(\\d+)/(\\d+)\\.jpg", path)) != null) {
            // A wallpaper's image, or its thumbnail at half the size, in the same colour.
            Wallpaper w = wallpaper(m.group(3));
            int scale = m.group(1) == null ? 1 : 2;
            send(exchange, w == null || w.category != Integer.parseInt(m.group(2)) ? null : jpeg(w.id, 360 / scale, 640 / scale), "image/jpeg");
        } else if ((m = match("/app/public/img/category-(\\d+)\\.jpg", path)) != null) {
            int id = Integer.parseInt(m.group(1));
            send(exchange, categories.stream().anyMatch(c -> c.id == id) ? jpeg(-id, 640, 240) : null, "image/jpeg");
        } else {
            send(exchange, null, null);
        }
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Wallpaper wallpaper(String id) {
        return wallpapers.stream().filter(w -> String.valueOf(w.id).equals(id)).findFirst().orElse(null);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // One solid colour, its hue picked by the key, so that neighbours differ.
    static byte[] jpeg(int key, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB(key * 0.137f, 0.6f, 0.85f));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static void list(HttpExchange exchange, Stream<Wallpaper> items) throws IOException {
        String json = items.map(Wallpaper::json).collect(Collectors.joining(",", "[", "]"));
        send(exchange, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    // A null body answers 404.
    static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            body = "not found".getBytes();
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
