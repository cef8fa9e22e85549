/*
 * Integer codes for each platform's ad formats, plus each platform's SDK_TYPE value; the ad
 * loaders compare an AdModel's sdkType and adType against them to choose which manager loads an
 * ad.
 */
package com.torvoro.baselibrary.ad;

/**
 * Fields of an annotation interface are implicitly public static final constants, so these work as
 * plain int constants.
 */
public @interface AdType {
    int TT_REWARD = 1101;
    int TT_SPLASH = 1201;
    int TT_BANNER = 1501;
    int TT_NATIVE = 1301;
    int TT_FEED = 1302;
    int TT_NATIVE_EXPRESS = 1303;//区别于原生
    int TT_INTER_ACTION = 1401;
    int TT_CUSTOMER_FEED = 1601;
    int TT_DRAW = 1701;
    int TT_SDK_TYPE = 1;

    int GDT_NATIVE = 2302;
    int GDT_REWARD = 2101;
    int GDT_SPLASH = 2201;
    int GDT_BANNER = 2501;
    int GDT_CHA_PING_2 = 2401;
    int GDT_CUSTOMER = 2601;
    int GDT_DRAW = 2701;
    int GDT_SDK_TYPE = 2;

    int KS_REWARD = 4101;
    int KS_SPLASH = 4201;
    int KS_FEED = 4301;
    int KS_DRAW = 4701;
    int KS_CUSTOMER_VIDEO = 4601;
    int KS_INTER = 4401;
    int KS_SDK_TYPE = 4;

}
