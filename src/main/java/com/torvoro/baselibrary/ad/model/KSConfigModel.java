/*
 * Plain data holder for per-type show levels and show counts; every level defaults to 6 and every
 * count to 1.
 */
package com.torvoro.baselibrary.ad.model;

public class KSConfigModel {

    public int videoLevel = 6;       //视频广告随机展示等级，   控制从多少开始
    public int videoShowCount = 1;

    public int feedLevel = 6;        //信息流广告随机展示等级，控制从多少开始
    public int feedShowCount = 1;

    public int splashLevel = 6;      //开屏广告随机展示等级，  控制从多少开始
    public int splashShowCount = 1;

    public int insertLevel = 6;      //插屏广告随机展示等级，  控制从多少开始
    public int insertShowCount = 1;
    
}
