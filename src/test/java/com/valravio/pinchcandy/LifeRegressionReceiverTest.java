/*
 * Calls LifeRegressionReceiver.onReceive directly against Cocos2dxPrefsFile, the preference store
 * the game writes, and reads the title of the posted notification to see which message was chosen.
 * setUp pins the wall clock to noon by shifting the default time zone, then writes a baseline
 * (full lives, levels left, a login a minute ago, no push yet) that each test overrides key by key
 * through prefs. push clears LAST_PUSH_TIME so the 1800-second gate does not block, and receive
 * cancels all notifications first, so null means this run posted nothing. The helpers isPushMsg,
 * isLifeFull and compareDate are also tested on their own.
 */
package com.valravio.pinchcandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LifeRegressionReceiverTest {

    /**
     * Seconds, because the stored times are seconds (see now()).
     */
    private static final long DAY = 86400;

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences user = app.getSharedPreferences("Cocos2dxPrefsFile", 0);
    private final LifeRegressionReceiver receiver = new LifeRegressionReceiver();
    /**
     * The default zone is JVM-wide, so tearDown restores it for later tests.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        localTime(12, 0);
        // What the game saves: lives full, levels left, logged in a minute ago, never pushed.
        prefs("CLEAR_USER_LIVES", "5", "CLEAR_MAX_LIVES", 5, "TASK_COUNTER", "3", "is_buyed", false,
                "LAST_LOGIN_TIME", now() - 60, "LAST_PUSH_TIME", "0");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Sets the default time zone so that the wall clock reads hour:minute there now. */
    private static void localTime(int hour, int minute) {
        // The offset is the target minute of day minus the current UTC minute of day, folded into
        // -720..719. Example: target 12:00 is 720, and UTC 10:30 is 630 minutes into the day, so
        // floorMod(720 - 630 + 720, 1440) - 720 = 90, which gives GMT+01:30.
        long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 + 720, 1440) - 720;
        // A 90-minute offset becomes "GMT+01:30" and -90 becomes "GMT-01:30"; the sign is written
        // separately because the hours and minutes use the absolute value.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Arguments come as key/value pairs. Integers and Booleans keep their type, and everything
     * else (Longs, Strings) is stored as text, so now() - 60 is saved as a decimal string, the
     * form the receiver reads times in.
     */
    private void prefs(Object... keyValues) {
        SharedPreferences.Editor editor = user.edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else editor.putString(key, String.valueOf(value));
        }
        // commit writes at once, so the receiver called right after sees the values.
        editor.commit();
    }

    private String title(int id) {
        return app.getString(id);
    }

    /** Runs the receiver as the alarm does; the pushed title or null. */
    private String receive() {
        nm.cancelAll();
        receiver.onReceive(app, new Intent(app, LifeRegressionReceiver.class)
                .putExtra("avtivityName", MainActivity.class.getName()));
        // All messages share one NOTIFICATION_ID, so this finds whichever message was posted.
        Notification notification = shadowOf(nm).getNotification(LifeRegressionReceiver.NOTIFICATION_ID);
        return notification == null ? null : shadowOf(notification).getContentTitle().toString();
    }

    /** The same, with the last push long past. */
    private String push() {
        prefs("LAST_PUSH_TIME", "0");
        return receive();
    }

    @Test
    public void alarmPushesNotificationThatOpensActivity() throws Exception {
        // Eight days away is the longest tier, which expects regression_title_11 as the title.
        prefs("LAST_LOGIN_TIME", now() - 8 * DAY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm's PendingIntent sends the broadcast, and idling the main looper
        // delivers it to the receiver.
        shadowOf(am).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(title(R.string.regression_title_11), shadowOf(notifications.get(0)).getContentTitle());
        assertEquals(title(R.string.regression_11), shadowOf(notifications.get(0)).getContentText());
        ShadowPendingIntent open = shadowOf(notifications.get(0).contentIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void comeBackTiersPushOnceUntilRearmed() {
        // Absence lengths are paired by index with the titles they should produce. Going from the
        // longest to the shortest, each tier pushes its title once, and an immediate second push
        // posts nothing.
        long[] away = {8 * DAY, 6 * DAY, 4 * DAY, 2 * DAY + 3600};
        int[] titles = {R.string.regression_title_11, R.string.regression_title_1, R.string.regression_title_10,
                R.string.regression_title_8};
        for (int i = 0; i < away.length; i++) {
            prefs("LAST_LOGIN_TIME", now() - away[i]);
            assertEquals(title(titles[i]), push());
            assertNull(push());
        }
    }

    @Test
    public void timeWindowsPickByPurchaseAndProgress() {
        List<String> unfinished = List.of(title(R.string.regression_title_1), title(R.string.regression_title_2),
                title(R.string.regression_title_3));
        // At 20:15, an unpaid player with levels left gets one of titles 1 to 3. After buying, the
        // same time gives titles 5 to 7, and 9:45 gives titles 1 to 3 again.
        localTime(20, 15);
        assertTrue(unfinished.contains(push()));
        prefs("is_buyed", true);
        assertTrue(List.of(title(R.string.regression_title_5), title(R.string.regression_title_6),
                title(R.string.regression_title_7)).contains(push()));
        localTime(9, 45);
        assertTrue(unfinished.contains(push()));
        // With no levels left, neither 9:45 nor 20:15 posts anything, whether or not the player
        // has bought.
        prefs("TASK_COUNTER", "0");
        assertNull(push());
        localTime(20, 15);
        prefs("is_buyed", false);
        assertNull(push());
    }

    @Test
    public void livesFullPushesOnceUntilNextLogin() {
        // With lives full, the first push sends regression_title_4 and records LAST_TILI_TIME in
        // seconds; later runs stay silent.
        assertEquals(title(R.string.regression_title_4), push());
        long lastTili = Long.parseLong(user.getString("LAST_TILI_TIME", "0"));
        assertTrue(lastTili >= now() - 5);
        assertNull(push());

        // A login after the last lives-full push rearms it. That push also writes both come-back
        // flags as false, and reading them with a default of true shows they were written rather
        // than missing.
        prefs("LAST_LOGIN_TIME", lastTili + 1, "PUSGH_COME_BACK1", true, "PUSGH_COME_BACK4", true);
        assertEquals(title(R.string.regression_title_4), push());
        assertFalse(user.getBoolean("PUSGH_COME_BACK1", true));
        assertFalse(user.getBoolean("PUSGH_COME_BACK4", true));

        // Three of five lives were used just now, so lives are not full and nothing is posted.
        prefs("LAST_TILI_TIME", "0", "CLEAR_USER_LIVES", "2", "CLEAR_LAST_USE_LIVES_TIME", now());
        assertNull(push());
    }

    @Test
    public void pushGateOf1800Seconds() {
        // With HAS_PUSH_LIFE_RECOVER_MSG set, a push 1700 s ago blocks this run, while 1801 s ago
        // (just past 1800) lets regression_title_4 through and leaves the flag set.
        prefs("HAS_PUSH_LIFE_RECOVER_MSG", true, "LAST_PUSH_TIME", now() - 1700);
        assertNull(receive());
        prefs("LAST_PUSH_TIME", now() - 1801);
        assertEquals(title(R.string.regression_title_4), receive());
        assertTrue(user.getBoolean("HAS_PUSH_LIFE_RECOVER_MSG", false));
        // Clearing the flag and LAST_TILI_TIME lets the same message go out again.
        prefs("HAS_PUSH_LIFE_RECOVER_MSG", false, "LAST_TILI_TIME", "0");
        assertEquals(title(R.string.regression_title_4), receive());
    }

    @Test
    public void pushHoursAreNineToTwentyOneFiftyNine() {
        // 8:58 and 21:58 are used rather than :59, so a minute ticking over before isPushMsg runs
        // cannot cross the 9:00 or 22:00 boundary.
        int[][] times = {{8, 58}, {9, 0}, {21, 58}, {22, 0}};
        boolean[] expected = {false, true, true, false};
        for (int i = 0; i < times.length; i++) {
            localTime(times[i][0], times[i][1]);
            // The time in the failure message identifies which case failed.
            assertEquals(times[i][0] + ":" + times[i][1], expected[i], receiver.isPushMsg(user));
        }
    }

    @Test
    public void lifeFullCountsRecoveredLives() {
        // Two lives short counts as full 2500 s after the last use but not 2300 s after, so lives
        // recovered over time are counted.
        prefs("CLEAR_USER_LIVES", "3", "CLEAR_LAST_USE_LIVES_TIME", now() - 2500);
        assertTrue(receiver.isLifeFull(user));
        prefs("CLEAR_LAST_USE_LIVES_TIME", now() - 2300);
        assertFalse(receiver.isLifeFull(user));
        // No recorded use: only the stored count.
        prefs("CLEAR_LAST_USE_LIVES_TIME", "0");
        assertFalse(receiver.isLifeFull(user));
        // Clock moved back: recovered lives are not counted.
        prefs("CLEAR_USER_LIVES", "5", "CLEAR_MAX_LIVES", 5, "CLEAR_LAST_USE_LIVES_TIME", now() + 100000);
        assertTrue(receiver.isLifeFull(user));
        prefs("CLEAR_USER_LIVES", "4");
        assertFalse(receiver.isLifeFull(user));
    }

    @Test
    public void compareDateBoundsAreInclusive() {
        // Both ends are inclusive, while 1 ms outside either end is rejected.
        Date start = new Date(1000), end = new Date(2000);
        assertTrue(LifeRegressionReceiver.compareDate(start, end, new Date(1000)));
        assertTrue(LifeRegressionReceiver.compareDate(start, end, new Date(2000)));
        assertFalse(LifeRegressionReceiver.compareDate(start, end, new Date(999)));
        assertFalse(LifeRegressionReceiver.compareDate(start, end, new Date(2001)));
    }
}
