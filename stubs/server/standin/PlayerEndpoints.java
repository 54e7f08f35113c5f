/*
 * The stand-in server's endpoints of the app's player area (see StandInServer): stipulated rounds
 * for the playing handicap, own games (listed and scored through TournamentEndpoints' GetPlayedGames
 * and GetResultGolfer), player search and manager statistics. Not the real service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class PlayerEndpoints implements Endpoints.Area {

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        switch (c.method) {
            case "GetStipRoundParams": {
                JSONArray rounds = new JSONArray();
                for (JSONObject r : rounds(db, c.id)) rounds.put(stipRound(db, r));
                return rounds;
            }
            case "CreateOwnGame": {
                JSONObject round = Endpoints.optFind(db.getJSONArray("stipRounds"), "IdStipRound", c.params.get("idStipulatedRound"));
                JSONObject g = Endpoints.optFind(db.getJSONArray("golfers"), "IdGolfer", c.params.get("idGolfer"));
                if (round == null || g == null) return Endpoints.result("ERR", "Unknown golfer or stipulated round");
                int id = db.getInt("nextOwnGameId");
                db.put("nextOwnGameId", id + 1);
                db.getJSONArray("ownGames").put(new JSONObject().put("IdOwnGame", id).put("IdGolfer", g.getInt("IdGolfer"))
                        .put("IdStipRound", round.getInt("IdStipRound")).put("Date", Long.parseLong(c.params.get("date")))
                        .put("Tee", c.params.get("tee")).put("Name", c.params.get("name")).put("Note", "").put("Scores", new JSONArray()));
                return Endpoints.result("OK", null).put("IdOwnGame", id);
            }
            case "WriteOwnGameScorePost": {
                JSONObject game = Endpoints.optFind(db.getJSONArray("ownGames"), "IdOwnGame", c.params.get("idOwnGame"));
                if (game == null || !String.valueOf(game.getInt("IdGolfer")).equals(c.params.get("idGolfer"))) {
                    return Endpoints.result("ERR", "Own game not found");
                }
                game.put("Scores", new JSONArray(c.params.get("holesScoreData"))).put("Note", c.params.get("note"));
                return Endpoints.result("OK", null);
            }
            case "DeleteOwnGame": {
                JSONArray games = db.getJSONArray("ownGames");
                for (int i = 0; i < games.length(); i++) {
                    if (String.valueOf(games.getJSONObject(i).getInt("IdOwnGame")).equals(c.id)) {
                        games.remove(i);
                        return Endpoints.result("OK", null);
                    }
                }
                return Endpoints.result("ERR", "Own game not found");
            }
            case "GetGolfer": {
                String query = plain(c.params.get("searchString"));
                JSONArray found = new JSONArray();
                JSONArray golfers = db.getJSONArray("golfers");
                for (int i = 0; i < golfers.length(); i++) {
                    JSONObject g = golfers.getJSONObject(i);
                    String first = plain(g.getString("Firstname")), last = plain(g.getString("Name"));
                    if ((first + " " + last).contains(query) || (last + " " + first).contains(query)
                            || g.getString("MemberNumber").contains(query)) {
                        found.put(Endpoints.playMate(g, status(db, c.params.get("idGolfer"), g)));
                    }
                }
                return found;
            }
            case "GetHisFavoriteGolfers": {
                JSONArray found = new JSONArray();
                JSONArray golfers = db.getJSONArray("golfers");
                for (int i = 0; i < golfers.length(); i++) {
                    JSONObject g = golfers.getJSONObject(i);
                    if (hasMate(g, c.params.get("idGolfer"))) found.put(Endpoints.playMate(g, status(db, c.params.get("idGolfer"), g)));
                }
                return found;
            }
            case "GetCourseManagerStat":
                return managerStats(db, c);
            default:
                return null;
        }
    }

    private static List<JSONObject> rounds(JSONObject db, String idCourse) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = db.getJSONArray("stipRounds");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("IdCourse").equals(idCourse)) list.add(all.getJSONObject(i));
        }
        return list;
    }

    /** The course hole numbers (1-based) a round plays, in order; a round may run round the end of the course. */
    private static int[] roundHoles(JSONObject db, JSONObject round) throws JSONException {
        int count = holes(db, round).getJSONArray("Par").length();
        int[] numbers = new int[round.getInt("Type")];
        for (int i = 0; i < numbers.length; i++) numbers[i] = (round.getInt("First") - 1 + i) % count + 1;
        return numbers;
    }

    private static JSONObject holes(JSONObject db, JSONObject round) throws JSONException {
        return db.getJSONObject("courseHoles").getJSONObject(round.getString("IdCourse"));
    }

    private static int idHole(JSONObject round, int number) throws JSONException {
        return round.getInt("IdCourse") % 10000 * 100 + number;
    }

    /** The round's hcp index of each of its holes: the rank of the course hole's index among the round's holes. */
    private static int[] hcpIndexes(JSONObject db, JSONObject round) throws JSONException {
        int[] numbers = roundHoles(db, round);
        JSONArray hcp = holes(db, round).getJSONArray("Hcp");
        int[] indexes = new int[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            indexes[i] = 1;
            for (int n : numbers) {
                if (hcp.getInt(n - 1) < hcp.getInt(numbers[i] - 1)) indexes[i]++;
            }
        }
        return indexes;
    }

    private static int par(JSONObject db, JSONObject round) throws JSONException {
        int par = 0;
        for (int n : roundHoles(db, round)) par += holes(db, round).getJSONArray("Par").getInt(n - 1);
        return par;
    }

    /** A round as GetStipRoundParams gives it; Params' Par is the sum of the hole pars, one tee for each colour of the params. */
    private static JSONObject stipRound(JSONObject db, JSONObject r) throws JSONException {
        int[] numbers = roundHoles(db, r);
        int[] indexes = hcpIndexes(db, r);
        JSONObject courseHoles = holes(db, r);
        JSONArray params = new JSONArray(), roundHoles = new JSONArray(), tees = new JSONArray();
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < r.getJSONArray("Params").length(); i++) {
            JSONArray p = r.getJSONArray("Params").getJSONArray(i);
            params.put(new JSONObject().put("NormMF", p.getString(0)).put("TeeColor", p.getString(1)).put("Par", par(db, r))
                    .put("CR", p.getDouble(2)).put("SR", p.getDouble(3)));
            if (!colors.contains(p.getString(1))) colors.add(p.getString(1));
        }
        for (int i = 0; i < numbers.length; i++) {
            roundHoles.put(new JSONObject().put("HcpIndex", indexes[i]).put("HoleIndex", i + 1).put("IdHole", idHole(r, numbers[i])));
        }
        for (String color : colors) {
            JSONArray teeHoles = new JSONArray();
            for (int i = 0; i < numbers.length; i++) {
                teeHoles.put(new JSONObject().put("HoleIndex", i + 1).put("Length", courseHoles.getJSONArray(color).getInt(numbers[i] - 1))
                        .put("Par", courseHoles.getJSONArray("Par").getInt(numbers[i] - 1)));
            }
            tees.put(new JSONObject().put("TeeColorCode", color).put("Holes", teeHoles));
        }
        return new JSONObject().put("Name", r.getString("Name")).put("Type", r.getInt("Type")).put("IdStipRound", r.getInt("IdStipRound"))
                .put("Params", params).put("Holes", roundHoles).put("Tees", tees);
    }

    /** An own game's date in seconds: written ones as sent, seeded ones as "MM-dd HH:mm" of this year. */
    private static long date(JSONObject game) throws JSONException {
        Object d = game.get("Date");
        if (d instanceof Number) return ((Number) d).longValue();
        return LocalDateTime.parse(LocalDate.now().getYear() + "-" + d.toString().replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
    }

    /** The golfer's own games of the year as the rows of GetPlayedGames (game type "R"). */
    static JSONArray ownPlayedGames(JSONObject db, String idGolfer, int year) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray games = db.getJSONArray("ownGames");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (!String.valueOf(game.getInt("IdGolfer")).equals(idGolfer)
                    || LocalDateTime.ofEpochSecond(date(game), 0, ZoneOffset.UTC).getYear() != year) continue;
            JSONObject round = Endpoints.find(db.getJSONArray("stipRounds"), "IdStipRound", game.getString("IdStipRound"));
            JSONObject g = Endpoints.find(db.getJSONArray("golfers"), "IdGolfer", idGolfer);
            int brutto = 0, stableford = 0;
            for (JSONObject hole : scoreCard(db, game)) {
                brutto += hole.getInt("Btto");
                stableford += hole.getInt("Stableford");
            }
            rows.put(new JSONObject().put("BttoScore", brutto == 0 ? "999" : String.valueOf(brutto)).put("StablefordScore", stableford)
                    .put("CourseName", Endpoints.find(db.getJSONArray("courses"), "IdCourse", round.getString("IdCourse")).getString("Name"))
                    .put("Date", date(game)).put("GameType", "R").put("HcpAfter", g.getString("Hcp")).put("HcpBefore", g.getString("Hcp"))
                    .put("IdTournament", game.getInt("IdOwnGame")).put("Name", game.getString("Name")).put("Note", game.getString("Note"))
                    .put("RoundIndex", 1).put("StipRoundName", round.getString("Name")).put("IdtipulatedRound", round.getInt("IdStipRound"))
                    .put("TeeColor", game.getString("Tee")).put("Norm", g.getString("Sex")).put("idCourse", round.getInt("IdCourse"))
                    .put("NumRounds", 1));
        }
        return rows;
    }

    /** GetResultGolfer of an own game: one round of the holes' scores; null when the id is no own game. */
    static JSONArray ownGameResult(JSONObject db, String id) throws JSONException {
        JSONObject game = Endpoints.optFind(db.getJSONArray("ownGames"), "IdOwnGame", id);
        if (game == null) return null;
        return new JSONArray().put(new JSONObject().put("RoundNumber", 1).put("idTTGolfer", game.getInt("IdGolfer"))
                .put("Scores", new JSONArray(scoreCard(db, game))));
    }

    /** Each hole of the game's round with its strokes (0 = none), strokes received from the golfer's playing hcp, type and points. */
    private static List<JSONObject> scoreCard(JSONObject db, JSONObject game) throws JSONException {
        JSONObject round = Endpoints.find(db.getJSONArray("stipRounds"), "IdStipRound", game.getString("IdStipRound"));
        JSONObject g = Endpoints.find(db.getJSONArray("golfers"), "IdGolfer", game.getString("IdGolfer"));
        JSONArray param = null;
        for (int i = 0; i < round.getJSONArray("Params").length(); i++) {
            JSONArray p = round.getJSONArray("Params").getJSONArray(i);
            if (p.getString(0).equals(g.getString("Sex")) && p.getString(1).equals(game.getString("Tee"))) param = p;
        }
        int type = round.getInt("Type");
        int playing = param == null ? 0 : playingHcp(Double.parseDouble(g.getString("Hcp").replace(',', '.')),
                param.getDouble(2), param.getDouble(3), par(db, round), type);
        int[] numbers = roundHoles(db, round);
        int[] indexes = hcpIndexes(db, round);
        List<JSONObject> card = new ArrayList<>();
        for (int i = 0; i < numbers.length; i++) {
            int par = holes(db, round).getJSONArray("Par").getInt(numbers[i] - 1);
            int received = playing / type + (indexes[i] <= playing % type ? 1 : 0);
            int strokes = 0;
            for (int j = 0; j < game.getJSONArray("Scores").length(); j++) {
                JSONObject score = game.getJSONArray("Scores").getJSONObject(j);
                if (score.getInt("hole") == idHole(round, numbers[i])) strokes = score.getInt("value");
            }
            card.add(new JSONObject().put("Btto", strokes).put("HoleIndex", i + 1).put("Par", par).put("PlayingHcp", received)
                    .put("ResType", resType(strokes, par)).put("Stableford", strokes > 0 ? Math.max(0, 2 + par + received - strokes) : 0));
        }
        return card;
    }

    /** Playing hcp = hcp * SR / 113 + CR - Par; handicaps over 36 count the part above 36 stroke for stroke; halved on 9 holes. */
    static int playingHcp(double hcp, double cr, double sr, int par, int type) {
        double extra = Math.max(0, hcp - 36);
        double value = Math.min(hcp, 36) * sr / 113;
        if (type == 9) {
            value /= 2;
            extra /= 2;
        }
        return (int) Math.round(Math.round(value + cr - par) + extra);
    }

    private static String resType(int strokes, int par) {
        if (strokes <= 0) return "NONE";
        if (strokes == 1) return "HOLEINONE";
        String[] types = {"ALBATROS", "EAGLE", "BIRDIE", "PAR", "BOGEY", "DBOGEY", "TBOGEY"};
        int i = strokes - par + 3;
        return i >= 0 && i < types.length ? types[i] : "OTHER";
    }

    private static boolean hasMate(JSONObject g, String idGolfer) throws JSONException {
        return contains(g.getJSONArray("PlayMates"), idGolfer);
    }

    private static boolean contains(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) return true;
        }
        return false;
    }

    /** The favourite status of golfer g seen by the golfer idGolfer. */
    private static String status(JSONObject db, String idGolfer, JSONObject g) throws JSONException {
        JSONObject me = Endpoints.optFind(db.getJSONArray("golfers"), "IdGolfer", idGolfer);
        boolean mine = me != null && hasMate(me, g.getString("IdGolfer"));
        boolean his = hasMate(g, idGolfer);
        return mine && his ? "MUTUAL" : mine ? "MYFAVORITE" : his ? "HISFAVORITE" : "NONE";
    }

    private static String plain(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
    }

    /** Counts and sums of the course's records in the period and in the periods it is compared with. */
    private static JSONObject managerStats(JSONObject db, StandInServer.Call c) throws JSONException {
        JSONObject user = Endpoints.optFind(db.getJSONArray("golfers"), "IdUser", c.params.get("idUser"));
        if (user == null || !hash(user.getString("Password")).equals(c.params.get("password"))
                || !contains(user.getJSONArray("ManagerCourses"), c.params.get("idCourse"))) {
            return new JSONObject().put("ResultCode", "ERR").put("ResultMessage", "No statistics rights for this course");
        }
        long from = Long.parseLong(c.params.get("dateFrom")), to = Long.parseLong(c.params.get("dateTo"));
        String type = c.params.get("comparisionType");
        JSONObject o = new JSONObject().put("ResultCode", "OK").put("ResultMessage", JSONObject.NULL).put("IsComplete", true)
                .put("AllowStatistic", true).put("DateFrom", from).put("DateTo", to);
        double[] now = sums(db, c.params.get("idCourse"), from, to);
        String[] units = {"BeforeLastInterval", "LastInterval", "Interval"};
        for (int u = 0; u < units.length; u++) {
            long[] shifted = {shift(from, type, u), shift(to, type, u)};
            double[] other = sums(db, c.params.get("idCourse"), shifted[0], shifted[1]);
            o.put("ComparisionHomeGolfersCount" + units[u], other[0]).put("ComparisionFeeCount" + units[u], other[1])
                    .put("ComparisionFeeSum" + units[u], other[2]).put("ComparisionReceptionSum" + units[u], other[9]);
        }
        boolean actual = "true".equals(c.params.get("includeActual"));
        long today = LocalDate.now().atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        double[] day = actual ? sums(db, c.params.get("idCourse"), today, today + 86399) : new double[16];
        return o.put("DisCntGpHomeGolfer", now[0]).put("DisCntGpPaidGolfer", now[1]).put("DisSumGpSales", now[2])
                .put("DisCntBuggy", now[3]).put("DisSumBuggySales", now[4]).put("DisCntCoachLesson", now[5]).put("DisSumCoachSales", now[6])
                .put("DisSumSales", now[9]).put("ResItemDelete", now[10]).put("NsResItemDelete", now[11]).put("NsDisItemDelete", now[12])
                .put("NsDisItemCancel", now[13]).put("NsDisItemChangePrice", now[14]).put("NotArrivedCount", (int) now[15])
                .put("ActualCntGolferOnCourse", (int) (day[0] + day[1])).put("ActualCntBuggyOnCourse", (int) day[3])
                .put("ActualCntGolferWithCoach", (int) day[5]).put("ActualCntGolferOnAcademy", (int) day[7]);
    }

    private static final List<String> TYPES = java.util.Arrays.asList("GpHomeGolfer", "GpPaidGolfer", null, "Buggy", null,
            "CoachLesson", null, "Academy", null, null, "ResItemDelete", "NsResItemDelete", "NsDisItemDelete", "NsDisItemCancel",
            "NsDisItemChangePrice", "NotArrived");

    /** Per record type (at its TYPES position) the count, and after it the sum for sales; [9] all sales; [2] fees of paid golfers. */
    private static double[] sums(JSONObject db, String idCourse, long from, long to) throws JSONException {
        double[] v = new double[16];
        JSONArray records = db.getJSONArray("managerRecords");
        long today = LocalDate.now().atTime(10, 0).toEpochSecond(ZoneOffset.UTC);
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            long time = today + r.getLong("Day") * 86400;
            if (!r.getString("IdCourse").equals(idCourse) || time < from || time > to) continue;
            int t = TYPES.indexOf(r.getString("Type"));
            v[t]++;
            if (t != 0 && t < 9) {
                v[t + 1] += r.getDouble("Amount");
                v[9] += r.getDouble("Amount");
            }
        }
        return v;
    }

    /** The period u of the comparison: 0 a year (52 weeks for a day) before, 1 the previous period, 2 a year after. */
    private static long shift(long seconds, String type, int u) {
        LocalDateTime t = LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC);
        if (u == 2) t = t.plusYears(1);
        else if ("day".equals(type)) t = t.minusDays(u == 0 ? 364 : 28);
        else if ("month".equals(type) && u == 1) t = t.minusMonths(1);
        else t = t.minusYears(1);
        return t.toEpochSecond(ZoneOffset.UTC);
    }

    /** The app's password hash: MD5 in Base64, as sent trimmed. */
    private static String hash(String password) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
