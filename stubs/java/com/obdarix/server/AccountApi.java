// Stands in for the backend's account endpoints: log-in, sign-up, password reset, Google's
// userinfo, identity, smoker profile, settings, linked apps, terminals and app version.
package com.obdarix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdarix.server.ObdarixServer.ApiError;
import com.obdarix.server.ObdarixServer.Raw;
import com.obdarix.server.ObdarixServer.Req;
import com.obdarix.server.Store.Account;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.obdarix.server.ObdarixServer.obj;

class AccountApi {

    /** Codes the log-in and sign-up tasks show for an email held by an external account. */
    private static final Map<String, Integer> LOGIN_EXTERNAL = Map.of("facebook", 903, "google", 904, "twitter", 905);
    private static final Map<String, Integer> SIGNUP_EXTERNAL = Map.of("facebook", 903, "twitter", 904, "google", 905);

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private static final byte[] LOGO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static void register(ObdarixServer s, Store st) {
        AccountApi api = new AccountApi(st);
        s.route("POST /auth/internal.json", false, api::loginEmail);
        s.route("POST /auth/external.json", false, api::loginExternal);
        s.route("POST /signup/internal.json", false, r -> api.signUp(r, false));
        s.route("POST /signup/external.json", false, r -> api.signUp(r, true));
        s.route("POST /passwd/password.json", false, api::password);
        s.route("GET /oauth2/v2/userinfo", false, api::googleUserInfo);
        s.route("POST /auth/logout.json", true, api::logOut);
        s.route("POST /terminals/update.json", true, api::updateTerminal);
        s.route("POST /notif/token.json", true, api::pushToken);
        s.route("POST /version.json", true, r -> obj("version", st.appVersion));
        s.route("POST /user_rating.json", true, api::rating);
        s.route("POST /identities.json", true, r -> api.identity(r.user));
        s.route("POST /identities/edit.json", true, api::editIdentity);
        s.route("POST /profil.json", true, r -> api.smoker(r.user));
        s.route("POST /profil/edit.json", true, api::editSmoker);
        s.route("GET /users/me.json", true, api::me);
        s.route("POST /notif.json", true, r -> ObdarixServer.GSON.toJsonTree(r.user.notif));
        s.route("POST /notif/edit.json", true, r -> api.editFlags(r.user.notif, r.json("user_notifications", JsonObject.class)));
        s.route("POST /privacy.json", true, r -> ObdarixServer.GSON.toJsonTree(r.user.privacy));
        s.route("POST /privacy/edit.json", true, r -> api.editFlags(r.user.privacy, r.json("user_privacies", JsonObject.class)));
        s.route("POST /apps/view.json", true, api::linkedApps);
        s.route("POST /apps/order.json", true, api::orderApps);
        s.route("POST /apps/remove.json", true, api::removeApp);
        s.prefix("GET /apps/link/", api::linkApp);
        s.prefix("GET /apps/done/", r -> new Raw(200, "text/html", new byte[0], null));
        s.prefix("GET /apps/logo/", r -> new Raw(200, "image/png", LOGO, null));
        s.prefix("GET /pictures/", api::picture);
    }

    private final Store st;

    private AccountApi(Store st) {
        this.st = st;
    }

    private static void checkKey(Req r) {
        r.need("secret_key");
    }

    /** Fails with the service's code when the email belongs to an account of an external service. */
    private static void checkExternal(Account a, Map<String, Integer> codes) {
        if (a.password != null) return;
        for (String slug : a.services.keySet()) {
            if (codes.containsKey(slug)) throw new ApiError(codes.get(slug), "external account");
        }
    }

    /** Log-in answer read by login.LoginResponse. */
    private JsonObject session(Account a, Req r) {
        Store.Terminal t = st.terminal(a, r.str("unique_id"), r.str("android_id"));
        if (r.json != null) t.info = r.json;
        return obj("token", st.newToken(a), "user_id", a.id, "user_smoker_profile", a.smokerSet, "country", a.country);
    }

    // Body: email, password, secret_key and the DeviceInfo keys.
    // 901 bad key or fields, 902 unknown email or wrong password, 903/904/905 email of a
    // Facebook/Google+/Twitter account, 906 blocked.
    private Object loginEmail(Req r) {
        checkKey(r);
        String email = r.need("email"), password = r.need("password");
        Account a = st.byEmail(email);
        if (a == null) throw new ApiError(902, "unknown email");
        checkExternal(a, LOGIN_EXTERNAL);
        if (!password.equals(a.password)) throw new ApiError(902, "wrong password");
        if (a.blocked) throw new ApiError(906, "blocked");
        return session(a, r);
    }

    // Body: email, secret_key, id_user_service, token_user_service, slug_service + DeviceInfo keys.
    // 901 bad key, fields or Google token, 902 no account for this service id (the app then
    // opens the external sign-up), 903 blocked.
    private Object loginExternal(Req r) {
        checkKey(r);
        String slug = r.need("slug_service"), id = r.need("id_user_service");
        checkServiceToken(slug, id, r.str("token_user_service"));
        Account a = st.byService(slug, id);
        if (a == null) throw new ApiError(902, "no account for " + slug + " " + id);
        if (a.blocked) throw new ApiError(903, "blocked");
        return session(a, r);
    }

    /** A Google token must be one the userinfo stand-in knows, for the same Google id. */
    private void checkServiceToken(String slug, String id, String token) {
        if (!"google".equals(slug)) return;
        Store.GoogleAccount g = token == null ? null : st.google.get(token);
        if (g == null || !g.id.equals(id)) throw new ApiError(901, "bad google token");
    }

    // signup/internal.json (email sign-up, chosen path) and signup/external.json, multipart with
    // one text part per key: secret_key, email, password (internal only), first_name, last_name,
    // birthday (yyyy-MM-dd), gender (m/f/u), country, is_private_account (optional), the
    // DeviceInfo keys; external adds slug_service, id_user_service, token_user_service; an
    // optional file part 'picture'. Answer read by login.SignUpResponse: {token, user_id}.
    // 901 bad key or fields, 902 email (or service id) already registered, 903/904/905 email of
    // a Facebook/Twitter/Google+ account (SignUpTask's mapping).
    private Object signUp(Req r, boolean external) {
        checkKey(r);
        String email = r.need("email").trim();
        if (!email.matches(EMAIL)) throw new ApiError(901, "bad email");
        String slug = null, serviceId = null;
        if (external) {
            slug = r.need("slug_service");
            serviceId = r.need("id_user_service");
            checkServiceToken(slug, serviceId, r.str("token_user_service"));
            if (st.byService(slug, serviceId) != null) throw new ApiError(902, "service account exists");
        } else if (r.need("password").length() < 4) {
            throw new ApiError(901, "password too short");
        }
        Account old = st.byEmail(email);
        if (old != null) {
            checkExternal(old, SIGNUP_EXTERNAL);
            throw new ApiError(902, "email exists");
        }
        String birthday = r.str("birthday");
        if (birthday != null && !birthday.isEmpty()) parseDay(birthday);
        Account a = st.createAccount(email);
        a.password = external ? null : r.str("password");
        if (external) a.services.put(slug, serviceId);
        setIdentity(a, r);
        if (r.files.containsKey("picture")) setPicture(a, r.files.get("picture"));
        return session(a, r);
    }

    // Body: email, lang, os, secret_key. 901 bad key, 902 unknown email; the answer is the status.
    private Object password(Req r) {
        checkKey(r);
        Account a = st.byEmail(r.need("email"));
        if (a == null || a.password == null) throw new ApiError(902, "no such user");
        return null;
    }

    // Google's GET oauth2/v2/userinfo?access_token=T, for tokens registered in the Store (401 else).
    private Object googleUserInfo(Req r) {
        Store.GoogleAccount g = st.google.get(r.str("access_token"));
        if (g == null) throw new ApiError(401, "invalid token");
        return obj("id", g.id, "email", g.email, "given_name", g.givenName, "family_name", g.familyName, "gender", g.gender);
    }

    private Object logOut(Req r) {
        st.tokens.remove(r.token());
        r.user.terminals.values().removeIf(t -> t.uniqueId != null && t.uniqueId.equals(r.str("terminal_unique_id"))
                && t.androidId != null && t.androidId.equals(r.str("android_id")));
        return null;
    }

    // JSON body: login.DeviceInfo {os, os_version, app_version, app_build, terminal_type, android_id, unique_id}.
    private Object updateTerminal(Req r) {
        if (r.json == null) throw new ApiError(901, "JSON body expected");
        st.terminal(r.user, r.str("unique_id"), r.str("android_id")).info = r.json;
        return null;
    }

    private Object pushToken(Req r) {
        st.terminal(r.user, r.str("unique_id"), r.str("android_id")).pushToken = r.need("token_push");
        return null;
    }

    private Object rating(Req r) {
        r.user.ratings.add(obj("rate_slug", r.need("rate_slug"), "nb_trigger_puffs", r.str("nb_trigger_puffs")));
        return null;
    }

    // Identity and smoker profile

    JsonObject identity(Account a) {
        return obj("user_id", a.id, "first_name", a.firstName, "last_name", a.lastName, "birthday", a.birthday,
                "gender", a.gender, "picture", st.pictureUrl(a), "is_private_account", a.privateAccount,
                "country", a.country, "created_at", a.createdAt.toString());
    }

    JsonObject smoker(Account a) {
        Store.Smoker s = a.smoker;
        return obj("user_id", a.id, "still_smoking", s.stillSmoking, "rcigs_everyday", s.perDay,
                "pack_price", s.packPrice, "when_begin", s.begin.toString(), "when_end", s.end.toString(),
                "has_obdarix", s.hasObdarix, "had_ecig", s.hadEcig);
    }

    private void setIdentity(Account a, Req r) {
        if (r.str("first_name") != null) a.firstName = r.str("first_name");
        if (r.str("last_name") != null) a.lastName = r.str("last_name");
        if (r.str("birthday") != null) a.birthday = r.str("birthday").isEmpty() ? null : parseDay(r.str("birthday")).toString();
        if (r.str("gender") != null) {
            String g = r.str("gender").toLowerCase();
            a.gender = g.startsWith("m") ? "m" : g.startsWith("f") ? "f" : "u";
        }
        if (r.str("country") != null) a.country = r.str("country").isEmpty() ? null : r.str("country").toUpperCase();
        if (r.str("is_private_account") != null) a.privateAccount = r.bool("is_private_account");
    }

    private void setPicture(Account a, byte[] data) {
        if (data.length == 0) throw new ApiError(901, "empty picture");
        a.picture = data;
        a.pictureVersion++;
    }

    // Form (updateIdentity) or multipart with a 'picture' file (updatePicture); both answer the
    // smoker profile, as ObdarixService declares.
    private Object editIdentity(Req r) {
        if (r.files.containsKey("picture")) setPicture(r.user, r.files.get("picture"));
        else setIdentity(r.user, r);
        return smoker(r.user);
    }

    private Object editSmoker(Req r) {
        Account a = r.user;
        Store.Smoker s = a.smoker;
        boolean wasQuit = Store.quit(a);
        s.stillSmoking = r.bool("still_smoking");
        s.perDay = (int) r.num("rcigs_everyday");
        Float packPrice = r.flt("pack_price");
        if (packPrice != null) s.packPrice = packPrice;
        s.begin = parseDay(r.need("when_begin"));
        s.end = parseDay(r.need("when_end"));
        if (s.end.isBefore(s.begin)) throw new ApiError(901, "when_end before when_begin");
        s.hasObdarix = r.bool("has_obdarix");
        s.hadEcig = r.bool("had_ecig");
        a.smokerSet = true;
        if (!wasQuit && Store.quit(a)) {
            st.addEvent("QuitSmoking", a.id, 0, null, a.id);
            st.addEvent("TrdQuitSmoking", a.id, 0, null, st.followersOf(a.id));
        }
        return smoker(a);
    }

    private Object me(Req r) {
        LocalDate today = LocalDate.now(r.zone);
        return obj("identity", identity(r.user), "smoker_profile", smoker(r.user),
                "rcig", obj("date", today.toString(), "nb", r.user.rcigs.getOrDefault(today, 0)));
    }

    // Settings: NotifSettings = {activity, benefits, team} and
    // PrivacySettings = {info, activity, benefits}, all booleans; the edit forms send the same
    // JSON object as a string.

    private Object editFlags(Map<String, Boolean> flags, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!flags.containsKey(e.getKey())) throw new ApiError(901, "unknown setting " + e.getKey());
            flags.put(e.getKey(), e.getValue().getAsBoolean());
        }
        return null;
    }

    // Linked apps: LinkedApp = {name, logo, link, linked};
    // LinkedAppsCategories = {steps, weight, calories}, each the linked app names in the user's order.

    private Object linkedApps(Req r) {
        List<JsonObject> apps = new ArrayList<>();
        for (String name : Store.APPS.keySet()) {
            apps.add(obj("name", name, "logo", st.server.getBaseUrl() + "apps/logo/" + name + ".png",
                    "link", st.server.getBaseUrl() + "apps/link/" + name,
                    "linked", r.user.linked.getOrDefault(name, false)));
        }
        JsonObject categories = new JsonObject();
        for (String category : new String[]{"steps", "weight", "calories"}) {
            List<String> names = new ArrayList<>();
            for (String name : order(r.user, category)) if (r.user.linked.getOrDefault(name, false)) names.add(name);
            categories.add(category, ObdarixServer.GSON.toJsonTree(names));
        }
        return obj("apps", apps, "categories", categories);
    }

    private static List<String> order(Account a, String category) {
        List<String> names = new ArrayList<>(a.appOrder.getOrDefault(category, List.of()));
        for (Map.Entry<String, List<String>> e : Store.APPS.entrySet()) {
            if (e.getValue().contains(category) && !names.contains(e.getKey())) names.add(e.getKey());
        }
        return names;
    }

    private static String appName(String slug) {
        for (String name : Store.APPS.keySet()) if (name.equalsIgnoreCase(slug)) return name;
        throw new ApiError(902, "unknown app " + slug);
    }

    // slug_services: the names separated by commas.
    private Object orderApps(Req r) {
        String category = r.need("slug_category");
        List<String> names = new ArrayList<>();
        for (String s : r.need("slug_services").split(",")) {
            String name = appName(s.trim());
            if (!Store.APPS.get(name).contains(category)) throw new ApiError(901, name + " not in " + category);
            names.add(name);
        }
        r.user.appOrder.put(category, names);
        return null;
    }

    private Object removeApp(Req r) {
        String name = appName(r.need("slug_service"));
        if (!r.user.linked.getOrDefault(name, false)) throw new ApiError(902, name + " not linked");
        r.user.linked.put(name, false);
        return null;
    }

    // The page a linked app's "link" opens (with the X-Token header); it ends on a result page
    // whose URL holds "smok.io" and "success", which LinkedAppsListFragment watches for.
    private Object linkApp(Req r) {
        Account a = st.userForToken(r.token());
        String name = appName(r.path.substring("/apps/link/".length()));
        if (a == null) return new Raw(302, "text/html", new byte[0], "/apps/done/smok.io/fail");
        a.linked.put(name, true);
        return new Raw(302, "text/html", new byte[0], "/apps/done/smok.io/success");
    }

    private Object picture(Req r) {
        String[] parts = r.path.split("/");
        Account a = parts.length > 2 && parts[2].matches("\\d+") ? st.accounts.get(Long.parseLong(parts[2])) : null;
        if (a == null || a.picture == null) throw new ApiError(404, "no picture");
        return new Raw(200, "image/jpeg", a.picture, null);
    }

    static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (RuntimeException e) {
            throw new ApiError(901, "bad date " + s);
        }
    }
}
