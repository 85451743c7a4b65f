/*
 * Retrofit 1 declaration of the backend endpoints. Every method is synchronous: it blocks, then
 * returns the body decoded by ObdarixApi's Gson, or the raw Response where that is the declared
 * type. On failure it throws RetrofitError after ApiErrorHandler has run. Most calls are
 * form-encoded POSTs even when they only read data, while a few use GET with query parameters or
 * send a JSON @Body. HeaderInterceptor adds the token and locale headers to each call, so no
 * parameter here carries the session.
 */
package com.obdarix.app.network;

import com.google.gson.JsonObject;
import com.obdarix.app.data.GetCigsJob;
import com.obdarix.app.benefits.BenefitsResponse;
import com.obdarix.app.benefits.SavingsResponse;
import com.obdarix.app.device.BatteryInfo;
import com.obdarix.app.device.DeviceResponse;
import com.obdarix.app.device.FirmwareReleases;
import com.obdarix.app.device.ModesResponse;
import com.obdarix.app.goals.GoalsResponse;
import com.obdarix.app.history.PeriodStats;
import com.obdarix.app.history.PeriodSummaries;
import com.obdarix.app.history.WeeksData;
import com.obdarix.app.home.Event;
import com.obdarix.app.home.PuffRecord;
import com.obdarix.app.login.DeviceInfo;
import com.obdarix.app.preferences.LinkedAppsData;
import com.obdarix.app.preferences.NotifSettings;
import com.obdarix.app.preferences.PrivacySettings;
import com.obdarix.app.profile.Follower;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.profile.TeamContact;
import com.obdarix.app.profile.TeamProfile;
import com.obdarix.app.profile.User;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ObdarixService {

    /**
     * The three back fields are integer offsets sent as form fields. dateUserPov is a date string
     * formatted by the caller.
     */
    @FormUrlEncoded
    @POST("/trends/large.json")
    PeriodSummaries getTrends(
            @Field("week_back") int weekBack,
            @Field("month_back") int monthBack,
            @Field("year_back") int yearBack,
            @Field("date_user_pov") String dateUserPov);

    @FormUrlEncoded
    @POST("/trends/detail.json")
    WeeksData getThisWeek(
            @Field("date_user_pov") String dateUserPov
    );

    /**
     * Takes no parameters, so the server can only tell whose data to return from the request
     * headers such as X-Token.
     */
    @POST("/trends/detail_average_week.json")
    WeeksData getAverageWeek();

    @POST("/goals/all_goals.json")
    GoalsResponse getAllGoals();

    @FormUrlEncoded
    @POST("/limits/add.json")
    JsonObject addLimit(
            @Field("begin_time") String startDate,
            @Field("puffs") Integer puffsEveryDays,
            @Field("nicotine") Float nicotinePerDays,
            @Field("time_zone") String zoneId,
            @Field("label") String label,
            @Field("expr") String expression,
            @Field("weighting") float weighting
    );

    /**
     * Returns the raw Response, so callers check the status rather than a parsed model.
     */
    @FormUrlEncoded
    @POST("/rcig/add.json")
    Response updateRCigs(
            @Field("nb") int nb,
            @Field("date") String date
    );

    /**
     * The reply is a JSON array decoded straight into a list of GetCigsJob.RCig.
     */
    @FormUrlEncoded
    @POST("/rcig/view.json")
    List<GetCigsJob.RCig> getRCigs(
            @Field("date_start") String from,
            @Field("date_end") String to
    );

    /**
     * puffs is a single string field, so a batch of records must be serialized by the caller
     * before sending.
     */
    @FormUrlEncoded
    @POST("/puff/add.json")
    JsonObject addPuffs(
            @Field("terminal_uuid") String terminalUuid,
            @Field("android_id") String androidId,
            @Field("puffs") String puffs
            );

    /**
     * slugsQuestions and slugsAnswers are each one string field. appVersion travels as a form
     * field on top of the App-Version header that HeaderInterceptor adds.
     */
    @FormUrlEncoded
    @POST("/programs/add.json")
    Response addProgram(
            @Field("begin_time") String beginTime,
            @Field("end_time") String endTime,
            @Field("rcigs") int rcigs,
            @Field("label") String label,
            @Field("weighting") float weighting,
            @Field("slugs_questions") String slugsQuestions,
            @Field("slugs_answers") String slugsAnswers,
            @Field("app_version") String appVersion
    );

    @FormUrlEncoded
    @POST("/programs/edit.json")
    Response editProgram(
            @Field("date_user_pov") String dateUserPov,
            @Field("end_time") String endTime
    );

    @FormUrlEncoded
    @POST("/programs/stop.json")
    Response stopProgram(
            @Field("date_user_pov") String dateUserPov
    );

    /**
     * Passing null for the boxed puffs or nicotine drops that field from the request, so only the
     * given values are sent.
     */
    @FormUrlEncoded
    @POST("/limits/edit.json")
    JsonObject editLimit(
            @Field("limit_id") long limitId,
            @Field("puffs") Integer maxPuffs,
            @Field("nicotine") Float limitNicotineMgMl,
            @Field("expr") String expression
    );

    /**
     * Unlike editLimit, the id goes in a field named goal_id.
     */
    @FormUrlEncoded
    @POST("/limits/stop.json")
    Response stopLimit(
            @Field("goal_id") long goalId
    );

    @POST("/identities.json")
    Identity getIdentity();

    /**
     * Retrofit turns each value into text with String.valueOf, so isPrivate is sent as "true" or
     * "false".
     */
    @FormUrlEncoded
    @POST("/identities/edit.json")
    SmokerProfile updateIdentity(
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("birthday") String birthday,
            @Field("gender") String gender,
            @Field("is_private_account") boolean isPrivate,
            @Field("country") String country
    );

    /**
     * Multipart call to the same path as updateIdentity that sends only the image file as part
     * "picture", with none of the text fields.
     */
    @Multipart
    @POST("/identities/edit.json")
    SmokerProfile updatePicture(@Part("picture") TypedFile picture);

    @POST("/profil.json")
    SmokerProfile getSmokerProfile();

    /**
     * Both dates are sent as caller-formatted strings; the booleans and numbers are always present
     * because they are primitives.
     */
    @FormUrlEncoded
    @POST("/profil/edit.json")
    SmokerProfile updateSmokerProfile(
            @Field("still_smoking") boolean stillSmoking,
            @Field("rcigs_everyday") int rcigsPerDay,
            @Field("pack_price") float packPrice,
            @Field("when_begin") String firstCigDate,
            @Field("when_end") String dateQuit,
            @Field("has_obdarix") boolean hasObdarix,
            @Field("had_ecig") boolean hadECig
    );

    @FormUrlEncoded
    @POST("/puff/day.json")
    PuffRecord getPuffsDigest(@Field("date") String date);

    /**
     * BatteryInfo is serialized by the GsonConverter as the JSON request body, not as form fields.
     */
    @POST("/device_battery/add.json")
    JsonObject postBatteryInfo(@Body BatteryInfo deviceInfo);

    @FormUrlEncoded
    @POST("/craving.json")
    Response postCraving(@Field("slug") String slug);

    @POST("/limits/limit_failed_event.json")
    Response postLimitFailed();

    @FormUrlEncoded
    @POST("/limits/limit_alarm_event.json")
    Response postLimitAlarm(@Field("percent") int percent);

    /**
     * The query string is fixed in the path and repeats fields[] to ask for three nested sections
     * in a single GET.
     */
    @GET("/users/me.json?fields[]=smoker_profile&fields[]=identity&fields[]=rcig")
    User getUser();

    @POST("/notif.json")
    NotifSettings getNotifSettings();

    @FormUrlEncoded
    @POST("/notif/edit.json")
    Response editNotifSettings(@Field("user_notifications") String settings);

    /**
     * Sends the push token together with both device identifiers in one form.
     */
    @FormUrlEncoded
    @POST("/notif/token.json")
    Response sendGcmToken(@Field("token_push") String gcmToken,
                          @Field("unique_id") String uuid,
                          @Field("android_id") String androidId);

    @POST("/follower/list.json")
    List<Follower> getFollowers();

    @POST("/following/list.json")
    List<TeamProfile> getFollowing();

    @FormUrlEncoded
    @POST("/follower/add.json")
    Response addFollower(@Field("id") long userId, @Field("accept") boolean accept);

    /**
     * Decoded as a String by the GsonConverter rather than returned as a Response or a model.
     */
    @FormUrlEncoded
    @POST("/following/add.json")
    String addFollowing(@Field("id") long userId);

    @FormUrlEncoded
    @POST("/follower/remove.json")
    Response removeFollower(@Field("id") long userId);

    @FormUrlEncoded
    @POST("/following/remove.json")
    Response removeFollowing(@Field("id") long userId);

    @FormUrlEncoded
    @POST("/following/invite_to_follow.json")
    Response inviteToFollow(@Field("id") long userId);

    @FormUrlEncoded
    @POST("/profil/view.json")
    TeamProfile getTeamProfile(@Field("member_id") long userId);

    /**
     * userId is boxed, so null omits user_id from the form while every other field is always sent.
     */
    @FormUrlEncoded
    @POST("/events.json")
    List<Event> getEvents(@Field("nb") int nb,
                          @Field("offset") int offset,
                          @Field("user_id") Long userId,
                          @Field("profil") boolean withProfile,
                          @Field("us_citizen") boolean isUsCitizen);

    @FormUrlEncoded
    @POST("/poke/user.json")
    String poke(@Field("member_id") long userId);

    /**
     * GET with query parameters instead of a form body.
     */
    @GET("/device/paired_devices.json")
    List<DeviceResponse> getPairedDevices(@Query("terminal_uuid") String terminalUuid,
                                          @Query("android_id") String androidId);

    @GET("/device/list.json")
    List<DeviceResponse> getDevices();

    /**
     * modes is a JSON document passed as one form string field.
     */
    @FormUrlEncoded
    @POST("/device_modes/update.json")
    Response sendModes(@Field("device_id") long deviceId,
                       @Field("modes") String modesJson);

    /**
     * GET whose device id goes in the query string.
     */
    @GET("/device_modes/list.json")
    ModesResponse getModes(@Query("device_id") long deviceId);

    /**
     * Sends thirteen form fields. The primitives are always present, and any String argument that
     * is null is left out.
     */
    @FormUrlEncoded
    @POST("/device/add.json")
    JsonObject postDevice(@Field("terminal_uuid") String terminalUuid,
                          @Field("android_id") String androidId,
                          @Field("firmware_version") String firmwareVersion,
                          @Field("name") String name,
                          @Field("product_version") String productVersion,
                          @Field("unique_id") String uniqueId,
                          @Field("nicotine_level_mgml") int nicotineLevelMgMl,
                          @Field("variable_voltage_mv") int variableVoltageMv,
                          @Field("variable_power_mw") int variablePowerMw,
                          @Field("alarm_type") boolean alarmType,
                          @Field("limit_puffs") int limitPuffs,
                          @Field("power_saving") String powerSaving,
                          @Field("max_temperature") int maxTemperatureC);

    /**
     * Identifies the device by id, plus the unpairing terminal's unique id and Android id.
     */
    @FormUrlEncoded
    @POST("/device/remove.json")
    Response removeDevice(
            @Field("device_id") long deviceId,
            @Field("terminal_unique_id") String unpairingUniqueId,
            @Field("android_id") String unpaireingAndroidId);

    /**
     * os is the only field; the reply is kept as a generic JsonObject.
     */
    @FormUrlEncoded
    @POST("/version.json")
    JsonObject getAppVersion(@Field("os") String os);


    /**
     * Ends the session on the server only. Local state is cleared by SessionManager.logOut.
     */
    @FormUrlEncoded
    @POST("/auth/logout.json")
    Response logOut(
            @Field("terminal_unique_id") String terminalUniqueId,
            @Field("android_id") String androidId
    );

    @FormUrlEncoded
    @POST("/invit.json")
    Response inviteContact(@Field("email") String email);

    /**
     * All emails travel in one string field; either social token may be null and is then omitted.
     */
    @FormUrlEncoded
    @POST("/user_exist/find_contacts.json")
    List<TeamContact> findContacts(@Field("emails") String emails,
                                   @Field("access_token_facebook") String fbToken,
                                   @Field("access_token_google_plus") String gpToken);

    @FormUrlEncoded
    @POST("/firmware.json")
    FirmwareReleases getFirmwares(@Field("product_version") String productVersion);

    @FormUrlEncoded
    @POST("/sponsor/add.json")
    Response addSponsor(@Field("sponsor_id") long userId);

    @FormUrlEncoded
    @POST("/sponsor/remove.json")
    Response removeSponsor(@Field("sponsor_id") long userId);

    @POST("/privacy.json")
    PrivacySettings getPrivacySettings();

    @FormUrlEncoded
    @POST("/privacy/edit.json")
    Response editPrivacySettings(@Field("user_privacies") String privacies);

    /**
     * Same path and fields as getSavings; only the Java type the reply is decoded into differs.
     */
    @FormUrlEncoded
    @POST("/benefits/view_all.json")
    BenefitsResponse getBenefits(@Field("date_user_pov") String dateUserPov, @Field("time_zone") String zoneId);

    /** The same reply as getBenefits, read for its "savings" list. */
    @FormUrlEncoded
    @POST("/benefits/view_all.json")
    SavingsResponse getSavings(@Field("date_user_pov") String dateUserPov, @Field("time_zone") String zoneId);

    @FormUrlEncoded
    @POST("/trends/localisation.json")
    PeriodStats getLocations(@Field("date_user_pov") String dateUserPov);

    @POST("/apps/view.json")
    LinkedAppsData getLinkedApps();

    /**
     * Both the category and the service order are passed as single string fields.
     */
    @FormUrlEncoded
    @POST("/apps/order.json")
    Response reorderLinkedApps(@Field("slug_category") String category,
                               @Field("slug_services") String services);

    @FormUrlEncoded
    @POST("/apps/remove.json")
    Response removeLinkedApp(@Field("slug_service") String slug);

    /**
     * Sends the rating slug together with a puff count.
     */
    @FormUrlEncoded
    @POST("/user_rating.json")
    Response sendRating(@Field("rate_slug") String rateSlug, @Field("nb_trigger_puffs") int puffs);

    /**
     * DeviceInfo is sent as a JSON body through the GsonConverter.
     */
    @POST("/terminals/update.json")
    Response updateTerminal(@Body DeviceInfo info);
}
