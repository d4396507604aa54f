package com.tencent.authsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardInfo implements Parcelable {

    private String IDcard;
    private String name;
    private String IDcard_address;
    private String authority;
    private String valid_date;

    private IDCardInfo(Builder builder) {
        IDcard = builder.IDcard;
        name = builder.name;
        IDcard_address = builder.IDcard_address;
        authority = builder.authority;
        valid_date = builder.valid_date;
    }

    protected IDCardInfo(Parcel in) {
        IDcard = in.readString();
        name = in.readString();
        IDcard_address = in.readString();
        authority = in.readString();
        valid_date = in.readString();
    }

    public String getIDcard() {
        return IDcard;
    }

    public String getName() {
        return name;
    }

    public String getIDcard_address() {
        return IDcard_address;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValid_date() {
        return valid_date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IDcard);
        dest.writeString(name);
        dest.writeString(IDcard_address);
        dest.writeString(authority);
        dest.writeString(valid_date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            return new IDCardInfo(in);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };

    public static class Builder {

        private String IDcard;
        private String name;
        private String IDcard_address;
        private String authority;
        private String valid_date;

        public Builder IDcard(String IDcard) {
            this.IDcard = IDcard;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder IDcard_address(String IDcard_address) {
            this.IDcard_address = IDcard_address;
            return this;
        }

        public Builder authority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder valid_date(String valid_date) {
            this.valid_date = valid_date;
            return this;
        }

        public IDCardInfo build() {
            return new IDCardInfo(this);
        }
    }
}
