/*
 * Stand-in for the Google Play billing helper; billing is not rebuilt here. This build never
 * starts a purchase flow, so it answers unpaid: every activity result is declined.
 */
package com.bill.op.util;

import android.content.Intent;

public class GooglePlayBillingUtil {

    private static final GooglePlayBillingUtil INSTANCE = new GooglePlayBillingUtil();

    public static GooglePlayBillingUtil getInstance() {
        return INSTANCE;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
