/*
 * Reads the signed-in user's followers from FriendStore on the loader's background thread and
 * sorts them with a NameComparator built on the default-locale Collator.
 */
package com.obdarix.app.profile;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.network.ApiErrorDetails;
import com.obdarix.app.network.SessionManager;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

class FollowerLoader extends BusAwareLoader<List<Follower>> {

    private final FriendStore repository;

    FollowerLoader(Context context) {
        super(context);
        repository = new FriendStore(context);
    }

    @Override
    public List<Follower> loadInBackground() {
        return loadSortedFollowers();
    }

    public List<Follower> loadSortedFollowers() {
        List<Follower> followers = repository.getFollowers(SessionManager.getUserId());
        Collections.sort(followers, new NameComparator(Collator.getInstance()));
        return followers;
    }

    /**
     * FriendStore posts ApiErrorDetails after follower rows change, and onContentChanged makes the
     * loader load again.
     */
    public void onEventMainThread(ApiErrorDetails event) {
        onContentChanged();
    }
}
