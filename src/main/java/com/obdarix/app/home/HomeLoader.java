/*
 * Builds the home card's daily PuffSummary in loadInBackground. It reads the smoker profile and
 * starts from today's cached puff totals in shared preferences. It adds the puffs stored after the
 * cache's timestamp, then turns the puff count or nicotine into a progress percent, measured
 * against the user's goal or against yesterday. Reaching 80 or 100 percent queues a server report
 * at most once per calendar day. Stale or missing caches start a PuffSyncJob, and each bus event
 * handled below marks the content changed so the summary is rebuilt.
 */
package com.obdarix.app.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.ServiceStatusEvent;
import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.data.CigaretteStore;
import com.obdarix.app.data.Puff;
import com.obdarix.app.data.PuffDao;
import com.obdarix.app.data.PuffSyncJob;
import com.obdarix.app.goals.Goal;
import com.obdarix.app.goals.GoalStore;
import com.obdarix.app.goals.GoalType;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.ApiResponseParser;
import com.obdarix.app.network.DeviceBatteryInfo;
import com.obdarix.app.network.PuffsSyncedEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import java.util.List;

import org.joda.time.LocalDate;

class HomeLoader extends BusAwareLoader {
	private final ProfileStore profileStore;
	private final PuffDao puffStore;
	private final CigaretteStore smokingStats;
	private final GoalStore goalStore;
	/**
	 * User preferences hold the cached "dayPuffs" and "yesterdayPuffs" JSON plus the "knowsCig",
	 * "limitFailed" and "limitAlarm" markers read and written here.
	 */
	private final SharedPreferences prefs;

	private static final String logTag = HomeLoader.class.getSimpleName();

	HomeLoader(Context context) {
		super(context);
		profileStore = new ProfileStore(getContext());
		puffStore = new PuffDao(getContext());
		smokingStats = new CigaretteStore(getContext());
		goalStore = new GoalStore(getContext());
		prefs = SessionManager.getUserPreferences(getContext());
	}

	@Override public PuffSummary loadInBackground() {
		return loadHomeData();
	}

	public PuffSummary loadHomeData() {
		long userId = SessionManager.getUserId();
		SmokerProfile profile = profileStore.getSmokerProfile(userId);
		// Without a profile nothing is computed, and callers receive a null summary.
		if (profile == null) {
			return null;
		}

		int puffCount = 0;
		double cigs = 0;
		double dayNicotine = 0;

		// Load puff info - from cached if possible
		List<Puff> recentPuffs;
		LocalDate now = new LocalDate();
		// Start of today in the default time zone, in epoch milliseconds; it decides whether the
		// cached day totals still belong to today.
		long midnight = now.toDateTimeAtStartOfDay().getMillis();
		PuffRecord dayPuffs = loadDayPuffs();
		// A cache written after midnight supplies totals up to its timestamp, so only puffs
		// recorded after that timestamp are read from the database and added on top.
		if (dayPuffs != null && dayPuffs.timestamp > midnight) {
			puffCount += dayPuffs.puffs;
			dayNicotine += dayPuffs.nicotine;
			cigs += dayPuffs.ecigs;
			recentPuffs = puffStore.findPuffsSince(userId, dayPuffs.timestamp, now);
		} else {
			// A missing or pre-midnight cache is ignored: a sync is requested and today's puffs
			// are summed from midnight instead.
			PuffSyncJob.startSync();
			recentPuffs = puffStore.findPuffsSince(userId, midnight, now);
		}

		// Aggregate recent puffs

		puffCount += recentPuffs.size();
		for (Puff puff : recentPuffs) {
			cigs += puff.getEquivalentCigs();
			dayNicotine += computeNicotine(puff);
		}

		// The first puffs arm the rating prompt (CigDialogLauncher).
		if (puffCount > 0 && !prefs.contains("knowsCig")) {
			// The contains check means the key is written once, holding the puff count seen on the
			// first load with any puffs.
			prefs.edit().putInt("knowsCig", puffCount).apply();
		}

		Goal goal = goalStore.findForUser(userId);
		// The nicotine total is narrowed to float here and again in the summary; the goal, or
		// null, is passed through so the view can pick its section.
		float percent = computeProgress(userId, profile, goal, puffCount, (float)dayNicotine);

		return new PuffSummary(puffCount, (float)cigs, (float)dayNicotine, percent, goal, profile);
	}

	/**
	 * Computes progress percent based on different goal states.
	 *
	 * Percent >= 100 means goal failed
	 * Percent >= 80 sends limit alarm
	 */
	private float computeProgress(long userId, SmokerProfile profile, Goal goal, int puffCount, float dayNicotine) {
		float percent;

		if (goal != null) {
			percent = computeGoalProgress(userId, profile, goal, puffCount, dayNicotine);
		} else if (profile.isStillSmoking()) {
			// A smoker with no goal is always at 100 percent, so the failed-limit branch below is
			// taken on every such load.
			percent = 100f;
		} else {
			percent = computeNoGoalProgress(userId, puffCount, dayNicotine);
		}

		// send failed network report if failed
		if (percent >= 100) {
			handleLimitFailed();
		} else if (percent >= 80) {
			handleLimitAlarm();
		}

		return percent;
	}

	/**
	 * Divides today's usage by the goal value for the goal's type and returns 0 for any other
	 * type. Example: a NUM_PUFFS goal of 40 with 10 puffs gives 100 * 10 / 40f = 25. A goal value
	 * of 0 or less counts any usage as 100 and no usage as 0.
	 */
	private float computeGoalProgress(long userId, SmokerProfile profile, Goal goal, int puffCount, float dayNicotine) {
		float percent = 0f;
		float target = goal.getValue();
		if (goal.getType() == GoalType.REAL_CIGS) {
			int count = 0;
			// Real cigarettes are counted only while the profile still smokes; otherwise count
			// stays 0 and progress is 0.
			if (profile.isStillSmoking()) {
				count = smokingStats.getCount(userId, new LocalDate());
			}

			if (target > 0) {
				// The int product is divided by the float target, so the result keeps its
				// fraction: 3 cigarettes against 8 gives 37.5.
				percent = 100 * count / target;
			} else if (count > 0) {
				percent = 100f;
			}
		} else if (goal.getType() == GoalType.NICOTINE) {
			if (target > 0) {
				percent = 100 * dayNicotine / target;
			} else if (dayNicotine > 0) {
				percent = 100f;
			}
		} else if (goal.getType() == GoalType.NUM_PUFFS) {
			if (target > 0) {
				percent = 100 * puffCount / target;
			} else if (puffCount > 0) {
				percent = 100f;
			}
		}

		return percent;
	}

	/**
	 * Compares today to yesterday, using nicotine when any was taken today, else puff counts.
	 * Example: 0.03 mg today against 0.06 mg yesterday gives 50. Having no yesterday data yields
	 * 100, and a day with no puffs yields 0.
	 */
	private float computeNoGoalProgress(long userId, int puffCount, float dayNicotine) {
		float percent = 0f;
		// Loaded before the usage checks, so a missing or outdated yesterday cache starts a sync
		// even on a day with no puffs.
		PuffRecord yesterdayPuffs = loadYesterdayPuffs();
		// relative progress percent comparing to yesterday
		if (dayNicotine > 0) {
			double yesterdayNicotine = 0;
			if (yesterdayPuffs != null) {
				yesterdayNicotine = yesterdayPuffs.nicotine;
			} else {
				// With no valid cache, yesterday's nicotine is recomputed from stored puffs with
				// the same formula used for today.
				for (Puff p : puffStore.findPuffsForDay(userId, new LocalDate().minusDays(1))) {
					yesterdayNicotine += computeNicotine(p);
				}
			}

			if (yesterdayNicotine > 0) {
				percent = (float)(100.0 * dayNicotine / yesterdayNicotine);
			} else {
				percent = 100; // set to 100 percent if no yesterday puffs
			}
		} else if (puffCount > 0) {
			// Falls back to a database count for yesterday when the cached record is missing or
			// outdated.
			float yesterdayPuffs2 = yesterdayPuffs != null ? yesterdayPuffs.puffs :
					puffStore.countPuffsForDay(userId, new LocalDate().minusDays(1));
			if (yesterdayPuffs2 > 0) {
				percent = 100 * puffCount / yesterdayPuffs2;
			} else {
				percent = 100; // set to 100 percent if no yesterday puffs
			}
		}

		return percent;
	}

	/**
	 * Sends the failed-limit report at most once per day. The preference holds the last formatted
	 * date sent, and it is written only when the job is queued, so an offline load leaves the day
	 * unmarked and a later load can still send it.
	 */
	private void handleLimitFailed() {
		String lastSent = prefs.getString("limitFailed", null);
		String now = DateUtils2.dateFormat.print(new LocalDate());
		if ((lastSent == null || !lastSent.equals(now)) && NetworkUtils.isNetworkAvailable(getContext())) {
			prefs.edit().putString("limitFailed", now).apply();
			ObdarixApp.getInstance().getJobManager().addJobInBackground(new PostLimitFailedTask());
		}
	}

	/**
	 * Same once-per-day rule as handleLimitFailed, under its own "limitAlarm" key, reporting the
	 * fixed 80 percent threshold.
	 */
	private void handleLimitAlarm() {
		String lastSent = prefs.getString("limitAlarm", null);
		String now = DateUtils2.dateFormat.print(new LocalDate());
		if ((lastSent == null || !lastSent.equals(now)) && NetworkUtils.isNetworkAvailable(getContext())) {
			prefs.edit().putString("limitAlarm", now).apply();
			ObdarixApp.getInstance().getJobManager().addJobInBackground(new PostLimitAlarmTask(80));
		}
	}

	/**
	 * Computes the nicotine quantity of a puff
	 */
	private static double computeNicotine(Puff puff) {
		// Duration is converted to seconds in double arithmetic. Example: 2000 ms at level 12
		// gives (0.8892 * 2 + 1.4232) * 12 / 1000 ≈ 0.0384.
		return (0.8892 * puff.getDurationMs() / 1000 + 1.4232) * puff.getNicotineLevelMgMl() / 1000;
	}

	/**
	 * Returns the cached day record, or null when the preference is absent or its JSON fails to
	 * parse; parse errors are logged, not thrown.
	 */
	private PuffRecord loadDayPuffs() {
		String dayJson = prefs.getString("dayPuffs", null);
		if (dayJson != null) {
			try {
				return new Gson().fromJson(dayJson, PuffRecord.class);
			} catch (JsonParseException e) {
				Logger.errorWithThrowable(logTag, "json", e);
			}
		}

		return null;
	}

	/**
	 * Returns the cached record only if its date equals new LocalDate().minusDays(1). Otherwise,
	 * or on bad JSON, it returns null and starts a sync.
	 */
	private PuffRecord loadYesterdayPuffs() {
		String yesterdayJson = prefs.getString("yesterdayPuffs", null);
		PuffRecord yesterday = null;
		if (yesterdayJson != null) {
			try {
				yesterday = new Gson().fromJson(yesterdayJson, PuffRecord.class);
				if (!DateUtils2.parseDate(yesterday.date).equals(new LocalDate().minusDays(1))) {
					yesterday = null;
				}
			} catch (JsonParseException e) {
				Logger.errorWithThrowable(logTag, "json", e);
			}
		}

		// If no data or not yesterday stats, declare sync
		if (yesterday == null) {
			PuffSyncJob.startSync();
		}

		return yesterday;
	}

	/**
	 * Each bus event type handled here only calls onContentChanged, which tells the loader to
	 * produce a fresh summary.
	 */
	public void onEventMainThread(ServiceStatusEvent syncStatus) {
		onContentChanged();
	}

	public void onEventMainThread(PuffsSyncedEvent deviceResponse) {
		onContentChanged();
	}

	public void onEventMainThread(ApiResponseParser apiResponseParser) {
		onContentChanged();
	}

	public void onEventMainThread(DeviceBatteryInfo event) {
		onContentChanged();
	}

	public void onEventMainThread(ApiQuery query) {
		onContentChanged();
	}
}
