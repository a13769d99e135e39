/*
 * Exposes the native SDK to Unity. Each public method takes plain values or JSON text from the
 * game. It turns that input into SDK objects or maps and forwards the call to the single
 * PZPlatform instance. Results that come back later use listener fields inherited from
 * UnityMessage, which are handed to the platform with the calls that need them. JSON payloads are
 * read with opt accessors, so missing keys fall back to empty strings or zero. Parse failures are
 * caught and printed; some methods still forward a partly filled object, while others skip the
 * platform call.
 */
package com.dravorio.sdk.unity;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.unity.base.UnityMessage;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge extends UnityMessage {
	/**
	 * Tag for the android.util.Log calls; the Logger calls further down take no tag.
	 */
	private static final String TAG = "UnityBridge";

	/**
	 * Permission code that hasGranted compares against; it is the only code that method answers.
	 */
	private static final int NOTIFICATION = 0;

	/**
	 * Starts the SDK with the shared SDK listener, then registers the RUM event handler. The
	 * version text in the log must match getUnityBridgeVersion.
	 */
	public void initNativeSDK() {
		Log.d(TAG, "Call initNativeSDK. UnityBridge version: 2.0.10");
		PZPlatform.getInstance().SDKInit(mSDKListener);
		PZPlatform.getInstance().setRUMHandleEvent(rumHandleEvent);
	}

	/**
	 * Copies each top-level key into a map, keeping values as opt returns them, so nested objects
	 * and arrays stay JSONObject or JSONArray rather than becoming maps. Invalid JSON is printed
	 * and nothing is forwarded.
	 */
	public void setExtendDeviceAttrs(String extendDeviceAttrs) {
		try {
			JSONObject jsonObject = new JSONObject(extendDeviceAttrs);
			Map<String, Object> extendDeviceAttrMap = new HashMap<>();
			for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
				String key = it.next();
				Object value = jsonObject.opt(key);
				extendDeviceAttrMap.put(key, value);
			}
			PZPlatform.getInstance().setExtendDeviceAttrs(extendDeviceAttrMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The login result reaches the game through the shared SDK listener.
	 */
	public void login(int type) {
		Log.d(TAG, "Call login. type=" + type);
		PZPlatform.getInstance().login(type, mSDKListener);
	}

	/**
	 * Overload that passes a client id and no listener.
	 */
	public void login(String clientId) {
		Log.d(TAG, "Call login. deviceId=" + clientId);
		PZPlatform.getInstance().login(clientId);
	}

	public void logout() {
		PZPlatform.getInstance().logout();
		Logger.w("'logout()' method not implement !");
	}

	public void exit() {
		PZPlatform.getInstance().exit();
		Logger.w("'exit()' method not implement !");
	}

	public void resetAccount() {
		Log.d(TAG, "Call resetAccount.");
		PZPlatform.getInstance().resetAccount();
	}

	public void resetAccount(String clientId) {
		Log.d(TAG, "Call resetAccount.");
		PZPlatform.getInstance().resetAccount(clientId);
	}

	public void switchAccount(int type, boolean forceSwitch) {
		Log.d(TAG, "Call switchAccount. type=" + type + ", silent=" + forceSwitch);
		PZPlatform.getInstance().switchAccount(type, forceSwitch);
	}

	public void bindAccount(int type, boolean forceBind) {
		Log.d(TAG, "Call bindAccount. type=" + type + ", silent=" + forceBind);
		PZPlatform.getInstance().bindAccount(type, forceBind);
	}

	public void unbindAccount(int type) {
		Log.d(TAG, "Call unbindAccount. type=" + type);
		PZPlatform.getInstance().unbindAccount(type);
	}

	/**
	 * The platform is queried once for the log line and again for the returned value.
	 */
	public boolean isBound(int type) {
		Log.d(TAG, "Call isBound. isBound=" + PZPlatform.getInstance().isBound(type));
		return PZPlatform.getInstance().isBound(type);
	}

	public void updateBind(int type) {
		Log.d(TAG, "Call updateBind. type=" + type);
		PZPlatform.getInstance().updateBind(type);
	}

	public String getOfflineUser() {
		// Serializes the offline user through toJSON so Unity receives JSON text.
		return PZPlatform.getInstance().getOfflineUser().toJSON().toString();
	}

	public String getCurrentUserId() {
		return PZPlatform.getInstance().getCurrentUserId();
	}

	/**
	 * Missing fields become empty strings and createTime becomes 0. If the text is not valid JSON,
	 * a blank player is still sent to enterGame.
	 */
	public void enterGame(String playerInfo) {
		Log.d(TAG, "Call enterGame. player=" + playerInfo);
		PZPlayer player = new PZPlayer();
		try {
			JSONObject jsonObject = new JSONObject(playerInfo);
			player.setPlayerName(jsonObject.optString("playerName"));
			player.setPlayerId(jsonObject.optString("playerId"));
			player.setServerId(jsonObject.optString("serverId"));
			player.setLevel(jsonObject.optString("level"));
			player.setVipLevel(jsonObject.optString("vipLevel"));
			player.setCreateTime(jsonObject.optLong("createTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().enterGame(player);
	}

	public void localizedProducts(String productIdsStr) {
		Log.d(TAG, "localizedProducts=" + productIdsStr);
		// Null or empty text does nothing. An array such as ["gem_1","gem_2"] becomes a two-item
		// id list. If parsing throws, the ids read before the failure, possibly none, are still
		// forwarded.
		if (!TextUtils.isEmpty(productIdsStr)) {
			List<String> productIds = new ArrayList<>();
			try {
				JSONArray jsonArray = new JSONArray(productIdsStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					productIds.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PZPlatform.getInstance().localizedProducts(productIds);
		}
	}

	/**
	 * Builds a product with missing fields as empty strings and pays with the platform's current
	 * activity. Invalid JSON still sends the unfilled product.
	 */
	public void pay(String product) {
		Log.d(TAG, "pay=" + product);
		PZProduct pzProduct = new PZProduct();
		try {
			JSONObject jsonObject = new JSONObject(product);
			pzProduct.setProductId(jsonObject.optString("productId"));
			pzProduct.setTitle(jsonObject.optString("title"));
			pzProduct.setDescription(jsonObject.optString("description"));
			pzProduct.setCurrency(jsonObject.optString("currency"));
			pzProduct.setPrice(jsonObject.optString("price"));
			pzProduct.setPayload(jsonObject.optString("payload"));
			// The amount arrives as text: "4.99" becomes 4.99f. A missing or empty amount leaves
			// setAmount uncalled, so the product keeps its default amount.
			String amountStr = jsonObject.optString("amount");
			if (!TextUtils.isEmpty(amountStr)) {
				pzProduct.setAmount(Float.parseFloat(amountStr));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().pay(PZPlatform.getInstance().getActivity(), pzProduct);
	}

	public void historyOrders(int orderType) {
		Log.d(TAG, "Call historyOrders. orderType=" + orderType);
		// Order history results go back through the history-orders listener.
		PZPlatform.getInstance().historyOrders(orderType, mHistoryOrdersListener);
	}

	public String getSDKVersion() {
		return PZPlatform.getInstance().getSDKVersion();
	}

	public void showWebView(String url, boolean hiddenToolbar, String webViewColor) {
		Log.d(TAG, "Call showWebView method. url=" + url + "，" +
				" hiddenToolbar=" + hiddenToolbar + ", backgroundColor=" + webViewColor);
		PZPlatform.getInstance().showWebView(url, hiddenToolbar, webViewColor, mWebViewListener);
	}

	/**
	 * Extension properties are optional. Empty text sends null, and any exception while parsing
	 * also leaves null, so the survey is still shown.
	 */
	public void showSurvey(String collectorHash, String extendProperties) {
		Log.d(TAG, "Call showSurvey method. collectorHash=" + collectorHash + "，" +
				" collectorHash=" + collectorHash);
		JSONObject jsonObject = null;
		try {
			if (!TextUtils.isEmpty(extendProperties)) {
				jsonObject = new JSONObject(extendProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().showSurvey(collectorHash, jsonObject, mSurveyListener);
	}

	public void storeReview() {
		PZPlatform.getInstance().storeReview();
	}

	/**
	 * The JSON key "language" feeds setGameLanguage. Missing keys become empty strings, and
	 * invalid JSON still sends an empty game info.
	 */
	public void setGameInfo(String info) {
		Log.d(TAG, "Call setGameInfo method. gameInfo=" + info);
		PZGameInfo gameInfo = new PZGameInfo();
		try {
			JSONObject jsonObject = new JSONObject(info);
			gameInfo.setGameVersion(jsonObject.optString("gameVersion"));
			gameInfo.setResVersion(jsonObject.optString("resVersion"));
			gameInfo.setGameLanguage(jsonObject.optString("language"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().setGameInfo(gameInfo);
	}

	public String getMBIBasics() {
		return PZPlatform.getInstance().getMBIBasics();
	}

	public String getMBIProperties() {
		return PZPlatform.getInstance().getMBIProperties();
	}

	public void setMBIProperty(String key, String value) {
		PZPlatform.getInstance().addMBIProperty(key, value);
	}

	public String getAPFBaseAttrs() {
		return PZPlatform.getInstance().getAPFBaseAttrs();
	}

	public void traceEvent(int type, String eventName, String ext) {
		PZPlatform.getInstance().traceEvent(type, eventName, ext);
	}

	public String getBIAttrs() {
		// Builds a JSONObject from the platform's BI attributes so Unity receives JSON text.
		return new JSONObject(PZPlatform.getInstance().getBIAttrs()).toString();
	}

	public String getADJAttribution() {
		return PZPlatform.getInstance().getAdjustAttribution();
	}

	public void traceCompleteTutorial() {
		PZPlatform.getInstance().traceCompleteTutorial();
	}

	public void setUserProperties(String jsonStr) {
		// Converts the JSON text to a map with Convert.json2Map and forwards it as user
		// properties.
		Map<String, Object> properties = Convert.json2Map(jsonStr);
		PZPlatform.getInstance().setUserProperties(properties);
	}

	/**
	 * Does the same as setUserProperties: the game data is sent through setUserProperties.
	 */
	public void doReportUserGameInfoData(String jsonStr) {
		Map<String, Object> properties = Convert.json2Map(jsonStr);
		PZPlatform.getInstance().setUserProperties(properties);
	}

	public void setSessionTimeoutDuration(long duration) {
		PZPlatform.getInstance().setSessionTimeoutDuration(duration);
	}

	public void displayLocalNotification(String notificationInfo) {
		Log.d(TAG, "Call displayLocalNotification. jsonString=" + notificationInfo);
		try {
			JSONObject jsonObject = new JSONObject(notificationInfo);
			// A missing style reads as 0, so {} or any style other than 1 takes the standard path
			// with a subtitle. A missing delay also reads as 0. Invalid JSON shows no
			// notification.
			int style = jsonObject.optInt("style");
			// style 1: custom notification without subtitle
			if (style == 1) {
				PZPlatform.getInstance().displayLocalCustomNotification(
						jsonObject.optString("title"),
						jsonObject.optString("message"),
						jsonObject.optString("data"),
						jsonObject.optString("audioName"),
						jsonObject.optInt("delay")
				);
			} else {
				PZPlatform.getInstance().displayLocalNotification(
						jsonObject.optString("title"),
						jsonObject.optString("subtitle"),
						jsonObject.optString("message"),
						jsonObject.optString("data"),
						jsonObject.optString("audioName"),
						jsonObject.optInt("delay")
				);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments are forwarded unchanged, without JSON parsing.
	 */
	public void displayLocalRepeatNotification(
			String title, String subtitle, String message, String userInfo,
			int repeatInterval, long delay) {
		PZPlatform.getInstance().displayLocalRepeatNotification(
				title, subtitle, message, userInfo, repeatInterval, delay);
	}

	public void clearAllNotifications() {
		PZPlatform.getInstance().clearAllNotifications();
	}

	public void cancelAllNotifications() {
		PZPlatform.getInstance().cancelAllNotifications();
	}

	/**
	 * Only NOTIFICATION is answered. The state goes back to Unity through notificationEnable as
	 * "1" when enabled and "0" otherwise; any other code gets no reply.
	 */
	public void hasGranted(int permission) {
		if (permission == NOTIFICATION) {
			if (PZPlatform.getInstance().notificationEnabled()) {
				notificationEnable("1");
			} else {
				notificationEnable("0");
			}
		}
	}

	/**
	 * Marked for Android O (API 26) and above, so callers on older versions need their own check.
	 * The outcome comes back through the notification-permission listener.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void openNotificationSetting() {
		PZPlatform.getInstance().openNotificationSetting(mNotificationPermissionListener);
	}

	public String getPushDeviceTokenMessage() {
		return PZPlatform.getInstance().getPushDeviceTokenMessage();
	}

	public void showCommunity(int community) {
		PZPlatform.getInstance().showCommunity(community);
	}

	public boolean isConnected(int socialType) {
		return PZPlatform.getInstance().isConnected(socialType);
	}

	public void disconnect(int socialType) {
		PZPlatform.getInstance().disconnect(socialType);
	}

	/**
	 * Reads linkUrl and quote. With invalid JSON, no share call is made and the share-link
	 * listener is not handed over.
	 */
	public void shareLink(int socialType, String msgContent) {
		Log.d(TAG, "Call shareLink. socialType=" + socialType + ", content=" + msgContent);
		try {
			JSONObject jsonObject = new JSONObject(msgContent);
			PZPlatform.getInstance().shareLink(
					socialType,
					jsonObject.optString("linkUrl"),
					jsonObject.optString("quote"),
					mShareLinkListener
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Photo bytes and their length pass through untouched. The JSON key "imageUrl" feeds mediaUrl.
	 * Text fields start as empty strings, so invalid JSON still shares the photo with no caption,
	 * image URL or link.
	 */
	public void sharePhoto(int socialType, String msgContent, byte[] photoData, int length) {
		Log.d(TAG, "Call sharePhoto. shareType=" + socialType + ", content=" + msgContent);
		String caption = "";
		String mediaUrl = "";
		String linkUrl = "";
		try {
			JSONObject jsonObject = new JSONObject(msgContent);
			caption = jsonObject.optString("caption");
			mediaUrl = jsonObject.optString("imageUrl");
			linkUrl = jsonObject.optString("linkUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().sharePhoto(
				socialType,
				photoData,
				length,
				mediaUrl,
				caption,
				linkUrl,
				mSharePhotoListener
		);
	}

	public boolean isPackageInstalled(int socialType) {
		return PZPlatform.getInstance().isPackageInstalled(socialType);
	}

	public void setAvatarSize(int width, int height) {
		Log.d(TAG, "Call setAvatarSize. width=" + width + ", height=" + height);
		PZPlatform.getInstance().setAvatarSize(width, height);
	}

	public void friends(int socialType) {
		Log.d(TAG, "Call friends. socialType=" + socialType);
		// The friend list comes back through the friend listener rather than as a return value.
		PZPlatform.getInstance().friends(socialType, mFriendListener);
	}

	/**
	 * socialType is only logged; the platform invite receives just title, message and the invite
	 * listener. Invalid JSON sends nothing.
	 */
	public void invite(int socialType, String msgContent) {
		Log.d(TAG, "Call invite. socialType=" + socialType + ", content=" + msgContent);
		try {
			JSONObject jsonObject = new JSONObject(msgContent);
			PZPlatform.getInstance().invite(
					jsonObject.optString("title"),
					jsonObject.optString("message"),
					inviteRequestListener
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void request(int socialType, String msgContent) {
		Log.d(TAG, "Call request. socialType=" + socialType + ", content=" + msgContent);
		// Defaults used when the JSON is invalid: the request is still sent with null title,
		// message, data and ids and a filterType of 0.
		int filterType = 0;
		String message = null;
		String data = null;
		String title = null;
		List<String> ids = null;
		try {
			JSONObject jsonObject = new JSONObject(msgContent);
			title = jsonObject.optString("title");
			message = jsonObject.optString("message");
			data = jsonObject.optString("data");
			// Recipients are optional: without the array, ids stays null rather than an empty
			// list.
			JSONArray jsonArray = jsonObject.optJSONArray("recipients");
			if (jsonArray != null) {
				ids = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ids.add(jsonArray.getString(i));
				}
			}
			// Read last, so if an earlier step throws, filterType stays 0 while any fields already
			// read are still sent. For example, {"title":"Hi","filterType":2} gives ids null and
			// filterType 2.
			filterType = jsonObject.optInt("filterType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PZPlatform.getInstance().request(
				title, message, data, ids, filterType, requestListener
		);
	}

	public String getConfigAttrs() {
		return PZPlatform.getInstance().getConfigAttrs();
	}

	public String getKPIAttrs() {
		return PZPlatform.getInstance().getKPIAttrs();
	}

	public String getAppVersion() {
		return PZPlatform.getInstance().getAppVersion();
	}

	public String getCurrentClientId() {
		return PZPlatform.getInstance().getCurrentClientId();
	}

	public String getDeviceId() {
		return PZPlatform.getInstance().getDeviceId();
	}

	public String getChannelName() {
		return PZPlatform.getInstance().getChannelName();
	}

	/**
	 * Logs the id, then hands it to the platform as the crash-report user id.
	 */
	public void setCrashlyticsUserId(String userId) {
		Logger.i("Execute setCrashlyticsUserId method. userId=" + userId);
		PZPlatform.getInstance().setCrashUserId(userId);
	}

	public void setCrashlyticsCustomKey(String jsonStr) {
		Logger.i("Execute setCrashlyticsCustomKey method. jsonString=" + jsonStr);
		// The JSON text is converted to a map and passed as crash custom keys.
		PZPlatform.getInstance().setCrashCustomKey(Convert.json2Map(jsonStr));
	}

	public void recordException(String exceptionName, String exceptionReason, String message) {
		PZPlatform.getInstance().recordException(exceptionName, exceptionReason, message);
	}

	public void setHeadsetConnectListener() {
		Logger.i("Execute setHeadsetConnectListener method.");
		// Registers the inherited headset-connect listener; nothing is returned, and events arrive
		// through that listener.
		PZPlatform.getInstance().setHeadsetConnectListener(mHeadsetConnectListener);
	}

	public void setScreenChangedListener() {
		Logger.i("Execute setScreenChangedListener method.");
		// Registers the inherited screen-change listener with the platform.
		PZPlatform.getInstance().setScreenChangeListener(mScreenChangeListener);
	}

	public void requestPermission(int permissionType) {
		Logger.i("Execute requestPermission method. permissionType=" + permissionType);
		// The outcome of the request comes back through the permission-result listener.
		PZPlatform.getInstance().requestPermission(permissionType, mPermissionResultListener);
	}

	public void hasPermission(int permissionType) {
		Logger.i("Execute hasPermission method. permissionType=" + permissionType);
		// Reports through the permission-granted listener instead of returning a boolean, unlike
		// isBound or isConnected.
		PZPlatform.getInstance().hasPermission(permissionType, mPermissionGrantedListener);
	}

	/**
	 * UnityBridge 版本
	 */
	public String getUnityBridgeVersion() {
		// Must match the version text logged in initNativeSDK.
		return "2.0.10";
	}

}
