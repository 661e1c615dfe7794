/*
 * Holds a user's account and vehicle profile as an Android Parcelable so it can be flattened into
 * a Parcel and rebuilt. Setters fill it field by field. writeToParcel writes every field in a
 * fixed sequence, and CREATOR rebuilds a copy through the protected Parcel constructor. That
 * constructor must read the same fields, with the same types, in the same sequence.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    private String register_way;
    private String username;
    private String name;
    /**
     * has_bind_wechat, status and sex are kept as raw ints exactly as set; the class attaches no
     * meaning or range to their values.
     */
    private int has_bind_wechat;
    private int status;
    private int sex;
    private String mobile;
    private String email;
    private String avatar;
    private WeachatLogin wechat_login;
    private String active_mobile;
    private String auto_brand;
    private String auto_model;
    private AutoLicense auto_license;

    /**
     * Leaves every String and object field null and every int 0 until the setters fill them.
     */
    public User() {
    }

    /**
     * A Parcel is untyped and positional, so this must read fields in exactly the sequence
     * writeToParcel writes them. Inserting, removing or reordering a field on only one side makes
     * every later read pick up the wrong data.
     */
    protected User(Parcel in) {
        register_way = in.readString();
        username = in.readString();
        name = in.readString();
        has_bind_wechat = in.readInt();
        status = in.readInt();
        sex = in.readInt();
        mobile = in.readString();
        email = in.readString();
        avatar = in.readString();
        // Nested Parcelables need a class loader that can find their class, so the WeachatLogin
        // loader is passed in. A null written by writeParcelable comes back as null.
        wechat_login = in.readParcelable(WeachatLogin.class.getClassLoader());
        active_mobile = in.readString();
        auto_brand = in.readString();
        auto_model = in.readString();
        auto_license = in.readParcelable(AutoLicense.class.getClassLoader());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor: any new field must be added here and read at the same
     * position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(register_way);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeInt(has_bind_wechat);
        dest.writeInt(status);
        dest.writeInt(sex);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(avatar);
        // The caller's flags are passed on so the nested object is written under the same
        // conditions as this one.
        dest.writeParcelable(wechat_login, flags);
        dest.writeString(active_mobile);
        dest.writeString(auto_brand);
        dest.writeString(auto_model);
        dest.writeParcelable(auto_license, flags);
    }

    public String getRegister_way() {
        return register_way;
    }

    public void setRegister_way(String register_way) {
        this.register_way = register_way;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHas_bind_wechat() {
        return has_bind_wechat;
    }

    public void setHas_bind_wechat(int has_bind_wechat) {
        this.has_bind_wechat = has_bind_wechat;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public WeachatLogin getWechat_login() {
        return wechat_login;
    }

    public void setWechat_login(WeachatLogin wechat_login) {
        this.wechat_login = wechat_login;
    }

    public String getActive_mobile() {
        return active_mobile;
    }

    public void setActive_mobile(String active_mobile) {
        this.active_mobile = active_mobile;
    }

    public String getAuto_brand() {
        return auto_brand;
    }

    public void setAuto_brand(String auto_brand) {
        this.auto_brand = auto_brand;
    }

    public String getAuto_model() {
        return auto_model;
    }

    public void setAuto_model(String auto_model) {
        this.auto_model = auto_model;
    }

    public AutoLicense getAuto_license() {
        return auto_license;
    }

    public void setAuto_license(AutoLicense auto_license) {
        this.auto_license = auto_license;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling a User, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Only allocates an array of nulls of the requested length; the Parcel fills the
            // entries when it reads a typed array.
            return new User[size];
        }
    };

    /**
     * String fields are printed inside quotes, so a null string shows as 'null'. Ints are printed
     * bare, and nested objects print through their own toString or as null.
     */
    @Override
    public String toString() {
        return "User{" +
                "register_way='" + register_way + '\'' +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", has_bind_wechat=" + has_bind_wechat +
                ", status=" + status +
                ", sex=" + sex +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", avatar='" + avatar + '\'' +
                ", wechat_login=" + wechat_login +
                ", active_mobile='" + active_mobile + '\'' +
                ", auto_brand='" + auto_brand + '\'' +
                ", auto_model='" + auto_model + '\'' +
                ", auto_license=" + auto_license +
                '}';
    }
}
