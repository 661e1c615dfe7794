/*
 * Holds a WeChat user's unionid, openid, nickname and sex, carried as a Parcelable. unionid,
 * openid and sex have setters but no getters, and nickname alone has both. The other three values
 * can therefore leave the object only by parceling.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信登录信息
 */
public class WeachatLogin implements Parcelable {
    private String unionid;
    private String openid;
    private String nickname;
    private int sex;

    public WeachatLogin() {
    }

    /**
     * Reads three strings and then the int sex, mirroring writeToParcel. sex is an int, so an
     * unset value is 0.
     */
    protected WeachatLogin(Parcel in) {
        unionid = in.readString();
        openid = in.readString();
        nickname = in.readString();
        sex = in.readInt();
    }

    public static final Creator<WeachatLogin> CREATOR = new Creator<WeachatLogin>() {
        @Override
        public WeachatLogin createFromParcel(Parcel in) {
            return new WeachatLogin(in);
        }

        @Override
        public WeachatLogin[] newArray(int size) {
            return new WeachatLogin[size];
        }
    };

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unionid);
        dest.writeString(openid);
        dest.writeString(nickname);
        dest.writeInt(sex);
    }
}
