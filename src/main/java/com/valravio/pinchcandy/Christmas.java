/*
 * Android activity that hosts a Cocos2d-x game, with its native library loaded when the class is
 * initialized. onCreate goes full screen, sets up the interstitial ad plugin and an OpMain helper
 * given a key string and product IDs, then schedules an hourly broadcast to LifeRegressionReceiver
 * carrying this activity's class name. Lifecycle callbacks, finish and back presses are forwarded
 * to that helper. The static onEvent sends an analytics event through the helper's activity, so it
 * depends on onCreate having run first.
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
import com.common.MCAdMobPlugin;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Christmas extends Cocos2dxActivity{
	static final String TAG="Christmas";
    /**
     * Static so onEvent can reach it without an instance; each onCreate replaces it, and it stays
     * null until the first one.
     */
    public static OpMain opMain;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//支付窗口之后
		// The billing helper sees the result first; only when it declines does the activity handle
		// it, and a result other than RESULT_CANCELED then triggers a reconnect.
		if(!GooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data)) {   
			super.onActivityResult(requestCode, resultCode, data);    
			if (resultCode!=RESULT_CANCELED) {
				opMain.googleConnet();
	        }
		} else {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        MCAdMobPlugin.init(this,
		        "YOUR_MOBILECORE_DEV_HASH",
		        MobileCore.LOG_TYPE.PRODUCTION,
		        MobileCore.AD_UNITS.INTERSTITIAL);
		
		String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Six product IDs joined by commas and handed to OpMain as one string.
		String mSku="com.mix.mas.coins1,com.mix.mas.coins2,com.mix.mas.coins3,com.mix.mas.coins4,com.mix.mas.coins5,com.mix.mas.coins6";
		opMain = new OpMain(this, true, true,false,  base64EncodedPublicKey,mSku);
		opMain.setBannerPos(12, 13);
		opMain.initInterstitialCall();
		 //定时唤醒
		
		long interval=AlarmManager.INTERVAL_HOUR;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, LifeRegressionReceiver.class);
		//putExtra方法来传入一个字符串到另一个Intent里，并通过PendingIntent来获得实例用getBroadcast方法
		intent.putExtra("avtivityName", getClass().getName());
		Bundle b=new Bundle();
		b.putString("avtivityName", getClass().getName());
		intent.putExtras(b);
		// With request code 0 and no flags, an equal intent yields the same PendingIntent, and
		// setRepeating replaces any alarm already set for it, so repeated onCreate calls do not
		// stack alarms.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        // First fires one hour from now, then every hour, waking the device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, interval, pi);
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
	public void finish(){
		// The helper is finished before the activity itself.
		opMain.finish();
		super.finish();
		System.out.println("finish...");
	}
	
	@Override
	public void onBackPressed(){
		// The helper gets the back press first; default handling runs only when it returns false.
		if(!opMain.onBackPressed()){
			super.onBackPressed();
		}
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// RGB 5-6-5 colour, no alpha, 16-bit depth and 8-bit stencil.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); // 设置GLSurfaceView的属性

    	return glSurfaceView;
    }

    static {
        // Runs once at class initialization, before any instance exists, loading libgame.so for
        // the native game code.
        System.loadLibrary("game");
    }
    
    public static void onEvent(String eventID, String key, int value) {
    	Map<String, String> map_value = new HashMap<String, String>();
		// Example: onEvent("e", "level", 3) sends {"level": "3", "__ct__": "1"}.
		map_value.put(key, value+"");
		map_value.put("__ct__",String.valueOf(1));  //统计次数为1
		MobclickAgent.onEvent(opMain.getMainActivity(), eventID, map_value);
	}

}
