// Stand-in for the TV guide web service that the app reads (http://tvguide.example/, see lt.tv.API),
// for tests and the start command. Every answer is computed from the request and stubs/guide/guide-data.txt.
package tvguide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class GuideService {
    public static String dataFile = "stubs/guide/guide-data.txt";
    static final String BASE = "http://tvguide.example/";
    static final int TTL = 300;
    static final long MIN = 60_000L, DAY = 86_400_000L;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    record Item(int id, String title, int order, int parent, String extra) {}
    record Channel(int id, String title, int category, List<Integer> packages, Color colour, int guideOrder, List<String> lineup) {}
    record Tpl(String key, String title, int minutes, int category, List<String> genres, String type, String season, String pg,
               List<String[]> badges, String links, String rating, String year, String country, String original,
               String actors, String director, String description) {}
    record Show(int id, Tpl t, Channel ch, long start, long end, Integer episode) {}

    static final List<Item> tabs = new ArrayList<>(), categories = new ArrayList<>(), showCategories = new ArrayList<>(),
            providers = new ArrayList<>(), packages = new ArrayList<>();
    static final Map<Integer, Channel> channels = new LinkedHashMap<>();
    static final Map<String, Tpl> templates = new HashMap<>();
    static final Map<Integer, Integer> reminders = new ConcurrentHashMap<>();
    static final AtomicLong sessions = new AtomicLong();
    static HttpServer server;

    public static synchronized void start() {
        // Robolectric loads this class anew in each of its sandboxes: a JVM property tells them all
        // that the service already runs.
        if (server != null || System.getProperty("tvguide.running") != null) return;
        try {
            load(Path.of(dataFile));
            // Listens where the hosts file (-Djdk.net.hosts.file) points the service's name.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("tvguide.example"), 80), 0);
            s.createContext("/", GuideService::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "guide-service"); t.setDaemon(true); return t; }));
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty("tvguide.running", "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("guide service did not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) dataFile = args[0];
        start();
        System.out.println("TV guide service on http://tvguide.example/ (data " + dataFile + ")");
        Thread.currentThread().join();
    }

    // ---- data file ----

    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "tab" -> tabs.add(new Item(num(f[1]), f[2], num(f[3]), 0, f[4]));
                case "category" -> categories.add(new Item(num(f[1]), f[2], num(f[3]), 0, null));
                case "showcat" -> showCategories.add(new Item(num(f[1]), f[2], num(f[3]), 0, null));
                case "provider" -> providers.add(new Item(num(f[1]), f[2], num(f[3]), 0, null));
                case "package" -> packages.add(new Item(num(f[1]), f[3], num(f[4]), num(f[2]), null));
                case "channel" -> channels.put(num(f[1]), new Channel(num(f[1]), f[2], num(f[3]),
                        split(f[4]).stream().map(GuideService::num).toList(), Color.decode(f[5]), num(f[6]), split(f[7])));
                case "show" -> {
                    if (f.length != 18) throw new IOException("show line needs 18 fields: " + line);
                    List<String[]> badges = split(f[9].replace(';', ',')).stream().map(b -> b.split(":", 2)).toList();
                    templates.put(f[1], new Tpl(f[1], f[2], num(f[3]), num(f[4]), split(f[5]), opt(f[6]), opt(f[7]), opt(f[8]),
                            badges, f[10], opt(f[11]), opt(f[12]), opt(f[13]), opt(f[14]), opt(f[15]), opt(f[16]), opt(f[17])));
                }
                default -> throw new IOException("unknown line: " + line);
            }
        }
        for (Channel c : channels.values())
            for (String k : c.lineup()) if (!templates.containsKey(k)) throw new IOException("no show " + k + " for " + c.title());
    }

    static int num(String s) { return Integer.parseInt(s.trim()); }
    static String opt(String s) { return s.isEmpty() ? null : s; }
    static List<String> split(String s) { return s.isEmpty() ? List.of() : Arrays.asList(s.split(",")); }

    // ---- schedules: each channel repeats its lineup over the whole UTC day ----

    static List<Show> day(Channel c, long epochDay) {
        List<Show> list = new ArrayList<>();
        long t = epochDay * DAY, end = t + DAY;
        int n = c.lineup().size();
        for (int slot = 0; t < end && slot < 100; slot++) {
            Tpl tpl = templates.get(c.lineup().get((c.id() + slot) % n));
            long len = tpl.minutes() * MIN;
            if (slot == 0) len = Math.max(10 * MIN, len - (c.id() * 10 % 30) * MIN); // channels start out of step
            long e = Math.min(t + len, end);
            Integer episode = tpl.season() == null ? null : (int) ((epochDay + slot) % 26) + 1;
            list.add(new Show((int) (epochDay * 10000 + c.id() * 100 + slot), tpl, c, t, e, episode));
            t = e;
        }
        return list;
    }

    static List<Show> allOn(long epochDay) {
        return channels.values().stream().flatMap(c -> day(c, epochDay).stream())
                .sorted(Comparator.comparingLong(Show::start)).collect(Collectors.toList());
    }

    static List<Show> upcoming(long hours) {
        long now = System.currentTimeMillis(), today = now / DAY;
        List<Show> list = new ArrayList<>(allOn(today));
        list.addAll(allOn(today + 1));
        list.removeIf(s -> s.end() <= now || s.start() >= now + hours * 3_600_000L);
        list.sort(Comparator.comparingLong(Show::start));
        return list;
    }

    static Show show(int id) {
        Channel c = channels.get(id / 100 % 100);
        if (id < 10000 || c == null) return null;
        List<Show> list = day(c, id / 10000);
        int slot = id % 100;
        return slot < list.size() ? list.get(slot) : null;
    }

    // ---- JSON rows ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> list(String view, Object data) { return obj("header", obj("view", view, "ttl", TTL), "data", data); }
    static String time(long millis) { return TIME.format(Instant.ofEpochMilli(millis)); }
    static String logo(Channel c) { return BASE + "img/logo/" + c.id() + ".png"; }
    static String icon(int id) { return BASE + "img/icon/" + id + ".png"; }
    static String cover(Show s) { return s.t().links().isEmpty() ? null : BASE + "img/cover/" + s.id() + ".png"; }
    static List<Object> badges(Show s) {
        return s.t().badges().stream().map(b -> (Object) obj("title", b[0], "color", b[1])).toList();
    }

    static Map<String, Object> showRow(Show s, int order) {
        return obj("id", s.id(), "title", s.t().title(), "start", time(s.start()), "end", time(s.end()), "badges", badges(s),
                "genre", s.t().genres(), "channelIconUrl", logo(s.ch()), "orderId", order, "season", s.t().season(),
                "episode", s.episode() == null ? null : String.valueOf(s.episode()), "pg", s.t().pg());
    }

    static List<Object> showRows(List<Show> shows) { return shows.stream().map(s -> (Object) showRow(s, 0)).toList(); }

    static Map<String, Object> channelRow(Channel c, long epochDay, int order) {
        long now = System.currentTimeMillis();
        List<Show> around = new ArrayList<>(day(c, now / DAY));
        around.addAll(day(c, now / DAY + 1));
        int i = 0;
        while (around.get(i).end() <= now) i++;
        Show cur = around.get(i), next = around.get(i + 1);
        List<Object> shows = day(c, epochDay).stream().map(s -> (Object) obj("id", s.id(), "title", s.t().title(),
                "start", time(s.start()), "end", time(s.end()), "badges", badges(s))).toList();
        return obj("id", c.id(), "title", c.title(), "showTitle", cur.t().title(), "showStart", time(cur.start()),
                "showEnd", time(cur.end()), "shows", shows, "showBadges", badges(cur), "nextShowTitle", next.t().title(),
                "nextShowStart", time(next.start()), "logoUrl", logo(c), "orderId", order);
    }

    static List<Object> channelRows(Collection<Channel> list, long epochDay) {
        List<Object> rows = new ArrayList<>();
        for (Channel c : list) rows.add(channelRow(c, epochDay, rows.size() + 1));
        return rows;
    }

    static List<Object> plainRows(List<Item> items) {
        return items.stream().map(i -> (Object) obj("id", i.id(), "title", i.title(), "iconUrl", icon(i.id()), "orderId", i.order())).toList();
    }

    static Map<String, Object> details(Show s) {
        Tpl t = s.t();
        boolean all = t.links().equals("all"), site = t.links().equals("site");
        String slug = t.key();
        List<Show> later = new ArrayList<>();
        for (long d = s.start() / DAY; d <= s.start() / DAY + 2; d++)
            for (Show o : allOn(d)) if (o.t() == t && o.start() > s.start()) later.add(o);
        List<Object> related = later.stream().limit(3).map(o -> (Object) obj("id", o.id(), "title", o.t().title(),
                "channelIconUrl", logo(o.ch()), "start", time(o.start()))).toList();
        return obj("id", s.id(), "title", t.title(), "start", time(s.start()), "end", time(s.end()), "episode", s.episode(),
                "season", t.season(), "title-original", t.original(), "year", t.year(), "country", t.country(), "type", t.type(),
                "genre", t.genres(), "actors", t.actors(), "director", t.director(), "badges", badges(s),
                "imdb-url", all ? BASE + "imdb/" + slug : null,
                "imdb-rating", t.rating() == null ? null : Double.valueOf(t.rating()),
                "wikipedia-url", all ? "https://lt.wikipedia.org/wiki/" + slug : null,
                "show-url", all ? "https://lt.wikipedia.org/wiki/" + slug : site ? BASE + "laidos/" + slug : null,
                "youtube-url", all ? "https://www.youtube.com/watch?v=" + slug : null,
                "photo-url", cover(s), "description", t.description(), "channelLogoUrl", logo(s.ch()),
                "uri", BASE + "laida/" + s.id(), "related-shows", related, "pg", t.pg());
    }

    // ---- guide tabs ----

    static Object tab(Item tab, long epochDay) {
        List<Show> today = allOn(epochDay);
        switch (tab.extra()) {
            case "channel-list": {
                List<Channel> mine = channels.values().stream().filter(c -> c.guideOrder() > 0).toList();
                return list("channel-list", mine.stream().map(c -> (Object) channelRow(c, epochDay, c.guideOrder())).toList());
            }
            case "show-list":   // shows with badges
                return list("show-list", showRows(today.stream().filter(s -> !s.t().badges().isEmpty()).toList()));
            case "event-list":  // sport
                return list("event-list", showRows(today.stream().filter(s -> s.t().category() == 14).toList()));
            case "show-grid": { // next airing of each show with a cover during the next day
                Set<String> seen = new HashSet<>();
                return list("show-grid", upcoming(24).stream().filter(s -> cover(s) != null && seen.add(s.t().key())).limit(12)
                        .map(s -> (Object) obj("id", s.id(), "title", s.t().title(), "start", time(s.start()), "end", time(s.end()),
                                "cover", cover(s), "channelLogoUrl", logo(s.ch()), "orderId", 0)).toList());
            }
            case "grouped-list": { // series of the day, each with its airings
                Map<Tpl, List<Show>> groups = new LinkedHashMap<>();
                for (Show s : today) if (s.t().season() != null) groups.computeIfAbsent(s.t(), k -> new ArrayList<>()).add(s);
                List<Object> rows = new ArrayList<>();
                for (List<Show> g : groups.values()) {
                    Map<String, Object> row = obj("id", g.get(0).id(), "title", g.get(0).t().title(), "items",
                            g.stream().map(s -> (Object) obj("id", s.id(), "title", s.ch().title() + " – " + s.t().season()
                                    + " sezonas, " + s.episode() + " serija")).toList(), "orderId", rows.size() + 1);
                    if (g.get(0).t().pg() != null) row.put("pg", g.get(0).t().pg());
                    rows.add(row);
                }
                return list("grouped-list", rows);
            }
            case "plain-list": { // films of the day
                List<Object> rows = new ArrayList<>();
                for (Show s : today) if (s.t().category() == 13) {
                    Map<String, Object> row = obj("id", s.id(), "title", s.t().title() + " (" + s.ch().title() + ")",
                            "iconUrl", logo(s.ch()), "orderId", rows.size() + 1);
                    if (s.t().pg() != null) row.put("pg", s.t().pg());
                    rows.add(row);
                }
                return list("plain-list", rows);
            }
            default: return null;
        }
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie == null || !cookie.contains("session="))
                ex.getResponseHeaders().add("Set-Cookie", "session=s" + Long.toHexString(System.nanoTime()) + sessions.incrementAndGet() + "; Path=/");
            Object answer;
            try {
                answer = route(ex);
            } catch (IllegalArgumentException e) {   // a malformed parameter
                ex.sendResponseHeaders(400, -1);
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (answer == null) { ex.sendResponseHeaders(404, -1); return; }
            byte[] body;
            if (answer instanceof byte[] png) { body = png; ex.getResponseHeaders().set("Content-Type", "image/png"); }
            else if (answer instanceof String html) { body = html.getBytes(StandardCharsets.UTF_8); ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8"); }
            else { body = json(answer).getBytes(StandardCharsets.UTF_8); ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8"); }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    static Object route(HttpExchange ex) throws IOException {
        List<String> p = new ArrayList<>(Arrays.asList(ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+")));
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int last = p.size() - 1;
        Integer id = p.get(last).matches("\\d{1,9}") ? Integer.valueOf(p.get(last)) : null;
        String path = String.join("/", id == null ? p : p.subList(0, last)) + (id == null ? "" : "/{id}");
        long today = System.currentTimeMillis() / DAY, epochDay = today;
        if (q.containsKey("date-from")) {
            try { epochDay = LocalDate.parse(q.get("date-from").substring(0, 10)).toEpochDay(); } catch (RuntimeException e) { /* today */ }
        }
        final long d = epochDay;
        if (ex.getRequestMethod().equals("POST")) {
            if (!path.equals("api/reminders")) return null;
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String showId = query(form).get("show-id");
            if (showId == null) throw new IllegalArgumentException("show-id is missing");
            int sid = num(showId);
            return obj("data", obj("show-id", sid, "count", reminders.merge(sid, 1, Integer::sum)));
        }
        switch (path) {
            case "api/guide":
                return obj("header", obj("ttl", TTL), "data", tabs.stream().map(t -> (Object) obj("id", t.id(), "title", t.title(), "orderId", t.order())).toList());
            case "api/guide/{id}":
                return tabs.stream().filter(t -> t.id() == id).findFirst().map(t -> tab(t, d)).orElse(null);
            case "api/channels": {
                List<Channel> list = new ArrayList<>(channels.values());
                if (q.containsKey("channel-ids")) {
                    list = split(q.get("channel-ids")).stream().filter(s -> s.trim().matches("\\d{1,9}"))
                            .map(s -> channels.get(num(s))).filter(Objects::nonNull).toList();
                } else if (q.containsKey("filter-title")) {
                    String f = q.get("filter-title").trim().toLowerCase(Locale.ROOT);
                    list.removeIf(c -> !c.title().toLowerCase(Locale.ROOT).contains(f));
                }
                return list("channel-list", channelRows(list, d));
            }
            case "api/channels/categories": return list("plain-list", plainRows(categories));
            case "api/channels/categories/{id}":
                return list("channel-list", channelRows(channels.values().stream().filter(c -> c.category() == id).toList(), d));
            case "api/channels/package/{id}":
                return list("channel-list", channelRows(channels.values().stream().filter(c -> c.packages().contains(id)).toList(), d));
            case "api/providers": return list("plain-list", plainRows(providers));
            case "api/packages/provider/{id}":
                return list("plain-list", plainRows(packages.stream().filter(k -> k.parent() == id).toList()));
            case "api/programme/{id}":
                return channels.containsKey(id) ? list("show-list", showRows(day(channels.get(id), d))) : null;
            case "api/shows": {
                String f = q.getOrDefault("filter-title", "").trim().toLowerCase(Locale.ROOT);
                return list("show-list", showRows(allOn(d).stream().filter(s -> s.t().title().toLowerCase(Locale.ROOT).contains(f)).toList()));
            }
            case "api/shows/categories": return list("plain-list", plainRows(showCategories));
            case "api/shows/categories/{id}":
                return list("show-list", showRows(upcoming(48).stream().filter(s -> s.t().category() == id).limit(40).toList()));
            case "api/shows/recomended": {
                List<Show> top = new ArrayList<>();   // most reminded first, ties by start
                for (int showId : reminders.keySet()) if (show(showId) != null) top.add(show(showId));
                top.sort(Comparator.comparingInt((Show s) -> -reminders.get(s.id())).thenComparingLong(Show::start));
                List<Object> rows = new ArrayList<>();
                for (Show s : top.subList(0, Math.min(10, top.size()))) rows.add(showRow(s, rows.size() + 1));
                return list("show-list", rows);
            }
            case "api/shows/{id}": {
                Show s = show(id);
                return s == null ? null : obj("data", details(s));
            }
            case "banner":
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style=\"margin:0;background:#005a8d;color:#fff;"
                        + "font:14px sans-serif;text-align:center;line-height:50px\">TV gidas – reklama</body></html>";
            default:
                if (p.size() == 3 && p.get(0).equals("img") && p.get(2).matches("\\d{1,9}\\.png")) return image(p.get(1), num(p.get(2).replace(".png", "")));
                return null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        // a client that does not encode sends raw UTF-8 bytes, which arrive here as ISO-8859-1 characters
        if (raw.chars().anyMatch(ch -> ch > 127) && raw.chars().allMatch(ch -> ch < 256))
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v); // a bare % that is not an escape
            }
        }
        return q;
    }

    static byte[] image(String kind, int id) throws IOException {
        int w, h;
        Color colour = new Color((int) (id * 2654435761L) & 0xFFFFFF);
        switch (kind) {
            case "logo" -> { w = 64; h = 32; if (channels.containsKey(id)) colour = channels.get(id).colour(); }
            case "cover" -> { w = 160; h = 90; }
            case "icon" -> { w = 32; h = 32; }
            default -> { return null; }
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    static void write(Object o, StringBuilder sb) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            String sep = "";
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            String sep = "";
            sb.append('[');
            for (Object e : c) { sb.append(sep); write(e, sb); sep = ","; }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }
}
