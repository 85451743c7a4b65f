/*
 * Immutable snapshot of the home card's daily values: puff count, cigarette equivalents, nicotine,
 * progress percent, goal and profile. Value equality lets callers tell whether a reloaded summary
 * differs from the previous one.
 */
package com.obdarix.app.home;

import com.obdarix.app.goals.Goal;
import com.obdarix.app.profile.SmokerProfile;

class PuffSummary {
	final int puffCount;
	final float cigEquivalents;
	final float nicotine;
	final float progressPercent;
	final Goal goal;
	final SmokerProfile profile;

	PuffSummary(int puffCount, float cigEquivalents, float nicotine, float progressPercent, Goal goal, SmokerProfile profile) {
		this.puffCount = puffCount;
		this.cigEquivalents = cigEquivalents;
		this.nicotine = nicotine;
		this.progressPercent = progressPercent;
		this.goal = goal;
		this.profile = profile;
	}

	/**
	 * Floats are compared with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ. Goal
	 * and profile are compared null-safely; the double negation on profile is an ordinary
	 * null-safe equals.
	 */
	@Override public boolean equals(Object another) {
		if (this == another) return true;
		if (another == null || getClass() != another.getClass()) return false;

		PuffSummary that = (PuffSummary)another;
		return this.puffCount == that.puffCount &&
				Float.compare(that.cigEquivalents, cigEquivalents) == 0 &&
				Float.compare(that.nicotine, nicotine) == 0 &&
				Float.compare(that.progressPercent, progressPercent) == 0 &&
				(goal != null ? goal.equals(that.goal) : that.goal == null) &&
				!(profile != null ? !profile.equals(that.profile) : that.profile != null);
	}

	@Override public int hashCode() {
		int result = puffCount;
		// -0.0f and +0.0f both hash to 0 because != treats them as equal. Summaries that are equal
		// under equals still always hash alike.
		result = 31 * result + (cigEquivalents != +0.0f ? Float.floatToIntBits(cigEquivalents) : 0);
		result = 31 * result + (nicotine != +0.0f ? Float.floatToIntBits(nicotine) : 0);
		result = 31 * result + (progressPercent != +0.0f ? Float.floatToIntBits(progressPercent) : 0);
		result = 31 * result + (goal != null ? goal.hashCode() : 0);
		result = 31 * result + (profile != null ? profile.hashCode() : 0);
		return result;
	}
}
