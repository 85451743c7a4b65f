/*
 * Maps each feed event type name to a factory that inflates that type's card layout and wraps it
 * in the matching view holder. The table is filled once, when the class loads, and is keyed by the
 * hash of the type name. Callers therefore convert names with hashOf before calling getHandler,
 * while hasHandler takes the name directly. Several types share a layout but differ in holder
 * class. Some use anonymous holder subclasses that only change share or analytics strings.
 * shareText is a separate helper that opens the system share sheet for plain text.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;

public class EventRegistry {

	/**
	 * Keyed by hashOf(type name), not the name itself, so the SparseArray needs no boxed keys.
	 * This class fills it only in the static block below and never changes it afterwards.
	 */
	private static final SparseArray<EventHandler> sHandlers = new SparseArray<EventHandler>();

	static {
		// Each factory inflates a fresh view. The parent is passed so the layout root's params
		// resolve against it, and false leaves attaching to the list. A put for a key already
		// present replaces the earlier handler, so each type name must appear once.
		sHandlers.put(hashOf("NicotineChanged"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new NicotineChangedCard(inf.inflate(R.layout.event_c, parent, false), adapter);
			}
		});
		// Same layout event_j as NewOnObdarix below, but a different holder class, so one card
		// shape gets different binding.
		sHandlers.put(hashOf("ChangeClearo"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new GrayButtonEventViewHolder(inf.inflate(R.layout.event_j, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("FriendSuggestion"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new SuggestionViewHolder(inf.inflate(R.layout.event_a, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("PokeByFriend"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new PokeEventHolder(inf.inflate(R.layout.event_d, parent, false), adapter);
			}
		});
		// NewSponsor and NewFollower share event_e; only the holder class differs.
		sHandlers.put(hashOf("NewSponsor"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new SponsorCard(inf.inflate(R.layout.event_e, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("NewFollower"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new FollowerCard(inf.inflate(R.layout.event_e, parent, false), adapter);
			}
		});
		// The Trd-prefixed type gets DailyGraphViewHolder on event_g, while UserDailyGraph below
		// gets WeekSummaryEventViewHolder on event_h.
		sHandlers.put(hashOf("TrdUserDailyGraph"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new DailyGraphViewHolder(inf.inflate(R.layout.event_g, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("UserDailyGraph"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new WeekSummaryEventViewHolder(inf.inflate(R.layout.event_h, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("LimitAlarm"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new LimitAlarmCard(inf.inflate(R.layout.event_i, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("NewOnObdarix"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new SponsorGoalCard(inf.inflate(R.layout.event_j, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("LimitFailed"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new LimitFailedCard(inf.inflate(R.layout.event_i, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("WithingsWeight"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new WeightEventViewHolder(inf.inflate(R.layout.event_k3, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("UserWeeklyGraph"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new WeeklyGraphHolder(inf.inflate(R.layout.event_l, parent, false), adapter);
			}
		});
		// event_m is shared with UserCraving, DayKickoff and BigDay, which wrap it in
		// ShareableEventHolder instead.
		sHandlers.put(hashOf("KickoffLimit"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new TypeLabelCard(inf.inflate(R.layout.event_m, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("LimitOperation"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new LimitOperationCard(inf.inflate(R.layout.event_c, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("UserCraving"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				// No dedicated class here: an anonymous ShareableEventHolder supplies only this
				// type's share text resource and action name, and the rest comes from the base
				// holder.
				return new ShareableEventHolder(inf.inflate(R.layout.event_m, parent, false), adapter) {
					@Override
					protected int getShareTextRes() {
						return R.string.event_share_craving;
					}
					@Override
					protected String getShareAction() {
						return "action_userCraving_share";
					}
				};
			}
		});
		// Uses PokeViewHolder on event_d, a different class from the PokeEventHolder that
		// PokeByFriend uses on the same layout.
		sHandlers.put(hashOf("TrdUserCraving"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new PokeViewHolder(inf.inflate(R.layout.event_d, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("HowManyRcigs"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new CigsCounterHolder(inf.inflate(R.layout.event_n, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("ProgressRcigs"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new LimitEventViewHolder(inf.inflate(R.layout.event_c, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("DayKickoff"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new ShareableEventHolder(inf.inflate(R.layout.event_m, parent, false), adapter) {

					@Override
					protected int getShareTextRes() {
						return R.string.event_share_daykickoff;
					}

					@Override
					protected String getShareAction() {
						return "action_dayKickOff_share";
					}
				};
			}
		});
		sHandlers.put(hashOf("QuitSmoking"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				// Overrides the same two share hooks, but on OwnedEventHolder. Its layout event_p
				// is also shown by TrdQuitSmoking below through a plain BaseCard.
				return new OwnedEventHolder(inf.inflate(R.layout.event_p, parent, false), adapter) {

					@Override
					protected int getShareTextRes() {
						return R.string.event_share_quit_smoking;
					}

					@Override
					protected String getShareAction() {
						return "action_quitSmoking_share";
					}
				};
			}
		});
		sHandlers.put(hashOf("TrdQuitSmoking"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new BaseCard(inf.inflate(R.layout.event_p, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("BigDay"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new ShareableEventHolder(inf.inflate(R.layout.event_m, parent, false), adapter) {
					@Override
					protected int getShareTextRes() {
						return R.string.event_share_big_day;
					}

					@Override
					protected String getShareAction() {
						return "action_bigday_share";
					}
				};
			}
		});
		sHandlers.put(hashOf("HealthPercent"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new HealthPercentEventViewHolder(inf.inflate(R.layout.event_k, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("SavingMilestones"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new SavingsMilestoneHolder(inf.inflate(R.layout.event_k2, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("PackSaved"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new PackSavedEventHolder(inf.inflate(R.layout.event_c, parent, false), adapter);
			}
		});
		sHandlers.put(hashOf("MultiPackSaved"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				// Same holder and layout as PackSaved; only the action string from
				// getAnalyticsAction differs, so the two types report separately.
				return new PackSavedEventHolder(inf.inflate(R.layout.event_c, parent, false), adapter) {
					@Override
					protected String getAnalyticsAction() {
						return "action_multiPackSaved_showMoney";
					}
				};
			}
		});
		sHandlers.put(hashOf("RestartSmoking"), new EventHandler() {
			@Override
			public EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter) {
				return new RestartSmokingHolder(inf.inflate(R.layout.event_p2, parent, false), adapter);
			}
		});
	}

	/**
	 * Uses String.hashCode, whose value the Java spec fixes, so keys stored at class load match
	 * keys computed later for the same name. Two different names with equal hash codes would land
	 * in one slot.
	 */
	public static int hashOf(String key) {
		return key.hashCode();
	}

	/**
	 * Returns false for any name not put in the static block, because SparseArray.get yields null
	 * for an absent key.
	 */
	public static boolean hasHandler(String key) {
		return sHandlers.get(hashOf(key)) != null;
	}

	/**
	 * Takes an already-hashed key, e.g. getHandler(hashOf("BigDay")). It returns null when no
	 * handler was registered for that key, so callers must check the result or call hasHandler
	 * first.
	 */
	public static EventHandler getHandler(int key) {
		return sHandlers.get(key);
	}

	/**
	 * Builds an ACTION_SEND intent carrying the text as EXTRA_TEXT with MIME type text/plain.
	 * Wrapping it in createChooser makes the system show an app picker titled with
	 * event_share_chooser each time, instead of using a remembered default.
	 */
	public static void shareText(Activity activity, String textToShare) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.event_share_chooser)));
	}

}
