/*
 * Decides, on each alarm broadcast, whether to post one re-engagement notification and which
 * message it shows. All state lives in the game's SharedPreferences file: times are stored as
 * strings of seconds since the epoch, and boolean flags record which messages were already sent.
 * onReceive first clears the "push sent" flag once 30 minutes have passed since the last push. It
 * then asks isPushMsg, which checks the hour of day and isLifeFull, and picks a message number
 * from absence length and time windows. A nonzero number records the push time and posts a
 * notification that opens the activity named in the intent's extras.
 */
package com.valravio.pinchcandy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class LifeRegressionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences user = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();

		// Stored times and counters are parsed from strings, so a non-numeric stored value throws
		// NumberFormatException out of onReceive.
		long lastPushTime = Long.valueOf(user.getString("LAST_PUSH_TIME","0"));
		int taskCounter = Integer.valueOf(user.getString("TASK_COUNTER","5"));
		Integer.valueOf(user.getString("CLEAR_USER_LIVES","5"));
		boolean buyed = user.getBoolean("is_buyed",false);
		long lastLoginTime = Long.valueOf(user.getString("LAST_LOGIN_TIME","0"));


		// Seconds, the same unit as the stored times.
		long curTimeNum = System.currentTimeMillis()/1000;

		// 1800 seconds is 30 minutes; once that has passed, the flag set by the previous push is
		// cleared so isPushMsg can allow another. E.g. last push at 1000 and now 2900: 1900 >
		// 1800, so the flag is reset.
		if(curTimeNum - lastPushTime > 1800){
			editor.putBoolean("HAS_PUSH_LIFE_RECOVER_MSG", false);
			editor.commit();
		}

		if(isPushMsg(user)) {
			int pushMsgNum = 0;
			String msgStr = "";
			String msgTitle = "";
			Calendar ca = Calendar.getInstance();
			int year = ca.get(Calendar.YEAR);// 年
			int month = ca.get(Calendar.MONTH)+1; // 月份从0开始计数
			int dayMonth = ca.get(Calendar.DAY_OF_MONTH);//日    （月中的某一天）
			int hourOfDay = ca.get(Calendar.HOUR_OF_DAY);//24小时制
			int minute = ca.get(Calendar.MINUTE); // 分
			int second = ca.get(Calendar.SECOND);//秒
			Random rand = new Random();
			long lastTiliTime = Long.valueOf(user.getString("LAST_TILI_TIME","0"));

			// Thresholds are 7, 5, 3 and 2 days in seconds; only the longest matching band is
			// tested, and its flag lets message 11, 10, 9 or 8 fire once until the flags are
			// cleared below. E.g. 4 days away falls in the 3-day band and gives 9 if
			// PUSGH_COME_BACK3 is still false.
			if(curTimeNum - lastLoginTime > 604800){
				//超过一个星期哦没回来
				if(!user.getBoolean("PUSGH_COME_BACK1",false)){
					pushMsgNum = 11;
					editor.putBoolean("PUSGH_COME_BACK1",true);
					editor.commit();
				}
			} else if(curTimeNum - lastLoginTime > 432000){
				//超过5天哦没回来
				if(!user.getBoolean("PUSGH_COME_BACK2",false)){
					pushMsgNum = 10;
					editor.putBoolean("PUSGH_COME_BACK2",true);
					editor.commit();
				}
			} else if(curTimeNum - lastLoginTime > 259200){
				//超过259200s哦没回来
				if(!user.getBoolean("PUSGH_COME_BACK3",false)){
					pushMsgNum = 9;
					editor.putBoolean("PUSGH_COME_BACK3",true);
					editor.commit();
				}
			} else if(curTimeNum - lastLoginTime > 172800){
				//超过172800s哦没回来
				if(!user.getBoolean("PUSGH_COME_BACK4",false)){
					pushMsgNum = 8;
					editor.putBoolean("PUSGH_COME_BACK4",true);
					editor.commit();
				}
			}

			// All absence bands need more than 2 days, so here pushMsgNum is still 0 and the time
			// of day picks the message.
			if(curTimeNum - lastLoginTime < 86400) {
				// 20:00 to 20:30, both ends included: buyers get 5, 6 or 7 (nextInt(3) yields 0 to
				// 2), others get 1 to 3 unless TASK_COUNTER is 0.
				if(compareDate(new Date(year, month, dayMonth, 20, 0, 0),
						new Date(year, month, dayMonth, 20, 30, 0),new Date(year,month, dayMonth, hourOfDay, minute, second))){
					if(buyed) {
						pushMsgNum = rand.nextInt(3) + 5;
					} else {
						//手机没通关
						if(taskCounter != 0) {
							pushMsgNum = rand.nextInt(3) + 1;
						}
					}
				}
				else if (compareDate(new Date(year, month, dayMonth, 9, 30, 0),
						new Date(year, month, dayMonth, 10, 0, 0),new Date(year,month, dayMonth, hourOfDay, minute, second))) {
					//手机没通关
					if (taskCounter != 0) {
						pushMsgNum = rand.nextInt(3) + 1;
					}
				} else {
					//生命值是否已满
					if (!isLifeFull(user))
						return;
					// lifes is fixed at 5, so the else branch below always keeps 4.
					int lifes = 5;
					pushMsgNum = 4;

					Log.e("LastTT"," LastTT " + lastTiliTime + " lifes " + lifes + "  lastLoginTime:" + lastLoginTime);

					// LAST_TILI_TIME is set when message 4 is posted. A login after that allows 4
					// again and clears the come-back flags so absence messages can fire anew; with
					// no login since, nothing is sent.
					if(lastTiliTime != 0){
						if(lastLoginTime > lastTiliTime){
							//在推生命推送之后回过游戏
							pushMsgNum = 4;
							editor.putBoolean("PUSGH_COME_BACK1",false);
							editor.putBoolean("PUSGH_COME_BACK2",false);
							editor.putBoolean("PUSGH_COME_BACK3",false);
							editor.putBoolean("PUSGH_COME_BACK4",false);
							editor.commit();
						}
						else
							pushMsgNum = 0;
					} else {
						if(lifes == 5)//满了回过游戏
							pushMsgNum = 4;
					}
				}
			}
			Log.e("regressionNotificationNum", " regressionNotificationNum " + pushMsgNum);

			// Setting HAS_PUSH_LIFE_RECOVER_MSG makes isPushMsg refuse further pushes until the
			// 30-minute reset at the top.
			if(pushMsgNum != 0){
				editor.putBoolean("HAS_PUSH_LIFE_RECOVER_MSG", true);
				editor.putString("LAST_PUSH_TIME",Long.toString(curTimeNum));
				editor.commit();
				// Numbers 9 and 10 reuse the regression_10 and regression_1 resources; the logic
				// above yields only 1 to 11.
				switch(pushMsgNum){
					case 1:
						//手机未通关
						msgStr =  context.getString(R.string.regression_1);
						msgTitle =  context.getString(R.string.regression_title_1);
						break;
					case 2:
						msgStr =  context.getString(R.string.regression_2);
						msgTitle =  context.getString(R.string.regression_title_2);

						break;
					case 3:
						msgStr =  context.getString(R.string.regression_3);
						msgTitle =  context.getString(R.string.regression_title_3);
						break;
					case 4:
						msgStr =  context.getString(R.string.regression_4);
						msgTitle =  context.getString(R.string.regression_title_4);
						// Put here but committed only by the commit after notify.
						editor.putString("LAST_TILI_TIME",Long.toString(System.currentTimeMillis()/1000));
						break;
					case 5:
						//此状态下可能出现已购买用户，通关或未通关
						msgStr =  context.getString(R.string.regression_5);
						msgTitle =  context.getString(R.string.regression_title_5);
						break;
					case 6:
						msgStr =  context.getString(R.string.regression_6);
						msgTitle =  context.getString(R.string.regression_title_6);
						break;
					case 7:
						msgStr =  context.getString(R.string.regression_7);
						msgTitle =  context.getString(R.string.regression_title_7);
						break;
					case 8:
						msgStr =  context.getString(R.string.regression_8);
						msgTitle =  context.getString(R.string.regression_title_8);
						break;
					case 9:
						msgStr =  context.getString(R.string.regression_10);
						msgTitle =  context.getString(R.string.regression_title_10);
						break;
					case 10:
						msgStr =  context.getString(R.string.regression_1);
						msgTitle =  context.getString(R.string.regression_title_1);
						break;
					case 11:
						msgStr =  context.getString(R.string.regression_11);
						msgTitle =  context.getString(R.string.regression_title_11);
						break;

				}

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// MainActivity puts its class name under "avtivityName"; the same broadcast intent
				// is retargeted to that activity so tapping the notification opens it.
				Bundle b = intent.getExtras();
				String activityName = b.getString("avtivityName");
				ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
				intent.setComponent(componentName);
				intent.setAction(Intent.ACTION_VIEW);

				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				Notification notification = new Notification(R.drawable.icon,msgTitle,
						System.currentTimeMillis());
				notification.setLatestEventInfo(context, msgTitle, msgStr, pendingIntent);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// A fixed id makes each new message replace one still shown instead of stacking.
				nm.notify(NOTIFICATION_ID, notification);

				editor.commit();
			}
		}
	}

	public static int NOTIFICATION_ID = 1;

	/**
	 * Inclusive at both ends; all three dates are built with the same year and month, so only the
	 * time of day decides.
	 */
	public static boolean compareDate(Date s, Date e, Date date)
	{
		return date.getTime() >= s.getTime()
				&& date.getTime() <= e.getTime();
	}

	/**
	 * Projects lives as stored lives plus one per CLEAR_RECOVER_TIME_2 seconds since
	 * CLEAR_LAST_USE_LIVES_TIME. E.g. 3 lives, 2500 s elapsed, 1200 s per life: cnt = 2, and 3 + 2
	 * >= 5, so lives are full. A missing last-use time counts as now (cnt 0), and a future one
	 * falls back to stored lives alone. A stored recover time of 0 makes the division throw
	 * ArithmeticException.
	 */
	public boolean isLifeFull(SharedPreferences user) {
		boolean isFull = false;
		long curTimeNum = System.currentTimeMillis()/1000;
		int curLifes = Integer.valueOf(user.getString("CLEAR_USER_LIVES","0"));
		long  lastOPTime = Long.valueOf(user.getString("CLEAR_LAST_USE_LIVES_TIME","0"));
		if(lastOPTime == 0)
			lastOPTime = curTimeNum ;
		int lifeRecoverTime = Integer.valueOf(user.getString("CLEAR_RECOVER_TIME_2","1200"));
		int maxLife = user.getInt("CLEAR_MAX_LIVES", 5);

		if(curTimeNum - lastOPTime < 0){
			if(curLifes >= maxLife)
				isFull = true;
		} else {
			int cnt =  (int)(curTimeNum - lastOPTime) / lifeRecoverTime ;
			if(curLifes + cnt >= maxLife)
				isFull = true;
		}

		return isFull;
	}

	/**
	 * True only for hours 9 to 21, when lives are full and no push is flagged as already sent.
	 */
	public boolean isPushMsg(SharedPreferences user){
		boolean isPush = false;

		Calendar curTime = Calendar.getInstance();
		int hour = curTime.get(Calendar.HOUR_OF_DAY);
		if(hour < 9 || hour >=22)
			return isPush;

		isPush = isLifeFull(user);

		boolean hasPushMsg = user.getBoolean("HAS_PUSH_LIFE_RECOVER_MSG",false);

		if(isPush && !hasPushMsg)
			isPush = true;
		else
			isPush = false;

		return isPush;
	}
}
