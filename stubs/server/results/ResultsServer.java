// Stand-in for the app's results server, which can't be had here. It computes every answer from
// a data file of its own (teams, players, matches with their date and their goals' scorers), read
// again on each request: the table by points, then goal difference, then goals scored (one array
// per group when asked for groups), the scorers by goals, a team's matches (all, home "/1", away
// "/2") with each side's points, a team's scorers, a player's matches with his goals, the kit
// images of kits/ beside the data file, and the ad click reports, counted by type.
package results;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the results as JSON arrays over HTTP and rebuilds its whole model from the data file on
 * each request. Only the ad click counts live across requests.
 */
public class ResultsServer {

    record Team(int id, String name, String group) {}

    /**
     * team is the id of a Team in the same data file.
     */
    record Player(int id, String name, int team) {}

    /** goals holds the scorers' ids; null before the match is played. */
    record Match(int home, int away, String date, List<Integer> goals) {}

    private final HttpServer server;
    private final File dataFile;
    private final boolean groups;
    /**
     * Kept for the server's whole life, unlike the three fields below, which read() replaces on
     * every request.
     */
    private final Map<Integer, Integer> clicks = new ConcurrentHashMap<>();
    /**
     * Written and read only inside the synchronized handle(), so a request never sees another
     * request's half-built maps.
     */
    private Map<Integer, Team> teams;
    private Map<Integer, Player> players;
    private List<Match> matches;

    /** Listens on a free port of 127.0.0.1. */
    public ResultsServer(File dataFile, boolean groups) throws IOException {
        this.dataFile = dataFile;
        this.groups = groups;
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system's default
        // queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path reaches handle(), which dispatches on the first path segment itself.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        // Takes the port from the bound address, since the constructor never knows it in advance.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int clicks(int type) {
        // A type that was never reported counts as 0 rather than null.
        return clicks.getOrDefault(type, 0);
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The path is split after its leading slash, so "/matches/4/1" becomes ["matches", "4",
        // "1"].
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body;
        int status = 200;
        try {
            // Rereading on each request makes edits to the data file show at once; a malformed
            // file turns into a 404 carrying the parser's message.
            read();
            // Kit links are built from the Host header, so they point at whatever address the
            // client used.
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            // ".png" is stripped so that "kit/7.png" gives 7; a segment that is not a number
            // throws NumberFormatException and becomes a 404.
            int id = path.length > 1 ? Integer.parseInt(path[1].replace(".png", "")) : 0;
            switch (path[0]) {
                case "table" -> body = bytes(table(base));
                // Without an id segment, 0 selects the whole league.
                case "scorers" -> body = bytes(scorers(path.length > 1 ? id : 0));
                case "matches" -> body = bytes(teamMatches(id, path.length > 2 ? Integer.parseInt(path[2]) : 0));
                // An unknown player id gives null, and playerMatches then fails with
                // NullPointerException, answered as 404.
                case "player" -> body = bytes(playerMatches(players.get(id)));
                case "kit" -> body = Files.readAllBytes(new File(dataFile.getParentFile(), "kits/" + id + ".png").toPath());
                case "click" -> {
                    // merge returns the updated count, so the log shows 1 after a type's first
                    // report.
                    System.out.println("results server: ad click type " + id + ", " + clicks.merge(id, 1, Integer::sum) + " so far");
                    body = bytes(new JSONArray());
                }
                default -> throw new IOException("no such link");
            }
        } catch (IOException | RuntimeException | JSONException e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(JSONArray array) {
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * LinkedHashMap keeps the file's order, which decides table ties and the order groups appear
     * in. A match without "goals" gets null and counts as not yet played.
     */
    private void read() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        teams = new LinkedHashMap<>();
        players = new LinkedHashMap<>();
        matches = new ArrayList<>();
        for (JSONObject t : objects(data.getJSONArray("teams"))) {
            teams.put(t.getInt("id"), new Team(t.getInt("id"), t.getString("name"), t.optString("group")));
        }
        for (JSONObject p : objects(data.getJSONArray("players"))) {
            players.put(p.getInt("id"), new Player(p.getInt("id"), p.getString("name"), p.getInt("team")));
        }
        for (JSONObject m : objects(data.getJSONArray("matches"))) {
            JSONArray g = m.optJSONArray("goals");
            List<Integer> goals = g == null ? null : new ArrayList<>();
            for (int i = 0; g != null && i < g.length(); i++) {
                goals.add(g.getInt(i));
            }
            matches.add(new Match(m.getInt("home"), m.getInt("away"), m.getString("date"), goals));
        }
        // Dates are compared as strings, so matches run in the text order of their date fields.
        matches.sort(Comparator.comparing(Match::date));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The goals that team scored in the match. */
    private int goals(Match match, int team) {
        // Each scorer id counts for the team that player belongs to. The match must be played, and
        // an id missing from players throws.
        return (int) match.goals().stream().filter(p -> players.get(p).team() == team).count();
    }

    private static int points(int scored, int conceded) {
        // For example, 2-1 gives 3, 1-1 gives 1 and 0-2 gives 0.
        return scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    /**
     * Unplayed matches are skipped. For example, a team that won 2-1 and drew 0-0 gets played 2,
     * won 1, drawn 1, goals 2, goal_diff 1 and points 4.
     */
    private JSONArray table(String base) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (Team team : teams.values()) {
            int won = 0, drawn = 0, lost = 0, scored = 0, conceded = 0;
            for (Match m : matches) {
                if (m.goals() == null || (m.home() != team.id() && m.away() != team.id())) {
                    continue;
                }
                // theirs counts the goals of the other side, whichever side this team is on.
                int mine = goals(m, team.id()), theirs = goals(m, m.home() == team.id() ? m.away() : m.home());
                scored += mine;
                conceded += theirs;
                won += mine > theirs ? 1 : 0;
                drawn += mine == theirs ? 1 : 0;
                lost += mine < theirs ? 1 : 0;
            }
            rows.add(new JSONObject().put("team_id", team.id()).put("team_name", team.name())
                    .put("group", team.group()).put("played", won + drawn + lost).put("won", won)
                    .put("drawn", drawn).put("lost", lost).put("goals", scored).put("goal_diff", scored - conceded)
                    .put("points", 3 * won + drawn).put("kit", base + "kit/" + team.id() + ".png"));
        }
        // Negating each key sorts descending by points, then goal difference, then goals scored.
        // List.sort is stable, so rows tied on all three keep file order.
        rows.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("points"))
                .thenComparingInt(r -> -r.optInt("goal_diff")).thenComparingInt(r -> -r.optInt("goals")));
        // Without groups every row shares the key "", giving one bucket. With groups,
        // LinkedHashMap orders the groups by their first row in the sorted list, so the leader's
        // group comes first.
        Map<String, List<JSONObject>> byGroup = rows.stream()
                .collect(Collectors.groupingBy(r -> groups ? r.optString("group") : "", LinkedHashMap::new, Collectors.toList()));
        JSONArray table = new JSONArray();
        for (List<JSONObject> group : byGroup.values()) {
            // Without groups the rows go straight into the result as one flat array; with groups
            // each group becomes its own nested array.
            JSONArray array = groups ? new JSONArray() : table;
            for (JSONObject row : group) {
                // The position is read before the put, so ranks start at 1 and restart in each
                // group.
                array.put(row.put("position", array.length() + 1));
            }
            if (groups) {
                table.put(array);
            }
        }
        return table;
    }

    /** The league's scorers, or one team's, by goals. */
    private JSONArray scorers(int team) throws JSONException {
        // Each id in a played match's goals list counts as one goal. A team of 0 keeps every
        // scorer, and any other value keeps only that team's players.
        Map<Integer, Long> goals = matches.stream().filter(m -> m.goals() != null).flatMap(m -> m.goals().stream())
                .filter(p -> team == 0 || players.get(p).team() == team)
                .collect(Collectors.groupingBy(p -> p, Collectors.counting()));
        JSONArray array = new JSONArray();
        // Players without a goal are dropped. The rest are ordered by goals descending, and ties
        // by name.
        for (Player p : players.values().stream().filter(p -> goals.containsKey(p.id()))
                .sorted(Comparator.comparing((Player p) -> -goals.get(p.id())).thenComparing(Player::name)).toList()) {
            Team t = teams.get(p.team());
            array.put(new JSONObject().put("player_id", p.id()).put("name", p.name()).put("team_id", t.id())
                    .put("team_name", t.name()).put("goals", goals.get(p.id())));
        }
        return array;
    }

    /** side 1: at home, 2: away, else all. */
    private JSONArray teamMatches(int team, int side) throws JSONException {
        JSONArray array = new JSONArray();
        for (Match m : matches) {
            // Matches stay in read()'s date order and include unplayed ones.
            if ((m.home() == team && side != 2) || (m.away() == team && side != 1)) {
                array.put(match(m));
            }
        }
        return array;
    }

    private JSONArray playerMatches(Player player) throws JSONException {
        JSONArray array = new JSONArray();
        for (Match m : matches) {
            // Every match of the player's team is listed, including ones where he did not score;
            // the order is by date.
            if (m.home() == player.team() || m.away() == player.team()) {
                long goals = m.goals() == null ? 0 : m.goals().stream().filter(p -> p == player.id()).count();
                // Before the match is played goals is "", and after it a count, which may be 0.
                array.put(match(m).put("name", player.name()).put("goals", m.goals() == null ? "" : goals));
            }
        }
        return array;
    }

    /** Goals and points are empty before the match is played. */
    private JSONObject match(Match m) throws JSONException {
        boolean played = m.goals() != null;
        // The zeros for an unplayed match are never shown, since every goal and point field below
        // becomes "" then.
        int home = played ? goals(m, m.home()) : 0, away = played ? goals(m, m.away()) : 0;
        return new JSONObject().put("hteam_id", m.home()).put("hteam_name", teams.get(m.home()).name())
                .put("ateam_id", m.away()).put("ateam_name", teams.get(m.away()).name()).put("date", m.date())
                .put("hteam_goals", played ? home : "").put("ateam_goals", played ? away : "")
                .put("hteam_points", played ? points(home, away) : "").put("ateam_points", played ? points(away, home) : "");
    }
}
