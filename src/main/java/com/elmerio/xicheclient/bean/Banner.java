/*
 * A carousel entry kept in the xUtils Banner table; it is not Parcelable. Its display times exist
 * twice. As the Created objects begin_time and end_time they carry no column annotation, so the
 * table does not store them. As the text columns beginTimeJson and endTimeJson they are what the
 * table keeps.
 */
package com.elmerio.xicheclient.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 轮播图
 */
@Table(name = "Banner")
public class Banner {
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "image_url")
    private String image_url;
    @Column(name = "url")
    private String url;
    @Column(name = "content")
    private String content;
    /**
     * A banner loaded from the table has its times only in these two strings. begin_time and
     * end_time stay null until their setters are called.
     */
    @Column(name = "beginTimeJson")
    private String beginTimeJson;
    @Column(name = "endTimeJson")
    private String endTimeJson;
    private Created begin_time;
    private Created end_time;

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getBeginTimeJson() {
        return beginTimeJson;
    }

    public void setBeginTimeJson(String beginTimeJson) {
        this.beginTimeJson = beginTimeJson;
    }

    public String getEndTimeJson() {
        return endTimeJson;
    }

    public void setEndTimeJson(String endTimeJson) {
        this.endTimeJson = endTimeJson;
    }

    public Created getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(Created begin_time) {
        this.begin_time = begin_time;
    }

    public Created getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Created end_time) {
        this.end_time = end_time;
    }
}
