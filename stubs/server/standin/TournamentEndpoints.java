/*
 * The stand-in server's endpoints of the app's tournament area (see StandInServer). Not the real service.
 * Tournaments, categories, registrations and the rounds' strokes are in data-tournament.json (the holes are
 * data-player.json's courseHoles); dates are
 * days from today (the app's dates are local wall time sent as UTC seconds); whether registration is
 * open, the counts, start lists, results, scorecards and played games are computed from them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TournamentEndpoints implements Endpoints.Area {

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        switch (c.method) {
            case "GetTournaments":
            case "GetTournaments_01":
                return tournaments(db, c);
            case "GetTournament":
                return base(db, tournament(db, c.params.get("idTournament")), c.params.get("idGolfer"));
            case "GetTournamentDetail":
                return detail(db, tournament(db, c.id));
            case "GetTournamentCategories": {
                JSONArray list = new JSONArray();
                for (JSONObject cat : categories(db, tournament(db, c.id))) {
                    list.put(new JSONObject().put("IdTournamentCategory", cat.getInt("IdTournamentCategory"))
                            .put("Name", cat.getString("Name")).put("Capacity", cat.getInt("Capacity"))
                            .put("CountRegistered", registered(db, cat.getInt("IdTournament"), cat.getString("IdTournamentCategory")).size())
                            .put("OnlyForMembers", cat.getBoolean("OnlyForMembers")));
                }
                return list;
            }
            case "GetTournamentRegistrationsWithAttachments": {
                JSONObject me = optGolfer(db, c.params.get("idGolfer"));
                JSONArray list = new JSONArray();
                for (JSONObject g : registered(db, tournament(db, c.id).getInt("IdTournament"), c.params.get("idTournCat"))) {
                    list.put(new JSONObject().put("GolferName", name(g)).put("IdGolfer", g.getInt("IdGolfer"))
                            .put("MemberNumber", g.getString("MemberNumber")).put("ClubName", g.getString("HomeClubName"))
                            .put("FavouriteStatus", friendship(me, g)).put("Hcp", g.getString("Hcp")).put("Sex", g.getString("Sex")));
                }
                return new JSONObject().put("Registrations", list).put("Attachments", JSONObject.NULL);
            }
            case "GetStartList":
                return startList(db, tournament(db, c.id), c.params.get("idTournCat"));
            case "GetCategoryResultWithAttachments":
                return new JSONObject().put("CategoryResult", results(db, Endpoints.find(db.getJSONArray("tournamentCategories"), "IdTournamentCategory", c.id)))
                        .put("Attachments", JSONObject.NULL);
            case "GetResultGolfer": {
                if (PlayerEndpoints.ownGameResult(db, c.id) != null) return PlayerEndpoints.ownGameResult(db, c.id);
                JSONObject t = tournament(db, c.id);
                JSONArray list = new JSONArray();
                for (JSONObject r : rounds(db, t.getInt("IdTournament"), c.params.get("idGolfer"))) {
                    list.put(new JSONObject().put("RoundNumber", r.getInt("RoundNumber")).put("idTTGolfer", r.getInt("IdGolfer"))
                            .put("Scores", scorecard(db, t, r)));
                }
                return list;
            }
            case "TournamentRegisterGolfer":
            case "TournamentUnregisterGolfer":
                return register(db, c.method.equals("TournamentRegisterGolfer"), tournament(db, c.params.get("idTournament")),
                        Endpoints.find(db.getJSONArray("golfers"), "IdGolfer", c.params.get("idGolfer")));
            case "IsRegisteredInTournament":
                return new JSONObject().put("IsRegistered", isRegistered(db, tournament(db, c.params.get("idTournament")).getInt("IdTournament"), c.params.get("idGolfer")));
            case "GetTournamentPersonalRegistrations": {
                List<JSONObject> list = new ArrayList<>();
                JSONArray all = db.getJSONArray("tournaments");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    if (isRegistered(db, t.getInt("IdTournament"), c.id) && date(t, 1) >= day(0, "00:00")) list.add(base(db, t, c.id));
                }
                return sorted(list, "Date", 1);
            }
            case "GetPlayedGames":
                return playedGames(db, c.params.get("idGolfer"), Integer.parseInt(c.params.get("year")));
            case "GetTournamentAttachments": {
                JSONArray list = new JSONArray();
                JSONArray all = db.getJSONArray("tournamentAttachments");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("IdTournament").equals(c.id)) {
                        list.put(new JSONObject().put("FilePath", all.getJSONObject(i).getString("FilePath")).put("Name", all.getJSONObject(i).getString("Name")));
                    }
                }
                return list;
            }
            default:
                return null;
        }
    }

    /** GetTournaments (course app: one course) and GetTournaments_01 (country, region, courses; favourites always). */
    private static JSONArray tournaments(JSONObject db, StandInServer.Call c) throws JSONException {
        long from = Long.parseLong(c.params.get("dateFrom"));
        long to = Long.parseLong(c.params.get("dateTo")) + 86400;
        List<String> favourites = list(c.params.get("idTournaments"));
        List<String> courses = c.params.containsKey("idCourse") ? list(c.params.get("idCourse")) : list(c.params.get("idCourses"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = db.getJSONArray("tournaments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            JSONObject course = Endpoints.find(db.getJSONArray("courses"), "IdCourse", t.getString("IdCourse"));
            boolean match = date(t, 1) >= from && date(t, 1) < to
                    && (courses.isEmpty() || courses.contains(t.getString("IdCourse")))
                    && (!c.params.containsKey("idCountry") || course.getString("IdCountry").equals(c.params.get("idCountry")))
                    && (!c.params.containsKey("IdRegion") || course.getString("IdRegion").equals(c.params.get("IdRegion")))
                    && (!"true".equals(c.params.get("onlyUnlocked")) || openedReg(t));
            if (match || favourites.contains(t.getString("IdTournament"))) found.add(base(db, t, c.params.get("idLoggedGolfer")));
        }
        return sorted(found, "Date", 1);
    }

    /** The tournament object of the lists, with Registered for the given golfer. */
    private static JSONObject base(JSONObject db, JSONObject t, String golferId) throws JSONException {
        return new JSONObject().put("IdTournament", t.getInt("IdTournament")).put("Name", t.getString("Name"))
                .put("CourseName", Endpoints.find(db.getJSONArray("courses"), "IdCourse", t.getString("IdCourse")).getString("Name"))
                .put("Date", date(t, 1)).put("NumRounds", t.getInt("NumRounds")).put("Fees", t.getString("Fees"))
                .put("OpenedReg", openedReg(t)).put("Registered", isRegistered(db, t.getInt("IdTournament"), golferId));
    }

    private static JSONObject detail(JSONObject db, JSONObject t) throws JSONException {
        JSONObject o = new JSONObject().put("DaysCount", t.getInt("NumRounds"))
                .put("Organizer", t.getString("Organizer").isEmpty() ? JSONObject.NULL : t.getString("Organizer"))
                .put("DateRegistrationFrom", day(t.getInt("RegFromDay"), "00:00")).put("DateRegistrationTo", day(t.getInt("RegToDay"), "23:59"));
        for (String key : new String[]{"Description", "FormOfRegistration", "Prize", "RefundCost", "StartMethod", "WinConditions",
                "Cattering", "Conditions", "Fees", "FederationCode"}) {
            o.put(key, t.getString(key));
        }
        JSONArray cats = new JSONArray();
        JSONArray tees = new JSONArray();
        for (JSONObject cat : categories(db, t)) {
            cats.put(new JSONObject().put("GameWithCorrection", cat.getBoolean("GameWithCorrection")).put("GameWithHcp", cat.getBoolean("GameWithHcp"))
                    .put("PlayingSystem", cat.getString("PlayingSystem")).put("Name", cat.getString("Name")));
            tees.put(new JSONObject().put("Sex", cat.getString("Sex")).put("HcpFrom", cat.getString("HcpFrom")).put("HcpTo", cat.getString("HcpTo"))
                    .put("AgeFrom", "").put("AgeTo", "").put("Tee", cat.getString("Tee")));
        }
        JSONArray rounds = new JSONArray();
        for (int r = 1; r <= t.getInt("NumRounds"); r++) rounds.put(new JSONObject().put("RoundNum", r).put("TournTeeDetail", tees));
        return o.put("TournamentCategories", cats).put("TournamentRoundTees", rounds);
    }

    /** One entry a round: the registered golfers in fours in the order they registered, ten minutes apart. */
    private static JSONArray startList(JSONObject db, JSONObject t, String categoryId) throws JSONException {
        List<JSONObject> all = registered(db, t.getInt("IdTournament"), "0");
        List<JSONObject> shown = registered(db, t.getInt("IdTournament"), categoryId);
        boolean shotgun = t.getString("StartMethod").equals("Shotgun");
        JSONArray rounds = new JSONArray();
        for (int r = 1; r <= t.getInt("NumRounds"); r++) {
            JSONArray flights = new JSONArray();
            for (int f = 0; f * 4 < all.size(); f++) {
                JSONObject flight = new JSONObject().put("FlightNumber", f + 1).put("StartHole", shotgun ? f + 1 : 1)
                        .put("StartTime", date(t, r) + (shotgun ? 0 : f * 600));
                boolean any = false;
                for (int p = 0; p < 4; p++) {
                    JSONObject g = f * 4 + p < all.size() ? all.get(f * 4 + p) : null;
                    any |= g != null && shown.contains(g);
                    flight.put("Golfer" + (p + 1), g != null && shown.contains(g) ? name(g) : "");
                }
                if (any) flights.put(flight);
            }
            long today = LocalDate.now().atStartOfDay().toEpochSecond(ZoneOffset.UTC);
            rounds.put(new JSONObject().put("RoundNumber", r).put("ActualRound", date(t, r) >= today && date(t, r) < today + 86400)
                    .put("Flights", flights).put("Attachments", JSONObject.NULL));
        }
        return rounds;
    }

    /** The golfers of a category with their rounds, ranked by points (stableford) or strokes. */
    private static JSONArray results(JSONObject db, JSONObject cat) throws JSONException {
        final JSONObject t = tournament(db, cat.getString("IdTournament"));
        final boolean stableford = cat.getString("PlayingSystem").equals("Stableford");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray golfers = db.getJSONArray("golfers");
        for (int i = 0; i < golfers.length(); i++) {
            JSONObject g = golfers.getJSONObject(i);
            List<JSONObject> rounds = rounds(db, t.getInt("IdTournament"), g.getString("IdGolfer"));
            if (rounds.isEmpty() || !cat.getString("IdTournamentCategory").equals(category(db, t, g.getString("Sex"), rounds.get(0).getString("HcpBefore")))) {
                continue;
            }
            JSONObject row = new JSONObject().put("GolferName", name(g)).put("IdGolfer", g.getInt("IdGolfer"))
                    .put("HcpBefore", rounds.get(0).getString("HcpBefore")).put("HcpAfter", rounds.get(rounds.size() - 1).getString("HcpAfter"));
            int total = 0;
            for (int r = 1; r <= 4; r++) row.put("Scr" + r, JSONObject.NULL);
            for (JSONObject round : rounds) {
                int score = sum(scorecard(db, t, round), stableford ? "Stableford" : "Btto");
                total += score;
                row.put("Scr" + round.getInt("RoundNumber"), String.valueOf(score));
            }
            rows.add(row.put("Score", String.valueOf(total)).put("total", total));
        }
        sorted(rows, "total", stableford ? -1 : 1);
        for (int i = 0; i < rows.size(); i++) {
            int from = i, to = i;
            while (from > 0 && rows.get(from - 1).getInt("total") == rows.get(i).getInt("total")) from--;
            while (to < rows.size() - 1 && rows.get(to + 1).getInt("total") == rows.get(i).getInt("total")) to++;
            rows.get(i).put("OrderFrom", from + 1).put("OrderTo", to + 1).put("OrderStr", from == to ? (from + 1) + "." : (from + 1) + ".-" + (to + 1) + ".");
        }
        for (JSONObject row : rows) row.remove("total");
        return new JSONArray(rows);
    }

    /** The holes of a round: strokes (0 = not finished), par, strokes received from the handicap, points. */
    private static JSONArray scorecard(JSONObject db, JSONObject t, JSONObject round) throws JSONException {
        JSONObject holes = db.getJSONObject("courseHoles").getJSONObject(t.getString("IdCourse"));
        JSONArray strokes = round.getJSONArray("Scores");
        int n = strokes.length();
        int hcp = (int) Math.round(Double.parseDouble(round.getString("HcpBefore")) * n / 18);
        JSONArray list = new JSONArray();
        for (int h = 0; h < n; h++) {
            int par = holes.getJSONArray("Par").getInt(h);
            int received = hcp / n + (holes.getJSONArray("Hcp").getInt(h) <= hcp % n ? 1 : 0);
            int btto = strokes.getInt(h);
            int diff = btto - par;
            String type = btto == 0 ? "OTHER" : btto == 1 ? "HOLEINONE" : diff <= -3 ? "ALBATROS" : diff == -2 ? "EAGLE" : diff == -1 ? "BIRDIE"
                    : diff == 0 ? "PAR" : diff == 1 ? "BOGEY" : diff == 2 ? "DBOGEY" : diff == 3 ? "TBOGEY" : "OTHER";
            list.put(new JSONObject().put("Btto", btto).put("HoleIndex", h + 1).put("Par", par).put("PlayingHcp", received)
                    .put("ResType", type).put("Stableford", btto == 0 ? 0 : Math.max(0, par + received + 2 - btto)));
        }
        return list;
    }

    /** The golfer's tournament rounds and own games (PlayerEndpoints) of the year, the latest first. */
    private static JSONArray playedGames(JSONObject db, String golferId, int year) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        JSONArray all = db.getJSONArray("tournamentRounds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            JSONObject t = tournament(db, r.getString("IdTournament"));
            long date = date(t, r.getInt("RoundNumber"));
            if (!r.getString("IdGolfer").equals(golferId) || LocalDateTime.ofEpochSecond(date, 0, ZoneOffset.UTC).getYear() != year) continue;
            JSONArray card = scorecard(db, t, r);
            boolean finished = true;
            for (int h = 0; h < card.length(); h++) finished &= card.getJSONObject(h).getInt("Btto") > 0;
            games.add(new JSONObject().put("BttoScore", finished ? String.valueOf(sum(card, "Btto")) : "999")
                    .put("StablefordScore", sum(card, "Stableford"))
                    .put("CourseName", Endpoints.find(db.getJSONArray("courses"), "IdCourse", t.getString("IdCourse")).getString("Name"))
                    .put("Date", date).put("GameType", t.getString("GameType")).put("HcpBefore", r.getString("HcpBefore"))
                    .put("HcpAfter", r.getString("HcpAfter")).put("IdTournament", t.getInt("IdTournament")).put("Name", t.getString("Name"))
                    .put("Note", "").put("RoundIndex", r.getInt("RoundNumber")).put("StipRoundName", "").put("IdtipulatedRound", 0)
                    .put("TeeColor", "").put("Norm", "").put("idCourse", t.getInt("IdCourse")).put("NumRounds", t.getInt("NumRounds")));
        }
        JSONArray own = PlayerEndpoints.ownPlayedGames(db, golferId, year);
        for (int i = 0; i < own.length(); i++) games.add(own.getJSONObject(i));
        return sorted(games, "Date", -1);
    }

    private static JSONObject register(JSONObject db, boolean register, JSONObject t, JSONObject g) throws JSONException {
        int id = t.getInt("IdTournament");
        if (!openedReg(t)) return Endpoints.result("ERR", "Registration for this tournament is closed.");
        if (isRegistered(db, id, g.getString("IdGolfer")) == register) {
            return Endpoints.result("ERR", register ? "You are already registered." : "You are not registered.");
        }
        JSONArray regs = db.getJSONArray("tournamentRegistrations");
        if (register) {
            String cat = category(db, t, g.getString("Sex"), g.getString("Hcp"));
            if (cat != null) {
                JSONObject category = Endpoints.find(db.getJSONArray("tournamentCategories"), "IdTournamentCategory", cat);
                if (registered(db, id, cat).size() >= category.getInt("Capacity")) {
                    return Endpoints.result("ERR", "The category " + category.getString("Name") + " is full.");
                }
            }
            regs.put(new JSONObject().put("IdTournament", id).put("IdGolfer", g.getInt("IdGolfer")));
        } else {
            for (int i = 0; i < regs.length(); i++) {
                if (regs.getJSONObject(i).getInt("IdTournament") == id && regs.getJSONObject(i).getString("IdGolfer").equals(g.getString("IdGolfer"))) {
                    regs.remove(i);
                    break;
                }
            }
        }
        return Endpoints.result("OK", "");
    }

    /** The registered golfers in the order they registered: all (0 or none), unclassified (100) or of one category. */
    private static List<JSONObject> registered(JSONObject db, int tournamentId, String categoryId) throws JSONException {
        JSONObject t = tournament(db, String.valueOf(tournamentId));
        List<JSONObject> list = new ArrayList<>();
        JSONArray regs = db.getJSONArray("tournamentRegistrations");
        for (int i = 0; i < regs.length(); i++) {
            if (regs.getJSONObject(i).getInt("IdTournament") != tournamentId) continue;
            JSONObject g = Endpoints.find(db.getJSONArray("golfers"), "IdGolfer", regs.getJSONObject(i).getString("IdGolfer"));
            String cat = category(db, t, g.getString("Sex"), g.getString("Hcp"));
            if (categoryId == null || categoryId.equals("0") || categoryId.equals("null")
                    || (categoryId.equals("100") ? cat == null : categoryId.equals(cat))) {
                list.add(g);
            }
        }
        return list;
    }

    /** The first category of the tournament that a golfer of this sex and handicap fits, or null. */
    private static String category(JSONObject db, JSONObject t, String sex, String hcp) throws JSONException {
        for (JSONObject cat : categories(db, t)) {
            if (fits(cat, sex, hcp)) return cat.getString("IdTournamentCategory");
        }
        return null;
    }

    private static boolean fits(JSONObject cat, String sex, String hcp) throws JSONException {
        double h = Double.parseDouble(hcp);
        return (cat.getString("Sex").isEmpty() || cat.getString("Sex").equals(sex))
                && (cat.getString("HcpFrom").isEmpty() || h >= Double.parseDouble(cat.getString("HcpFrom")))
                && (cat.getString("HcpTo").isEmpty() || h <= Double.parseDouble(cat.getString("HcpTo")));
    }

    private static List<JSONObject> categories(JSONObject db, JSONObject t) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = db.getJSONArray("tournamentCategories");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("IdTournament") == t.getInt("IdTournament")) list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> rounds(JSONObject db, int tournamentId, String golferId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = db.getJSONArray("tournamentRounds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getInt("IdTournament") == tournamentId && r.getString("IdGolfer").equals(golferId)) list.add(r);
        }
        sorted(list, "RoundNumber", 1);
        return list;
    }

    private static boolean isRegistered(JSONObject db, int tournamentId, String golferId) throws JSONException {
        JSONArray regs = db.getJSONArray("tournamentRegistrations");
        for (int i = 0; i < regs.length(); i++) {
            if (regs.getJSONObject(i).getInt("IdTournament") == tournamentId && regs.getJSONObject(i).getString("IdGolfer").equals(golferId)) return true;
        }
        return false;
    }

    /** MUTUAL, MYFAVORITE or HISFAVORITE as seen by the logged golfer (none when logged out). */
    private static String friendship(JSONObject me, JSONObject g) throws JSONException {
        if (me == null) return "NONE";
        boolean mine = Endpoints.optFind(mates(me), "IdGolfer", g.getString("IdGolfer")) != null;
        boolean his = Endpoints.optFind(mates(g), "IdGolfer", me.getString("IdGolfer")) != null;
        return mine && his ? "MUTUAL" : mine ? "MYFAVORITE" : his ? "HISFAVORITE" : "NONE";
    }

    private static JSONArray mates(JSONObject g) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < g.getJSONArray("PlayMates").length(); i++) list.put(new JSONObject().put("IdGolfer", g.getJSONArray("PlayMates").getInt(i)));
        return list;
    }

    private static boolean openedReg(JSONObject t) throws JSONException {
        return now() >= day(t.getInt("RegFromDay"), "00:00") && now() <= day(t.getInt("RegToDay"), "23:59");
    }

    /** The start of a round, local wall time as UTC seconds; round r is played r-1 days after the first. */
    private static long date(JSONObject t, int round) throws JSONException {
        return day(t.getInt("Day") + round - 1, t.getString("Time"));
    }

    private static long day(int offset, String time) {
        return LocalDate.now().plusDays(offset).atTime(LocalTime.parse(time)).toEpochSecond(ZoneOffset.UTC);
    }

    private static long now() {
        return LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
    }

    private static JSONObject tournament(JSONObject db, String id) throws JSONException {
        return Endpoints.find(db.getJSONArray("tournaments"), "IdTournament", id);
    }

    private static JSONObject optGolfer(JSONObject db, String id) throws JSONException {
        return id == null ? null : Endpoints.optFind(db.getJSONArray("golfers"), "IdGolfer", id);
    }

    private static String name(JSONObject g) throws JSONException {
        return g.getString("Name") + " " + g.getString("Firstname");
    }

    private static int sum(JSONArray card, String key) throws JSONException {
        int sum = 0;
        for (int h = 0; h < card.length(); h++) sum += card.getJSONObject(h).getInt(key);
        return sum;
    }

    private static List<String> list(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) if (!id.isEmpty()) list.add(id);
        }
        return list;
    }

    /** Sorts by a numeric key, ascending (1) or descending (-1); returns the list as a JSON array. */
    private static JSONArray sorted(List<JSONObject> list, final String key, final int order) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return order * Long.compare(a.optLong(key), b.optLong(key));
            }
        });
        return new JSONArray(list);
    }
}
