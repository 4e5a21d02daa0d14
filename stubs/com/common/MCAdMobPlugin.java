/*
 * Stand-in for the MobileCore ad plugin; ad services are not rebuilt here. init writes one log
 * line naming its arguments, and no ad is shown.
 */
package com.common;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mobilcore.MobileCore;

import java.util.Arrays;

public class MCAdMobPlugin {

    public static void init(Activity activity, String devHash, MobileCore.LOG_TYPE logType,
            MobileCore.AD_UNITS... adUnits) {
        Log.i("MCAdMobPlugin", "init(" + activity.getClass().getName() + ", " + devHash + ", "
                + logType + ", " + Arrays.toString(adUnits) + ")");
    }
}
