// Stands in for the backend's database: the in-memory state of the replacement server, with the
// figures computed from it (day totals, goal progress, health recovery and savings).
package com.obdarix.server;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Store {

    public static class Account {
        public long id;
        public String email, password;
        public boolean blocked;
        public String firstName = "", lastName = "", birthday, gender = "u", country;
        public boolean privateAccount;
        public LocalDate createdAt;
        public byte[] picture;
        public int pictureVersion;
        public final Map<String, String> services = new HashMap<>();
        public final Smoker smoker = new Smoker();
        public boolean smokerSet;
        public final Map<String, Boolean> notif = new LinkedHashMap<>();
        public final Map<String, Boolean> privacy = new LinkedHashMap<>();
        public final Map<String, Boolean> linked = new HashMap<>();
        public final Map<String, List<String>> appOrder = new HashMap<>();
        public final TreeMap<LocalDate, Integer> rcigs = new TreeMap<>();
        public final List<Puff> puffs = new ArrayList<>();
        public final List<Limit> limits = new ArrayList<>();
        public final List<Program> programs = new ArrayList<>();
        public final Set<Long> sponsors = new HashSet<>();
        public final Set<Long> visited = new HashSet<>();
        public final Set<String> invited = new HashSet<>();
        public final Map<String, Terminal> terminals = new HashMap<>();
        public final List<JsonObject> ratings = new ArrayList<>();
        public LocalDate lastCraved;
    }

    public static class Smoker {
        public boolean stillSmoking = true, hasObdarix, hadEcig;
        public int perDay = 1;
        public float packPrice;
        public LocalDate begin = LocalDate.now().withDayOfYear(1), end = LocalDate.now();
    }

    public static class Terminal {
        public String uniqueId, androidId, pushToken;
        public JsonObject info;
    }

    public static class Device {
        public long id, owner;
        public String uniqueId, firmware, name, product, powerSaving, terminal, androidId;
        public int nicotine, voltage, power, limitPuffs, maxTemperature;
        public boolean alarmType;
        public List<JsonObject> modes = new ArrayList<>();
    }

    public static class Puff {
        public String device;
        public long time;
        public int durationMs, level;
        public Double lat, lon;
    }

    public static class Limit {
        public long id;
        public Integer puffs;
        public Float nicotine;
        public String expr;
        public LocalDate begin, end;
    }

    public static class Program {
        public long id;
        public LocalDate begin, end, stopped;
        public int rcigs;
        public String label, answers;
    }

    public static class Follow {
        public long from, to;
        public boolean accepted;
    }

    public static class Poke {
        public long from, to;
        public Instant time;
    }

    public static class Ev {
        public long id, subject, other;
        public String template;
        public Instant time;
        public JsonObject extra;
        public final Set<Long> audience = new HashSet<>();
    }

    public static class GoogleAccount {
        public String id, email, givenName, familyName, gender;
    }

    /** Linked-app catalogue: service name → categories it can feed. */
    static final Map<String, List<String>> APPS = new LinkedHashMap<>();

    static {
        APPS.put("Band", List.of("steps", "weight", "calories"));
        APPS.put("Clip", List.of("steps", "calories"));
        APPS.put("Scale", List.of("steps", "weight"));
        APPS.put("Runner", List.of("calories"));
    }

    static final double NICOTINE_PER_CIG_MG = 1.0;

    final ObdarixServer server;
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, GoogleAccount> google = new HashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<Long, Map<Long, JsonObject>> batteries = new HashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Poke> pokes = new ArrayList<>();
    final List<Ev> events = new ArrayList<>();
    /** The images of the latest firmware release: A, then B. */
    final Map<String, byte[]> firmwareFiles = new LinkedHashMap<>();
    final String firmwareVersion = "2.2";
    public String appVersion = "1.0";
    private long nextId = 1;

    Store(ObdarixServer server) {
        this.server = server;
        for (String f : new String[]{"v22A-150708.bin", "v22B-150708.bin"}) firmwareFiles.put(f, firmwareImage(f));
    }

    /**
     * Bytes standing for an OAD image: the header OadUpdater reads (LE version at 4-5 whose low
     * bit marks image B, LE size in 4-byte words at 6-7, UID at 8-11), then a seeded random body.
     */
    private static byte[] firmwareImage(String name) {
        boolean b = name.charAt(3) == 'B';
        byte[] data = new byte[16 * 1024];
        new java.util.Random(name.hashCode()).nextBytes(data);
        int version = (22 << 1) | (b ? 1 : 0), words = data.length / 4;
        data[4] = (byte) version;
        data[5] = (byte) (version >> 8);
        data[6] = (byte) words;
        data[7] = (byte) (words >> 8);
        for (int i = 8; i < 12; i++) data[i] = (byte) (b ? 'B' : 'A');
        return data;
    }

    long newId() {
        return nextId++;
    }

    // Test hooks

    /** Lets the Google userinfo stand-in answer for this access token. */
    public synchronized void registerGoogleAccount(String token, String id, String email,
                                                   String givenName, String familyName, String gender) {
        GoogleAccount g = new GoogleAccount();
        g.id = id;
        g.email = email;
        g.givenName = givenName;
        g.familyName = familyName;
        g.gender = gender;
        // Google's userinfo endpoint resolves any valid access token, but this map knows only the
        // tokens registered here, so any other token finds no Google account.
        google.put(token, g);
    }

    /** An account as sign-up and the profile screens leave it, with a new token (tests, manual runs). */
    public synchronized String addAccount(String email, String password, String firstName, String country) {
        Account a = createAccount(email);
        a.password = password;
        a.firstName = firstName;
        a.country = country;
        a.birthday = "1990-01-01";
        a.smokerSet = true;
        return a.id + ":" + newToken(a);
    }

    /** The account with this email, to set or read its state (tests); null when unknown. */
    public synchronized Account getAccount(String email) {
        return byEmail(email);
    }

    /** The last battery report of a device (tests); null when none arrived. */
    public synchronized JsonObject getBatteryReport(long userId, long deviceId) {
        Map<Long, JsonObject> reports = batteries.get(userId);
        return reports == null ? null : reports.get(deviceId);
    }

    public synchronized void setBlocked(String email, boolean blocked) {
        Account a = byEmail(email);
        if (a != null) a.blocked = blocked;
    }

    // Accounts and tokens

    synchronized Account userForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byService(String slug, String serviceId) {
        for (Account a : accounts.values()) if (serviceId != null && serviceId.equals(a.services.get(slug))) return a;
        return null;
    }

    Account account(long id) {
        Account a = accounts.get(id);
        if (a == null) throw new ObdarixServer.ApiError(902, "unknown user " + id);
        return a;
    }

    Account createAccount(String email) {
        Account a = new Account();
        a.id = newId();
        a.email = email;
        a.createdAt = LocalDate.now();
        for (String k : new String[]{"activity", "benefits", "team"}) a.notif.put(k, true);
        for (String k : new String[]{"info", "activity", "benefits"}) a.privacy.put(k, true);
        accounts.put(a.id, a);
        return a;
    }

    String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    String pictureUrl(Account a) {
        return a.picture == null ? null
                : server.getBaseUrl() + "pictures/" + a.id + "/" + a.pictureVersion + "/original.jpg";
    }

    Terminal terminal(Account a, String uniqueId, String androidId) {
        String key = uniqueId + "|" + androidId;
        Terminal t = a.terminals.get(key);
        if (t == null) {
            t = new Terminal();
            t.uniqueId = uniqueId;
            t.androidId = androidId;
            a.terminals.put(key, t);
        }
        return t;
    }

    boolean knowsTerminal(Account a, String uniqueId, String androidId) {
        for (Terminal t : a.terminals.values()) {
            if ((uniqueId != null && uniqueId.equals(t.uniqueId)) || (androidId != null && androidId.equals(t.androidId))) {
                return true;
            }
        }
        return false;
    }

    // Relations

    Follow follow(long from, long to) {
        for (Follow f : follows) if (f.from == from && f.to == to) return f;
        return null;
    }

    boolean follows(long from, long to) {
        Follow f = follow(from, to);
        return f != null && f.accepted;
    }

    /** Pokes go between a follower and the followed, or a sponsor and the sponsored. */
    boolean mayPoke(Account from, Account to) {
        return follows(from.id, to.id) || from.sponsors.contains(to.id) || to.sponsors.contains(from.id);
    }

    boolean pokedSince(long from, long to, Instant since) {
        for (Poke p : pokes) if (p.from == from && p.to == to && !p.time.isBefore(since)) return true;
        return false;
    }

    Ev addEvent(String template, long subject, long other, JsonObject extra, long... audience) {
        Ev e = new Ev();
        e.id = newId();
        e.template = template;
        e.subject = subject;
        e.other = other;
        e.time = Instant.now();
        e.extra = extra == null ? new JsonObject() : extra;
        for (long a : audience) e.audience.add(a);
        events.add(e);
        return e;
    }

    long[] followersOf(long id) {
        return follows.stream().filter(f -> f.to == id && f.accepted).mapToLong(f -> f.from).toArray();
    }

    // Puffs and goals

    static LocalDate day(Puff p, ZoneId zone) {
        return Instant.ofEpochSecond(p.time).atZone(zone).toLocalDate();
    }

    /** The app's own formula (HomeLoader.computeNicotine), in mg. */
    static double nicotine(Puff p) {
        return (0.8892 * p.durationMs / 1000 + 1.4232) * p.level / 1000;
    }

    static double nicotine(List<Puff> puffs) {
        double mg = 0;
        for (Puff p : puffs) mg += nicotine(p);
        return mg;
    }

    static List<Puff> puffsBetween(Account a, LocalDate from, LocalDate to, ZoneId zone) {
        List<Puff> out = new ArrayList<>();
        for (Puff p : a.puffs) {
            LocalDate d = day(p, zone);
            if (!d.isBefore(from) && !d.isAfter(to)) out.add(p);
        }
        return out;
    }

    static int rcigsBetween(Account a, LocalDate from, LocalDate to) {
        int n = 0;
        for (int v : a.rcigs.subMap(from, true, to, true).values()) n += v;
        return n;
    }

    static Limit currentLimit(Account a) {
        for (Limit l : a.limits) if (l.end == null) return l;
        return null;
    }

    static Limit limitOn(Account a, LocalDate d) {
        for (Limit l : a.limits) if (!d.isBefore(l.begin) && (l.end == null || d.isBefore(l.end))) return l;
        return null;
    }

    static Program currentProgram(Account a, LocalDate today) {
        for (Program p : a.programs) if (p.stopped == null && today.isBefore(p.end)) return p;
        return null;
    }

    static Program programOn(Account a, LocalDate d) {
        for (Program p : a.programs) {
            if (!d.isBefore(p.begin) && d.isBefore(p.end) && (p.stopped == null || d.isBefore(p.stopped))) return p;
        }
        return null;
    }

    /** Daily allowance of a program: from rcigs on its first day down towards 0 on its end day. */
    static int programLimit(Program p, LocalDate d) {
        long total = ChronoUnit.DAYS.between(p.begin, p.end);
        long i = ChronoUnit.DAYS.between(p.begin, d);
        return (int) Math.round(p.rcigs * (double) (total - i) / total);
    }

    /** Today's use against the current goal, in percent; null without a goal. */
    static Integer progress(Account a, LocalDate today, ZoneId zone) {
        Program p = currentProgram(a, today);
        if (p != null && !today.isBefore(p.begin)) {
            int allowed = programLimit(p, today);
            int smoked = a.rcigs.getOrDefault(today, 0);
            return allowed == 0 ? (smoked == 0 ? 0 : 100) : smoked * 100 / allowed;
        }
        Limit l = currentLimit(a);
        if (l == null) return null;
        List<Puff> puffs = puffsBetween(a, today, today, zone);
        if (l.puffs != null && l.puffs > 0) return puffs.size() * 100 / l.puffs;
        return l.nicotine != null && l.nicotine > 0 ? (int) (nicotine(puffs) * 100 / l.nicotine) : null;
    }

    // Benefits, from the smoker profile's quit date, cigarettes per day and pack price

    /** Health recovery after the last cigarette (public-health milestones): title, subtitle, delay. */
    static final Object[][] VITALS = {
            {"Blood pressure", "Heart rate and blood pressure drop", Duration.ofMinutes(20)},
            {"Oxygen", "Carbon monoxide in the blood falls to normal", Duration.ofHours(12)},
            {"Taste and smell", "Nerve endings start to regrow", Duration.ofHours(48)},
            {"Breathing", "Bronchial tubes relax, breathing gets easier", Duration.ofHours(72)},
            {"Circulation", "Circulation and lung function improve", Duration.ofDays(84)},
            {"Lungs", "Coughing and shortness of breath decrease", Duration.ofDays(270)},
            {"Heart", "Risk of coronary heart disease is halved", Duration.ofDays(365)},
            {"Stroke", "Stroke risk falls to that of a non-smoker", Duration.ofDays(5 * 365)},
            {"Lung cancer", "Risk of dying of lung cancer is halved", Duration.ofDays(10 * 365)},
    };

    static final int[] PACK_MILESTONES = {1, 5, 10, 20, 50, 100, 200, 500};

    static boolean quit(Account a) {
        return a.smokerSet && !a.smoker.stillSmoking;
    }

    static float vitalPercent(Account a, Duration delay, LocalDate today) {
        if (!quit(a)) return 0;
        long passed = Duration.between(a.smoker.end.atStartOfDay(), today.plusDays(1).atStartOfDay()).toMinutes();
        return Math.min(100f, passed * 100f / delay.toMinutes());
    }

    static int vitalsRecovery(Account a, LocalDate today) {
        float sum = 0;
        for (Object[] v : VITALS) sum += vitalPercent(a, (Duration) v[2], today);
        return Math.round(sum / VITALS.length);
    }

    static long daysQuit(Account a, LocalDate today) {
        return quit(a) ? Math.max(0, ChronoUnit.DAYS.between(a.smoker.end, today)) : 0;
    }

    static float packsSaved(Account a, LocalDate today) {
        return daysQuit(a, today) * a.smoker.perDay / 20f;
    }

    static float money(Account a, LocalDate today) {
        return Math.round(packsSaved(a, today) * a.smoker.packPrice * 100) / 100f;
    }

    /** The day the given number of packs has been saved, or null when no cigarette count is known. */
    static LocalDate packDate(Account a, int packs) {
        if (a.smoker.perDay <= 0) return null;
        return a.smoker.end.plusDays((long) Math.ceil(packs * 20.0 / a.smoker.perDay));
    }
}
