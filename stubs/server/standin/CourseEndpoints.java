/*
 * The stand-in server's endpoints of the app's course area (see StandInServer): the course list and
 * detail of the guide, the course app's gallery, webcams and birdie card, and the course statistics,
 * which are worked out from the score cards of data-course.json on the stipulated rounds and course
 * holes of data-player.json. Not the real service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

class CourseEndpoints implements Endpoints.Area {

    @Override
    public Object answer(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject db = s.db;
        switch (c.method) {
            case "GetCourseVersion":
                return new JSONObject().put("Version", db.getInt("courseVersion"));
            case "getCourses": {
                JSONArray list = new JSONArray();
                JSONArray courses = db.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject course = new JSONObject(courses.getJSONObject(i).toString());
                    if (c.params.get("idCountry") != null && !course.getString("IdCountry").equals(c.params.get("idCountry"))) continue;
                    JSONObject d = Endpoints.optFind(db.getJSONArray("courseDetails"), "IdCourse", course.getString("IdCourse"));
                    if (d != null && d.getJSONArray("Photos").length() > 0) {
                        JSONArray photo = d.getJSONArray("Photos").getJSONArray(0);
                        course.put("MainPicture", new JSONObject().put("MainUrl", photo.getString(0)).put("PreviewUrl", photo.getString(1))
                                .put("Name", course.getString("Name")));
                    }
                    list.put(course);
                }
                return list;
            }
            case "GetCoursesDetail":
                return detail(db, c.id);
            case "GetGallery": {
                JSONArray list = new JSONArray();
                JSONArray gallery = db.getJSONArray("gallery");
                for (int i = 0; i < gallery.length(); i++) list.put(image(gallery.getJSONArray(i).getString(0), gallery.getJSONArray(i).getString(1)));
                return new JSONObject().put("galleryImages", list);
            }
            case "GetWebcams": {
                JSONArray list = new JSONArray();
                JSONArray webcams = db.getJSONArray("webcams");
                for (int i = 0; i < webcams.length(); i++) list.put(image(webcams.getJSONArray(i).getString(0), webcams.getJSONArray(i).getString(1)));
                return new JSONObject().put("webcams", list);
            }
            case "GetBirdieCard":
                return new JSONObject().put("golfCourse", birdieCard(db, c.params.get("lang")));
            case "GetCoursePlayedYears": {
                TreeSet<Integer> years = new TreeSet<>(Comparator.reverseOrder());
                for (JSONObject card : cards(db, c.params.get("idCourse"), null, -1)) years.add(year(card));
                return new JSONArray(years);
            }
            case "GetCourseStat": {
                JSONArray list = new JSONArray();
                for (JSONObject r : rounds(db, c.params.get("idCourse"), null)) {
                    JSONObject stat = roundStat(db, r, cards(db, null, r.getString("IdStipRound"), Integer.parseInt(c.params.get("year"))));
                    if (stat != null) list.put(stat);
                }
                return new JSONObject().put("StipRoundStats", list);
            }
            case "GetCourseStipRoundHolesStat": {
                JSONObject r = Endpoints.find(db.getJSONArray("stipRounds"), "IdStipRound", c.params.get("idStipulatedRound"));
                return holeStats(db, r, cards(db, null, r.getString("IdStipRound"), Integer.parseInt(c.params.get("year"))));
            }
            case "GetCoursesSummaryStat":
                return summary(db, c.params.get("idCountry"), Integer.parseInt(c.params.get("year")));
            default:
                return null;
        }
    }

    /** The detail of a course; the price is formatted with the currency, only present facilities are kept by the app. */
    private static JSONObject detail(JSONObject db, String idCourse) throws JSONException {
        JSONObject d = Endpoints.optFind(db.getJSONArray("courseDetails"), "IdCourse", idCourse);
        if (d == null) return Endpoints.result("ERR", "No detail of course " + idCourse);
        JSONArray photos = new JSONArray(), facilities = new JSONArray(), prices = new JSONArray();
        for (int i = 0; i < d.getJSONArray("Photos").length(); i++) {
            JSONArray p = d.getJSONArray("Photos").getJSONArray(i);
            photos.put(new JSONObject().put("MainUrl", p.getString(0)).put("PreviewUrl", p.getString(1)));
        }
        for (java.util.Iterator<String> it = d.getJSONObject("Facilities").keys(); it.hasNext(); ) {
            String code = it.next();
            facilities.put(new JSONObject().put("Name", code).put("IsPresent", d.getJSONObject("Facilities").getBoolean(code)));
        }
        for (int i = 0; i < d.getJSONArray("Pricelist").length(); i++) {
            JSONArray p = d.getJSONArray("Pricelist").getJSONArray(i);
            prices.put(new JSONObject().put("Name", p.getString(0)).put("Description", p.getString(1))
                    .put("PriceFormatted", String.format(Locale.ROOT, "%,d %s", p.getInt(2), db.getString("currency")).replace(',', ' ')));
        }
        return new JSONObject().put("Description", d.getString("Description")).put("Navigation", d.getString("Navigation"))
                .put("MapPicture", d.getString("MapPicture")).put("Photos", photos)
                .put("Rating", new JSONObject().put("BaseRating", d.getJSONArray("Rating").getInt(0)).put("FacilityRating", d.getJSONArray("Rating").getInt(1)))
                .put("Facilities", facilities).put("Pricelist", prices);
    }

    /** A gallery or webcam image; the keys "full " and "text " end in a space as the service sends them. */
    private static JSONObject image(String full, String text) throws JSONException {
        return new JSONObject().put("full ", full).put("thumb", full.replace(".png", "-s.png")).put("text ", text);
    }

    /** The birdie card of the card's round in the asked language (English otherwise): par, index and tip of each hole. */
    private static JSONObject birdieCard(JSONObject db, String lang) throws JSONException {
        JSONObject card = db.getJSONObject("birdieCard");
        JSONObject r = Endpoints.find(db.getJSONArray("stipRounds"), "IdStipRound", card.getString("Round"));
        JSONObject holes = courseHoles(db, r);
        JSONArray list = new JSONArray();
        for (int n : roundHoles(db, r)) {
            list.put(new JSONObject().put("number", String.valueOf(n)).put("imageUrl", card.getString("holeImageUrl"))
                    .put("body", "<p>Par " + holes.getJSONArray("Par").getInt(n - 1) + ", HCP " + holes.getJSONArray("Hcp").getInt(n - 1)
                            + "</p><em>" + card.getJSONObject("tips").optString(String.valueOf(n)) + "</em>"));
        }
        JSONObject body = card.getJSONObject("body");
        return new JSONObject().put("imageUrl", card.getString("imageUrl")).put("body", body.optString(lang, body.getString("en")))
                .put("holes", list);
    }

    // --- Statistics ---

    private static JSONObject courseHoles(JSONObject db, JSONObject r) throws JSONException {
        return db.getJSONObject("courseHoles").getJSONObject(r.getString("IdCourse"));
    }

    /** The course hole numbers a round plays, in order (a round may go round the end of the course). */
    private static int[] roundHoles(JSONObject db, JSONObject r) throws JSONException {
        int count = courseHoles(db, r).getJSONArray("Par").length();
        int[] numbers = new int[r.getInt("Type")];
        for (int i = 0; i < numbers.length; i++) numbers[i] = (r.getInt("First") - 1 + i) % count + 1;
        return numbers;
    }

    private static List<JSONObject> rounds(JSONObject db, String idCourse, String idCountry) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = db.getJSONArray("stipRounds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (idCourse != null && !r.getString("IdCourse").equals(idCourse)) continue;
            if (idCountry != null && !Endpoints.find(db.getJSONArray("courses"), "IdCourse", r.getString("IdCourse")).getString("IdCountry").equals(idCountry)) continue;
            list.add(r);
        }
        return list;
    }

    private static int year(JSONObject card) throws JSONException {
        return LocalDate.now().getYear() - card.getInt("YearsAgo");
    }

    /** The score cards of a course or of a round, of a year (-1: all years). */
    private static List<JSONObject> cards(JSONObject db, String idCourse, String idRound, int year) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = db.getJSONArray("courseCards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            JSONObject r = Endpoints.find(db.getJSONArray("stipRounds"), "IdStipRound", card.getString("Round"));
            if ((idCourse == null || r.getString("IdCourse").equals(idCourse)) && (idRound == null || card.getString("Round").equals(idRound))
                    && (year == -1 || year(card) == year)) list.add(card);
        }
        return list;
    }

    /** One round played with the golfer's handicap: pars, hcp indexes within the round, strokes and stableford points. */
    private static class Played {
        int[] par, index, strokes, points;
        int month;
        boolean highHcp;

        Played(JSONObject db, JSONObject r, JSONObject card) throws JSONException {
            int[] numbers = roundHoles(db, r);
            JSONObject holes = courseHoles(db, r);
            int n = numbers.length;
            par = new int[n];
            index = new int[n];
            strokes = new int[n];
            points = new int[n];
            for (int i = 0; i < n; i++) {
                par[i] = holes.getJSONArray("Par").getInt(numbers[i] - 1);
                index[i] = 1;
                for (int other : numbers) {
                    if (holes.getJSONArray("Hcp").getInt(other - 1) < holes.getJSONArray("Hcp").getInt(numbers[i] - 1)) index[i]++;
                }
            }
            double hcp = Double.parseDouble(Endpoints.find(db.getJSONArray("golfers"), "IdGolfer", card.getString("Golfer")).getString("Hcp"));
            highHcp = hcp > 18;
            month = card.getInt("Month");
            int playing = (int) Math.round(hcp * n / 18);
            for (int i = 0; i < n; i++) {
                strokes[i] = card.getJSONArray("Strokes").getInt(i);
                int received = playing / n + (index[i] <= playing % n ? 1 : 0);
                points[i] = Math.max(0, par[i] + received + 2 - strokes[i]);
            }
        }

        int brutto() {
            int sum = 0;
            for (int s : strokes) sum += s;
            return sum;
        }

        int stableford() {
            int sum = 0;
            for (int p : points) sum += p;
            return sum;
        }
    }

    private static List<Played> played(JSONObject db, JSONObject r, List<JSONObject> cards) throws JSONException {
        List<Played> list = new ArrayList<>();
        for (JSONObject card : cards) {
            if (card.has("Strokes")) list.add(new Played(db, r, card));
        }
        return list;
    }

    private static double avg(List<Double> values) {
        double sum = 0;
        for (double v : values) sum += v;
        return values.isEmpty() ? 0 : sum / values.size();
    }

    /** Eagle ... Other counts of the given holes (-1: all holes) of the rounds. */
    private static JSONObject scoreTypes(List<Played> rounds, int hole) throws JSONException {
        int[] count = new int[7];
        for (Played p : rounds) {
            for (int i = 0; i < p.par.length; i++) {
                if (hole == -1 || hole == i) count[Math.max(0, Math.min(6, p.strokes[i] - p.par[i] + 2))]++;
            }
        }
        return new JSONObject().put("Eagle", count[0]).put("Birdie", count[1]).put("Par", count[2]).put("Bogey", count[3])
                .put("Dbogey", count[4]).put("Tbogey", count[5]).put("Other", count[6]);
    }

    /** Average per month of the brutto or stableford score of each round, or of one of its holes. */
    private static JSONArray months(List<Played> rounds, int hole, boolean stableford) throws JSONException {
        TreeMap<Integer, List<Double>> byMonth = new TreeMap<>();
        for (Played p : rounds) {
            double v = hole == -1 ? (stableford ? p.stableford() : p.brutto()) : (stableford ? p.points[hole] : p.strokes[hole]);
            byMonth.computeIfAbsent(p.month, k -> new ArrayList<>()).add(v);
        }
        JSONArray list = new JSONArray();
        for (int month : byMonth.keySet()) list.put(new JSONObject().put("Month", month).put("Data", avg(byMonth.get(month))));
        return list;
    }

    private static JSONObject perPar(List<Played> rounds, boolean stableford) throws JSONException {
        JSONObject o = new JSONObject();
        for (int par = 3; par <= 5; par++) {
            List<Double> values = new ArrayList<>();
            for (Played p : rounds) {
                for (int i = 0; i < p.par.length; i++) if (p.par[i] == par) values.add((double) (stableford ? p.points[i] : p.strokes[i]));
            }
            o.put("Par" + par, avg(values));
        }
        return o;
    }

    /** Hole rankings of one round: each hole's average stableford points, of high or low handicaps. */
    private static List<JSONObject> holeRankings(JSONObject db, JSONObject r, List<Played> rounds, boolean highHcp) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        List<Played> group = new ArrayList<>();
        for (Played p : rounds) if (p.highHcp == highHcp) group.add(p);
        if (group.isEmpty()) return list;
        for (int i = 0; i < group.get(0).par.length; i++) {
            List<Double> values = new ArrayList<>();
            for (Played p : group) values.add((double) p.points[i]);
            list.add(ranking(db, r, values).put("Par", group.get(0).par[i]).put("HcpIndex", group.get(0).index[i]).put("HoleIndex", i + 1));
        }
        return list;
    }

    /** A course ranking: the average of the values on a round and how many rounds they come from. */
    private static JSONObject ranking(JSONObject db, JSONObject r, List<Double> values) throws JSONException {
        return new JSONObject().put("AverageStableFords", avg(values)).put("Count", values.size()).put("IdCourse", r.getInt("IdCourse"))
                .put("CourseName", Endpoints.find(db.getJSONArray("courses"), "IdCourse", r.getString("IdCourse")).getString("Name"))
                .put("IdStipulatedRound", r.getInt("IdStipRound")).put("StipulatedRoundName", r.getString("Name"));
    }

    /** The three lowest (most difficult) or highest average stableford rankings. */
    private static JSONArray top(List<JSONObject> rankings, boolean mostDifficult) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rankings);
        sorted.sort(Comparator.comparingDouble(o -> mostDifficult ? o.optDouble("AverageStableFords") : -o.optDouble("AverageStableFords")));
        return new JSONArray(sorted.subList(0, Math.min(3, sorted.size())));
    }

    private static void putRankings(JSONObject o, String what, List<JSONObject> high, List<JSONObject> low) throws JSONException {
        o.put("MostDifficult" + what + "HighRank", top(high, true)).put("LeastDifficult" + what + "HighRank", top(high, false))
                .put("MostDifficult" + what + "LowRank", top(low, true)).put("LeastDifficult" + what + "LowRank", top(low, false));
    }

    /** A round's statistics of the year, or null when nobody played it then. */
    private static JSONObject roundStat(JSONObject db, JSONObject r, List<JSONObject> cards) throws JSONException {
        if (cards.isEmpty()) return null;
        List<Played> rounds = played(db, r, cards);
        List<Double> brutto = new ArrayList<>(), stableford = new ArrayList<>();
        for (Played p : rounds) {
            brutto.add((double) p.brutto());
            stableford.add((double) p.stableford());
        }
        JSONObject o = new JSONObject().put("Name", r.getString("Name")).put("IdStipulatedRound", r.getInt("IdStipRound"))
                .put("PlayedRoundsCount", cards.size()).put("PlayedResultsCount", rounds.size())
                .put("StipRoundHoleStats", scoreTypes(rounds, -1))
                .put("StipRoundBruttoParStats", perPar(rounds, false)).put("StipRoundStblParStats", perPar(rounds, true))
                .put("StipRoundMonthBruttoStats", months(rounds, -1, false)).put("StipRoundMonthStblStats", months(rounds, -1, true));
        if (!rounds.isEmpty()) {
            o.put("StipRoundSummaryStats", new JSONObject().put("AverageBrutto", avg(brutto)).put("MinBrutto", brutto.stream().min(Double::compare).get())
                    .put("MaxBrutto", brutto.stream().max(Double::compare).get()).put("AverageStableFords", avg(stableford))
                    .put("MinStableFord", stableford.stream().min(Double::compare).get()).put("MaxStableFord", stableford.stream().max(Double::compare).get()));
        }
        putRankings(o, "Holes", holeRankings(db, r, rounds, true), holeRankings(db, r, rounds, false));
        return o;
    }

    /** Each hole of a round: averages, minimum and maximum, score types and months of the year's rounds. */
    private static JSONArray holeStats(JSONObject db, JSONObject r, List<JSONObject> cards) throws JSONException {
        List<Played> rounds = played(db, r, cards);
        JSONArray list = new JSONArray();
        if (rounds.isEmpty()) return list;
        for (int i = 0; i < rounds.get(0).par.length; i++) {
            List<Double> strokes = new ArrayList<>(), points = new ArrayList<>();
            for (Played p : rounds) {
                strokes.add((double) p.strokes[i]);
                points.add((double) p.points[i]);
            }
            list.put(new JSONObject().put("HoleIndex", i + 1).put("Par", rounds.get(0).par[i]).put("HCPIndex", rounds.get(0).index[i])
                    .put("HoleAverageStats", new JSONObject().put("Btto", avg(strokes)).put("MinBtto", strokes.stream().min(Double::compare).get())
                            .put("MaxBtto", strokes.stream().max(Double::compare).get()).put("Stbl", avg(points))
                            .put("MinStableFord", points.stream().min(Double::compare).get()).put("MaxStableFord", points.stream().max(Double::compare).get()))
                    .put("HoleParStats", scoreTypes(rounds, i)).put("HoleMonthBruttoStats", months(rounds, i, false))
                    .put("HoleMonthStblStats", months(rounds, i, true)));
        }
        return list;
    }

    /** The country's most and least difficult rounds (average stableford of a round) and holes of the year. */
    private static JSONObject summary(JSONObject db, String idCountry, int year) throws JSONException {
        List<JSONObject> holesHigh = new ArrayList<>(), holesLow = new ArrayList<>(), roundsHigh = new ArrayList<>(), roundsLow = new ArrayList<>();
        for (JSONObject r : rounds(db, null, idCountry)) {
            List<Played> rounds = played(db, r, cards(db, null, r.getString("IdStipRound"), year));
            holesHigh.addAll(holeRankings(db, r, rounds, true));
            holesLow.addAll(holeRankings(db, r, rounds, false));
            for (boolean high : new boolean[]{true, false}) {
                List<Double> values = new ArrayList<>();
                for (Played p : rounds) if (p.highHcp == high) values.add((double) p.stableford());
                if (!values.isEmpty()) (high ? roundsHigh : roundsLow).add(ranking(db, r, values));
            }
        }
        JSONObject o = new JSONObject();
        putRankings(o, "Holes", holesHigh, holesLow);
        putRankings(o, "Courses", roundsHigh, roundsLow);
        return o;
    }
}
