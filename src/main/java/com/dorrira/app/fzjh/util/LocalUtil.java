/*
 * Helpers that check whether the top activity of the most recent task belongs to this app, and
 * that build, post and clear status-bar notifications titled with the app name. Both notification
 * overloads cancel any notification under the same id before posting, so each id shows at most one
 * entry.
 */
package com.dorrira.app.fzjh.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.dorrira.app.fzjh.base.R;

public class LocalUtil {
	
	public static boolean isLocalActivity(final Context context){
		boolean bLocalApp = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most one task, the most recent, and the method compares
		// its top activity's package with this app's.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		Log.w("", "pkg:"+ cn.getPackageName());
		Log.w("", "cls:"+ cn.getClassName());
		
		if(!context.getPackageName().equals(cn.getPackageName())){
			bLocalApp = false;
		}

		return bLocalApp;
	}
	
	public static void notification(Context context,String content,int nNotifyId,PendingIntent pendingIntent){
		NotificationManager notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notifi;

        // Title and ticker are the app_name string followed by 通知, so changing that resource
        // changes every notification.
        String strTicker = context.getString(R.string.app_name)+"通知";
        // Only the lights default is requested, so no default sound or vibration plays, and
        // tapping fires pendingIntent and then removes the notification.
        builder
        .setContentTitle(strTicker)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentText(content)
        .setContentIntent(pendingIntent)
        .setTicker(strTicker)
        .setWhen(System.currentTimeMillis())
        .setOngoing(false)
        .setAutoCancel(true)		// 用户点击后自动取消
        .setDefaults(Notification.DEFAULT_LIGHTS);
        
        notifi = builder.build();
        notifiManager.cancel(nNotifyId);	// 取消上次的通知
        notifiManager.notify(nNotifyId, notifi);
		
	}
	
	/**
	 * nWhenNextTime is added to now in milliseconds and only changes the time shown on the
	 * notification; it still posts at once, so 60000 displays a time one minute ahead.
	 */
	public static void notification(Context context,String content,int nNotifyId,PendingIntent pendingIntent,int nWhenNextTime){
		NotificationManager notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notifi;
        
        String strTicker = context.getString(R.string.app_name)+"通知";
        builder
        .setContentTitle(strTicker)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentText(content)
        .setContentIntent(pendingIntent)
        .setTicker(strTicker)
        .setWhen(System.currentTimeMillis()+nWhenNextTime)
        .setOngoing(false)
        .setAutoCancel(true)		// 用户点击后自动取消
        .setDefaults(Notification.DEFAULT_LIGHTS);
        
        notifi = builder.build();
        notifiManager.cancel(nNotifyId);	// 取消上次的通知
        notifiManager.notify(nNotifyId, notifi);
		
	}
	
	/**
	 * @return 返回生成的通知对象，以便维护
	 */
	public static Notification createNotification(Context context,String content,int nNotifyId,PendingIntent pendingIntent){
        // Builds the same notification as the notification methods plus an explicit default
        // priority, but does not post it; the caller must pass it to NotificationManager itself.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String strTicker = context.getString(R.string.app_name)+"通知";
        builder
        .setContentTitle(strTicker)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentText(content)
        .setContentIntent(pendingIntent)
        .setTicker(strTicker)
        .setWhen(System.currentTimeMillis())
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)	// 兼容版本的优先级
        .setOngoing(false)
        .setAutoCancel(true)		// 用户点击后自动取消
        .setDefaults(Notification.DEFAULT_LIGHTS);	// 闪光灯提示
		
		return builder.build();
	}
	
	public static void clearAllNotification(Context context){
		NotificationManager notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, whatever its id.
		notifiManager.cancelAll();
	}
}
