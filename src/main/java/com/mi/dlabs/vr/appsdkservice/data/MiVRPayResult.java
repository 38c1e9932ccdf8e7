/*
 * Reports a payment outcome across a Parcel: order and app identifiers, creation time, amount,
 * currency, product name, extra data and an integer pay status. It has the same shape as
 * IPCOrderInfo without the key and open id, and its write and read methods must keep one field
 * order.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MiVRPayResult implements Parcelable {

    private String cpOrderId;
    private String appId;
    /**
     * Default for new results only; a Parcel read replaces it, null included.
     */
    private String currencyType = "CNY";
    private long localCreatedTime;
    private int amounts;
    private String productName;
    private String cpExtraData;
    /**
     * Integer status code, 0 until setPayStatus or a Parcel read sets it.
     */
    private int payStatus;

    /**
     * Stamps creation time; the Parcel constructor leaves the time for readFromParcel to fill.
     */
    public MiVRPayResult() {
        localCreatedTime = System.currentTimeMillis();
    }

    public MiVRPayResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MiVRPayResult> CREATOR = new Creator<MiVRPayResult>() {
        @Override
        public MiVRPayResult createFromParcel(Parcel in) {
            return new MiVRPayResult(in);
        }

        @Override
        public MiVRPayResult[] newArray(int size) {
            return new MiVRPayResult[size];
        }
    };

    /**
     * Order is two strings, the long time, the int amount, three strings and the int status last;
     * a sender and receiver that disagree misread everything after the first difference.
     */
    public void readFromParcel(Parcel in) {
        cpOrderId = in.readString();
        appId = in.readString();
        localCreatedTime = in.readLong();
        amounts = in.readInt();
        currencyType = in.readString();
        productName = in.readString();
        cpExtraData = in.readString();
        payStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderId);
        dest.writeString(appId);
        dest.writeLong(localCreatedTime);
        dest.writeInt(amounts);
        dest.writeString(currencyType);
        dest.writeString(productName);
        dest.writeString(cpExtraData);
        dest.writeInt(payStatus);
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

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

}
