/*
 * Hosts the native game view and hands lifecycle, back and finish calls to an OpMain helper.
 * onCreate builds OpMain from a key and a comma-separated product list. It then schedules a
 * repeating 30-minute alarm that sends LifeRegressionReceiver this activity's class name, so its
 * notification can reopen this activity. The static opMain is shared with static helpers called
 * from elsewhere, so they work only after onCreate has run.
 */
package com.valravio.pinchcandy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.bill.op.OpMain;
import com.bill.op.util.GooglePlayBillingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {

    static final String TAG = "Christmas";

    static {
        // Loads the native "game" library once, when the class loads, before any instance exists.
        System.loadLibrary("game");
    }

    /**
     * Static so onEvent can reach it; it is null until onCreate sets it.
     */
    public static OpMain opMain;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first; only results it doesn't consume reach the
        // superclass, and a non-cancelled one triggers googleConnet.
        if (!GooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != RESULT_CANCELED) opMain.googleConnet();
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        String sku = "com.mix.mas.coins1,com.mix.mas.coins2,com.mix.mas.coins3,com.mix.mas.coins4,com.mix.mas.coins5,com.mix.mas.coins6";
        opMain = new OpMain(this, true, false, true, base64EncodedPublicKey, sku);
        opMain.setBannerPos(12, 13);
        opMain.initInterstitialCall();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, LifeRegressionReceiver.class);

        // Stored both directly and through a bundle under the same key; the receiver reads it with
        // getExtras.
        intent.putExtra("avtivityName", this.getClass().getName());
        Bundle b = new Bundle();
        b.putString("avtivityName", this.getClass().getName());
        intent.putExtras(b);

        // 每30分钟触发一次广播
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        long interval = AlarmManager.INTERVAL_HALF_HOUR;
        // The first alarm fires one interval from now; RTC_WAKEUP wakes the device for it.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);

    }

    @Override
    protected void onResume() {
        super.onResume();
        opMain.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        opMain.onStart();
    }

    public static void callShowlog(String logInfo){

        Log.e("pinch candy ", logInfo);

    }



    @Override
    protected void onPause() {
        super.onPause();
        opMain.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop...");
        opMain.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy...");
        opMain.onDestroy();
    }

    @Override
    public void finish() {
        opMain.finish();
        super.finish();
        System.out.println("finish...");
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back does only what opMain does and does not finish the activity
        // by default.
        opMain.onBackPressed();

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB 5-6-5 color with no alpha, a 16-bit depth buffer and an 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Sends one key holding the value as text, plus "__ct__" set to "1"; it uses opMain's
     * activity, so opMain must already exist.
     */
    public static void onEvent(String eventID, String key, int value){
        Map<String, String> map_value = new HashMap<String, String>();

        map_value.put(key, "" + value);
        map_value.put("__ct__", String.valueOf(1));
        MobclickAgent.onEvent(opMain.getMainActivity(), eventID, map_value);
    }
}
