// Stand-in for the app's HTTP servers, which this machine cannot reach: the sticker store (packs, categories,
// banners, search, subscriptions, app links; the services, shop front and attachments content the core fetches),
// the asset service (upload tokens for avatars and channel pictures, direct uploads, downloads), the bus avatar
// service and the timeline status server. One server on the JDK's com.sun.net.httpserver on a free local port.
// The store lists, pages (start, limit: start counts from 1) and searches (q) the catalogue in store_catalogue.json
// beside this file; its picture addresses are placeholder pictures this server draws itself. Uploads are kept and
// served back; avatars are kept per user (reg id), statuses per user (the X-BBID-Token the app sends).
package com.norvanor.servers;

import com.google.common.hash.Hashing;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {
    private final HttpServer server;
    private final JsonObject catalogue;
    public final String address;
    /** Upload tickets handed out, by token: the asset id each one uploads. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /**
     * Uploaded bytes, keyed by the asset id a ticket names. A second upload on the same ticket
     * overwrites the first.
     */
    private final Map<String, byte[]> assets = new ConcurrentHashMap<>();
    /**
     * Content type of each stored asset, with any parameters after ';' dropped. It is sent back
     * when the asset is served.
     */
    private final Map<String, String> assetTypes = new ConcurrentHashMap<>();
    /** Avatar asset configurations, by user reg id. */
    public final Map<String, String> avatars = new ConcurrentHashMap<>();
    /** Statuses, by user. */
    private final Map<String, List<JsonObject>> statuses = new ConcurrentHashMap<>();

    public StandInServer(Path catalogueFile) throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(catalogueFile), StandardCharsets.UTF_8)).getAsJsonObject();
        // Port 0 lets the system choose a free port on loopback only. A backlog of 0 asks for the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Built after binding so that it carries the port actually chosen.
        address = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // Any RuntimeException in handling becomes a 400 whose body is the exception text.
        // Examples are a status body that is not JSON, a non-numeric start or limit, or a
        // catalogue entry missing a field.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        // No executor is set, so the JDK's default runs every exchange on the server's own
        // dispatcher thread, one at a time.
        server.start();
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Branches are tried in order, and the first match answers. A path under /assets/ that is
     * neither an upload step nor a known asset falls through the later branches to the final 404.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // The body is read up front for every request, so each branch gets it as bytes whether it
        // needs it or not.
        byte[] body = read(exchange.getRequestBody());
        Matcher m;
        if (path.startsWith("/api/v1/")) {
            JsonObject answer = store(path.substring("/api/v1/".length()), query);
            if (answer == null) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                // Known store items are rewritten so their picture and API paths point at this
                // server.
                sendJson(exchange, withAddresses(answer));
            }
        } else if ((m = Pattern.compile("/pictures/(\\w+)\\.png").matcher(path)).matches()) {
            // Only word characters are accepted, so /pictures/a-b.png gets no picture.
            send(exchange, 200, "image/png", picture(m.group(1)));
        } else if (path.matches("/bbmchannels/channels/[^/]+/assets/(avatar|feeds)/uploadToken")
                || path.matches("/domains/bbm/user/\\d+/assets(/avatar)?/upload") || path.equals("/assets/uploadToken")) {
            // The token is both the ticket's key and the bearer value later steps must send. It
            // maps to a fresh asset id, which becomes the asset's address once uploaded.
            String token = UUID.randomUUID().toString();
            tickets.put(token, UUID.randomUUID().toString());
            JsonObject ticket = new JsonObject();
            ticket.addProperty("token", token);
            ticket.addProperty("uploadLocationUrl", address + "/assets/location/" + token);
            ticket.addProperty("uploadCompletedUrl", address + "/assets/completed/" + token);
            sendJson(exchange, ticket);
        } else if ((m = Pattern.compile("/assets/(location|upload|completed)/([^/]+)").matcher(path)).matches()) {
            // Group 1 is the step and group 2 the ticket token.
            upload(exchange, m.group(1), m.group(2), body);
        } else if ((m = Pattern.compile("/assets/([^/]+)").matcher(path)).matches() && assets.containsKey(m.group(1))) {
            String asset = m.group(1);
            // Every method except DELETE gets the stored bytes back with their stored type.
            if (!method.equals("DELETE")) {
                send(exchange, 200, assetTypes.get(asset), assets.get(asset));
            } else if (asset.equals(tickets.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "")))) {
                assets.remove(asset);
                send(exchange, 200, "application/json", new byte[0]);
            } else {
                send(exchange, 401, "text/plain", new byte[0]);
            }
        } else if ((m = Pattern.compile("/domains/bbm/user/(\\d+)/avatar/asset").matcher(path)).matches()) {
            if (method.equals("PUT")) {
                // The raw body is kept as given. It is only parsed when read back, where it needs
                // an assetServerUrl field.
                avatars.put(m.group(1), new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", new byte[0]);
            } else if (avatars.containsKey(m.group(1))) {
                // The avatar's asset address and a token that lets the app delete it there.
                String url = new JsonParser().parse(avatars.remove(m.group(1))).getAsJsonObject().get("assetServerUrl").getAsString();
                // The read above also removed the user's entry, so a second GET for the same user
                // gets 404. The new token's ticket names the last path segment of the URL, which
                // lets a later DELETE of /assets/<that id> pass the check above.
                String token = UUID.randomUUID().toString();
                tickets.put(token, url.substring(url.lastIndexOf('/') + 1));
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                answer.addProperty("assetServerUrl", url);
                sendJson(exchange, answer);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if ((m = Pattern.compile("/status/(personalMessage|sharePhoto|avatar|displayName)").matcher(path)).matches()) {
            JsonObject status = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String kind = m.group(1);
            // The path word becomes the type with its first letter raised, e.g. personalMessage
            // gives PersonalMessage. The timestamp is in milliseconds.
            status.addProperty("type", Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
            status.addProperty("timestamp", System.currentTimeMillis());
            String user = exchange.getRequestHeaders().getFirst("X-BBID-Token");
            // Requests without the token header share the "" user. Adding at index 0 keeps each
            // list newest first.
            statuses.computeIfAbsent(user == null ? "" : user, k -> new CopyOnWriteArrayList<>()).add(0, status);
            send(exchange, 200, "application/json", new byte[0]);
        } else if (path.startsWith("/status/")) {
            String user = exchange.getRequestHeaders().getFirst("X-BBID-Token");
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            // Any other /status/ path lists the caller's statuses, newest first. A user with none
            // gets an empty list, not a 404.
            for (JsonObject status : statuses.getOrDefault(user == null ? "" : user, new CopyOnWriteArrayList<>())) {
                list.add(status);
            }
            answer.add("status", list);
            answer.add("links", new JsonArray());
            sendJson(exchange, answer);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The three steps of a direct upload: where to put the file, the file itself (checked by its CRC32C), done. */
    private void upload(HttpExchange exchange, String step, String token, byte[] body) throws IOException {
        // The upload step needs only a known ticket, while location and completed also need the
        // matching bearer token. An unknown token always gives 401.
        String asset = tickets.get(token);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (asset == null || (!step.equals("upload") && !("Bearer " + token).equals(authorization))) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        JsonObject answer = new JsonObject();
        if (step.equals("location")) {
            // The location step only answers with where to send the bytes. Nothing is stored yet.
            answer.addProperty("directUploadUrl", address + "/assets/upload/" + token);
        } else if (step.equals("upload")) {
            // The CRC32C is written as 4 big-endian bytes, then Base64. An empty body has CRC 0,
            // so the header must be exactly crc32c=AAAAAA==.
            int crc = Hashing.crc32c().hashBytes(body).asInt();
            String hash = "crc32c=" + Base64.getEncoder().encodeToString(ByteBuffer.allocate(4).putInt(crc).array());
            if (!hash.equals(exchange.getRequestHeaders().getFirst("x-goog-hash"))) {
                send(exchange, 400, "text/plain", "checksum mismatch".getBytes(StandardCharsets.UTF_8));
                return;
            }
            assets.put(asset, body);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // For example, "image/jpeg; charset=binary" is stored as image/jpeg, and no header at
            // all gives application/octet-stream.
            assetTypes.put(asset, type == null ? "application/octet-stream" : type.split(";")[0]);
            send(exchange, 200, "application/json", new byte[0]);
            return;
        } else {
            // Completing before any upload on this ticket gives 409.
            byte[] content = assets.get(asset);
            if (content == null) {
                send(exchange, 409, "text/plain", "nothing uploaded".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // ImageIO returns null for bytes it cannot decode as an image, and the size is then
            // reported as 0 by 0. The type and byte size are still given.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
            JsonObject variant = new JsonObject();
            variant.addProperty("directUrl", address + "/assets/" + asset);
            variant.addProperty("width", image == null ? 0 : image.getWidth());
            variant.addProperty("height", image == null ? 0 : image.getHeight());
            variant.addProperty("type", assetTypes.get(asset));
            variant.addProperty("size", content.length);
            JsonArray variants = new JsonArray();
            variants.add(variant);
            answer.addProperty("url", address + "/assets/" + asset);
            answer.addProperty("directUrl", address + "/assets/" + asset);
            answer.add("variants", variants);
        }
        sendJson(exchange, answer);
    }

    /** Store answers from the catalogue, or null for an unknown item. */
    private JsonObject store(String path, Map<String, String> query) {
        // An absent q becomes "", which every name contains, so no search term lists everything.
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        JsonObject answer = new JsonObject();
        String[] parts = path.split("/");
        if (path.equals("banners")) {
            answer.add("banners", catalogue.get("banners"));
        } else if (path.equals("sticker_packs") || path.equals("sticker_packs/search")) {
            // license_type wins when present. Otherwise collectionId free_stickerpacks means free
            // and exclusive_stickerpacks means subscription. Anything else leaves packs unfiltered
            // by licence.
            String license = query.containsKey("license_type") ? query.get("license_type")
                    : query.getOrDefault("collectionId", "").equals("free_stickerpacks") ? "free"
                    : query.getOrDefault("collectionId", "").equals("exclusive_stickerpacks") ? "subscription" : "";
            String category = query.getOrDefault("category", "");
            JsonArray packs = new JsonArray();
            for (JsonElement pack : catalogue.getAsJsonArray("packs")) {
                JsonObject p = pack.getAsJsonObject();
                if ((license.isEmpty() || license.equals(p.get("licenseType").getAsString()))
                        && (category.isEmpty() || category.equals(p.get("category").getAsString()))
                        && p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    packs.add(p);
                }
            }
            answer.add("stickerpacks", page(packs, query));
        } else if (path.equals("categories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement category : catalogue.getAsJsonArray("categories")) {
                // Copied so the added count never changes the catalogue itself.
                JsonObject c = category.getAsJsonObject().deepCopy();
                c.addProperty("count", inCategory(c.get("slug").getAsString()).size());
                categories.add(c);
            }
            answer.add("categories", page(categories, query));
        } else if (path.equals("categories/featured")) {
            // Featured categories are not paged. Each one carries every pack in it.
            JsonArray featured = new JsonArray();
            for (JsonElement category : catalogue.getAsJsonArray("categories")) {
                JsonObject c = category.getAsJsonObject().deepCopy();
                if (c.has("featured") && c.get("featured").getAsBoolean()) {
                    c.add("stickerpacks", inCategory(c.get("slug").getAsString()));
                    featured.add(c);
                }
            }
            answer.add("featured", featured);
        } else if (path.equals("subscriptions") || path.equals("app_links")) {
            // The path names the catalogue array directly: subscriptions or app_links.
            answer.add("virtualGoods", page(catalogue.getAsJsonArray(path), query));
        } else if (path.equals("content/Services") || path.equals("content/Attachments")) {
            // The store content the core fetches (getVirtualGoodsContent): the store's services, the apps a chat attaches.
            answer.add("virtualGoods", catalogue.get(path.endsWith("Services") ? "services" : "app_links"));
        } else if (path.equals("content/ShopFront")) {
            // The shop front: the services published last, and when.
            long newest = 0;
            // Collects the ids of every service sharing the latest timePublished, restarting the
            // list whenever a later one appears. Times 5, 9, 9 give newContentTs 9 and two ids. A
            // catalogue with no services gives 0 and an empty list.
            JsonArray newContent = new JsonArray();
            for (JsonElement service : catalogue.getAsJsonArray("services")) {
                long published = service.getAsJsonObject().get("timePublished").getAsLong();
                if (published > newest) {
                    newContent = new JsonArray();
                    newest = published;
                }
                if (published == newest) {
                    newContent.add(service.getAsJsonObject().get("id"));
                }
            }
            answer.addProperty("newContentTs", newest);
            answer.add("newContent", newContent);
        } else if (parts.length == 2 && (parts[0].equals("sticker_packs") || parts[0].equals("subscriptions") || parts[0].equals("app_links"))) {
            // Single items are looked up by exact id among packs, subscriptions or app_links. The
            // object returned is the catalogue's own, and only withAddresses's reparsed copy
            // leaves this class.
            for (JsonElement item : catalogue.getAsJsonArray(parts[0].equals("sticker_packs") ? "packs" : parts[0])) {
                if (item.getAsJsonObject().get("id").getAsString().equals(parts[1])) {
                    return item.getAsJsonObject();
                }
            }
            // An unknown id returns null, which handle turns into a 404 with {}.
            return null;
        } else {
            return null;
        }
        return answer;
    }

    private JsonArray inCategory(String slug) {
        JsonArray packs = new JsonArray();
        for (JsonElement pack : catalogue.getAsJsonArray("packs")) {
            if (slug.equals(pack.getAsJsonObject().get("category").getAsString())) {
                packs.add(pack);
            }
        }
        return packs;
    }

    /** The items from start (counting from 1), at most limit of them. */
    private static JsonArray page(JsonArray items, Map<String, String> query) {
        // start counts from 1, and values below 1 act as 1. With start=41 and the default limit of
        // 40, items 41 to 80 are returned. A limit of 0 or less gives an empty page.
        int start = Integer.parseInt(query.getOrDefault("start", "1"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "40"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 1) - 1; i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The catalogue names its pictures and links by path; answers give them on this server. */
    private JsonObject withAddresses(JsonObject answer) {
        // This works on the serialized text, so any JSON string beginning "/pictures/ or "/api/,
        // at any depth, gains the address prefix. Reparsing gives a new object, so the catalogue
        // is left unchanged.
        String json = answer.toString().replaceAll("\"/(pictures|api)/", "\"" + address + "/$1/");
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /** A placeholder picture: one solid colour, chosen by its name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        // Masking with 0xBFBFBF and setting 0x404040 keeps each channel between 0x40 and 0xFF, so
        // no picture comes out near black. A name always gives the same colour.
        int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty key are skipped. A repeated key keeps its last
                // value, and URLDecoder turns '+' into a space.
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // This stops at end of stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells the JDK there is no body. Passing 0 would instead start a chunked response.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        // Closing ends the exchange, even when no body stream was opened.
        exchange.close();
    }
}
