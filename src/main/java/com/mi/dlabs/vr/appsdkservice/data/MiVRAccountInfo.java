/*
 * Holds an account's open id, session id, nickname, avatar and gender and moves them through a
 * Parcel as five strings in that order. Values are set only by the five-argument constructor or by
 * reading a Parcel, since there are no setters.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * account info
 */
public class MiVRAccountInfo implements Parcelable {

    private String mOpenId;
    private String mSessionId;
    private String mNickName;
    private String mAvatar;
    private String mGender;

    public MiVRAccountInfo() {

    }

    public MiVRAccountInfo(String openId, String sessionId, String nickName, String avatar, String gender) {
        mOpenId = openId;
        mSessionId = sessionId;
        mNickName = nickName;
        mAvatar = avatar;
        mGender = gender;
    }

    /**
     * Private, so Parcel-based construction goes through CREATOR.
     */
    private MiVRAccountInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MiVRAccountInfo> CREATOR = new Creator<MiVRAccountInfo>() {
        @Override
        public MiVRAccountInfo createFromParcel(Parcel in) {
            return new MiVRAccountInfo(in);
        }

        @Override
        public MiVRAccountInfo[] newArray(int size) {
            return new MiVRAccountInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mOpenId);
        out.writeString(mSessionId);
        out.writeString(mNickName);
        out.writeString(mAvatar);
        out.writeString(mGender);
    }

    /**
     * Must read in the same order writeToParcel writes; being public, calling it on an existing
     * instance replaces all five values.
     */
    public void readFromParcel(Parcel in) {
        mOpenId = in.readString();
        mSessionId = in.readString();
        mNickName = in.readString();
        mAvatar = in.readString();
        mGender = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getGender() {
        return mGender;
    }
}
