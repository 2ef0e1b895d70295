/*
 * The in-memory state of the REST server stand-in and the answers computed from it.
 */
package com.zalvadex.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

class State {
    /**
     * Reads the seed's snake_case keys into the camelCase fields (display_name fills displayName),
     * keeps null fields when serializing and leaves characters such as < and & unescaped.
     */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    /**
     * The shape of /seed.json on the classpath; the constructor copies each list into the lookup
     * maps below.
     */
    static class Seed {
        List<League> leagues;
        List<Event> events;
        List<Contest> contests;
        List<PoolType> poolTypes;
    }

    static class League {
        int id;
        String nickname, displayName, image;
        List<Conference> conferences;
        List<Team> teams;
    }

    static class Conference {
        int id;
        String shortName, name;
    }

    static class Team {
        int id;
        String displayName, nickname, shortName, color, image;
        int conferenceId;
    }

    /**
     * The start and length values count minutes from origin (see at), so the seed's game times are
     * relative to when the server started; homeScore and awayScore are the final scores, revealed
     * step by step while the game runs.
     */
    static class Event {
        int id, leagueId, homeTeamId, awayTeamId, conferenceId, homeScore, awayScore, correctAnswerId;
        String contextType, title, subtitle, subtitle2, picture, previewUrl;
        long start, length;
        List<Line> lines;
        List<Answer> answers;
    }

    /**
     * The type picks how result() grades the wager: spread and money compare the two teams, over
     * and any other type compare the combined score with line.
     */
    static class Line {
        int id;
        String type;
        double line;
        int teamId;
    }

    /**
     * The value is used as the odds when a wager on this answer wins.
     */
    static class Answer {
        int id;
        String title;
        double value;
        String picture;
    }

    /**
     * A contest whose type is local is listed only near its sponsor's coordinates, so those two
     * fields must be set for local contests; national contests are listed only without
     * coordinates.
     */
    static class Contest {
        int id;
        String type, title, subtitle, description, rules, bigPictureUrl, pictureUrl;
        Sponsor sponsor;
        double startingWallet, maxWager;
        List<Integer> leagues;
        long start, end;
        Double sponsorLatitude, sponsorLongitude;
    }

    static class Sponsor {
        String pictureUrl;
    }

    static class PoolType {
        int id;
        String title, subtitle, pictureUrl, backgroundImageUrl;
        double maxWager, startingWallet;
        List<Integer> leagues;
        int durationDays;
    }

    /**
     * The password is kept as given and compared exactly at sign-in; friends keep insertion order
     * and are added on both sides at once.
     */
    static class User {
        int id;
        String firstName, lastName, email, password, facebookId;
        Instant created;
        byte[] picture;
        String pictureType;
        final Set<Integer> friends = new LinkedHashSet<>();
    }

    /**
     * The members set keeps join order, which breaks leaderboard ties; declined holds users who
     * left or turned down an invite, and it hides their pending invites.
     */
    static class Pool {
        int id, creatorId;
        PoolType type;
        String title;
        Instant created;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> declined = new HashSet<>();
    }

    /**
     * Exactly one of contestId and poolId is set, and exactly one of line and answer, as
     * placeWager enforces.
     */
    static class Wager {
        int id, userId;
        Integer contestId, poolId;
        Event event;
        Line line;
        Answer answer;
        String type;
        long amount;
        Instant created;
    }

    /**
     * One of userId, email and facebookId identifies the invitee; matches() compares each against
     * a user.
     */
    static class Invite {
        int poolId;
        Integer userId;
        String email, facebookId;
        Instant created;
    }

    /**
     * The status holds the HTTP status code for the error, such as 401, 404 or 409, with the
     * message as text for the user.
     */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final String url;
    /**
     * The zero point for every seeded time in minutes, so the seed's events and contests line up
     * with server start.
     */
    final Instant origin = Instant.now();
    /**
     * Added to the wall clock by now(), so raising it makes games start, finish and grade without
     * waiting.
     */
    Duration offset = Duration.ZERO;

    final Map<Integer, League> leagues = new LinkedHashMap<>();
    final Map<Integer, Team> teams = new HashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final Map<Integer, Line> lines = new HashMap<>();
    final Map<Integer, Answer> answers = new HashMap<>();
    /**
     * Both line ids and answer ids key this map, so the seed must not reuse an id across lines and
     * answers.
     */
    final Map<Integer, Event> eventOf = new HashMap<>();
    final Map<Integer, Contest> contests = new LinkedHashMap<>();
    final Map<Integer, PoolType> poolTypes = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Each sign-in adds a fresh token and no token is removed, so a user may hold several working
     * tokens.
     */
    final Map<String, Integer> tokens = new HashMap<>();
    /**
     * An empty set is made for every seeded contest in the constructor, so get() on a known
     * contest id never gives null.
     */
    final Map<Integer, Set<Integer>> contestMembers = new HashMap<>();
    final Map<Integer, Pool> pools = new LinkedHashMap<>();
    final List<Wager> wagers = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    int nextUserId = 1, nextPoolId = 1, nextWagerId = 1;

    State(String url) {
        this.url = url;
        // A seed with teams or a sponsor missing would fail here, since league.teams and
        // contest.sponsor are read without null checks; an event's lines and answers may be
        // absent.
        Seed seed = GSON.fromJson(new InputStreamReader(ZalvadexServer.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (League league : seed.leagues) {
            league.image = abs(league.image);
            leagues.put(league.id, league);
            for (Team team : league.teams) {
                team.image = abs(team.image);
                teams.put(team.id, team);
            }
        }
        for (Event event : seed.events) {
            event.picture = abs(event.picture);
            event.previewUrl = abs(event.previewUrl);
            events.put(event.id, event);
            if (event.lines != null) {
                for (Line line : event.lines) {
                    lines.put(line.id, line);
                    eventOf.put(line.id, event);
                }
            }
            if (event.answers != null) {
                for (Answer answer : event.answers) {
                    answer.picture = abs(answer.picture);
                    answers.put(answer.id, answer);
                    eventOf.put(answer.id, event);
                }
            }
        }
        for (Contest contest : seed.contests) {
            contest.bigPictureUrl = abs(contest.bigPictureUrl);
            contest.pictureUrl = abs(contest.pictureUrl);
            contest.sponsor.pictureUrl = abs(contest.sponsor.pictureUrl);
            contests.put(contest.id, contest);
            contestMembers.put(contest.id, new LinkedHashSet<>());
        }
        for (PoolType type : seed.poolTypes) {
            type.pictureUrl = abs(type.pictureUrl);
            type.backgroundImageUrl = abs(type.backgroundImageUrl);
            poolTypes.put(type.id, type);
        }
    }

    /**
     * Dispatches one request and returns a map for the response body, or throws Failure with an
     * HTTP status; only POST / (sign-in) works without a token.
     */
    Object route(String method, String path, Map<String, String> q, byte[] body, String auth, String contentType) {
        if (method.equals("POST") && path.equals("/")) {
            return authenticate(ZalvadexServer.query(new String(body, StandardCharsets.UTF_8)));
        }
        // The auth value must be a token given out by authenticate(), surrounding spaces allowed;
        // a missing or unknown token gives 401.
        Integer callerId = auth == null ? null : tokens.get(auth.trim());
        if (callerId == null) {
            throw new Failure(401, "Sign in first.");
        }
        User me = users.get(callerId);
        // The id is the first all-digit path segment: for /v2/contests/3, v2 fails intOrNull and 3
        // is taken; every route below has at most one such segment.
        String[] parts = path.split("/");
        Integer id = null;
        for (String part : parts) {
            if (id == null) {
                id = intOrNull(part);
            }
        }
        // Numeric segments become #, so GET /users/7/stats matches the case GET /users/#/stats;
        // the v2 in /v2 is not a whole digit segment and stays.
        switch (method + " " + path.replaceAll("/\\d+(?=/|$)", "/#")) {
            case "GET /me":
                return m("users", user(me));
            case "PUT /me/picture":
                // The raw body bytes become the picture; user() then links to it under /pictures/
                // and the id.
                me.picture = body;
                me.pictureType = contentType == null ? "image/png" : contentType;
                return m("users", user(me));
            case "GET /me/stats":
                return stats(me);
            case "GET /users/#/stats":
                return stats(found(users.get(id), "user"));
            case "GET /users/search":
                return search(q);
            case "GET /friends":
                List<Object> friends = new ArrayList<>();
                for (int friend : me.friends) {
                    friends.add(user(users.get(friend)));
                }
                return m("users", friends);
            case "POST /friends":
                // The friend id comes from the JSON body; an unknown id or the caller's own id
                // gives 409, while adding an existing friend again changes nothing.
                User friend = users.get(intOrNull(field(json(body), "friend_id")));
                if (friend == null || friend == me) {
                    throw new Failure(409, "This person can't be added as a friend.");
                }
                me.friends.add(friend.id);
                friend.friends.add(me.id);
                return m();
            case "GET /v2/contests":
                return m("contests", contestList(me, q));
            case "GET /v2/contests/#":
                return m("contest", contest(found(contests.get(id), "contest"), me));
            case "PUT /contests/#/join":
                Contest joining = found(contests.get(id), "contest");
                // Set.add returns false when the caller is already a member, which is turned into
                // a 409.
                if (!contestMembers.get(joining.id).add(me.id)) {
                    throw new Failure(409, "You already joined this contest.");
                }
                return m("contest", contest(joining, me));
            case "GET /leagues":
                List<Object> list = new ArrayList<>();
                for (League league : leagues.values()) {
                    list.add(m("id", league.id, "nickname", league.nickname, "display_name", league.displayName,
                            "image", league.image));
                }
                return m("leagues", list);
            case "GET /leagues/#/conferences":
                return m("conferences", found(leagues.get(id), "league").conferences);
            case "GET /v2/leagues/#/events":
                // Called only for its 404 on an unknown league; the events are then filtered by
                // leagueId.
                found(leagues.get(id), "league");
                List<Object> games = new ArrayList<>();
                for (Event event : events.values()) {
                    if (event.leagueId == id) {
                        games.add(event(event));
                    }
                }
                return m("events", games);
            case "POST /wagers":
                return m("wager", wager(placeWager(me, json(body))));
            case "GET /pools/types":
                List<Object> types = new ArrayList<>();
                for (PoolType type : poolTypes.values()) {
                    types.add(poolType(type, now()));
                }
                return m("pool_types", types);
            case "POST /pools":
                // Unlike the other POSTs, this one reads its pool_type_id and title from the
                // query, not from a JSON body.
                PoolType type = poolTypes.get(intOrNull(q.get("pool_type_id")));
                if (type == null) {
                    throw new Failure(409, "Choose a pool type.");
                }
                Pool pool = new Pool();
                pool.id = nextPoolId++;
                pool.type = type;
                String title = q.getOrDefault("title", "").trim();
                // A blank title becomes the creator's first name, then 's and the type's title;
                // the creator is the first member.
                pool.title = title.isEmpty() ? me.firstName + "'s " + type.title : title;
                pool.creatorId = me.id;
                pool.created = now();
                pool.members.add(me.id);
                pools.put(pool.id, pool);
                return m("pool", pool(pool, me));
            case "GET /pools":
                List<Object> mine = new ArrayList<>();
                for (Pool p : pools.values()) {
                    // Lists pools the caller belongs to and pools with a pending invite, in
                    // creation order.
                    if (p.members.contains(me.id) || invited(me, p)) {
                        mine.add(pool(p, me));
                    }
                }
                return m("pools", mine);
            case "GET /pools/#":
                return m("pool", pool(found(pools.get(id), "pool"), me));
            case "PUT /pools/#/join":
                Pool joined = found(pools.get(id), "pool");
                // Any signed-in user can join a pool by its id, with or without an invite; joining
                // clears an earlier decline.
                if (!joined.members.add(me.id)) {
                    throw new Failure(409, "You already joined this pool.");
                }
                joined.declined.remove(me.id);
                return m("pool", pool(joined, me));
            case "PUT /pools/#/leave":
                Pool left = found(pools.get(id), "pool");
                // Leaving works for members and for invitees turning down an invite; both end in
                // declined, which hides the pool's invites until a new one arrives.
                if (!left.members.remove(me.id) && !invited(me, left)) {
                    throw new Failure(409, "You are not in this pool.");
                }
                left.declined.add(me.id);
                return m("pool", pool(left, me));
            case "DELETE /pools/#":
                Pool deleted = found(pools.get(id), "pool");
                if (deleted.creatorId != me.id) {
                    throw new Failure(409, "Only the pool's creator can delete it.");
                }
                // The answer is built before the removals, because pool() reads the pool's wagers
                // for its leaderboard.
                Map<String, Object> answer = m("pool", pool(deleted, me));
                pools.remove(deleted.id);
                // Wagers and invites of the deleted pool go with it, so wager() never looks up a
                // missing pool.
                wagers.removeIf(w -> Objects.equals(w.poolId, deleted.id));
                invites.removeIf(i -> i.poolId == deleted.id);
                return answer;
            case "POST /invites":
                invite(json(body));
                return m();
            case "GET /v3/feed":
                return m("feed", feed(me));
            default:
                if (method.equals("GET") && path.startsWith("/v3/wagers")) {
                    return wagerList(me, q);
                }
                throw new Failure(404, "Not found.");
        }
    }

    /**
     * Signs in or registers from form fields and returns a new token with the user; facebook and
     * email are the only account types accepted.
     */
    private Map<String, Object> authenticate(Map<String, String> form) {
        String account = form.getOrDefault("account_type", "");
        User user;
        if (account.equals("facebook")) {
            // The access token must read fb:id:first:last; the -1 limit keeps a trailing empty
            // last name, so fb:42:Sam: still splits into four parts.
            String[] token = form.getOrDefault("access_token", "").split(":", -1);
            // an account may have only a first name
            if (token.length != 4 || !token[0].equals("fb") || token[1].isEmpty() || token[2].isEmpty()) {
                throw new Failure(401, "The Facebook sign-in was not accepted.");
            }
            user = null;
            // Looks for the account made by an earlier sign-in with this Facebook id; without one
            // a new user is made, with no email and no password.
            for (User u : users.values()) {
                if (token[1].equals(u.facebookId)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser(token[2], token[3], null, null);
                user.facebookId = token[1];
            }
        } else if (account.equals("email")) {
            String email = form.getOrDefault("username", "").trim();
            String password = form.getOrDefault("password", "");
            String first = form.getOrDefault("first_name", "").trim();
            String last = form.getOrDefault("last_name", "").trim();
            user = byEmail(email);
            // Registration needs the ZalvadexGrant grant type and both names; without them the
            // same form is treated as a sign-in.
            if ("ZalvadexGrant".equals(form.get("grant_type")) && !first.isEmpty() && !last.isEmpty()) {
                if (email.isEmpty() || password.isEmpty()) {
                    throw new Failure(409, "Enter an email and a password.");
                }
                if (user != null) {
                    throw new Failure(409, "An account with this email already exists.");
                }
                user = newUser(first, last, email, password);
            } else if (user == null || !user.password.equals(password)) {
                throw new Failure(401, "Wrong email or password.");
            }
        } else {
            throw new Failure(401, "Unknown account type.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return m("access_token", token, "user", user(user));
    }

    private User newUser(String first, String last, String email, String password) {
        User user = new User();
        user.id = nextUserId++;
        user.firstName = first;
        user.lastName = last;
        user.email = email;
        user.password = password;
        user.created = now();
        users.put(user.id, user);
        return user;
    }

    /**
     * Returns the first user whose email equals the given one ignoring case; users without an
     * email never match.
     */
    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Matches a case-insensitive substring of first name, last name and email, in user creation
     * order, and returns pages of 20.
     */
    private Map<String, Object> search(Map<String, String> q) {
        String query = q.getOrDefault("query", "");
        String needle = query.toLowerCase(Locale.ROOT);
        int offset = Math.max(0, intOr(q.get("offset"), 0));
        List<Object> found = new ArrayList<>();
        for (User u : users.values()) {
            String text = (u.firstName + " " + u.lastName + " " + (u.email == null ? "" : u.email)).toLowerCase(Locale.ROOT);
            if (text.contains(needle)) {
                found.add(user(u));
            }
        }
        // With 45 matches and offset 20, items 20 to 39 are returned and next points at offset 40;
        // at offset 40 next is null because 60 is not below 45.
        String next = offset + 20 < found.size() ? "users/search?query=" + encode(query) + "&offset=" + (offset + 20) : null;
        return m("users", found.subList(Math.min(offset, found.size()), Math.min(offset + 20, found.size())),
                "pagination", m("next_page", next));
    }

    /**
     * Totals the user's graded wagers across every contest and pool, so wagers of open games are
     * left out.
     */
    private Map<String, Object> stats(User user) {
        List<Wager> graded = new ArrayList<>();
        for (Wager w : wagers) {
            if (w.userId == user.id && result(w) != null) {
                graded.add(w);
            }
        }
        // reversed() turns the whole comparator round, so the newest graded wager comes first and
        // of two graded at the same time the higher id comes first.
        graded.sort(Comparator.comparing((Wager w) -> gradedAt(w)).thenComparing(w -> w.id).reversed());
        int wins = 0, loss = 0, ties = 0, streak = 0;
        String streakResult = "";
        boolean running = true;
        for (Wager w : graded) {
            String result = result(w);
            if (result.equals("win")) {
                wins++;
            } else if (result.equals("loss")) {
                loss++;
            } else {
                ties++;
                // A tie counts in the totals but neither starts nor breaks the streak.
                continue;
            }
            if (streakResult.isEmpty()) {
                streakResult = result;
            }
            // The streak counts wins or losses in a row from the newest one: newest first win,
            // tie, win, loss gives a win streak of 2.
            running = running && result.equals(streakResult);
            streak += running ? 1 : 0;
        }
        // Ties count in the total, so 3 wins, 1 loss and 1 tie give 3 * 100 / 5 = 60 percent; the
        // percentage is a number while the counts are strings.
        int total = wins + loss + ties;
        return m("stats", m("wins", "" + wins, "loss", "" + loss, "ties", "" + ties,
                "percentage", total == 0 ? 0 : wins * 100 / total, "friends", "" + user.friends.size(),
                "streak", m("result", streakResult, "count", streak)));
    }

    /**
     * Without both lat and lon only national contests are listed, in seed order; with both, only
     * local contests within 50 km, nearest first.
     */
    private List<Object> contestList(User me, Map<String, String> q) {
        Double lat = doubleOrNull(q.get("lat")), lon = doubleOrNull(q.get("lon"));
        List<Contest> chosen = new ArrayList<>();
        for (Contest c : contests.values()) {
            if (lat == null || lon == null ? c.type.equals("national")
                    : c.type.equals("local") && km(lat, lon, c) <= 50) {
                chosen.add(c);
            }
        }
        if (lat != null && lon != null) {
            chosen.sort(Comparator.comparingDouble(c -> km(lat, lon, c)));
        }
        List<Object> list = new ArrayList<>();
        for (Contest c : chosen) {
            list.add(contest(c, me));
        }
        return list;
    }

    /**
     * Great-circle distance in kilometres by the haversine formula, using an Earth radius of 6371
     * km.
     */
    private static double km(double lat, double lon, Contest c) {
        double dLat = Math.toRadians(c.sponsorLatitude - lat), dLon = Math.toRadians(c.sponsorLongitude - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.sponsorLatitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> contest(Contest c, User me) {
        Set<Integer> members = contestMembers.get(c.id);
        Predicate<Wager> in = w -> Objects.equals(w.contestId, c.id);
        List<Integer> ranking = ranking(c.startingWallet, members, in);
        Instant now = now();
        // Upcoming before the start, active until the end, and ended from the end minute onwards.
        String status = now.isBefore(at(c.start)) ? "upcoming" : now.isBefore(at(c.end)) ? "active" : "ended";
        return m("id", c.id, "type", c.type, "title", c.title, "subtitle", c.subtitle, "description", c.description,
                "rules", c.rules, "big_picture_url", c.bigPictureUrl, "picture_url", c.pictureUrl, "sponsor", c.sponsor,
                "sponsor_latitude", c.sponsorLatitude, "sponsor_longitude", c.sponsorLongitude,
                "starting_wallet", c.startingWallet, "max_wager", c.maxWager, "leagues", leagueRefs(c.leagues),
                "active_at", date(at(c.start)), "start_at", date(at(c.start)), "ends_at", date(at(c.end)),
                "status", status, "joined", members.contains(me.id), "total_users", members.size(),
                "landing_page", url + "/pages/contests/" + c.id,
                "me", members.contains(me.id) ? member(me.id, ranking, c.startingWallet, in) : null,
                "leaderboard", leaderboard(ranking, c.startingWallet, in));
    }

    private Map<String, Object> pool(Pool p, User me) {
        Predicate<Wager> in = w -> Objects.equals(w.poolId, p.id);
        double wallet = p.type.startingWallet;
        List<Integer> ranking = ranking(wallet, p.members, in);
        List<Object> leaderboard = leaderboard(ranking, wallet, in);
        // The leader is the first leaderboard row, or null once every member has left; the pool
        // type's dates count from the pool's creation.
        return m("id", p.id, "title", p.title, "image", p.type.pictureUrl, "landing_page", url + "/pages/pools/" + p.id,
                "shareable", 1, "pool_type_id", p.type.id, "user_id", p.creatorId, "total_users", p.members.size(),
                "joined", p.members.contains(me.id), "pool_type", poolType(p.type, p.created),
                "creator", user(users.get(p.creatorId)), "leader", leaderboard.isEmpty() ? null : leaderboard.get(0),
                "me", p.members.contains(me.id) ? member(me.id, ranking, wallet, in) : null,
                "leaderboard", leaderboard);
    }

    /**
     * The dates run from the given instant for durationDays days, so the type list uses now while
     * a pool uses its creation time.
     */
    private Map<String, Object> poolType(PoolType t, Instant from) {
        return m("id", t.id, "title", t.title, "subtitle", t.subtitle, "picture_url", t.pictureUrl,
                "background_image_url", t.backgroundImageUrl, "active_at", date(from),
                "ends_at", date(from.plus(Duration.ofDays(t.durationDays))), "max_wager", t.maxWager,
                "starting_wallet", t.startingWallet, "duration_days", t.durationDays, "leagues", leagueRefs(t.leagues));
    }

    private List<Object> leagueRefs(List<Integer> ids) {
        List<Object> refs = new ArrayList<>();
        for (int id : ids) {
            refs.add(m("id", id, "nickname", leagues.get(id).nickname));
        }
        return refs;
    }

    /**
     * Sorts members by balance, highest first; List.sort is stable, so equal balances keep join
     * order.
     */
    private List<Integer> ranking(double wallet, Set<Integer> members, Predicate<Wager> in) {
        List<Integer> ranking = new ArrayList<>(members);
        ranking.sort(Comparator.comparingDouble((Integer id) -> balance(wallet, id, in)).reversed());
        return ranking;
    }

    private List<Object> leaderboard(List<Integer> ranking, double wallet, Predicate<Wager> in) {
        List<Object> rows = new ArrayList<>();
        for (int userId : ranking) {
            Map<String, Object> row = user(users.get(userId));
            row.put("points", points(wallet, userId, in));
            // The place is the row's position, so members with equal balances still get different
            // places.
            row.put("place", rows.size() + 1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The caller's own row: points, place in the ranking, and counts of won and lost wagers within
     * this contest or pool only.
     */
    private Map<String, Object> member(int userId, List<Integer> ranking, double wallet, Predicate<Wager> in) {
        int wins = 0, loss = 0;
        for (Wager w : wagers) {
            if (w.userId == userId && in.test(w)) {
                String result = result(w);
                wins += "win".equals(result) ? 1 : 0;
                loss += "loss".equals(result) ? 1 : 0;
            }
        }
        return m("points", points(wallet, userId, in), "place", ranking.indexOf(userId) + 1, "wins", wins,
                "loss", loss, "user", user(users.get(userId)));
    }

    private double balance(double wallet, int userId, Predicate<Wager> in) {
        return (double) points(wallet, userId, in).get("balance");
    }

    /**
     * The balance adds every graded wager's points to the starting wallet; available also takes
     * away the stakes of ungraded wagers, so wallet 1000, a won 100 spread wager and an open 200
     * wager give balance 1100 and available 900.
     */
    private Map<String, Object> points(double wallet, int userId, Predicate<Wager> in) {
        double balance = wallet, open = 0;
        for (Wager w : wagers) {
            if (w.userId == userId && in.test(w)) {
                if (result(w) == null) {
                    open += w.amount;
                } else {
                    balance += points(w);
                }
            }
        }
        return m("balance", balance, "available", balance - open);
    }

    /**
     * Members and users who declined are never counted as invited, even when a matching invite
     * exists.
     */
    private boolean invited(User user, Pool pool) {
        if (pool.members.contains(user.id) || pool.declined.contains(user.id)) {
            return false;
        }
        return invitedAt(user, pool) != null;
    }

    /**
     * Returns the creation time of the last matching invite in list order, which is the newest
     * since invites are only appended.
     */
    private Instant invitedAt(User user, Pool pool) {
        Instant last = null;
        for (Invite i : invites) {
            if (i.poolId == pool.id && matches(i, user)) {
                last = i.created;
            }
        }
        return last;
    }

    /**
     * An invite matches by user id, by email ignoring case, or by Facebook id.
     */
    private static boolean matches(Invite i, User user) {
        return Objects.equals(i.userId, user.id) || (i.email != null && i.email.equalsIgnoreCase(user.email))
                || (i.facebookId != null && i.facebookId.equals(user.facebookId));
    }

    /**
     * Stores one invite for each entry of the invitees array; a failing entry stops the loop, but
     * invites stored before it stay.
     */
    private void invite(JsonObject body) {
        JsonElement invitees = body.get("invitees");
        if (invitees == null || !invitees.isJsonArray()) {
            throw new Failure(409, "Nobody to invite.");
        }
        for (JsonElement element : invitees.getAsJsonArray()) {
            // A non-object entry is treated as an empty object and so fails the pool check with
            // 409.
            JsonObject invitee = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            Pool pool = pools.get(intOrNull(field(invitee, "context_id")));
            if (pool == null || !"pool".equalsIgnoreCase(field(invitee, "context"))) {
                throw new Failure(409, "Invites are only for existing pools.");
            }
            Invite invite = new Invite();
            invite.poolId = pool.id;
            invite.created = now();
            // String.valueOf turns a missing tracking_context into the text null, which fits no
            // case and ends in 409.
            String context = String.valueOf(field(invitee, "tracking_context"));
            String trackingId = field(invitee, "tracking_id");
            if (context.equals("user") && users.containsKey(intOrNull(trackingId))) {
                invite.userId = intOrNull(trackingId);
            } else if (context.equals("email") && trackingId != null && !trackingId.isEmpty()) {
                invite.email = trackingId;
            } else if (context.equals("facebook") && trackingId != null && !trackingId.isEmpty()) {
                invite.facebookId = trackingId;
            } else {
                throw new Failure(409, "Unknown invitee.");
            }
            invites.add(invite);
            // A new invite clears the decline of every user it matches, so a user who left sees
            // the invite again.
            for (User u : users.values()) {
                if (matches(invite, u)) {
                    pool.declined.remove(u.id);
                }
            }
        }
    }

    /**
     * Builds the caller's feed: open contests not yet joined, winners of ended contests, winners
     * of ended pools the caller belongs to, and pending pool invites, newest first.
     */
    private List<Object> feed(User me) {
        Instant now = now();
        List<Instant> times = new ArrayList<>();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Contest c : contests.values()) {
            Set<Integer> members = contestMembers.get(c.id);
            if (!now.isBefore(at(c.start)) && now.isBefore(at(c.end)) && !members.contains(me.id)) {
                times.add(at(c.start));
                items.add(m("action", "new-contest", "contest", contest(c, me)));
            }
            // An ended contest needs at least one member, since its winner is taken from
            // leaderboard row 0.
            if (!now.isBefore(at(c.end)) && !members.isEmpty()) {
                Map<String, Object> contest = contest(c, me);
                times.add(at(c.end));
                items.add(m("action", "contest-winner", "contest", contest,
                        "user", ((List<?>) contest.get("leaderboard")).get(0)));
            }
        }
        for (Pool p : pools.values()) {
            Instant end = p.created.plus(Duration.ofDays(p.type.durationDays));
            if (!now.isBefore(end) && p.members.contains(me.id)) {
                Map<String, Object> pool = pool(p, me);
                times.add(end);
                items.add(m("action", "pool-winner", "pool", pool, "user", pool.get("leader")));
            }
            if (invited(me, p)) {
                times.add(invitedAt(me, p));
                items.add(m("action", "pool-invite", "pool", pool(p, me)));
            }
        }
        // Items are sorted through their indexes because each item's time sits in the parallel
        // times list.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        // The sort is stable, so items with equal times keep the order in which they were added.
        order.sort(Comparator.comparing((Integer i) -> times.get(i)).reversed());
        List<Object> feed = new ArrayList<>();
        for (int i : order) {
            feed.add(items.get(i));
        }
        return feed;
    }

    /**
     * Validates and records a wager; contest_id wins over pool_id, and the caller must be a member
     * of the chosen contest or pool.
     */
    private Wager placeWager(User me, JsonObject body) {
        Integer contestId = intOrNull(field(body, "contest_id")), poolId = intOrNull(field(body, "pool_id"));
        Contest contest = contestId == null ? null : contests.get(contestId);
        Pool pool = contestId != null || poolId == null ? null : pools.get(poolId);
        if (!(contest != null && contestMembers.get(contest.id).contains(me.id)
                || pool != null && pool.members.contains(me.id))) {
            throw new Failure(409, "Join this contest or pool before placing a wager.");
        }
        Line line = lines.get(intOrNull(field(body, "line")));
        // A known line wins over answer_id; the answer is looked up only when no line matches.
        Answer answer = line != null ? null : answers.get(intOrNull(field(body, "answer_id")));
        if (line == null && answer == null) {
            throw new Failure(409, "Pick a line or an answer.");
        }
        Event event = eventOf.get(line != null ? line.id : answer.id);
        // Wagers close at the game's start minute; from then on the request gives 409.
        if (!now().isBefore(at(event.start))) {
            throw new Failure(409, "This game has already started.");
        }
        // The amount must be a whole number above zero; text such as 10.5 fails to parse and is
        // treated as 0.
        long amount = intOr(field(body, "amount"), 0);
        if (amount <= 0) {
            throw new Failure(409, "Enter an amount of points.");
        }
        double wallet = contest != null ? contest.startingWallet : pool.type.startingWallet;
        double max = contest != null ? contest.maxWager : pool.type.maxWager;
        Predicate<Wager> in = contest != null ? w -> Objects.equals(w.contestId, contest.id)
                : w -> Objects.equals(w.poolId, pool.id);
        // The balance check comes before the limit check: with 900 available and a limit of 500,
        // asking 1000 fails on the balance and 600 on the limit.
        double available = (double) points(wallet, me.id, in).get("available");
        if (amount > available) {
            throw new Failure(409, "You have only " + (long) available + " points available.");
        }
        if (amount > max) {
            throw new Failure(409, "The most you can wager here is " + (long) max + " points.");
        }
        Wager w = new Wager();
        w.id = nextWagerId++;
        w.userId = me.id;
        w.contestId = contest != null ? contest.id : null;
        w.poolId = pool != null ? pool.id : null;
        w.event = event;
        w.line = line;
        w.answer = answer;
        w.type = line != null ? line.type : "custom";
        w.amount = amount;
        w.created = now();
        wagers.add(w);
        return w;
    }

    /**
     * Filters wagers by user, contest or pool, event, game status and update time, sorts them by
     * game start and returns pages of 10.
     */
    private Map<String, Object> wagerList(User me, Map<String, String> q) {
        int userId = intOr(q.get("user_id"), me.id);
        String context = q.getOrDefault("context", "");
        Integer contextId = intOrNull(q.get("context_id"));
        Integer eventId = intOrNull(q.get("event_id"));
        Set<String> statuses = new HashSet<>();
        // Status words are separated by | and folded into the three values of status(); unknown
        // words are ignored, and if none are known no status filter applies.
        for (String word : q.getOrDefault("status", "").split("\\|")) {
            switch (word.trim()) {
                case "upcoming": case "scheduled":
                    statuses.add("upcoming");
                    break;
                case "in-progress": case "suspended": case "delay-rain": case "delay-other":
                    statuses.add("in-progress");
                    break;
                case "complete": case "postponed":
                    statuses.add("finished");
                    break;
            }
        }
        // An updated_since that is missing or not in the yyyy-MM-dd HH:mm:ss form leaves the time
        // filter off; a valid one is read as UTC.
        Instant since = null;
        try {
            since = LocalDateTime.parse(q.getOrDefault("updated_since", ""), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
        }
        List<Wager> chosen = new ArrayList<>();
        for (Wager w : wagers) {
            // A wager counts as updated when placed and again when its game ends and it is graded.
            Instant updated = result(w) == null ? w.created : gradedAt(w);
            if (w.userId == userId
                    && !(context.equals("contest") && contextId != null && !contextId.equals(w.contestId))
                    && !(context.equals("pool") && contextId != null && !contextId.equals(w.poolId))
                    && (eventId == null || eventId == w.event.id)
                    && (statuses.isEmpty() || statuses.contains(status(w.event)))
                    && (since == null || !updated.isBefore(since))) {
                chosen.add(w);
            }
        }
        // Ascending by game start, then by wager id; DESC reverses both keys.
        Comparator<Wager> order = Comparator.comparing((Wager w) -> w.event.start).thenComparing(w -> w.id);
        chosen.sort("DESC".equalsIgnoreCase(q.get("sort")) ? order.reversed() : order);
        // A page below 1 becomes 1; page 2 of 25 wagers returns indexes 10 to 19 and links to page
        // 3.
        int page = Math.max(1, intOr(q.get("page"), 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(page * 10, chosen.size()); i++) {
            rows.add(wager(chosen.get(i)));
        }
        String next = null;
        // The next link repeats every other query parameter, URL-encoded, and puts page last.
        if (chosen.size() > page * 10) {
            StringBuilder link = new StringBuilder("v3/wagers?");
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("page")) {
                    link.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
                }
            }
            next = link.append("page=").append(page + 1).toString();
        }
        return m("wagers", rows, "pagination", m("next_page", next));
    }

    /**
     * A custom wager carries its event under custom_event and no team; a line wager carries it
     * under event with the line's team, and line holds the answer's odds or the line's value.
     */
    private Map<String, Object> wager(Wager w) {
        Map<String, Object> event = event(w.event);
        boolean custom = w.answer != null;
        Map<String, Object> o = m("id", w.id, "type", w.type, "event", custom ? null : event,
                "custom_event", custom ? event : null, "team", custom ? null : teams.get(w.line.teamId),
                "answer", w.answer, "line", custom ? w.answer.value : w.line.line, "amount", w.amount,
                "points", points(w), "result", result(w), "user", user(users.get(w.userId)),
                "created_at", date(w.created), "contest", null, "pool", null);
        // Exactly one of contest and pool is filled with a short summary, the other stays null.
        if (w.contestId != null) {
            Contest c = contests.get(w.contestId);
            o.put("contest", m("id", c.id, "title", c.title, "picture_url", c.pictureUrl));
        } else {
            Pool p = pools.get(w.poolId);
            o.put("pool", m("id", p.id, "title", p.title, "image", p.type.pictureUrl, "pool_type", m("title", p.type.title)));
        }
        return o;
    }

    /**
     * Returns null until the game has finished, then win, loss or tie; an answer wins when it is
     * the event's correct answer.
     */
    private String result(Wager w) {
        Event e = w.event;
        if (!status(e).equals("finished")) {
            return null;
        }
        if (w.answer != null) {
            return w.answer.id == e.correctAnswerId ? "win" : "loss";
        }
        // A line not on the home team is graded from the away side; totals ignore the side.
        boolean home = w.line.teamId == e.homeTeamId;
        double mine = home ? e.homeScore : e.awayScore, theirs = home ? e.awayScore : e.homeScore;
        double total = e.homeScore + e.awayScore;
        double margin;
        // Home +3.5 losing 20 to 21 gives a spread margin of 20 + 3.5 - 21 = 2.5, a win; over 45.5
        // on a 24 to 20 game gives 44 - 45.5, a loss; under is the reverse.
        switch (w.type) {
            case "spread":
                margin = mine + w.line.line - theirs;
                break;
            case "money":
                margin = mine - theirs;
                break;
            case "over":
                margin = total - w.line.line;
                break;
            default:
                margin = w.line.line - total;
        }
        // A margin of exactly zero is a tie, which pays no points.
        return margin > 0 ? "win" : margin < 0 ? "loss" : "tie";
    }

    /**
     * A win on an answer or a money line pays by the odds, any other win pays the stake; a loss
     * costs the stake, while a tie or an open wager gives 0.
     */
    private int points(Wager w) {
        String result = result(w);
        if ("win".equals(result)) {
            if (w.answer != null || w.type.equals("money")) {
                double odds = w.answer != null ? w.answer.value : w.line.line;
                // Positive odds pay amount * odds / 100 and negative odds amount * 100 / -odds:
                // 100 at +150 pays 150, 100 at -200 pays 50.
                return (int) Math.round(odds > 0 ? w.amount * odds / 100 : w.amount * 100 / -odds);
            }
            return (int) w.amount;
        }
        return "loss".equals(result) ? (int) -w.amount : 0;
    }

    /**
     * Graded at the game's end, start plus length minutes after origin.
     */
    private Instant gradedAt(Wager w) {
        return at(w.event.start + w.event.length);
    }

    /**
     * Upcoming before the start minute, in progress before start plus length, finished from then
     * on.
     */
    private String status(Event e) {
        Instant now = now();
        return now.isBefore(at(e.start)) ? "upcoming" : now.isBefore(at(e.start + e.length)) ? "in-progress" : "finished";
    }

    /**
     * Shows the event as of now: scores stay 0 before the start and, while it runs, grow in step
     * with the elapsed share of the length towards the final scores.
     */
    private Map<String, Object> event(Event e) {
        String status = status(e);
        long played = Duration.between(at(e.start), now()).toMinutes();
        boolean custom = "CustomEvent".equals(e.contextType);
        int home = 0, away = 0;
        String progress = "Upcoming";
        if (status.equals("finished")) {
            home = e.homeScore;
            away = e.awayScore;
            progress = "Final";
        } else if (status.equals("in-progress")) {
            // The scores scale in whole numbers: 30 minutes into a 120-minute game with a final 28
            // gives 28 * 30 / 120 = 7.
            home = (int) (e.homeScore * played / e.length);
            away = (int) (e.awayScore * played / e.length);
            // The quarter is 1 + played * 4 / length in integer math: 100 minutes into 180 gives 1
            // + 400 / 180 = Q3.
            progress = custom ? "In progress" : "Q" + (1 + played * 4 / e.length);
        }
        // Counts wagers of every user and context on this event, matched by object identity with
        // the shared Event.
        int total = 0;
        for (Wager w : wagers) {
            total += w.event == e ? 1 : 0;
        }
        // A custom event gives its own conference id; other events take the home team's, so they
        // need a known home team.
        return m("id", e.id, "context_type", e.contextType, "league_id", e.leagueId,
                "conference_id", custom ? e.conferenceId : teams.get(e.homeTeamId).conferenceId,
                "status", status, "progress", progress, "home_score", home, "away_score", away,
                "start_time", date(at(e.start)), "total_wagers", total, "title", e.title, "subtitle", e.subtitle,
                "subtitle2", e.subtitle2, "picture", e.picture, "preview_url", e.previewUrl,
                "home_team", teams.get(e.homeTeamId), "away_team", teams.get(e.awayTeamId),
                "lines", e.lines, "answers", e.answers);
    }

    /**
     * The public view of a user: the password is left out, picture is a link only after an upload,
     * and location is always null.
     */
    private Map<String, Object> user(User u) {
        return m("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "picture", u.picture == null ? null : url + "/pictures/" + u.id, "location", null,
                "created_at", date(u.created));
    }

    /** The body of a web page of the stand-in, or null; a pool's page links to the app's invite. */
    String page(String path) {
        // Paths such as /pages/pools/5 split into four parts, the last being the id; other shapes
        // leave id null.
        String[] parts = path.split("/");
        Integer id = parts.length == 4 ? intOrNull(parts[3]) : null;
        String title = pageTitle(path);
        if (title == null) {
            return null;
        }
        String body = "<h1>" + title + "</h1>";
        if (path.startsWith("/pages/pools/")) {
            // pageTitle already checked that this pool exists, so p is not null here; the &amp; is
            // the HTML form of the link's &.
            Pool p = pools.get(id);
            body += "<p><a href=\"zalvadex://invite?pool=" + p.id + "&amp;pool_creator=" + p.creatorId + "\">Open in the app</a></p>";
        }
        return body;
    }

    /**
     * Returns null for any path or id it does not know, which page() passes on as null.
     */
    private String pageTitle(String path) {
        String[] parts = path.split("/");
        Integer id = parts.length == 4 ? intOrNull(parts[3]) : null;
        if (path.equals("/password/forgot")) {
            return "Forgot your password?";
        } else if (path.startsWith("/pages/previews/") && events.containsKey(id)) {
            Event e = events.get(id);
            return "Preview: " + (e.title != null ? e.title
                    : teams.get(e.awayTeamId).displayName + " at " + teams.get(e.homeTeamId).displayName);
        } else if (path.startsWith("/pages/contests/") && contests.containsKey(id)) {
            return contests.get(id).title;
        } else if (path.startsWith("/pages/pools/") && pools.containsKey(id)) {
            return "Join " + pools.get(id).title.replace("&", "&amp;").replace("<", "&lt;");
        }
        return null;
    }

    /**
     * All status, grading and wager checks read this clock, so offset moves them together.
     */
    Instant now() {
        return Instant.now().plus(offset);
    }

    /**
     * Turns seed minutes into an instant: 90 means 90 minutes after origin.
     */
    private Instant at(long minutes) {
        return origin.plus(Duration.ofMinutes(minutes));
    }

    /**
     * A new formatter per call means none is shared between requests; times read like 3:05 PM UTC.
     */
    private static String date(Instant t) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd h:mm a zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(Date.from(t));
    }

    /**
     * Seed paths are relative to the server, so prefixing url makes them full links; null stays
     * null.
     */
    private String abs(String path) {
        return path == null ? null : url + path;
    }

    private static <T> T found(T thing, String what) {
        if (thing == null) {
            throw new Failure(404, "No such " + what + ".");
        }
        return thing;
    }

    /**
     * Malformed JSON and a value that is not a JSON object, such as an array, both give 400.
     */
    private static JsonObject json(byte[] body) {
        try {
            JsonElement element = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            if (element != null && element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
        }
        throw new Failure(400, "The request body must be a JSON object.");
    }

    /**
     * Returns a primitive as text, so 5 and "5" both read as 5; a missing key, JSON null, an array
     * or an object give null.
     */
    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /**
     * Surrounding spaces are trimmed; text that is not an int, or is out of int range, gives null.
     */
    static Integer intOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(String s, int fallback) {
        Integer i = intOrNull(s);
        return i == null ? fallback : i;
    }

    private static Double doubleOrNull(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Builds a map from alternating keys and values; LinkedHashMap keeps the given key order, and
     * m() with no arguments is an empty object.
     */
    private static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
