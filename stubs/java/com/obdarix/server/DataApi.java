// Stands in for the backend's data endpoints: devices, modes, battery reports, firmware, puffs,
// real-cigarette counts, limits and programs, and the trends, locations and benefits computed
// from them.
package com.obdarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdarix.server.ObdarixServer.ApiError;
import com.obdarix.server.ObdarixServer.Raw;
import com.obdarix.server.ObdarixServer.Req;
import com.obdarix.server.Store.Account;
import com.obdarix.server.Store.Device;
import com.obdarix.server.Store.Limit;
import com.obdarix.server.Store.Program;
import com.obdarix.server.Store.Puff;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obdarix.server.ObdarixServer.obj;

class DataApi {

    static void register(ObdarixServer s, Store st) {
        DataApi api = new DataApi(st);
        s.route("POST /device/add.json", true, api::postDevice);
        s.route("GET /device/paired_devices.json", true, api::pairedDevices);
        s.route("GET /device/list.json", true, api::devices);
        s.route("POST /device/remove.json", true, api::removeDevice);
        s.route("POST /device_modes/update.json", true, api::sendModes);
        s.route("GET /device_modes/list.json", true, r -> obj("modes", api.owned(r, "device_id").modes));
        s.route("POST /device_battery/add.json", true, api::battery);
        s.route("POST /firmware.json", true, api::firmware);
        s.prefix("GET /firmware/", api::firmwareFile);
        s.route("POST /puff/add.json", true, api::addPuffs);
        s.route("POST /puff/day.json", true, api::dayDigest);
        s.route("POST /rcig/add.json", true, api::addRcigs);
        s.route("POST /rcig/view.json", true, api::viewRcigs);
        s.route("POST /goals/all_goals.json", true, api::allGoals);
        s.route("POST /limits/add.json", true, api::addLimit);
        s.route("POST /limits/edit.json", true, api::editLimit);
        s.route("POST /limits/stop.json", true, api::stopLimit);
        s.route("POST /limits/limit_failed_event.json", true, r -> api.limitEvent(r, "LimitFailed", null));
        s.route("POST /limits/limit_alarm_event.json", true, r -> api.limitEvent(r, "LimitAlarm", (int) r.num("percent")));
        s.route("POST /programs/add.json", true, api::addProgram);
        s.route("POST /programs/edit.json", true, api::editProgram);
        s.route("POST /programs/stop.json", true, api::stopProgram);
        s.route("POST /trends/large.json", true, api::trends);
        s.route("POST /trends/detail.json", true, api::thisWeek);
        s.route("POST /trends/detail_average_week.json", true, api::averageWeek);
        s.route("POST /trends/localisation.json", true, api::locations);
        s.route("POST /benefits/view_all.json", true, api::benefits);
    }

    private final Store st;

    private DataApi(Store st) {
        this.st = st;
    }

    private static LocalDate today(Req r) {
        String pov = r.str("date_user_pov");
        return pov == null || pov.isEmpty() ? LocalDate.now(r.zone) : AccountApi.parseDay(pov);
    }

    // Devices (device.DeviceResponse)

    private JsonObject device(Device d) {
        return obj("id", d.id, "unique_id", d.uniqueId, "firmware_version", d.firmware, "product_version", d.product,
                "name", d.name, "nicotine_level_mgml", d.nicotine, "variable_voltage_mv", d.voltage,
                "variable_power_mw", d.power, "alarm_type", d.alarmType, "limit_puffs", d.limitPuffs,
                "power_saving", d.powerSaving, "max_temperature", d.maxTemperature);
    }

    private Device owned(Req r, String field) {
        Device d = st.devices.get(r.num(field));
        if (d == null || d.owner != r.user.id) throw new ApiError(902, "unknown device");
        return d;
    }

    private Device byUniqueId(String uniqueId) {
        for (Device d : st.devices.values()) if (d.uniqueId.equalsIgnoreCase(uniqueId)) return d;
        return null;
    }

    // Creates or updates the device by unique_id (a device belongs to the last account that
    // pairs it) and ties it to the terminal; answers {device_id}.
    private Object postDevice(Req r) {
        Device d = byUniqueId(r.need("unique_id"));
        Integer oldNicotine = d == null || d.owner != r.user.id ? null : d.nicotine;
        if (d == null) {
            d = new Device();
            d.id = st.newId();
            d.uniqueId = r.str("unique_id");
            st.devices.put(d.id, d);
        }
        d.owner = r.user.id;
        d.terminal = r.str("terminal_uuid");
        d.androidId = r.str("android_id");
        st.terminal(r.user, d.terminal, d.androidId);
        d.firmware = r.str("firmware_version");
        d.name = r.str("name");
        d.product = r.str("product_version");
        d.nicotine = (int) r.num("nicotine_level_mgml");
        d.voltage = (int) r.num("variable_voltage_mv");
        d.power = (int) r.num("variable_power_mw");
        d.alarmType = r.bool("alarm_type");
        d.limitPuffs = (int) r.num("limit_puffs");
        d.powerSaving = r.str("power_saving");
        d.maxTemperature = (int) r.num("max_temperature");
        if (oldNicotine != null && oldNicotine != d.nicotine) {
            st.addEvent("NicotineChanged", r.user.id, 0, obj("nicotine", d.nicotine, "name", d.name), r.user.id);
        }
        return obj("device_id", d.id);
    }

    private Object pairedDevices(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : st.devices.values()) {
            boolean here = (d.terminal != null && d.terminal.equals(r.str("terminal_uuid")))
                    || (d.androidId != null && d.androidId.equals(r.str("android_id")));
            if (d.owner == r.user.id && here) out.add(device(d));
        }
        return out;
    }

    private Object devices(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : st.devices.values()) if (d.owner == r.user.id) out.add(device(d));
        return out;
    }

    private Object removeDevice(Req r) {
        st.devices.remove(owned(r, "device_id").id);
        return null;
    }

    // modes: JSON array of device.Mode {name, power, temperature, alarm_puffs, alarm_type}; the
    // list replaces the device's modes, each given a server id.
    private Object sendModes(Req r) {
        Device d = owned(r, "device_id");
        List<JsonObject> modes = new ArrayList<>();
        for (JsonElement e : r.json("modes", JsonArray.class)) {
            e.getAsJsonObject().addProperty("id", st.newId());
            modes.add(e.getAsJsonObject());
        }
        d.modes = modes;
        return null;
    }

    // JSON body device.BatteryInfo; answers the report with the highest maximum and lowest
    // minimum seen for that device_id.
    private Object battery(Req r) {
        if (r.json == null || !r.json.has("device_id")) throw new ApiError(901, "BatteryInfo expected");
        long id = r.json.get("device_id").getAsLong();
        Map<Long, JsonObject> reports = st.batteries.computeIfAbsent(r.user.id, k -> new LinkedHashMap<>());
        JsonObject report = r.json;
        JsonObject old = reports.get(id);
        if (old != null) {
            if (old.get("battery_max_mv").getAsInt() > report.get("battery_max_mv").getAsInt()) {
                report.add("battery_max_mv", old.get("battery_max_mv"));
                report.add("battery_max_date", old.get("battery_max_date"));
            }
            if (old.get("battery_min_mv").getAsInt() < report.get("battery_min_mv").getAsInt()) {
                report.add("battery_min_mv", old.get("battery_min_mv"));
                report.add("battery_min_date", old.get("battery_min_date"));
            }
        }
        reports.put(id, report);
        return report;
    }

    // device.FirmwareReleases {last_version: [{version, link_a, link_b}]}: the release of the
    // images Store holds (A and B).
    private Object firmware(Req r) {
        List<String> links = new ArrayList<>();
        for (String f : st.firmwareFiles.keySet()) links.add(st.server.getBaseUrl() + "firmware/" + f);
        return obj("last_version", List.of(obj("version", st.firmwareVersion, "link_a", links.get(0), "link_b", links.get(1))));
    }

    private Object firmwareFile(Req r) {
        byte[] data = st.firmwareFiles.get(r.path.substring("/firmware/".length()));
        if (data == null) throw new ApiError(404, "no such image");
        return new Raw(200, "application/octet-stream", data, null);
    }

    // Puffs

    // puffs: JSON array of data.Puff: {unique_id, timestamp (s), duration_ms,
    // nicotine_level_mgml (optional, else the device's), impedance_mohm, gps_lat, gps_long
    // (optional)}. 902 terminal unknown for the user, 903 a puff from a device not paired to the
    // user. Answers {number} of puffs added (repeats are skipped).
    private Object addPuffs(Req r) {
        Account a = r.user;
        if (!st.knowsTerminal(a, r.str("terminal_uuid"), r.str("android_id"))) throw new ApiError(902, "terminal not connected");
        List<Puff> parsed = new ArrayList<>();
        for (JsonElement e : r.json("puffs", JsonArray.class)) {
            JsonObject o = e.getAsJsonObject();
            Device d = byUniqueId(o.get("unique_id").getAsString());
            if (d == null || d.owner != a.id) throw new ApiError(903, "device not connected");
            Puff p = new Puff();
            p.device = d.uniqueId;
            p.time = o.get("timestamp").getAsLong();
            p.durationMs = o.get("duration_ms").getAsInt();
            p.level = o.has("nicotine_level_mgml") ? o.get("nicotine_level_mgml").getAsInt() : d.nicotine;
            if (o.has("gps_lat") && o.has("gps_long")) {
                p.lat = o.get("gps_lat").getAsDouble();
                p.lon = o.get("gps_long").getAsDouble();
            }
            parsed.add(p);
        }
        int added = 0;
        for (Puff p : parsed) {
            if (a.puffs.stream().noneMatch(q -> p.device.equals(q.device) && p.time == q.time)) {
                a.puffs.add(p);
                added++;
            }
        }
        return obj("number", added);
    }

    // home.PuffRecord of one day: {puffs, ecigs, nicotine, date}.
    private Object dayDigest(Req r) {
        LocalDate day = AccountApi.parseDay(r.need("date"));
        List<Puff> puffs = Store.puffsBetween(r.user, day, day, r.zone);
        double mg = Store.nicotine(puffs);
        return obj("puffs", puffs.size(), "nicotine", (float) mg, "ecigs", (float) (mg / Store.NICOTINE_PER_CIG_MG),
                "date", day.toString());
    }

    // Real cigarettes: GetCigsJob.RCig = {date, nb}, like User.RCigs.

    private Object addRcigs(Req r) {
        int nb = (int) r.num("nb");
        if (nb < 0) throw new ApiError(901, "negative count");
        LocalDate day = AccountApi.parseDay(r.need("date"));
        r.user.rcigs.put(day, nb);
        return null;
    }

    private Object viewRcigs(Req r) {
        LocalDate from = AccountApi.parseDay(r.need("date_start")), to = AccountApi.parseDay(r.need("date_end"));
        List<JsonObject> out = new ArrayList<>();
        if (to.isBefore(from)) return out;
        for (Map.Entry<LocalDate, Integer> e : r.user.rcigs.subMap(from, true, to, true).entrySet()) {
            out.add(obj("date", e.getKey().toString(), "nb", e.getValue()));
        }
        return out;
    }

    // Goals: LimitData = {id, puffs, nicotine}; ProgramEntry = {id, end_time, rcigs} (rcigs: that
    // day's allowance), one entry per program day.

    private static JsonObject entry(Program p, LocalDate d) {
        return obj("id", p.id * 10000 + ChronoUnit.DAYS.between(p.begin, d), "end_time", d.toString(),
                "rcigs", Store.programLimit(p, d));
    }

    private Object allGoals(Req r) {
        LocalDate today = LocalDate.now(r.zone);
        Limit l = Store.currentLimit(r.user);
        Program p = Store.currentProgram(r.user, today);
        List<JsonObject> list = new ArrayList<>();
        JsonObject current = null;
        if (p != null) {
            for (LocalDate d = p.begin; d.isBefore(p.end); d = d.plusDays(1)) list.add(entry(p, d));
            current = entry(p, today.isBefore(p.begin) ? p.begin : today);
        }
        return obj("limits", obj("current", l == null ? null : obj("id", l.id, "puffs", l.puffs, "nicotine", l.nicotine)),
                "programs", obj("current", current, "list", list));
    }

    private static String kind(Limit l) {
        return l.puffs != null ? "puffs" : "nicotine";
    }

    /** Feed data of a limit's start or change. */
    private static JsonObject limitData(Limit l, String type) {
        return obj("type", type, "value", l.puffs != null ? (Number) l.puffs : l.nicotine, "date", l.begin.toString());
    }

    private static void setCaps(Limit l, Req r) {
        String puffs = r.str("puffs");
        l.puffs = puffs == null || puffs.isEmpty() ? null : (int) r.num("puffs");
        l.nicotine = l.puffs != null ? null : r.flt("nicotine");
        if (l.puffs == null && l.nicotine == null) throw new ApiError(901, "puffs or nicotine needed");
        if (r.str("expr") != null) l.expr = r.str("expr");
    }

    /** One goal at a time: 903 a program is running, 904 a limit is running. */
    private static void checkNoGoalRunning(Account a, ZoneId zone) {
        if (Store.currentProgram(a, LocalDate.now(zone)) != null) throw new ApiError(903, "program running");
        if (Store.currentLimit(a) != null) throw new ApiError(904, "limit running");
    }

    // 903 a program is running, 904 a limit is running; answers {limit_id}.
    private Object addLimit(Req r) {
        Account a = r.user;
        checkNoGoalRunning(a, r.zone);
        Limit l = new Limit();
        setCaps(l, r);
        l.id = st.newId();
        l.begin = AccountApi.parseDay(r.need("begin_time"));
        a.limits.add(l);
        st.addEvent("KickoffLimit", a.id, 0, limitData(l, l.puffs != null ? "puff" : "nicotine"), a.id);
        return obj("limit_id", l.id);
    }

    // 902 unknown limit_id, 903 limit already stopped; the change is a new limit, its id answered.
    private Object editLimit(Req r) {
        Account a = r.user;
        Limit old = null;
        for (Limit l : a.limits) if (l.id == r.num("limit_id")) old = l;
        if (old == null) throw new ApiError(902, "unknown limit");
        if (old.end != null) throw new ApiError(903, "limit stopped");
        Limit l = new Limit();
        l.expr = old.expr;
        setCaps(l, r);
        l.id = st.newId();
        l.begin = LocalDate.now(r.zone);
        old.end = l.begin;
        a.limits.add(l);
        JsonObject data = limitData(l, kind(l));
        data.addProperty("text", "#value#");
        st.addEvent("LimitOperation", a.id, 0, data, a.id);
        return obj("limit_id", l.id);
    }

    private Object stopLimit(Req r) {
        Limit l = Store.currentLimit(r.user);
        if (l == null || l.id != r.num("goal_id")) throw new ApiError(902, "no such running limit");
        l.end = LocalDate.now(r.zone);
        return null;
    }

    // One LimitFailed a day, one LimitAlarm a day per percent.
    private Object limitEvent(Req r, String template, Integer percent) {
        Limit l = Store.currentLimit(r.user);
        JsonObject data = obj("type_of_limit", l == null ? "puffs" : kind(l), "percent", percent);
        Instant midnight = TeamApi.startOfDay(r.zone);
        for (Store.Ev e : st.events) {
            if (e.subject == r.user.id && e.template.equals(template) && !e.time.isBefore(midnight)
                    && e.extra.equals(data)) {
                return null;
            }
        }
        st.addEvent(template, r.user.id, 0, data, r.user.id);
        return null;
    }

    // 901 end_time not after begin_time, 903 a program is running, 904 a limit is running.
    private Object addProgram(Req r) {
        Account a = r.user;
        Program p = new Program();
        p.begin = AccountApi.parseDay(r.need("begin_time"));
        p.end = AccountApi.parseDay(r.need("end_time"));
        if (!p.end.isAfter(p.begin)) throw new ApiError(901, "end_time must follow begin_time");
        checkNoGoalRunning(a, r.zone);
        p.id = st.newId();
        p.rcigs = (int) r.num("rcigs");
        p.label = r.str("label");
        p.answers = r.str("slugs_answers");
        a.programs.add(p);
        return null;
    }

    // 902 no running program, 901 end_time not after date_user_pov.
    private Object editProgram(Req r) {
        LocalDate today = today(r);
        Program p = Store.currentProgram(r.user, today);
        if (p == null) throw new ApiError(902, "no program");
        LocalDate end = AccountApi.parseDay(r.need("end_time"));
        if (!end.isAfter(today) || !end.isAfter(p.begin)) throw new ApiError(901, "end_time too early");
        p.end = end;
        return null;
    }

    private Object stopProgram(Req r) {
        LocalDate today = today(r);
        Program p = Store.currentProgram(r.user, today);
        if (p == null) throw new ApiError(902, "no program");
        p.stopped = today;
        return null;
    }

    // Trends

    /** First day the account has data for. */
    private static LocalDate since(Account a, ZoneId zone) {
        LocalDate first = a.createdAt;
        for (Puff p : a.puffs) if (Store.day(p, zone).isBefore(first)) first = Store.day(p, zone);
        if (!a.rcigs.isEmpty() && a.rcigs.firstKey().isBefore(first)) first = a.rcigs.firstKey();
        return first;
    }

    /** history.DailyRecord over from..to; goal caps only for single days. */
    private static JsonObject record(Account a, LocalDate from, LocalDate to, ZoneId zone) {
        List<Puff> puffs = Store.puffsBetween(a, from, to, zone);
        double mg = Store.nicotine(puffs), seconds = 0;
        for (Puff p : puffs) seconds += p.durationMs / 1000.0;
        JsonObject o = obj("date", from.toString(), "puffs", puffs.size(), "nicotine", (float) mg,
                "rcigs", Store.rcigsBetween(a, from, to), "ecigs", (float) (mg / Store.NICOTINE_PER_CIG_MG),
                "duration", (float) seconds);
        if (from.equals(to)) {
            Limit l = Store.limitOn(a, from);
            Program p = Store.programOn(a, from);
            if (l != null) {
                o.addProperty("puffs_limit", l.puffs);
                o.addProperty("nicotine_limit", l.nicotine);
            }
            if (p != null) o.addProperty("rcigs_limit", Store.programLimit(p, from));
        }
        return o;
    }

    /** history.PeriodSummary or WeekSummary: averages per record (puffs under puffsKey), and the records. */
    private static JsonObject summary(List<JsonObject> records, String puffsKey) {
        float puffs = 0, mg = 0, rcigs = 0;
        for (JsonObject o : records) {
            puffs += o.get(puffsKey).getAsFloat();
            mg += o.get("nicotine").getAsFloat();
            if (o.has("rcigs")) rcigs += o.get("rcigs").getAsFloat();
        }
        int n = Math.max(1, records.size());
        return obj("average_puffs", puffs / n, "average_nicotine", mg / n, "average_rcigs", rcigs / n, "data", records);
    }

    // week_back N: the 7 days ending N weeks before date_user_pov (daily records); month_back N:
    // weekly records (dated on Mondays) over the 2 months ending N months back; year_back N:
    // monthly records over the 13 months ending N years back. -1 gives an empty period. Periods are
    // whole (zero records before the first data), as TrendsFragment pages back until its list fills.
    private Object trends(Req r) {
        Account a = r.user;
        LocalDate today = today(r);
        long w = r.num("week_back"), m = r.num("month_back"), y = r.num("year_back");
        List<JsonObject> days = new ArrayList<>(), weeks = new ArrayList<>(), months = new ArrayList<>();
        if (w >= 0) {
            LocalDate end = today.minusWeeks(w);
            for (LocalDate d = end; d.isAfter(end.minusDays(7)); d = d.minusDays(1)) {
                days.add(record(a, d, d, r.zone));
            }
        }
        if (m >= 0) {
            LocalDate end = today.minusMonths(m), stop = end.minusMonths(2).minusWeeks(1);
            for (LocalDate d = end.minusDays(end.getDayOfWeek().getValue() - 1); d.isAfter(stop); d = d.minusWeeks(1)) {
                weeks.add(record(a, d, min(d.plusDays(6), today), r.zone));
            }
        }
        if (y >= 0) {
            LocalDate start = today.minusYears(y).withDayOfMonth(1);
            for (int i = 0; i < 13; i++) {
                LocalDate d = start.minusMonths(i);
                months.add(record(a, d, min(d.plusMonths(1).minusDays(1), today), r.zone));
            }
        }
        return obj("week", summary(days, "puffs"), "month", summary(weeks, "puffs"), "year", summary(months, "puffs"));
    }

    private static LocalDate min(LocalDate a, LocalDate b) {
        return a.isBefore(b) ? a : b;
    }

    /** history.DayStats fields (also home.DailyGraphResponse): per-hour puffs and first/last. */
    static JsonObject dayStats(List<Puff> puffs, ZoneId zone) {
        int[] hours = new int[24];
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (Puff p : puffs) {
            hours[Instant.ofEpochSecond(p.time).atZone(zone).getHour()]++;
            first = Math.min(first, p.time);
            last = Math.max(last, p.time);
        }
        return obj("nb_puffs", puffs.size(), "nicotine", (float) Store.nicotine(puffs), "puffs", hours,
                "first", puffs.isEmpty() ? null : TeamApi.ISO.format(Instant.ofEpochSecond(first).atZone(zone)),
                "last", puffs.isEmpty() ? null : TeamApi.ISO.format(Instant.ofEpochSecond(last).atZone(zone)));
    }

    // history.WeeksData {week}: Monday to date_user_pov.
    private Object thisWeek(Req r) {
        LocalDate today = today(r);
        List<JsonObject> days = new ArrayList<>();
        for (LocalDate d = today.minusDays(today.getDayOfWeek().getValue() - 1); !d.isAfter(today); d = d.plusDays(1)) {
            JsonObject o = dayStats(Store.puffsBetween(r.user, d, d, r.zone), r.zone);
            o.addProperty("date_day", d.toString());
            days.add(o);
        }
        return obj("week", summary(days, "nb_puffs"));
    }

    // history.WeeksData {average_week}: per weekday (date_day "1".."7"), the mean over every such
    // day since the account's first data; no first/last.
    private Object averageWeek(Req r) {
        LocalDate today = LocalDate.now(r.zone), first = since(r.user, r.zone);
        int[] count = new int[8], puffs = new int[8];
        double[] mg = new double[8];
        int[][] hours = new int[8][24];
        for (LocalDate d = first; !d.isAfter(today); d = d.plusDays(1)) count[d.getDayOfWeek().getValue()]++;
        for (Puff p : r.user.puffs) {
            java.time.ZonedDateTime t = Instant.ofEpochSecond(p.time).atZone(r.zone);
            int dow = t.getDayOfWeek().getValue();
            puffs[dow]++;
            mg[dow] += Store.nicotine(p);
            hours[dow][t.getHour()]++;
        }
        List<JsonObject> days = new ArrayList<>();
        for (int dow = 1; dow <= 7; dow++) {
            int n = Math.max(1, count[dow]);
            int[] avg = new int[24];
            for (int h = 0; h < 24; h++) avg[h] = Math.round(hours[dow][h] / (float) n);
            days.add(obj("date_day", String.valueOf(dow), "nb_puffs", Math.round(puffs[dow] / (float) n),
                    "nicotine", (float) (mg[dow] / n), "puffs", avg));
        }
        return obj("average_week", summary(days, "nb_puffs"));
    }

    // history.PeriodStats {today, 7days, total}: share of puffs with a location, and puff counts
    // per place (coordinates rounded to 3 decimals).
    private Object locations(Req r) {
        LocalDate today = today(r);
        Account a = r.user;
        return obj("today", breakdown(Store.puffsBetween(a, today, today, r.zone)),
                "7days", breakdown(Store.puffsBetween(a, today.minusDays(6), today, r.zone)),
                "total", breakdown(Store.puffsBetween(a, LocalDate.MIN, today, r.zone)));
    }

    private static JsonObject breakdown(List<Puff> puffs) {
        Map<String, double[]> places = new LinkedHashMap<>();
        int located = 0;
        for (Puff p : puffs) {
            if (p.lat == null) continue;
            located++;
            double lat = Math.round(p.lat * 1000) / 1000.0, lon = Math.round(p.lon * 1000) / 1000.0;
            places.computeIfAbsent(lat + "," + lon, k -> new double[]{lat, lon, 0})[2]++;
        }
        List<JsonObject> points = new ArrayList<>();
        for (double[] p : places.values()) points.add(obj("count", (int) p[2], "gps_lat", (float) p[0], "gps_long", (float) p[1]));
        return obj("percentage", puffs.isEmpty() ? 0f : located * 100f / puffs.size(), "data", points);
    }

    // benefits.BenefitsResponse {data: [VitalsItem {title, subtitle, percent}], date_begin_smoke,
    // date_end_smoke, date_last_craved, date_last_rcig, vitals_recovery} and, for SavingsResponse,
    // savings: [SavingsItem {title, date, percent}].
    private Object benefits(Req r) {
        Account a = r.user;
        LocalDate today = today(r);
        List<JsonObject> vitals = new ArrayList<>(), savings = new ArrayList<>();
        for (Object[] v : Store.VITALS) {
            vitals.add(obj("title", v[0], "subtitle", v[1], "percent", Store.vitalPercent(a, (Duration) v[2], today)));
        }
        if (Store.quit(a) && a.smoker.perDay > 0) {
            float packs = Store.packsSaved(a, today);
            for (int n : Store.PACK_MILESTONES) {
                savings.add(obj("title", n + (n == 1 ? " pack: " : " packs: ") + n * a.smoker.packPrice,
                        "date", Store.packDate(a, n).toString(), "percent", Math.min(100f, packs * 100f / n)));
            }
        }
        LocalDate lastRcig = null;
        for (Map.Entry<LocalDate, Integer> e : a.rcigs.entrySet()) if (e.getValue() > 0) lastRcig = e.getKey();
        return obj("data", vitals, "savings", savings,
                "date_begin_smoke", a.smoker.begin.toString(),
                "date_end_smoke", Store.quit(a) ? a.smoker.end.toString() : null,
                "date_last_craved", a.lastCraved == null ? null : a.lastCraved.toString(),
                "date_last_rcig", lastRcig == null ? null : lastRcig.toString(),
                "vitals_recovery", Store.vitalsRecovery(a, today));
    }
}
