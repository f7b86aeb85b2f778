/*
 * Stand-in for the app's web API, which can't be had here: one HTTPS server on 127.0.0.1:443 that
 * answers every POST https://<host>/newapi.php/... the app makes (the hosts point here through
 * stubs/hosts). It does the real work on its own small data (stubs/server/data.json) and the app's
 * club, league, nation and manager lists (src/main/res/xml); card backgrounds get a plain PNG in their
 * colour, other image paths a grey placeholder.
 */
package com.elneno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAFElEQVR4nGOcN28eAwwwMSAB3BwAXZgB4saD6NAAAAAASUVORK5CYII=");
    /** FilterActivity.positions: the Position filter's value is an index into it. */
    static final String[] POSITIONS = {"ST", "CF", "LW", "LF", "LM", "RW", "RF", "RM", "CAM", "CM", "CDM", "LWB", "LB", "CB", "RB", "RWB", "GK"};
    /** The 29 in-game stats: name shown, filter field, face stat (pace .. physical) it follows, offset. */
    static final String[][] IN_GAME = {
            {"Acceleration", "acceleration", "0", "2"}, {"Sprint speed", "sprintspeed", "0", "-2"},
            {"Att. Positioning", "positioning", "1", "1"}, {"Long Shots", "longshot", "1", "-3"},
            {"Finishing", "finishing", "1", "2"}, {"Volleys", "volleys", "1", "-5"}, {"Shot Power", "shotpower", "1", "3"},
            {"Penalties", "penalties", "1", "-4"}, {"Vision", "vision", "2", "1"}, {"Short Pass", "shortpass", "2", "3"},
            {"Crossing", "crossing", "2", "-4"}, {"Long Pass", "longpass", "2", "-2"}, {"Free Kick Acc.", "fk_acc", "2", "-8"},
            {"Curve", "curve", "2", "-5"}, {"Agility", "agility", "3", "2"}, {"Ball Control", "ball_control", "3", "1"},
            {"Balance", "balance", "3", "-3"}, {"Dribbling", "dribbling", "3", "2"}, {"Reactions", "reactions", "6", "0"},
            {"Composure", "composure", "6", "-2"}, {"Interceptions", "tact_aware", "4", "1"},
            {"Standing Tackle", "standing_tackle", "4", "2"}, {"Heading Acc.", "heading_acc", "5", "-2"},
            {"Slide Tackle", "sliding_tackle", "4", "-1"}, {"Marking", "marking", "4", "0"}, {"Jumping", "jumping", "5", "-1"},
            {"Strength", "strength", "5", "2"}, {"Stamina", "stamina", "5", "-3"}, {"Aggression", "aggression", "5", "1"}};
    static final String[] FACE = {"pace_tot", "shooting_tot", "passing_tot", "dribbling_tot", "defending_tot", "heading_tot"};
    static final String[] WORKRATES = {"", "Low", "Medium", "High"};
    static final int PER_PAGE = 25;

    private HttpsServer server;
    private ExecutorService executor;
    private final JSONObject data;
    private final List<Card> cards = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<Integer, String> tokens = new HashMap<>();
    private final List<JSONObject> squads = new ArrayList<>();
    private final Map<Integer, String[]> clubs = new HashMap<>(), leagues = new HashMap<>(), nations = new HashMap<>(), managers = new HashMap<>();

    /** One card of the data; everything else about it follows from these by fixed rules. */
    class Card {
        int id, base, fifa, rating, club, nation, rare;
        String name, position;
        List<String> possible = new ArrayList<>();

        Card(JSONArray row) throws Exception {
            id = row.getInt(0); base = row.getInt(1); fifa = row.getInt(2); name = row.getString(3); rating = row.getInt(4);
            position = row.getString(5);
            Collections.addAll(possible, row.getString(6).split(" "));
            club = row.getInt(7); nation = row.getInt(8); rare = row.getInt(9);
        }

        int league() { return Integer.parseInt(clubs.get(club)[1]); }
        String color() { return rating > 74 ? "gold" : rating > 64 ? "silver" : "bronze"; }
        /** 0 goalkeeper, 1 defender, 2 midfielder, 3 attacker */
        int line() throws Exception {
            if (position.equals("GK")) return 0;
            if (position.matches("CB|LB|RB|LWB|RWB")) return 1;
            if (position.matches("CAM|CM|CDM|LM|RM")) return 2;
            return 3;
        }
        /** pace, shooting, passing, dribbling, defending, physical, then the rating */
        int face(int i) throws Exception {
            if (i == 6) return rating;
            int[][] offsets = {{1, -2, -5, 2, -10, -3}, {-10, -40, -15, -18, 2, 1}, {-4, -6, 2, 0, -15, -3}, {3, 2, -6, 1, -45, -8}};
            return Math.max(10, Math.min(99, rating + offsets[line()][i] + base % 5 - 2));
        }
        /** The value a filter of that field compares; dob is compared as text elsewhere. */
        int value(String field) throws Exception {
            for (int i = 0; i < FACE.length; i++) if (FACE[i].equals(field)) return face(i);
            for (String[] stat : IN_GAME) if (stat[1].equals(field)) return inGame(stat);
            switch (field) {
                case "rating": return rating;
                case "rare": return rare;
                case "playstyle": return 1 + base % 4;
                case "role": return position.equals("ST") ? 1 : position.equals("CM") ? 2 : position.equals("CB") ? 3 : position.equals("GK") ? 4 : 0;
                case "awr": return new int[]{2, 1, 2, 3}[line()];
                case "dwr": return new int[]{2, 3, 2, 1}[line()];
                case "nation_id": return nation;
                case "league_id": return league();
                case "club_id": return club;
                case "preferred_foot": return base % 3 == 0 ? 1 : 2;
                case "height": return 170 + base % 25;
                case "weight": return 65 + base % 20;
                case "skillmoves": return Math.min(5, new int[]{1, 2, 3, 4}[line()] + (rating >= 85 ? 1 : 0));
                case "weak_foot": return 2 + base % 4;
                default: return 0;
            }
        }
        int inGame(String[] stat) throws Exception {
            return Math.max(10, Math.min(99, face(Integer.parseInt(stat[2])) + Integer.parseInt(stat[3])));
        }
        String dob() throws Exception {
            return String.format("%d-%02d-%02d", 1988 + base % 12, 1 + base % 12, 1 + base % 28);
        }
        /** The row, card and squad entry the app reads, all in one object. */
        JSONObject json() throws Exception {
            String[] colors = colors(color());
            JSONObject o = new JSONObject();
            o.put("player_id", id).put("base_id", base).put("player_name", name).put("rating", rating)
                    .put("position", position).put("player_position", position).put("possible_positions", new JSONArray(possible))
                    .put("rare", rare).put("color", color()).put("background", colors[0]).put("text_color_label", colors[1])
                    .put("border_color", rare > 0 ? "#000000" : colors[2]).put("text_color", colors[1]).put("text_color_chemistry", "#00AA00")
                    .put("club_id", club).put("league_id", league()).put("nation_id", nation).put("loyal", 0)
                    .put("club_name", clubs.get(club)[0]).put("league_name", leagues.get(league())[0]).put("nation_name", nations.get(nation)[0])
                    .put("playerimage_url", "https://static.cardhub.example/assets/images/players/" + base + ".png");
            for (int i = 0; i < FACE.length; i++) o.put(FACE[i], face(i));
            o.put("cln", new JSONObject().put("club_id", club).put("league_id", league()).put("nation_id", nation)
                    .put("club_name", o.get("club_name")).put("league_name", o.get("league_name")).put("nation_name", o.get("nation_name")));
            return o;
        }
        JSONObject inGameStats() throws Exception {
            JSONObject o = new JSONObject();
            for (String[] stat : IN_GAME) o.put(stat[0], String.valueOf(inGame(stat)));
            return o;
        }
        int price() throws Exception {
            int p = Math.max(150, (rating - 60) * (rating - 60) * 120);
            return rare == 3 ? p * 5 : rare > 0 ? p * 2 : p;
        }
    }

    public ApiServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        readList("nations.xml", nations);
        readList("leagues26.xml", leagues);
        readList("clubs26.xml", clubs);
        readList("managers26.xml", managers);
        JSONArray rows = data.getJSONArray("cards");
        for (int i = 0; i < rows.length(); i++) cards.add(new Card(rows.getJSONArray(i)));
        for (int i = 0; i < data.getJSONArray("users").length(); i++) users.add(data.getJSONArray("users").getJSONObject(i));
        for (int i = 0; i < data.getJSONArray("squads").length(); i++) squads.add(data.getJSONArray("squads").getJSONObject(i));
    }

    /** Reads an app list: id -> {name, the rest of the item's fields in their order}. */
    private void readList(String file, Map<Integer, String[]> into) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/xml/" + file)), StandardCharsets.UTF_8);
        Matcher item = Pattern.compile("<item>(.*?)</item>").matcher(xml);
        while (item.find()) {
            List<String> values = new ArrayList<>();
            String id = null;
            Matcher field = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(item.group(1));
            while (field.find()) {
                if (field.group(1).equals("item_id")) id = field.group(2);
                else values.add(field.group(2));
            }
            into.put(Integer.parseInt(id), values.toArray(new String[0]));
        }
    }

    public static ApiServer start() throws Exception {
        ApiServer api = new ApiServer();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        api.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        api.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.server.createContext("/", api::handle);
        api.executor = Executors.newCachedThreadPool();
        api.server.setExecutor(api.executor);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in API listening on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json";
            Matcher card = Pattern.compile(".*/cards/small/(gold|silver|bronze)(\\d+)\\.png").matcher(path);
            if (path.startsWith("/newapi.php/players/generate_playercard/")) {
                body = "<html><body>Card</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else if (path.startsWith("/newapi.php/")) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = answer(path.substring("/newapi.php/".length()), request).toString().getBytes(StandardCharsets.UTF_8);
            } else if (card.matches()) {
                body = cardImage(card.group(1), Integer.parseInt(card.group(2)));
                type = "image/png";
            } else if (path.endsWith(".png")) {
                body = PNG;
                type = "image/png";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }

    /** A card colour's background, text and border colours. */
    static String[] colors(String color) {
        return color.equals("gold") ? new String[]{"#E5C56C", "#3A2E0A", "#A88A2E"}
                : color.equals("silver") ? new String[]{"#C9CED3", "#222222", "#8A9299"} : new String[]{"#C08A5B", "#2E1A0A", "#7A4E2A"};
    }

    /** A card background .../cards/small/<colour><rare>.png: plain in its colour, a paler shade when rare. */
    static byte[] cardImage(String color, int rare) throws Exception {
        BufferedImage image = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color c = Color.decode(colors(color)[0]);
        g.setColor(rare > 0 ? new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2) : c);
        g.fillRect(0, 0, 60, 84);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    synchronized JSONObject answer(String path, JSONObject req) throws Exception {
        if (!req.optString("token").equals(sha1("WeFUTdotCom" + req.optString("sent") + "Android")))
            return failed("The request could not be verified.");
        int fifa = req.optInt("fifa", 26);
        switch (path) {
            case "users/login": return login(req);
            case "users/createAccount": return createAccount(req);
            case "players/getPlayers": return players(fifa, req);
            case "players/getDraftPlayers": return draft(fifa, req);
            case "players/getComparePlayers": return compare(req);
            case "players/pack": return pack(fifa, req.getInt("pack_id"));
            case "players/getPlayer": return player(card(req.getInt("player_id")));
            case "players/getCard": return card(req.getInt("player_id")).json();
            case "squads_reserves/getSquad": return squad(squad(req.getInt("squad_id")));
            case "squads_reserves/getSquads": return squads(fifa, req);
            case "squads_reserves/getChemistry": return prices(ids(req.getJSONArray("players")))
                    .put("chem", chemistry(fifa, req.getString("formation"), ids(req.getJSONArray("players")), req.optInt("manager")));
            case "squads_reserves/saveSquad": return saveSquad(fifa, req);
            case "headlines/getHeadlines": return headlines(fifa);
            default: return failed("Unknown path " + path);
        }
    }

    // --- users

    private JSONObject login(JSONObject req) throws Exception {
        for (JSONObject user : users) {
            if (user.getString("username").equalsIgnoreCase(req.optString("username")) && user.getString("password").equals(req.optString("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(user.getInt("id"), token);
                return new JSONObject().put("status", "success").put("id", user.getInt("id")).put("username", user.getString("username")).put("token", token);
            }
        }
        return failed("The username or password you entered is incorrect.");
    }

    private JSONObject createAccount(JSONObject req) throws Exception {
        for (JSONObject user : users) {
            if (user.getString("username").equalsIgnoreCase(req.optString("username"))) return failed("That username is already taken.");
        }
        users.add(new JSONObject().put("id", users.size() + 1).put("username", req.getString("username"))
                .put("password", req.getString("password")).put("email", req.getString("email")));
        return new JSONObject().put("status", "success");
    }

    /** The id of the user the request signs in as, or 0 when its user_id and user_token don't match. */
    private int signedIn(JSONObject req) throws Exception {
        int id = req.optInt("user_id");
        return id > 0 && req.optString("user_token").equals(tokens.get(id)) ? id : 0;
    }

    private String userName(int id) throws Exception {
        for (JSONObject user : users) if (user.getInt("id") == id) return user.getString("username");
        return "";
    }

    // --- players

    Card card(int id) throws Exception {
        for (Card c : cards) if (c.id == id) return c;
        return null;
    }

    private boolean matches(Card c, JSONObject filter) throws Exception {
        String field = filter.getString("filter");
        if (filter.optInt("range") == 1) {
            if (field.equals("dob")) {
                return (!filter.has("min") || c.dob().compareTo(filter.getString("min")) >= 0)
                        && (!filter.has("max") || c.dob().compareTo(filter.getString("max")) <= 0);
            }
            int v = c.value(field);
            return (!filter.has("min") || v >= filter.getInt("min")) && (!filter.has("max") || v <= filter.getInt("max"));
        }
        // a spinner filter applies once something is chosen (position above 0) or handed a value
        int value = filter.optInt("value");
        if (filter.optInt("position") <= 0 && value <= 0) return true;
        if (field.equals("position")) return c.possible.contains(POSITIONS[value]);
        return c.value(field) == value;
    }

    private JSONObject page(List<JSONObject> rows, int start, String key) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.size() && i < start + PER_PAGE; i++) page.put(rows.get(i));
        return new JSONObject().put(key, page).put("total_results", rows.size());
    }

    private JSONObject players(int fifa, JSONObject req) throws Exception {
        String name = req.optString("name").toLowerCase();
        JSONArray filters = req.optJSONArray("filters");
        List<JSONObject> rows = new ArrayList<>();
        for (Card c : cards) {
            boolean keep = c.fifa == fifa && c.name.toLowerCase().contains(name);
            for (int i = 0; keep && filters != null && i < filters.length(); i++) keep = matches(c, filters.getJSONObject(i));
            if (keep) rows.add(c.json());
        }
        rows.sort((a, b) -> b.optInt("rating") - a.optInt("rating"));
        return page(rows, req.optInt("start"), "players").put("card_types", data.getJSONArray("card_types"))
                .put("playstyles", data.getJSONArray("playstyles")).put("roles", data.getJSONArray("roles"));
    }

    /** Five cards for the drafted position, drawn from the draft's seed and the spot. */
    private JSONObject draft(int fifa, JSONObject req) throws Exception {
        String position = req.getString("position");
        List<Integer> taken = new ArrayList<>();
        // the app sends the list as its text, "[3, 12]"
        JSONArray baseIds = new JSONArray(req.optString("base_ids", "[]"));
        for (int i = 0; i < baseIds.length(); i++) taken.add(baseIds.getInt(i));
        List<Card> candidates = new ArrayList<>();
        for (Card c : cards) {
            if (c.fifa == fifa && (position.equals("SUB") || position.equals("RES") || c.possible.contains(position))
                    && !taken.contains(c.base) && (req.optInt("legends") == 1 || c.rare != 3)) candidates.add(c);
        }
        Collections.shuffle(candidates, new Random(req.optLong("seed") * 31 + req.optInt("holder")));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < candidates.size() && i < 5; i++) rows.add(candidates.get(i).json());
        return page(rows, 0, "players").put("card_types", data.getJSONArray("card_types"));
    }

    private JSONObject compare(JSONObject req) throws Exception {
        JSONArray ids = req.getJSONArray("players");
        JSONArray players = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Card c = card(ids.getInt(i));
            if (c == null) {
                players.put(new JSONObject());
                continue;
            }
            String[] order = {"Pace", "Shooting", "Passing", "Dribbling", "Defending", "Physical"};
            JSONObject stats = new JSONObject();
            for (int f = 0; f < order.length; f++) stats.put(order[f], String.valueOf(c.face(f)));
            stats.put("Height", String.valueOf(c.value("height"))).put("Preferred foot", c.value("preferred_foot") == 1 ? "Left" : "Right")
                    .put("Weak foot", String.valueOf(c.value("weak_foot"))).put("Skillmoves", String.valueOf(c.value("skillmoves")))
                    .put("Att. workrate", WORKRATES[c.value("awr")]).put("Def. workrate", WORKRATES[c.value("dwr")]);
            players.put(c.json().put("card_stats", stats).put("in_game_stats", c.inGameStats()));
        }
        return new JSONObject().put("players", players);
    }

    private JSONObject player(Card c) throws Exception {
        String[] names = c.name.split(" ", 2);
        JSONObject personal = new JSONObject().put("First name", names[0]).put("Last name", names.length > 1 ? names[1] : "")
                .put("Known as", c.name).put("Positions", String.join(", ", c.possible)).put("Date of birth", c.dob())
                .put("Height", c.value("height") + " cm").put("Weight", c.value("weight") + " kg")
                .put("Preferred foot", c.value("preferred_foot") == 1 ? "Left" : "Right")
                .put("Weak foot", String.valueOf(c.value("weak_foot"))).put("Skillmoves", String.valueOf(c.value("skillmoves")))
                .put("Traits", "").put("PlayStyles+", "")
                .put("PlayStyles", data.getJSONArray("playstyles").getJSONObject(c.value("playstyle") - 1).getString("playstyle_name"))
                .put("Role Familiarity", "");
        JSONArray versions = new JSONArray();
        for (Card v : cards) {
            if (v.base == c.base && v.fifa == c.fifa && v.id != c.id) versions.put(v.json().put("in_game_stats", v.inGameStats()));
        }
        return new JSONObject().put("player_name", c.name).put("rating", c.rating).put("in_game_stats", c.inGameStats())
                .put("personal_details", personal).put("versions", versions).put("cln", c.json().getJSONObject("cln"));
    }

    private JSONObject pack(int fifa, int packId) throws Exception {
        String color = packId <= 2 ? "gold" : packId <= 4 ? "silver" : "bronze";
        boolean rarePack = packId % 2 == 0;
        List<Card> pool = new ArrayList<>(), rares = new ArrayList<>();
        for (Card c : cards) {
            if (c.fifa == fifa && c.color().equals(color)) {
                pool.add(c);
                if (c.rare > 0) rares.add(c);
            }
        }
        int seed = new Random().nextInt(1000000);
        Random random = new Random(seed);
        List<Card> drawn = new ArrayList<>();
        JSONArray players = new JSONArray();
        for (int i = 0; i < 12; i++) {
            List<Card> from = rarePack && !rares.isEmpty() && random.nextInt(10) < 8 ? rares : pool;
            if (from.isEmpty()) {
                players.put(new JSONObject());
                continue;
            }
            Card c = from.get(random.nextInt(from.size()));
            drawn.add(c);
            players.put(c.json());
        }
        JSONObject prices = prices(drawn);
        return new JSONObject().put("players", players).put("seed", seed).put("price_ps", prices.get("prices_ps"))
                .put("price_xbox", prices.get("prices_xbox")).put("price_pc", prices.get("prices_pc"));
    }

    /** Each platform's price range, summed over the cards. */
    private JSONObject prices(List<Card> list) throws Exception {
        long sum = 0;
        for (Card c : list) if (c != null) sum += c.price();
        JSONObject o = new JSONObject();
        String[] platforms = {"prices_ps", "prices_xbox", "prices_pc"};
        double[] factors = {1.0, 0.95, 1.1};
        for (int i = 0; i < 3; i++) {
            long p = Math.round(sum * factors[i]);
            o.put(platforms[i], new JSONObject().put("min_price", String.valueOf(p * 9 / 10)).put("max_price", String.valueOf(p * 11 / 10)));
        }
        return o;
    }

    // --- squads and chemistry

    private List<Card> ids(JSONArray ids) throws Exception {
        List<Card> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) list.add(card(ids.getInt(i)));
        return list;
    }

    private JSONObject squad(int id) throws Exception {
        for (JSONObject s : squads) if (s.getInt("squad_id") == id) return s;
        return null;
    }

    private static int points(int count, int[] thresholds) throws Exception {
        int points = 0;
        for (int t : thresholds) if (count >= t) points++;
        return points;
    }

    private static void count(Map<Integer, Integer> counts, int id) throws Exception {
        counts.put(id, counts.getOrDefault(id, 0) + 1);
    }

    private static JSONArray counted(Map<Integer, Integer> counts, String key, int[] thresholds) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet())
            list.put(new JSONObject().put(key, e.getKey()).put("count", e.getValue()).put("points", points(e.getValue(), thresholds)));
        return list;
    }

    /** Chemistry, rating and stars of a squad's 11 starters, by the rules of its version. */
    JSONObject chemistry(int fifa, String formation, List<Card> players, int managerId) throws Exception {
        String[] positions = data.getJSONObject("formations").getString(formation).split(" ");
        Card[] starters = new Card[11];
        int ratings = 0;
        boolean[] inPosition = new boolean[11];
        for (int i = 0; i < 11; i++) {
            starters[i] = players.get(i);
            if (starters[i] != null) {
                ratings += starters[i].rating;
                inPosition[i] = starters[i].possible.contains(positions[i]);
            }
        }
        int rating = Math.round(ratings / 11f);
        double stars = Math.max(0, Math.min(5, Math.round((rating - 60) / 5.0 * 2) / 2.0));
        JSONObject spots = new JSONObject();
        JSONObject chem = new JSONObject().put("spots", spots).put("rating", rating)
                .put("stars", stars == Math.floor(stars) ? String.valueOf((int) stars) : String.valueOf(stars));
        int total = 0;
        if (fifa >= 23) {
            int[] clubT = {2, 5, 8}, leagueT = {3, 5, 8}, nationT = {2, 5, 8};
            Map<Integer, Integer> clubCount = new LinkedHashMap<>(), leagueCount = new LinkedHashMap<>(), nationCount = new LinkedHashMap<>();
            for (int i = 0; i < 11; i++) {
                if (starters[i] == null || !inPosition[i]) continue;
                count(clubCount, starters[i].club);
                count(leagueCount, starters[i].league());
                count(nationCount, starters[i].nation);
            }
            if (managers.containsKey(managerId)) {
                count(nationCount, Integer.parseInt(managers.get(managerId)[1]));
                count(leagueCount, Integer.parseInt(managers.get(managerId)[2]));
            }
            JSONArray wrong = new JSONArray();
            for (int i = 0; i < 11; i++) {
                int value = 0;
                if (starters[i] != null && inPosition[i]) {
                    value = Math.min(3, points(clubCount.get(starters[i].club), clubT) + points(leagueCount.get(starters[i].league()), leagueT)
                            + points(nationCount.get(starters[i].nation), nationT));
                } else if (starters[i] != null) {
                    wrong.put(i + 1);
                }
                spots.put(String.valueOf(i + 1), value);
                total += value;
            }
            chem.put("wrong_positions", wrong).put("nations", counted(nationCount, "nation_id", nationT))
                    .put("leagues", counted(leagueCount, "league_id", leagueT)).put("clubs", counted(clubCount, "club_id", clubT))
                    .put("thresholds", new JSONObject().put("nation", new JSONArray(nationT)).put("league", new JSONArray(leagueT))
                            .put("club", new JSONArray(clubT)));
        } else {
            JSONObject lines = new JSONObject();
            int[] links = new int[11];
            for (int i = 0; i < 11; i++) {
                JSONObject from = new JSONObject();
                lines.put(String.valueOf(i + 1), from);
                for (int j = i + 1; j < 11 && starters[i] != null; j++) {
                    if (starters[j] == null) continue;
                    String color = starters[i].club == starters[j].club ? "#00AA00"
                            : starters[i].league() == starters[j].league() || starters[i].nation == starters[j].nation ? "#FFA500" : null;
                    if (color == null) continue;
                    from.put(String.valueOf(j + 1), color);
                    links[i]++;
                    links[j]++;
                }
            }
            for (int i = 0; i < 11; i++) {
                int value = starters[i] == null ? 0 : links[i] >= 2 ? 10 : links[i] == 1 ? 7 : 4;
                if (!inPosition[i]) value /= 2;
                spots.put(String.valueOf(i + 1), value);
                total += value;
            }
            chem.put("lines", lines);
            total = Math.min(100, total);
        }
        return chem.put("total", total);
    }

    private JSONObject squad(JSONObject s) throws Exception {
        int fifa = s.getInt("fifa");
        List<Card> players = ids(s.getJSONArray("players"));
        JSONArray entries = new JSONArray();
        for (int i = 0; i < players.size(); i++)
            entries.put(players.get(i) == null ? new JSONObject() : players.get(i).json().put("spot_id", i + 1));
        int managerId = s.optInt("manager");
        JSONObject manager = new JSONObject().put("id", 0);
        String managerLeague = "";
        if (managers.containsKey(managerId)) {
            String[] m = managers.get(managerId);
            manager = new JSONObject().put("id", managerId).put("base_id", managerId).put("nation_id", Integer.parseInt(m[1]))
                    .put("value", Integer.parseInt(m[3])).put("rare", Integer.parseInt(m[4]));
            managerLeague = leagues.get(Integer.parseInt(m[2]))[0];
        }
        return prices(players).put("squadinfo", new JSONObject().put("name", s.getString("name")).put("formation", s.getString("formation"))
                        .put("user_id", s.getInt("user_id")).put("draft", s.getInt("draft")).put("fifa", fifa))
                .put("players", entries).put("chem", chemistry(fifa, s.getString("formation"), players, managerId))
                .put("manager", manager).put("managerleague", managerLeague);
    }

    private JSONObject squads(int fifa, JSONObject req) throws Exception {
        int user = 0;
        if (req.has("user_id")) {
            user = signedIn(req);
            if (user == 0) return failed("Please log in to see your squads.");
        }
        JSONArray filters = req.optJSONArray("filters");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = squads.size() - 1; i >= 0; i--) {
            JSONObject s = squads.get(i);
            if (s.getInt("fifa") != fifa || (user > 0 && s.getInt("user_id") != user)) continue;
            JSONObject chem = chemistry(fifa, s.getString("formation"), ids(s.getJSONArray("players")), s.optInt("manager"));
            boolean keep = true;
            for (int f = 0; keep && filters != null && f < filters.length(); f++) {
                JSONObject filter = filters.getJSONObject(f);
                int value = filter.optInt("value");
                if (filter.getString("filter").equals("chemistry") && value > 0) keep = chem.getInt("total") == (fifa >= 23 ? 33 : 100);
                if (filter.getString("filter").equals("level") && value > 0) {
                    int rating = chem.getInt("rating");
                    keep = value == (rating > 74 ? 3 : rating > 64 ? 2 : 1);
                }
            }
            if (keep) rows.add(new JSONObject().put("squad_id", s.getInt("squad_id")).put("name", s.getString("name"))
                    .put("formation", s.getString("formation")).put("draft", s.getInt("draft"))
                    .put("user", userName(s.getInt("user_id"))).put("date", s.getString("date")));
        }
        return page(rows, req.optInt("start"), "squads");
    }

    private JSONObject saveSquad(int fifa, JSONObject req) throws Exception {
        int user = signedIn(req);
        if (user == 0) return failed("Please log in to save your squad.");
        JSONObject s = squad(req.optInt("squad_id"));
        if (s == null) {
            int id = 0;
            for (JSONObject q : squads) id = Math.max(id, q.getInt("squad_id"));
            s = new JSONObject().put("squad_id", id + 1).put("user_id", user);
            squads.add(s);
        } else if (s.getInt("user_id") != user) {
            return failed("You can only change your own squads.");
        }
        s.put("name", req.getString("name")).put("formation", req.getString("formation")).put("draft", req.optInt("draft"))
                .put("fifa", fifa).put("date", LocalDate.now().toString()).put("manager", req.optInt("manager"))
                .put("players", req.getJSONArray("players"));
        return new JSONObject().put("status", "success").put("squad_id", s.getInt("squad_id"));
    }

    /** The newest squads and cards of the version. */
    private JSONObject headlines(int fifa) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = squads.size() - 1; i >= 0 && list.length() < 3; i--) {
            JSONObject s = squads.get(i);
            if (s.getInt("fifa") != fifa) continue;
            list.put(new JSONObject().put("squad_id", s.getInt("squad_id")).put("title", s.getString("name"))
                    .put("description", "A new " + s.getString("formation") + " squad by " + userName(s.getInt("user_id")))
                    .put("image_url", "https://static.cardhub.example/assets/images/squads/" + s.getInt("squad_id") + ".png"));
        }
        int added = 0;
        for (int i = cards.size() - 1; i >= 0 && added < 2; i--) {
            Card c = cards.get(i);
            if (c.fifa != fifa) continue;
            list.put(new JSONObject().put("squad_id", 0).put("title", c.name + " (" + c.rating + ")")
                    .put("description", "New card: " + c.position + ", " + clubs.get(c.club)[0]).put("image_url", c.json().getString("playerimage_url")));
            added++;
        }
        return new JSONObject().put("headlines", list);
    }
}
