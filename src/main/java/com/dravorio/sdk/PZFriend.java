/*
 * Holds one friend's open ID, nickname and avatar URL, and turns them into a JSON object or writes
 * them to and reads them from an Android Parcel. Writing and reading the parcel use the same field
 * order, which lets CREATOR rebuild an equal object.
 */
package com.dravorio.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class PZFriend implements Parcelable {

    private String openId; // 标识当前应用朋友的唯一识别码
    private String nickname; //标识当前应用朋友的名称
    private String avatarUrl; //标识当前应用朋友的头像地址

    public PZFriend() {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "PZFriend{" +
                "openId='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }

    /**
     * Puts the three fields under the keys openId, nickname and avatarUrl. A null field is left
     * out, because put with a null value removes the key. If put throws, the stack trace is
     * printed and the partly filled object is returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("openId", openId);
            jsonObject.put("nickname", nickname);
            jsonObject.put("avatarUrl", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor (openId, nickname, avatarUrl); changing only
        // one side would swap fields on read.
        dest.writeString(this.openId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatarUrl);
    }

    public static final Parcelable.Creator<PZFriend> CREATOR = new Parcelable.Creator<PZFriend>() {
        @NonNull
        @Override
        public PZFriend createFromParcel(Parcel source) {
            return new PZFriend(source);
        }

        @Override
        public PZFriend[] newArray(int size) {
            return new PZFriend[size];
        }
    };

    /**
     * Reads the strings in the order writeToParcel wrote them, and null fields come back as null.
     */
    protected PZFriend(Parcel in) {
        this.openId = in.readString();
        this.nickname = in.readString();
        this.avatarUrl = in.readString();
    }
}
