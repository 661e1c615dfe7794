/*
 * A car model stored as a row of the xUtils AutoModel table and passed between components as a
 * Parcelable. auto_serie_id ties each model to a series by id, and only model_name has a getter.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车款
 */
@Table(name = "AutoModel")
public class AutoModel implements Parcelable {
    /**
     * The id is supplied with the data and not generated, since autoGen is false.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "model_name")
    private String model_name;
    @Column(name = "sort")
    private int sort;
    @Column(name = "auto_serie_id")
    private String auto_serie_id;  // 车系ID

    public AutoModel() {
    }

    /**
     * The read order string, string, int, string must mirror writeToParcel exactly, or sort and
     * auto_serie_id come back wrong.
     */
    protected AutoModel(Parcel in) {
        _id = in.readString();
        model_name = in.readString();
        sort = in.readInt();
        auto_serie_id = in.readString();
    }

    public static final Creator<AutoModel> CREATOR = new Creator<AutoModel>() {
        @Override
        public AutoModel createFromParcel(Parcel in) {
            return new AutoModel(in);
        }

        @Override
        public AutoModel[] newArray(int size) {
            return new AutoModel[size];
        }
    };

    public String getModel_name() {
        return model_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(model_name);
        dest.writeInt(sort);
        dest.writeString(auto_serie_id);
    }
}
