package com.torvoro.baselibrary.ad.model;

/**
 * Ad source tag stored in ShowAdDataModel.dsp. AdCacheModel sets csj, gdt and ks.
 */
public enum DspType {
    csj, //头条
    gdt, //广点通
    ks,  //快手
    ylb,
    bd; //百度
}
