/*
 * A help entry's title and content with getters and setters. Because it is Serializable, it can
 * travel in an Intent or Bundle without parcel code.
 */
package com.elmerio.xicheclient.bean;

import java.io.Serializable;

/**
 * 帮助详情
 */
public class HelpDetail implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
