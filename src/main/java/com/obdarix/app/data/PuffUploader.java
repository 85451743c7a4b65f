/*
 * Sends a batch of puffs to the server as one JSON array and marks each sent row synced in PuffDao
 * once the call returns. On a RetrofitError no row is marked, so the rows stay unsynced for the
 * next pass. Status 902 also logs the user out, and 903 logs the unique ids of the devices in the
 * batch; in every case the error is rethrown.
 */
package com.obdarix.app.data;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

class PuffUploader {
    private final Context context;
    private final ObdarixService service;
    private final PuffDao store;

    public PuffUploader(Context context, ObdarixService service, PuffDao store) {
        this.context = context;
        this.service = service;
        this.store = store;
    }

    void upload(List<Puff> items, String address, String androidId) {
        JsonArray array = new JsonArray();
        for (Puff puff : items) {
            JsonObject object = puff.toJsonObject();
            array.add(object);
        }
        String json = array.toString();
        Logger.info(PuffSyncJob.TAG, json);
        JsonObject response;
        try {
            response = service.addPuffs(address, androidId, json);
        } catch (RetrofitError e) {
            // Network errors carry no response
            int errCode = e.getResponse() != null ? e.getResponse().getStatus() : 0;
            if (errCode == 902) {
                String msg = "Terminal not connected: " + address;
                Logger.error(PuffSyncJob.TAG, msg);
                com.crashlytics.android.Crashlytics.logException(new IllegalArgumentException(msg, e));
                SessionManager.logOut(context, true);
            } else if (errCode == 903) {
                // The set collapses repeated ids, so each device appears once in the message.
                Set<String> addresses = new HashSet<>();
                for (Puff puff : items) {
                    addresses.add(puff.getUniqueId());
                }
                StringBuilder builder = new StringBuilder("Device not connected in:");
                for (String a : addresses) {
                    builder.append(" ").append(a);
                }
                String msg = builder.toString();
                Logger.error(PuffSyncJob.TAG, msg);
            }
            throw e;
        }

        // A mismatch between the count sent and the server's "number" count is only logged. Every
        // item is still marked synced below, so the rejected items are not retried.
        int numberAdded = response.getAsJsonPrimitive("number").getAsInt();
        if (numberAdded != items.size()) {
            String msg = "sent: " + items.size() + ", accepted: " + numberAdded;
            Logger.error(PuffSyncJob.TAG, msg);
        }
        for (Puff puff : items) {
            store.markSynced(puff.getRowId());
        }
    }
}
