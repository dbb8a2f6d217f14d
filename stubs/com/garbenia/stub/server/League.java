/*
 * Part of the stand-in for the game's web server (see GameWebServer): the league's state, kept in
 * memory. Users come from the sign-in tokens the app sends, results from the races it submits,
 * and the overview and the three rankings are computed from those results on each request.
 */
package com.garbenia.stub.server;

import com.fasterxml.jackson.jr.ob.JSON;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneral;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneralPage;
import com.garbenia.games.capsracing.vo.BestTimeGeneral;
import com.garbenia.games.capsracing.vo.BestTimeGeneralPage;
import com.garbenia.games.capsracing.vo.DataPage;
import com.garbenia.games.capsracing.vo.OverallRating;
import com.garbenia.games.capsracing.vo.OverallRatingPage;
import com.garbenia.games.capsracing.vo.OverallUserPerformance;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

class League {

    /** A league user. The passport changes on every access and result; the previous one stays valid for a resent request. */
    static final class Account {
        long idUser;
        String name;
        String passport;
        String previousPassport;
        boolean active;
    }

    /** One stored race result of a user. */
    private static final class Result {
        long idUser;
        int year;
        int classification;
        long raceTime;
        float launchDist;
        long flicks;
    }

    /** A user's totals in one year. */
    private static final class Stats {
        Account account;
        int races;
        int wins;
        long flicks;
        long bestTime;
        float bestDist;
    }

    private final Map<String, Account> bySubject = new HashMap<>();
    private final Map<Long, Account> byId = new HashMap<>();
    /** Keyed by idUser and raceId, so a resent result counts once. */
    private final Map<String, Result> results = new LinkedHashMap<>();
    private long nextId = 1;

    /** POST useracess: the user of the token, created on first access; a user who left is active again. */
    synchronized Account access(String idToken) {
        Map<String, Object> claims = claims(idToken);
        Object sub = claims.get("sub");
        String subject = sub != null ? sub.toString() : idToken;
        Account a = bySubject.get(subject);
        if (a == null) {
            a = new Account();
            a.idUser = nextId++;
            Object name = claims.get("name");
            a.name = name != null ? name.toString() : "Player " + a.idUser;
            bySubject.put(subject, a);
            byId.put(a.idUser, a);
        }
        a.active = true;
        rotate(a);
        return a;
    }

    /** The active user named by idUser whose token and passport match, or null. */
    synchronized Account authorize(String idToken, String passport, long idUser) {
        if (idToken == null || passport == null) {
            return null;
        }
        Object sub = claims(idToken).get("sub");
        Account a = bySubject.get(sub != null ? sub.toString() : idToken);
        if (a == null || !a.active || a.idUser != idUser
                || !(passport.equals(a.passport) || passport.equals(a.previousPassport))) {
            return null;
        }
        return a;
    }

    /** POST playerraceresult: stores a result of an authorized user once per raceId and returns the user's next passport. */
    synchronized String submit(Account a, String raceId, Map<String, Object> data) {
        Result r = new Result();
        r.idUser = a.idUser;
        long when = number(data.get("gameInitTime"), -1);
        if (when <= 0) {
            when = number(data.get("gameEndTime"), -1);
        }
        r.year = Instant.ofEpochMilli(when > 0 ? when : System.currentTimeMillis()).atZone(ZoneId.systemDefault()).getYear();
        r.classification = (int) number(data.get("classification"), -1);
        r.raceTime = number(data.get("playerRaceTime"), -1);
        Object dist = data.get("bestLaunchDist");
        r.launchDist = dist instanceof Number ? ((Number) dist).floatValue() : -1f;
        r.flicks = number(data.get("numberOfFlicks"), -1);
        results.putIfAbsent(a.idUser + "/" + raceId, r);
        rotate(a);
        return a.passport;
    }

    /** GET playerraceresult/{idUser}: true once every result the user sent is counted; they are counted as they arrive. Null for no active user. */
    synchronized Boolean resultsCounted(long idUser) {
        Account a = byId.get(idUser);
        return a != null && a.active ? Boolean.TRUE : null;
    }

    /** PUT useracess: the user leaves the league; the results stay but no longer rank. */
    synchronized void leave(Account a) {
        a.active = false;
        a.passport = null;
        a.previousPassport = null;
    }

    synchronized boolean isUser(long idUser) {
        return byId.containsKey(idUser);
    }

    /** capsleaguepresentation's user stats: zeros for a user with no race that year. */
    synchronized OverallUserPerformance performance(int year, long idUser) {
        Stats s = stats(year).getOrDefault(idUser, new Stats());
        OverallUserPerformance p = new OverallUserPerformance();
        p.setIdUser(idUser);
        p.setRacingYear(year);
        p.setNumberOfRaces(s.races);
        p.setNumberOfWins(s.wins);
        p.setNumberOfFlicks(s.flicks);
        p.setRecordRaceTime(s.bestTime);
        p.setRecordLaunchDist(s.bestDist);
        return p;
    }

    /** overallrating: most wins first, then most races, then fewest flicks. */
    synchronized OverallRatingPage overallRating(int year, long ref, int size, int dir, Function<Long, String> picture) {
        List<Stats> rank = ranked(year, s -> s.races > 0, Comparator.comparingInt((Stats s) -> -s.wins)
                .thenComparingInt(s -> -s.races).thenComparingLong(s -> s.flicks));
        OverallRatingPage page = new OverallRatingPage();
        List<OverallRating> rows = new ArrayList<>();
        for (int i : window(page, rank, ref, size, dir)) {
            Stats s = rank.get(i);
            OverallRating row = new OverallRating();
            row.setClassification(i + 1);
            row.setNumberOfWins(s.wins);
            row.setNumberOfRaces(s.races);
            row.setNumberOfFlicks((int) s.flicks);
            row.setRacingYear(year);
            row.setIdUser(s.account.idUser);
            row.setUserName(s.account.name);
            row.setUserPictureUri(picture.apply(s.account.idUser));
            rows.add(row);
        }
        page.setItensList(rows);
        return page;
    }

    /** besttimegeneral: fastest race time first. */
    synchronized BestTimeGeneralPage bestTime(int year, long ref, int size, int dir, Function<Long, String> picture) {
        List<Stats> rank = ranked(year, s -> s.bestTime > 0, Comparator.comparingLong((Stats s) -> s.bestTime));
        BestTimeGeneralPage page = new BestTimeGeneralPage();
        List<BestTimeGeneral> rows = new ArrayList<>();
        for (int i : window(page, rank, ref, size, dir)) {
            Stats s = rank.get(i);
            BestTimeGeneral row = new BestTimeGeneral();
            row.setClassification(i + 1);
            row.setRecordRaceTime(s.bestTime);
            row.setRacingYear(year);
            row.setIdUser(s.account.idUser);
            row.setUserName(s.account.name);
            row.setUserPictureUri(picture.apply(s.account.idUser));
            rows.add(row);
        }
        page.setItensList(rows);
        return page;
    }

    /** bestlaunchdistancegeneral: longest launch first. */
    synchronized BestLaunchDistanceGeneralPage bestLaunch(int year, long ref, int size, int dir, Function<Long, String> picture) {
        List<Stats> rank = ranked(year, s -> s.bestDist > 0, Comparator.comparingDouble((Stats s) -> -s.bestDist));
        BestLaunchDistanceGeneralPage page = new BestLaunchDistanceGeneralPage();
        List<BestLaunchDistanceGeneral> rows = new ArrayList<>();
        for (int i : window(page, rank, ref, size, dir)) {
            Stats s = rank.get(i);
            BestLaunchDistanceGeneral row = new BestLaunchDistanceGeneral();
            row.setClassification(i + 1);
            row.setRecordLaunchDist(s.bestDist);
            row.setRacingYear(year);
            row.setIdUser(s.account.idUser);
            row.setUserName(s.account.name);
            row.setUserPictureUri(picture.apply(s.account.idUser));
            rows.add(row);
        }
        page.setItensList(rows);
        return page;
    }

    /** The year's players that the filter keeps, in the given order, ties by user id. */
    private List<Stats> ranked(int year, Predicate<Stats> keep, Comparator<Stats> order) {
        List<Stats> rank = new ArrayList<>();
        for (Stats s : stats(year).values()) {
            if (keep.test(s)) {
                rank.add(s);
            }
        }
        rank.sort(order.thenComparingLong(s -> s.account.idUser));
        return rank;
    }

    /**
     * The ranks a page shows, with its flags set. dir 1: the rows ending at ref; -1: the rows
     * starting at ref; -2 (or ref not ranked): the first page; 2: the last page.
     */
    private static int[] window(DataPage<?> page, List<Stats> rank, long ref, int size, int dir) {
        int n = rank.size();
        int pos = -1;
        for (int i = 0; i < n; i++) {
            if (rank.get(i).account.idUser == ref) {
                pos = i;
            }
        }
        int from;
        int to;
        if (dir == 2) {
            from = Math.max(0, n - size);
            to = n;
        } else if (dir == -2 || pos < 0) {
            from = 0;
            to = Math.min(n, size);
        } else if (dir == 1) {
            to = pos + 1;
            from = Math.max(0, to - size);
        } else {
            from = pos;
            to = Math.min(n, pos + size);
        }
        page.setMoreItensUp(from > 0);
        page.setMoreItensDown(to < n);
        if (to > from) {
            page.setClassInit(from + 1);
            page.setClassEnd(to);
        }
        int[] ranks = new int[to - from];
        for (int i = 0; i < ranks.length; i++) {
            ranks[i] = from + i;
        }
        return ranks;
    }

    /** Totals per active user from the stored results of the year. */
    private Map<Long, Stats> stats(int year) {
        Map<Long, Stats> all = new LinkedHashMap<>();
        for (Result r : results.values()) {
            Account a = byId.get(r.idUser);
            if (r.year != year || !a.active) {
                continue;
            }
            Stats s = all.computeIfAbsent(r.idUser, id -> new Stats());
            s.account = a;
            s.races++;
            if (r.classification == 1) {
                s.wins++;
            }
            if (r.flicks > 0) {
                s.flicks += r.flicks;
            }
            if (r.raceTime > 0 && (s.bestTime == 0 || r.raceTime < s.bestTime)) {
                s.bestTime = r.raceTime;
            }
            if (r.launchDist > s.bestDist) {
                s.bestDist = r.launchDist;
            }
        }
        return all;
    }

    private static void rotate(Account a) {
        a.previousPassport = a.passport;
        a.passport = UUID.randomUUID().toString();
    }

    static long number(Object value, long otherwise) {
        return value instanceof Number ? ((Number) value).longValue() : otherwise;
    }

    /** The claims of a token shaped as a JWT (header.payload.signature), else none. */
    private static Map<String, Object> claims(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                return JSON.std.mapFrom(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // not a JWT: the token itself names the user
            }
        }
        return Map.of();
    }
}
