/*
 * Turns a push message bundle into a system notification. showNotification picks the title and
 * text, filling #key# placeholders from the same bundle. It downloads an optional picture with
 * Picasso and builds the notification with a tap target chosen by buildPendingIntent. Sound and
 * vibration are added according to the user's preferences. Every notification is posted under id
 * 1, so each new one replaces the one before.
 */
package com.obdarix.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.TeamProfileActivity;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.PictureTransformation;
import com.obdarix.app.util.Logger;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHelper {

  @SuppressWarnings("UnusedDeclaration") public static final String TAG = NotificationHelper.class
    .getSimpleName();

  private final Context context;

  /**
   * User preferences from SessionManager, read once in the constructor; a null value makes sound
   * and vibration default to on.
   */
  private SharedPreferences preferences;

  public NotificationHelper(Context context) {
    this.context = context;
    preferences = SessionManager.getUserPreferences(this.context);
  }

  public void showNotification(Bundle data) {
    String info = data.getString(AppConstants.BUNDLE_NOTIF_MESSAGE);
    if (info != null) {
      String message = info;
      String title = data.getString("title");
      String text = data.getString("subtitle");
      // Title and subtitle are used only as a pair. If either is missing, the title becomes the
      // app name and the text stays the raw message.
      if (title == null || text == null) {
        title = context.getString(R.string.app_launcher);
      } else {
        title = replacePlaceholders(data, title);
        message = replacePlaceholders(data, text);
      }
      String pic = data.getString("pic");
      Bitmap largeIcon = null;
      Bitmap wearablePic = null;
      if (pic != null && NetworkUtils.isNetworkAvailable(context)) {
        // Rounds 64dp in pixels to whole hundreds, with a floor of 100, to get the size put into
        // the picture URL in place of "original". For example, 192 px gives 1.92, which rounds to
        // 2, so 200; 48 px rounds to 0 and becomes 100.
        int imageSize = Math.round(DisplayUtils.dpToPx(context, 64F) / 100F) * 100; //Round to the 100s
        if (imageSize < 100) {
          imageSize = 100;
        }
        try {
          // Picasso's get() downloads synchronously, so this method must run off the main thread.
          // A failed download just leaves the bitmap null.
          largeIcon = com.squareup.picasso.Picasso.with(context).load(pic.replace("original", String.valueOf(imageSize)))
            .transform(new PictureTransformation(2, context)).get();
        } catch (IOException e) {
          Logger.errorWithThrowable(TAG, "pic bitmap", e);
        }
        try {
          wearablePic = com.squareup.picasso.Picasso.with(context).
            load(pic.replace("original", "400")).get();
        } catch (IOException e) {
          Logger.errorWithThrowable(TAG, "wearable bitmap", e);
        }
      }
      Notification n = new NotificationCompat.Builder(context).setSmallIcon
        (R.drawable.ic_notification).setLargeIcon(largeIcon).setCategory("social").setContentTitle
        (title).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setColor
        (android.support.v4.content.ContextCompat.getColor(context, R.color.teal)).setContentText(message).setContentIntent
        (buildPendingIntent(data)).setAutoCancel(true)
        .extend(new NotificationCompat.WearableExtender().setBackground(wearablePic))
        .build();

      if (isSoundEnabled()) {
        // Defaults are set on the built notification and follow the current sound and vibration
        // preferences.
        n.defaults |= Notification.DEFAULT_SOUND;
      }
      if (isVibrationEnabled()) {
        n.defaults |= Notification.DEFAULT_VIBRATE;
      }

      // Fixed id 1, so posting again replaces the previous notification instead of stacking a new
      // one.
      NotificationManagerCompat.from(context).notify(1, n);
    }
  }

  private String replacePlaceholders(Bundle data, String originalMsg) {
    String msg = originalMsg;
    // Matches tokens like #count#. With a bundle holding count=3, "#count# new cheers" becomes "3
    // new cheers". Tokens whose key is absent are left in the text.
    Pattern p = Pattern.compile("#([0-9A-z]*)#");
    Matcher matcher = p.matcher(msg);
    while (matcher.find()) {
      String pattern = matcher.group();
      String replacement = data.getString(matcher.group(1));
      if (replacement != null) {
        msg = msg.replace(pattern, replacement);
      }
    }
    return msg;
  }

  private PendingIntent buildPendingIntent(Bundle data) {
    PendingIntent intent = null;
    // The default "" sends a missing view key to the launcher branch.
    String view = data.getString("view", "");
    switch (view) {
      case "friend":
      case "sponsor":
        Intent openIntent = new Intent(context, TeamProfileActivity.class);
        openIntent.putExtra
          ("ProfId", Long.parseLong
            (data.getString("user_id", "0")));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the profile screen's declared parent activities, so Back from it leads into the app
        // rather than out of it.
        stackBuilder.addParentStack(TeamProfileActivity.class);
        stackBuilder.addNextIntent(openIntent);
        intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        break;
      case "benefits":
        Intent benefitsIntent = new Intent(context, DrawerActivity.class);
        benefitsIntent.putExtra(AppConstants.BUNDLE_DRAWER_ITEM, AppConstants
          .DRAWER_ITEM_BENEFITS_VIEW);
        benefitsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent = PendingIntent.getActivity(context, 0, benefitsIntent, PendingIntent
          .FLAG_UPDATE_CURRENT);
        break;
      default:
        // Any other view opens ConnectActivity the way a launcher would, in a new task.
        final Intent main = Intent.makeMainActivity(new ComponentName(context, ConnectActivity
          .class));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent = PendingIntent.getActivity(context, 0, main, 0);
        break;
    }
    return intent;
  }

  private boolean isSoundEnabled() {
    SharedPreferences prefs = getPreferences();
    return prefs == null || prefs.getBoolean(AppConstants.PREF_NOTIF_SOUND, true);
  }

  private boolean isVibrationEnabled() {
    SharedPreferences prefs = getPreferences();
    return prefs == null || prefs.getBoolean(AppConstants.PREF_NOTIF_VIBRATION, true);
  }

  private SharedPreferences getPreferences() {
    return preferences;
  }
}
