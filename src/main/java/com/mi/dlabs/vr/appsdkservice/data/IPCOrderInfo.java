/*
 * Carries one order across a Parcel: order and app identifiers, key, open id, creation time,
 * amount, currency, product name and extra data. writeToParcel and readFromParcel handle the
 * fields in one fixed order, and CREATOR rebuilds an instance through the Parcel constructor, so
 * the two methods must always be edited together. A fresh instance stamps the current time and
 * starts with currency CNY, while an instance read from a Parcel takes both values from the Parcel
 * instead.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IPCOrderInfo implements Parcelable {

    private String cpOrderId;
    private String cpExtraData;
    private String appId;
    private String appKey;
    private String openId;
    /**
     * Default for new orders only; readFromParcel replaces it with whatever the sender wrote, null
     * included.
     */
    private String currencyType = "CNY";
    /**
     * Milliseconds since the epoch, set from System.currentTimeMillis by the no-argument
     * constructor.
     */
    private long localCreatedTime;
    private int amounts;
    private String productName;

    public IPCOrderInfo() {
        localCreatedTime = System.currentTimeMillis();
    }

    /**
     * Used by CREATOR; the field initializers run first, then readFromParcel overwrites every
     * field, so neither the CNY default nor a fresh timestamp survives.
     */
    public IPCOrderInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IPCOrderInfo> CREATOR = new Creator<IPCOrderInfo>() {
        @Override
        public IPCOrderInfo createFromParcel(Parcel in) {
            return new IPCOrderInfo(in);
        }

        @Override
        public IPCOrderInfo[] newArray(int size) {
            return new IPCOrderInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: four strings, the long time, the int
     * amount, then three strings, with cpExtraData last although it is declared second. Any
     * mismatch shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        cpOrderId = in.readString();
        appId = in.readString();
        appKey = in.readString();
        openId = in.readString();
        localCreatedTime = in.readLong();
        amounts = in.readInt();
        currencyType = in.readString();
        productName = in.readString();
        cpExtraData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderId);
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeString(openId);
        dest.writeLong(localCreatedTime);
        dest.writeInt(amounts);
        dest.writeString(currencyType);
        dest.writeString(productName);
        dest.writeString(cpExtraData);
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getLocalCreatedTime() {
        return localCreatedTime;
    }

    public void setLocalCreatedTime(long localCreatedTime) {
        this.localCreatedTime = localCreatedTime;
    }

    public int getAmounts() {
        return amounts;
    }

    public void setAmounts(int amounts) {
        this.amounts = amounts;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpExtraData() {
        return cpExtraData;
    }

    public void setCpExtraData(String cpExtraData) {
        this.cpExtraData = cpExtraData;
    }

}
