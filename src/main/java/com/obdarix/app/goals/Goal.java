/*
 * Holds a user's goal: creation time, user id, a GoalTarget made of a type and a float value, and
 * an end date that may be null. It can be passed between Android components as a Parcelable.
 * writeToParcel flattens the target into its type and value, and the Parcel constructor reads the
 * fields back in the same order and rebuilds the target.
 */
package com.obdarix.app.goals;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdarix.app.util.ParcelUtils;

/**
 * equals and hashCode cover createdAt, userId, target and endDate. toString leaves endDate
 * out.
 */
public class Goal implements Parcelable {
    private final long createdAt;
    /** User it is associated to */
    private final long userId;
    /** End date */
    private final org.joda.time.LocalDate endDate;
    /**
     * The only mutable field. Because equals and hashCode use it, calling setTarget on a Goal
     * stored in a hash-based collection changes its hash.
     */
    private GoalTarget target;

    public Goal(long createdAt, long userId, GoalTarget target) {
        // Passes a null end date, so this constructor throws for a REAL_CIGS target.
        this(createdAt, userId, target, null);
    }

    /**
     * target must not be null, and a REAL_CIGS target also needs endDate. Either violation
     * throws NullPointerException.
     */
    public Goal(long createdAt, long userId, GoalTarget target, org.joda.time.LocalDate endDate) {
        this.createdAt = createdAt;
        this.userId = userId;
        this.endDate = endDate;
        this.target = target;
        if (this.target == null) {
            throw new NullPointerException();
        }
        if (this.target.getType() == GoalType.REAL_CIGS && endDate == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Must read in the order writeToParcel writes: long, long, type, float, date. It does not
     * repeat the null checks of the public constructor.
     */
    Goal(Parcel in) {
        createdAt = in.readLong();
        userId = in.readLong();
        target = new GoalTarget((GoalType) in.readSerializable(), in.readFloat());
        endDate = ParcelUtils.readDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeLong(userId);
        dest.writeSerializable(getType());
        dest.writeFloat(getValue());
        ParcelUtils.writeDate(dest, endDate);
    }

    public String getLabel() {
        // The label is the target's query string, not a display text stored on the Goal.
        return target.toQuery();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUserId() {
        return userId;
    }

    public GoalTarget getTarget() {
        return target;
    }

    public void setTarget(GoalTarget target) {
        this.target = target;
    }

    public GoalType getType() {
        return target.getType();
    }

    public float getValue() {
        return target.getValue();
    }

    public org.joda.time.LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Goal goal = (Goal) o;

        if (createdAt != goal.createdAt) return false;
        if (userId != goal.userId) return false;
        if (!target.equals(goal.target)) return false;
        // Null-safe comparison: two null end dates count as equal.
        return !(endDate != null ? !endDate.equals(goal.endDate) : goal.endDate != null);

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its high and low 32 bits, then fields are
        // combined with the multiplier 31; a null end date adds 0.
        int result = (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + target.hashCode();
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return Goal.class.getSimpleName() + "{user=" + userId + ", " + getType() + ", " + getValue() + ", " + createdAt + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR field to rebuild Goals from a Parcel.
     */
    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
