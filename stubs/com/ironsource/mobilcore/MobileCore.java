/*
 * Stand-in for the MobileCore ad SDK's constants; ad services are not rebuilt here.
 */
package com.ironsource.mobilcore;

public class MobileCore {

    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { INTERSTITIAL }
}
