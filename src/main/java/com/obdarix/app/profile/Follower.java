/*
 * Abstract Member type for a follower entry; create builds the concrete AutoParcelGson_Follower.
 */
package com.obdarix.app.profile;

@auto.parcelgson.AutoParcelGson
public abstract class Follower
implements Member
{

@Override
public abstract long getUserId();

@Override
public abstract String getFirstName();

@Override
public abstract String getLastName();

@Override
public abstract String getPicture();

public abstract boolean isFollowing();

public abstract boolean isWaiting();

public static Follower create(long userId, String firstName, String lastName,
final String picture,boolean waiting,boolean following)
{
// create takes waiting before following, while the constructor takes following before waiting, so
// this argument list swaps them back into place.
return new AutoParcelGson_Follower(userId,firstName,lastName,
picture,following,waiting);
}

}
