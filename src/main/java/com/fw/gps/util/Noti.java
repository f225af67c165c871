/*
 * Posts a single notification that opens the given intent when tapped and removes itself once
 * tapped. On Android O and later it first registers a channel at maximum importance, named from
 * the channel id; earlier versions skip the channel. In both branches vibration and the bundled
 * warning sound are added only when the matching alert settings in AppData are on. Posting again
 * with an id that is still shown replaces that notification.
 */
package com.fw.gps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fw.xc.R;

public class Noti {

    /**
     * 发送notification
     * @param mContext
     * @param channelId  notification channel id
     * @param title  your title
     * @param content your content
     * @param intent your intent
     * @param notificationId  your notification id
     */
    public static void sendNoti(Context mContext,String channelId,String title,String content,Intent intent,int notificationId) {
        // For channelId "alarm" the visible channel name becomes "XingChen-alarm".
        String name = "XingChen-"+channelId;

        //设置点击跳转
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0 , intent , PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;//最高级别，允许发出声音和显示在屏幕上
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            // Creating a channel whose id already exists does not change its importance, so
            // calling this on every notification keeps the first settings.
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true);

            // Settings are read on each call, so a change in AppData affects the next notification
            // without restarting anything.
            if (AppData.GetInstance(mContext).getAlertVibration()) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            if (AppData.GetInstance(mContext).getAlertSound()) {
                // The sound is addressed as a raw resource URI built from the package name and the
                // resource id.
                notificationBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.warning));
            }
            notification = notificationBuilder.build();
        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true);
            if (AppData.GetInstance(mContext).getAlertVibration()) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            if (AppData.GetInstance(mContext).getAlertSound()) {
                notificationBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.warning));
            }


            notification = notificationBuilder.build();
        }
        // The id decides replacement: the same id updates the shown notification, a new id adds
        // another one.
        notificationManager.notify(notificationId, notification);

    }

}
