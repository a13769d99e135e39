/*
 * Packages monitoring events as JSON and hands them to a handler set by the host, through one
 * shared instance. Each trace method builds an attribute map and routes it through traceEvent.
 * traceEvent adds the common RUM attributes from PZAppData, wraps everything as an ev name plus an
 * attrs object, and passes the JSON string to the handler. Until setRUMHandleEvent is called,
 * events are only logged as a warning and then dropped.
 */
package com.dravorio.sdk.analyze;

import android.util.Log;

import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.data.PZAppData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PZRUMHelper {
    private RUMHandleEvent rumHandleEvent;
    private static volatile PZRUMHelper _instance;

    private PZRUMHelper() {
    }

    public static PZRUMHelper getInstance() {
        // This is double-checked locking. The volatile field makes the instance built inside the
        // lock visible to threads that pass the outer check without locking.
        if (null == _instance) {
            synchronized (PZRUMHelper.class) {
                if (null == _instance) {
                    _instance = new PZRUMHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Purchase detail
     */
    void tracePurchaseDetail(String action, String reason, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("reason", reason);
        // A null order id is sent as an empty string, so the key is always present in the event.
        map.put("order_id", orderId == null ? "" : orderId);
        traceEvent("purchasing", map);
    }

    /**
     * API consuming time statistics
     */
    public synchronized void traceAPIRequestCostTime(String url, String http_status, String ret_code, String msg, String cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("http_status", http_status);
        map.put("ret_code", ret_code);
        map.put("msg", msg);
        map.put("cost", cost);
        traceEvent("apicost", map);
    }

    /**
     * API request callback
     */
    public synchronized void traceAPIRequestCallback(Map<String, Object> attrs) {
        traceEvent("callback", attrs);
    }

    public void traceEvent(String ev, Map<String, Object> attrs) {
        // The common attributes are put into the caller's own map, so that map is changed in place
        // and a shared key takes the common value. For example, a caller's fpid is replaced by the
        // one from PZAppData.
        attrs.putAll(PZAppData.getRUMAttrs());
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("ev", ev);
            eventJson.put("attrs", new JSONObject(attrs));
            if (rumHandleEvent != null) {
                rumHandleEvent.handleEvent(eventJson.toString());
            } else {
                Log.w("PZRUMHelper", "rumHandleEvent is null, Unity need call setRUMHandleEvent method.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRUMHandleEvent(RUMHandleEvent event) {
        this.rumHandleEvent = event;
    }
}
