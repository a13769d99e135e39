/*
 * Holds the account settings (game id, secret and three on/off flags) as a mutable bean that can
 * be passed between Android components inside a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because the Parcel carries no field names. CREATOR is
 * the entry the framework uses to rebuild instances and arrays from a Parcel.
 */
package com.dravorio.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AccountConfig implements Parcelable {
    private String gameId;
    private String gameSecret;
    private boolean offlineEnable;
    private boolean debug;
    private boolean needFriends;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isNeedFriends() {
        return needFriends;
    }

    public void setNeedFriends(boolean needFriends) {
        this.needFriends = needFriends;
    }

    @NonNull
    @Override
    public String toString() {
        return "AccountConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", needFriends=" + needFriends +
                '}';
    }

    public AccountConfig() {
    }

    @Override
    public int describeContents() {
        // Zero says the parceled form holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameSecret);
        // Each flag is written as one byte, 1 for true and 0 for false. The constructor reads any
        // non-zero byte back as true.
        dest.writeByte(this.offlineEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needFriends ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Adding or reordering a
     * field means changing both methods together, or values land in the wrong fields.
     */
    protected AccountConfig(Parcel in) {
        this.gameId = in.readString();
        this.gameSecret = in.readString();
        this.offlineEnable = in.readByte() != 0;
        this.debug = in.readByte() != 0;
        this.needFriends = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AccountConfig> CREATOR = new Parcelable.Creator<AccountConfig>() {
        @Override
        public AccountConfig createFromParcel(Parcel source) {
            return new AccountConfig(source);
        }

        @Override
        public AccountConfig[] newArray(int size) {
            return new AccountConfig[size];
        }
    };
}
