/*
 * A message that is both a row of the xUtils Message table and a Parcelable. event_params and
 * created carry no column annotation, so the table keeps them only as the text in eventParamsJson
 * and createdJson plus the number createdSec. Both forms have setters. The parcel carries every
 * column plus created but not event_params, which is therefore null after unparceling until it is
 * set again.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息
 */
@Table(name = "Message")
public class Message implements Parcelable {
    /**
     * The id comes with the message and is not generated, since autoGen is false.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "category")
    private String category;  // 1 用户消息, 其它 系统消息
    @Column(name = "type")
    private String type;  // 1 详情, 2 网页
    @Column(name = "url")
    private String url;
    /**
     * Read state as an int. Apart from the time and event fields, it is the only column with a
     * setter.
     */
    @Column(name = "is_read")
    private int is_read;
    /**
     * Creation seconds as a plain number, set through setCreatedSec and never derived from created
     * inside this class. It has no getter.
     */
    @Column(name = "createdSec")
    private long createdSec;
    @Column(name = "eventParamsJson")
    private String eventParamsJson;
    @Column(name = "createdJson")
    private String createdJson;
    private List<Object> event_params;
    private Created created;

    public Message() {
    }

    /**
     * Reads in writeToParcel's order: six strings, the int, the long, two strings, then created.
     * readParcelable restores created with Created's class loader and returns null if null was
     * written.
     */
    protected Message(Parcel in) {
        _id = in.readString();
        title = in.readString();
        content = in.readString();
        category = in.readString();
        type = in.readString();
        url = in.readString();
        is_read = in.readInt();
        createdSec = in.readLong();
        eventParamsJson = in.readString();
        createdJson = in.readString();
        created = in.readParcelable(Created.class.getClassLoader());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setCreatedSec(long createdSec) {
        this.createdSec = createdSec;
    }

    public String getEventParamsJson() {
        return eventParamsJson;
    }

    public void setEventParamsJson(String eventParamsJson) {
        this.eventParamsJson = eventParamsJson;
    }

    public String getCreatedJson() {
        return createdJson;
    }

    public void setCreatedJson(String createdJson) {
        this.createdJson = createdJson;
    }

    public List<Object> getEvent_params() {
        return event_params;
    }

    public void setEvent_params(List<Object> event_params) {
        this.event_params = event_params;
    }

    public Created getCreated() {
        return created;
    }

    public void setCreated(Created created) {
        this.created = created;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(is_read);
        dest.writeLong(createdSec);
        dest.writeString(eventParamsJson);
        dest.writeString(createdJson);
        // writeParcelable records the concrete class before the fields so the reader can find
        // Created's CREATOR. A null created is written as a null marker.
        dest.writeParcelable(created, flags);
    }
}
