/*
 * Builds MainActivity and Christmas under Robolectric and checks what their setup leaves behind:
 * the engine view as content, one repeating wake-up alarm aimed at LifeRegressionReceiver, and
 * calls into the ad, billing and analytics wrappers. Those wrappers write a log line per call, so
 * most checks read the Robolectric log by tag through logs, while analytics events are read from
 * the list ShadowMobclickAgent keeps. The loop tests reset ShadowLog before each activity so that
 * only that activity's lines are compared.
 */
package com.valravio.pinchcandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Keeps only the message text, in logging order; an unused tag gives an empty list.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * interval is in milliseconds; setup() runs the activity through create, start and resume
     * before anything is checked.
     */
    private static void assertStarted(Class<? extends Activity> activityClass, long interval) {
        long before = System.currentTimeMillis();
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame must be the engine's surface view that onCreateView
        // made.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Exactly one alarm, so scheduling it twice during setup would fail here.
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(interval, alarm.getIntervalMs());
        // The first firing is due one interval after scheduling, which happened between before and
        // now; for MainActivity, 1800000 ms puts it 30 minutes out.
        assertTrue(alarm.getTriggerAtMs() >= before + interval);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + interval);
        ShadowPendingIntent pi = shadowOf(alarm.operation);
        assertTrue(pi.isBroadcastIntent());
        assertEquals(LifeRegressionReceiver.class.getName(), pi.getSavedIntent().getComponent().getClassName());
        // This extra key must match the one the receiver is given in LifeRegressionReceiverTest.
        assertEquals(activityClass.getName(), pi.getSavedIntent().getStringExtra("avtivityName"));
    }

    @Test
    public void startMainActivity() {
        // 1800000 ms is 30 minutes.
        assertStarted(MainActivity.class, 1800000);
    }

    @Test
    public void startChristmas() {
        // Christmas repeats hourly (3600000 ms) and makes exactly one ad-plugin init call naming
        // itself.
        assertStarted(Christmas.class, 3600000);
        assertEquals("[init(" + Christmas.class.getName() + ", YOUR_MOBILECORE_DEV_HASH, PRODUCTION, [INTERSTITIAL])]",
                logs("MCAdMobPlugin").toString());
    }

    @Test
    public void lifecycleReachesOpMain() {
        for (Class<? extends Activity> activityClass : List.of(MainActivity.class, Christmas.class)) {
            ShadowLog.reset();
            Robolectric.buildActivity(activityClass).setup().pause().stop().destroy();
            List<String> calls = logs("OpMain");
            // subList(1, …) drops the first OpMain line, which is its constructor log; the
            // remaining calls must come in exactly this order.
            assertEquals(List.of("setBannerPos(12, 13)", "initInterstitialCall()", "onStart()", "onResume()",
                    "onPause()", "onStop()", "onDestroy()"), calls.subList(1, calls.size()));
        }
    }

    @Test
    public void backPressLeavesActivity() {
        for (Class<? extends Activity> activityClass : List.of(MainActivity.class, Christmas.class)) {
            ShadowLog.reset();
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // containsAll ignores order, so either call may be logged first.
            assertTrue(logs("OpMain").containsAll(List.of("onBackPressed()", "finish()")));
        }
    }

    @Test
    public void declinedBillingResultReconnects() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Christmas> christmas = Robolectric.buildActivity(Christmas.class).setup();
        // Request code 10001 with result 0 must not reconnect; result 1 must reconnect once per
        // activity, which gives the count of 2 below.
        main.get().onActivityResult(10001, 0, null);
        christmas.get().onActivityResult(10001, 0, null);
        assertFalse(logs("OpMain").contains("googleConnet()"));
        main.get().onActivityResult(10001, 1, null);
        christmas.get().onActivityResult(10001, 1, null);
        assertEquals(2, logs("OpMain").stream().filter("googleConnet()"::equals).count());
    }

    @Test
    public void onEventReachesAnalytics() {
        // The list is static and outlives earlier tests, so it is emptied first.
        ShadowMobclickAgent.events.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.onEvent("level", "stage", 3);
        Robolectric.buildActivity(Christmas.class).setup();
        Christmas.onEvent("level", "stage", 3);
        // Each line shows the activity as the event's context and the integer 3 passed as the
        // string value "3", together with a __ct__ entry of 1.
        assertEquals(List.of("MainActivity level {stage=3, __ct__=1}", "Christmas level {stage=3, __ct__=1}"),
                ShadowMobclickAgent.events);
    }

    @Test
    public void callShowlogLogsError() {
        MainActivity.callShowlog("level 3 cleared");
        // The tag includes a trailing space and must match exactly; the message must be logged at
        // error level.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("pinch candy ").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("level 3 cleared", item.msg);
    }
}
