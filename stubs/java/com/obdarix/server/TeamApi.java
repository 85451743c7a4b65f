// Stands in for the backend's team and feed endpoints: follows, followers, sponsors, pokes,
// invitations, contacts, team profiles, cravings and the event feed built from that state.
package com.obdarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdarix.server.ObdarixServer.ApiError;
import com.obdarix.server.ObdarixServer.Req;
import com.obdarix.server.Store.Account;
import com.obdarix.server.Store.Ev;
import com.obdarix.server.Store.Follow;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obdarix.server.ObdarixServer.obj;

class TeamApi {

    /** Event.date and the first/last puff times: DateUtils2.isoDateTimeFormat. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /** Card texts per template: title, subtitle, button; #field# is filled by the app from data. */
    private static final Map<String, String[]> TEXT = new HashMap<>();

    static {
        TEXT.put("NewFollower", new String[]{"#first_name_follower# #last_name_follower# follows #first_name_followed#", "Cheer each other on", "Follow"});
        TEXT.put("PokeByFriend", new String[]{"#first_name_poker# poked #first_name_poked#", "Keep going!", "Poke back"});
        TEXT.put("NewSponsor", new String[]{"#first_name_sponsor# sponsors #first_name_sponsored#", "A sponsor helps through cravings", "Poke"});
        TEXT.put("FriendSuggestion", new String[]{"#first_name# #last_name# invites you to follow", "Follow to see their progress", "Follow"});
        TEXT.put("TrdUserCraving", new String[]{"#first_name# #last_name# has a craving", "Send a poke to help", "Poke"});
        TEXT.put("UserCraving", new String[]{"You resisted a craving", "Well done", null});
        TEXT.put("RestartSmoking", new String[]{"You started smoking again", "Set a new goal when you are ready", null});
        TEXT.put("QuitSmoking", new String[]{"You quit smoking on #date#", "Every day counts", null});
        TEXT.put("TrdQuitSmoking", new String[]{"#first_name# #last_name# quit smoking on #date#", "Send your support", null});
        TEXT.put("KickoffLimit", new String[]{"New daily #type# limit", "#value# a day from #date#", null});
        TEXT.put("LimitOperation", new String[]{"Daily limit changed", "From #date#: #value#", null});
        TEXT.put("LimitAlarm", new String[]{"You reached #percent#% of your #type_of_limit# limit", "Slow down for today", null});
        TEXT.put("LimitFailed", new String[]{"You went over your #type_of_limit# limit", "Tomorrow is a new day", null});
        TEXT.put("NicotineChanged", new String[]{"Nicotine level set to #nicotine# mg/ml", "On #name#", null});
        TEXT.put("HowManyRcigs", new String[]{"How many cigarettes did you smoke on #date#?", "Count them here", null});
        TEXT.put("UserDailyGraph", new String[]{"Your day: #date#", "#nb_puffs# puffs", null});
        TEXT.put("UserWeeklyGraph", new String[]{"Your week", "Puffs per day", null});
        TEXT.put("ProgressRcigs", new String[]{"Cigarettes left today", "#label#", null});
        TEXT.put("PackSaved", new String[]{"A pack not smoked", "Saved since #date#", null});
        TEXT.put("MultiPackSaved", new String[]{"#packs# packs not smoked", "Saved since #date#", null});
    }

    static void register(ObdarixServer s, Store st) {
        TeamApi api = new TeamApi(st);
        s.route("POST /follower/list.json", true, api::followers);
        s.route("POST /following/list.json", true, api::following);
        s.route("POST /follower/add.json", true, api::answerFollower);
        s.route("POST /following/add.json", true, api::addFollowing);
        s.route("POST /follower/remove.json", true, api::removeFollower);
        s.route("POST /following/remove.json", true, api::removeFollowing);
        s.route("POST /following/invite_to_follow.json", true, api::inviteToFollow);
        s.route("POST /profil/view.json", true, api::teamProfile);
        s.route("POST /poke/user.json", true, api::poke);
        s.route("POST /sponsor/add.json", true, api::addSponsor);
        s.route("POST /sponsor/remove.json", true, api::removeSponsor);
        s.route("POST /invit.json", true, api::invite);
        s.route("POST /user_exist/find_contacts.json", true, api::findContacts);
        s.route("POST /craving.json", true, api::craving);
        s.route("POST /events.json", true, api::events);
    }

    private final Store st;

    private TeamApi(Store st) {
        this.st = st;
    }

    private Account other(Req r, String field) {
        Account a = st.account(r.num(field));
        if (a.id == r.user.id) throw new ApiError(902, "self");
        return a;
    }

    /** Whether viewer may see what the privacy flag covers on t. */
    private boolean visible(Account viewer, Account t, String flag) {
        return viewer.id == t.id || (t.privacy.get(flag) && (!t.privateAccount || st.follows(viewer.id, t.id)));
    }

    static Instant startOfDay(ZoneId zone) {
        return LocalDate.now(zone).atStartOfDay(zone).toInstant();
    }

    // Followers and following

    private Object followers(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Follow f : st.follows) {
            if (f.to != r.user.id) continue;
            Account a = st.accounts.get(f.from);
            out.add(obj("user_id", a.id, "first_name", a.firstName, "last_name", a.lastName,
                    "picture", st.pictureUrl(a), "following", st.follow(r.user.id, a.id) != null, "is_waiting", !f.accepted));
        }
        return out;
    }

    private Object following(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Follow f : st.follows) {
            if (f.from == r.user.id) out.add(teamProfile(r.user, st.accounts.get(f.to), r.zone));
        }
        return out;
    }

    JsonObject teamProfile(Account me, Account t, ZoneId zone) {
        LocalDate today = LocalDate.now(zone);
        boolean info = visible(me, t, "info"), benefits = visible(me, t, "benefits") && Store.quit(t);
        Follow mine = st.follow(me.id, t.id);
        return obj("user_id", t.id, "first_name", t.firstName, "last_name", t.lastName, "picture", st.pictureUrl(t),
                "since", info ? t.createdAt.toString() : null,
                "still_smoking", info && t.smokerSet ? t.smoker.stillSmoking : null,
                "date_end_smoke", info && Store.quit(t) ? t.smoker.end.toString() : null,
                "date_last_craved", info && t.lastCraved != null ? t.lastCraved.toString() : null,
                "health", benefits ? Store.vitalsRecovery(t, today) : null,
                "money", benefits ? Store.money(t, today) : null,
                "progress", visible(me, t, "activity") ? Store.progress(t, today, zone) : null,
                "pokable", st.mayPoke(me, t) && !st.pokedSince(me.id, t.id, startOfDay(zone)),
                "follower", st.follow(t.id, me.id) != null, "following", mine != null,
                "accepted", mine != null && mine.accepted, "sponsor", me.sponsors.contains(t.id),
                "has_visited", me.visited.contains(t.id));
    }

    private Object teamProfile(Req r) {
        Account t = st.account(r.num("member_id"));
        JsonObject out = teamProfile(r.user, t, r.zone);
        r.user.visited.add(t.id);
        return out;
    }

    // Answers the JSON string "added", or "waiting" when the target's account is private.
    private Object addFollowing(Req r) {
        Account t = other(r, "id");
        Follow f = st.follow(r.user.id, t.id);
        if (f == null) {
            f = new Follow();
            f.from = r.user.id;
            f.to = t.id;
            f.accepted = !t.privateAccount;
            st.follows.add(f);
            if (f.accepted) st.addEvent("NewFollower", t.id, r.user.id, null, t.id);
        }
        return f.accepted ? "added" : "waiting";
    }

    // accept=true takes a waiting follower in, false refuses it; 902 without such a request.
    private Object answerFollower(Req r) {
        Account a = other(r, "id");
        Follow f = st.follow(a.id, r.user.id);
        if (f == null || f.accepted) throw new ApiError(902, "no waiting request");
        if (r.bool("accept")) {
            f.accepted = true;
            st.addEvent("NewFollower", r.user.id, a.id, null, r.user.id);
        } else {
            st.follows.remove(f);
        }
        return null;
    }

    private Object removeFollower(Req r) {
        Follow f = st.follow(r.num("id"), r.user.id);
        if (f == null) throw new ApiError(902, "not a follower");
        st.follows.remove(f);
        return null;
    }

    private Object removeFollowing(Req r) {
        Follow f = st.follow(r.user.id, r.num("id"));
        if (f == null) throw new ApiError(902, "not following");
        st.follows.remove(f);
        return null;
    }

    // 902: the user already follows (or was already invited by) the caller.
    private Object inviteToFollow(Req r) {
        Account t = other(r, "id");
        if (st.follow(t.id, r.user.id) != null) throw new ApiError(902, "already follows");
        for (Ev e : st.events) {
            if (e.template.equals("FriendSuggestion") && e.subject == t.id && e.other == r.user.id) {
                throw new ApiError(902, "already invited");
            }
        }
        st.addEvent("FriendSuggestion", t.id, r.user.id, null, t.id);
        return null;
    }

    // 902 already poked today, 903 not allowed (the caller neither follows nor sponsors the user).
    private Object poke(Req r) {
        Account t = other(r, "member_id");
        poke(r.user, t, r.zone);
        return "poked";
    }

    private void poke(Account from, Account to, ZoneId zone) {
        if (!st.mayPoke(from, to)) throw new ApiError(903, "not in team");
        if (st.pokedSince(from.id, to.id, startOfDay(zone))) throw new ApiError(902, "already poked today");
        Store.Poke p = new Store.Poke();
        p.from = from.id;
        p.to = to.id;
        p.time = Instant.now();
        st.pokes.add(p);
        st.addEvent("PokeByFriend", to.id, from.id, null, to.id);
    }

    private Object addSponsor(Req r) {
        Account t = other(r, "sponsor_id");
        if (!r.user.sponsors.add(t.id)) throw new ApiError(902, "already a sponsor");
        st.addEvent("NewSponsor", r.user.id, t.id, null, r.user.id, t.id);
        return null;
    }

    private Object removeSponsor(Req r) {
        if (!r.user.sponsors.remove(r.num("sponsor_id"))) throw new ApiError(902, "not a sponsor");
        return null;
    }

    // 902 bad address, 903 already invited or already a member (the app takes 903 as done).
    private Object invite(Req r) {
        String email = r.need("email").trim().toLowerCase();
        if (!email.matches(AccountApi.EMAIL)) throw new ApiError(902, "bad email");
        if (st.byEmail(email) != null || !r.user.invited.add(email)) throw new ApiError(903, "already invited");
        return null;
    }

    // emails: JSON array. A Facebook or Google token adds the members signed up with that service.
    private Object findContacts(Req r) {
        Set<String> emails = new HashSet<>();
        for (JsonElement e : r.json("emails", JsonArray.class)) emails.add(e.getAsString().toLowerCase());
        Set<String> services = new HashSet<>();
        // Any non-empty Facebook token is accepted without asking Facebook, whose Graph API
        // rejects invalid or expired tokens, so every member with a facebook service id matches.
        if (r.str("access_token_facebook") != null && !r.str("access_token_facebook").isEmpty()) services.add("facebook");
        String gp = r.str("access_token_google_plus");
        // A Google token counts only when it was registered through Store.registerGoogleAccount;
        // Google itself would accept any valid access token.
        if (gp != null && st.google.containsKey(gp)) services.add("google");
        List<JsonObject> out = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (a.id == r.user.id) continue;
            boolean match = emails.remove(a.email.toLowerCase());
            for (String s : services) match |= a.services.containsKey(s);
            if (match) {
                out.add(obj("id", a.id, "email", a.email, "first_name", a.firstName, "last_name", a.lastName,
                        "picture", st.pictureUrl(a), "added", st.follow(r.user.id, a.id) != null, "pending", false));
            }
        }
        for (String email : emails) {
            if (r.user.invited.contains(email)) out.add(obj("id", 0, "email", email, "added", false, "pending", true));
        }
        return out;
    }

    // slug: craved | poke_all_sponsor | restart_smoking. 902 poke_all_sponsor without sponsors.
    private Object craving(Req r) {
        Account me = r.user;
        switch (r.need("slug")) {
            case "craved":
                me.lastCraved = LocalDate.now(r.zone);
                st.addEvent("UserCraving", me.id, 0, null, me.id);
                st.addEvent("TrdUserCraving", me.id, 0, null, st.followersOf(me.id));
                break;
            case "poke_all_sponsor":
                if (me.sponsors.isEmpty()) throw new ApiError(902, "no sponsor");
                for (long id : me.sponsors) {
                    if (!st.pokedSince(me.id, id, startOfDay(r.zone))) poke(me, st.accounts.get(id), r.zone);
                }
                break;
            case "restart_smoking":
                me.smoker.stillSmoking = true;
                me.smokerSet = true;
                st.addEvent("RestartSmoking", me.id, 0, null, me.id);
                break;
            default:
                throw new ApiError(901, "unknown slug");
        }
        return null;
    }

    // Feed

    /** A feed card before rendering: template, owner, time and its own fields. */
    private static class Card {
        long id;
        String template;
        Instant time;
        JsonObject data;
    }

    // nb, offset; user_id (optional) with profil=true gives that member's own events (902 when
    // hidden by privacy); without it, the caller's feed: events addressed to the caller plus the
    // cards computed from puffs, cigarette counts, program and savings.
    private Object events(Req r) {
        Account me = r.user;
        String uid = r.str("user_id");
        Account target = uid == null || uid.isEmpty() ? me : st.account(r.num("user_id"));
        boolean profile = r.bool("profil") || target != me;
        if (target != me && !visible(me, target, "activity")) throw new ApiError(902, "hidden");
        List<Card> cards = new ArrayList<>();
        for (Ev e : st.events) {
            boolean mine = profile ? e.subject == target.id && !e.template.startsWith("Trd") : e.audience.contains(me.id);
            if (mine) cards.add(render(e, me));
        }
        if (!profile) cards.addAll(computed(me, r.zone));
        cards.sort(Comparator.comparing((Card c) -> c.time).thenComparing(c -> c.id).reversed());
        int offset = (int) Math.max(0, r.num("offset")), nb = (int) Math.max(0, r.num("nb"));
        List<JsonObject> out = new ArrayList<>();
        for (int i = offset; i < Math.min(cards.size(), offset + nb); i++) {
            Card c = cards.get(i);
            String[] text = TEXT.get(c.template);
            c.data.addProperty("title", text[0]);
            c.data.addProperty("subtitle", text[1]);
            if (text[2] != null) c.data.addProperty("text_button", text[2]);
            out.add(obj("id", c.id, "date", ISO.format(c.time.atZone(r.zone)), "template", c.template, "data", c.data));
        }
        return out;
    }

    private void person(JsonObject d, String suffix, Account a) {
        d.addProperty("id" + suffix, a.id);
        d.addProperty("first_name" + suffix, a.firstName);
        d.addProperty("last_name" + suffix, a.lastName);
        if (a.picture != null) d.addProperty("picture" + suffix, st.pictureUrl(a));
    }

    private Card render(Ev e, Account me) {
        Card c = new Card();
        c.id = e.id;
        c.template = e.template;
        c.time = e.time;
        JsonObject d = new JsonParser().parse(e.extra.toString()).getAsJsonObject();
        Account s = st.accounts.get(e.subject), o = st.accounts.get(e.other);
        switch (e.template) {
            case "NewFollower":
                person(d, "_follower", o);
                person(d, "_followed", s);
                d.addProperty("is_follow", st.follow(me.id, me.id == s.id ? o.id : s.id) != null);
                break;
            case "PokeByFriend":
                person(d, "_poker", o);
                person(d, "_poked", s);
                d.addProperty("poked", st.pokedSince(me.id, me.id == s.id ? o.id : s.id, e.time));
                break;
            case "NewSponsor":
                person(d, "_sponsor", o);
                person(d, "_sponsored", s);
                d.addProperty("poked", st.pokedSince(o.id, s.id, e.time));
                d.addProperty("is_follow", st.follow(me.id, o.id) != null);
                break;
            case "FriendSuggestion":
                person(d, "", o);
                d.addProperty("is_follow", st.follow(me.id, o.id) != null);
                break;
            case "TrdUserCraving":
                person(d, "", s);
                d.addProperty("poked", st.pokedSince(me.id, s.id, e.time));
                break;
            case "QuitSmoking":
            case "TrdQuitSmoking":
            case "RestartSmoking":
                person(d, "", s);
                d.addProperty("date", s.smoker.end.toString());
                break;
            default:
                d.addProperty("id", s.id);
        }
        c.data = d;
        return c;
    }

    private static Card card(String template, long owner, LocalDate day, Instant time, JsonObject data) {
        Card c = new Card();
        c.template = template;
        c.id = 1_000_000_000_000L + Math.abs((template + "|" + owner + "|" + day).hashCode());
        c.time = time;
        c.data = data;
        return c;
    }

    private List<Card> computed(Account me, ZoneId zone) {
        List<Card> out = new ArrayList<>();
        LocalDate today = LocalDate.now(zone), yesterday = today.minusDays(1);
        Instant midnight = today.atStartOfDay(zone).toInstant();
        Store.Program program = Store.currentProgram(me, today);
        if ((program != null || (me.smokerSet && me.smoker.stillSmoking)) && !me.rcigs.containsKey(yesterday)
                && me.createdAt.isBefore(today)) {
            out.add(card("HowManyRcigs", me.id, yesterday, midnight, obj("date", yesterday.toString())));
        }
        if (program != null && !today.isBefore(program.begin)) {
            int left = Math.max(0, Store.programLimit(program, today) - me.rcigs.getOrDefault(today, 0));
            out.add(card("ProgressRcigs", me.id, today, midnight, obj("rcigs", left, "label", program.label)));
        }
        for (int i = 1; i <= 7; i++) {
            LocalDate d = today.minusDays(i);
            List<Store.Puff> puffs = Store.puffsBetween(me, d, d, zone);
            if (puffs.isEmpty()) continue;
            JsonObject data = DataApi.dayStats(puffs, zone);
            data.addProperty("date", d.toString());
            data.add("graph_data", data.remove("puffs"));
            out.add(card("UserDailyGraph", me.id, d, d.plusDays(1).atStartOfDay(zone).toInstant(), data));
        }
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        if (!Store.puffsBetween(me, monday.minusDays(7), monday.minusDays(1), zone).isEmpty()) {
            List<JsonObject> days = new ArrayList<>();
            for (LocalDate d = monday.minusDays(7); d.isBefore(monday); d = d.plusDays(1)) {
                days.add(obj("date", d.toString(), "nb_puffs", Store.puffsBetween(me, d, d, zone).size()));
            }
            out.add(card("UserWeeklyGraph", me.id, monday, monday.atStartOfDay(zone).toInstant(), obj("data_graph", days)));
        }
        if (Store.quit(me)) {
            for (int packs : Store.PACK_MILESTONES) {
                LocalDate d = Store.packDate(me, packs);
                if (d == null || d.isAfter(today)) break;
                out.add(card(packs == 1 ? "PackSaved" : "MultiPackSaved", me.id, d, d.atStartOfDay(zone).toInstant(),
                        obj("packs", packs, "money", packs * me.smoker.packPrice, "date", me.smoker.end.toString())));
            }
        }
        return out;
    }
}
