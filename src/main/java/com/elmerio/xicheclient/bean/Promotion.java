/*
 * A matched promotion's title and float value, with getters but no setters or parcel support.
 */
package com.elmerio.xicheclient.bean;

/**
 * 匹配的促销活动
 */
public class Promotion {
    private String title;
    private float value;

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }
}
