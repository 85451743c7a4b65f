/*
 * Mutable record of a user's smoking habits: daily cigarette count, pack price, begin and end
 * dates, and the has_obdarix and had_ecig flags. Its fields map to JSON keys for Gson and to
 * Android Parcels for passing between components. setStart and setStop keep the two dates in
 * order. getStart and getStop substitute defaults when a date is null. equals and hashCode compare
 * every field by value.
 */
package com.obdarix.app.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.ParcelUtils;

public class SmokerProfile
implements Parcelable
{

@SerializedName("user_id")
private long userId;

@SerializedName("still_smoking")
private boolean stillSmoking;

/**
 * Defaults to 1 when a constructor does not set it.
 */
@SerializedName("rcigs_everyday")
private int numCigs = 1;

@SerializedName("pack_price")
private float packPrice;

/**
 * start defaults to January 1 of the current year, and stop to today.
 */
@SerializedName("when_begin")
private org.joda.time.LocalDate start = new org.joda.time.LocalDate().withDayOfMonth(1).withMonthOfYear(1);

@SerializedName("when_end")
private org.joda.time.LocalDate stop = new org.joda.time.LocalDate();

@SerializedName("has_obdarix")
private boolean hasObdarix;

@SerializedName("had_ecig")
private boolean hadECig;


public SmokerProfile(long userId)
{ this.userId = userId; }

/**
 * Package-private full constructor; start and stop arrive as strings and are parsed with
 * DateUtils2.parseDate.
 */
SmokerProfile(long userId, boolean smoking, int numCigs, float price,
String start, String stop, boolean hasObdarix, boolean hadECig)
{
this.userId = userId;
this.stillSmoking = smoking;
this.numCigs = numCigs;
packPrice = price;
this.start = DateUtils2.parseDate(start);
this.stop = DateUtils2.parseDate(stop);
this.hasObdarix = hasObdarix;
this.hadECig = hadECig;
}

/**
 * Copies every field. The two LocalDate references are shared, and Joda LocalDate is immutable, so
 * the copy's dates cannot change through the original.
 */
public SmokerProfile(SmokerProfile p)
{
userId = p.userId;
stillSmoking = p.stillSmoking;
numCigs = p.numCigs;
packPrice = p.packPrice;
start = p.start;
stop = p.stop;
hasObdarix = p.hasObdarix;
hadECig = p.hadECig;
}

/**
 * Leaves every field at its declared default: userId 0, 1 cigarette, zero price, both flags false,
 * start January 1 this year and stop today.
 */
public SmokerProfile()
{}


/**
 * Reads the fields in exactly the order writeToParcel writes them. A change to either method's
 * order must be mirrored in the other, or values land in the wrong fields.
 */
private SmokerProfile(Parcel in)
{
userId = in.readLong();
stillSmoking = ParcelUtils.readBoolean(in);
numCigs = in.readInt();
packPrice = in.readFloat();

start = ParcelUtils.readDate(in);
stop = ParcelUtils.readDate(in);

hasObdarix = ParcelUtils.readBoolean(in);
hadECig = ParcelUtils.readBoolean(in);
}

@Override
public void writeToParcel(Parcel out, int flags)
{
out.writeLong(userId);
ParcelUtils.writeBoolean(out,stillSmoking);
out.writeInt(numCigs);
out.writeFloat(packPrice);

ParcelUtils.writeDate(out,start);
ParcelUtils.writeDate(out,stop);

ParcelUtils.writeBoolean(out,hasObdarix);
ParcelUtils.writeBoolean(out,hadECig);
}

@Override
public int describeContents()
{ return 0; }


public long getUserId()
{ return userId; }


public boolean isStillSmoking()
{ return stillSmoking; }

public void setStillSmoking(boolean bool)
{ stillSmoking = bool; }


public int getNumCigs()
{ return numCigs; }

public void setNumCigs(int num)
{ numCigs = num; }


public float getPackPrice()
{ return packPrice; }

public void setPackPrice(float price)
{ packPrice = price; }


public org.joda.time.LocalDate getStart()
{
// Falls back to January 1 of the current year when start is null, without storing the fallback in
// the field.
return start != null ? start : new org.joda.time.LocalDate().withDayOfMonth(1).withMonthOfYear(1);
}

public void setStart(org.joda.time.LocalDate snap)
{
start = snap;

// When stop is before start, stop is moved to the new start. setStop runs the same test and moves
// start instead.
if(stop.isBefore(start))
stop = start;
}


public org.joda.time.LocalDate getStop()
{
return stop != null ? stop : new org.joda.time.LocalDate();
}

public void setStop(org.joda.time.LocalDate snap)
{
stop = snap;

// If start is the 10th of a month and setStop gets the 1st, start moves to the 1st as well,
// leaving a one-day range.
if(stop.isBefore(start))
start = stop;
}


public boolean hasObdarix()
{ return hasObdarix; }

public boolean hadECig()
{ return hadECig; }


@Override
public boolean equals(Object o)
{
if(this==o)
return true;

// Because it compares getClass, a subclass instance never equals a plain SmokerProfile.
if(o==null || getClass()!=o.getClass())
return false;

SmokerProfile that = (SmokerProfile)o;

// Float.compare makes NaN equal NaN and tells 0.0f apart from -0.0f.
return hadECig==that.hadECig && hasObdarix==that.hasObdarix &&
numCigs==that.numCigs && Float.compare(that.packPrice,packPrice)==0 &&
stillSmoking==that.stillSmoking && userId==that.userId &&
start.equals(that.start) && stop.equals(that.stop);
}

@Override
public int hashCode()
{
int result = (int)(userId ^ (userId >>> 32));

result = 31 * result + (stillSmoking ? 1 : 0);
result = 31 * result + numCigs;
// The != test is numeric, so both 0.0f and -0.0f hash as 0. That stays consistent with equals,
// since unequal objects may share a hash.
result = 31 * result + (packPrice != +0.0f ?
Float.floatToIntBits(packPrice) : 0);
result = 31 * result + start.hashCode();
result = 31 * result + stop.hashCode();
result = 31 * result + (hasObdarix ? 1 : 0);
result = 31 * result + (hadECig ? 1 : 0);

return result;
}

@Override
public String toString()
{
return "SmokerProfile{" +
"mUserId=" + userId +
", mStillSmoking=" + stillSmoking +
", mNumCigs=" + numCigs +
", mPrice=" + packPrice +
", mStart=" + start +
", mStop=" + stop +
", mHasObdarix=" + hasObdarix +
", mHadECig=" + hadECig +
'}';
}


/**
 * Parcelable requires this creator to rebuild instances. It delegates to the private Parcel
 * constructor.
 */
public static final Parcelable.Creator<SmokerProfile> CREATOR
= new Parcelable.Creator<SmokerProfile>(){

@Override
public SmokerProfile createFromParcel(Parcel in)
{ return new SmokerProfile(in); }

@Override
public SmokerProfile[] newArray(int size)
{ return new SmokerProfile[size]; }

};

}
