/*
 * Stand-in for the billing and banner/interstitial ad wrapper; ad and billing services are not
 * rebuilt here. Each call writes one log line naming it and its arguments: nothing is bought and no
 * ad is shown.
 */
package com.bill.op;

import android.app.Activity;
import android.util.Log;

public class OpMain {

    static final String TAG = "OpMain";

    private final Activity mainActivity;

    public OpMain(Activity activity, boolean option1, boolean option2, boolean option3,
            String base64EncodedPublicKey, String skus) {
        mainActivity = activity;
        log("OpMain(" + activity.getClass().getName() + ", " + option1 + ", " + option2 + ", "
                + option3 + ", " + base64EncodedPublicKey + ", " + skus + ")");
    }

    private static void log(String call) {
        Log.i(TAG, call);
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setBannerPos(int x, int y) {
        log("setBannerPos(" + x + ", " + y + ")");
    }

    public void initInterstitialCall() {
        log("initInterstitialCall()");
    }

    public void googleConnet() {
        log("googleConnet()");
    }

    public void onStart() {
        log("onStart()");
    }

    public void onResume() {
        log("onResume()");
    }

    public void onPause() {
        log("onPause()");
    }

    public void onStop() {
        log("onStop()");
    }

    public void onDestroy() {
        log("onDestroy()");
    }

    /** Does not finish the activity: the activity's own finish() calls this first. */
    public void finish() {
        log("finish()");
    }

    /** Consumes the back press: leaves the activity. */
    public boolean onBackPressed() {
        log("onBackPressed()");
        mainActivity.finish();
        return true;
    }
}
