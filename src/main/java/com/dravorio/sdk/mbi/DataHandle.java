/*
 * Queues analytics events in a local database and uploads them in signed batches over HTTP. There
 * is one instance per application context, running two low-priority HandlerThreads. The save
 * worker turns each DataDescription into event JSON, stores it and then requests a flush. The send
 * worker reads batches from DatabaseAdapter, posts them, deletes the rows the server accepted, and
 * schedules the next flush after the flush interval, so uploads repeat on their own. Both threads
 * share the adapter and lock on it around every database call. Tokens that are being emptied are
 * blocked from new saves until an EMPTY_QUEUE_END message removes them.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.HttpService;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PZDataKeys;
import com.dravorio.sdk.mbi.utils.RemoteService;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {
    private static final String TAG = "PZData.DataHandle";
    static final String THREAD_NAME_SEND_WORKER = "PZData.sdk.sendMessageWorker";
    static final String THREAD_NAME_SAVE_WORKER = "PZData.sdk.saveMessageWorker";
    /**
     * Keyed by application context so that callers passing different activity contexts share one
     * instance; all access synchronizes on this map.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();
    private final DatabaseAdapter mDbAdapter;
    private final SaveMessageWorker mSaveMessageWorker;
    private final SendMessageWorker mSendMessageWorker;
    private PZDataConfig pzDataConfig;

    /**
     * Stays 0 in this code, but it is still part of both the URL and the signature.
     */
    private int pid = 0;
    /**
     * Six placeholders, in order: base url, pid, tag, timestamp, signature and number of events in
     * the batch.
     */
    private String URL_FORMAT = "%s/log?pid=%d&tag=%s&timestamp=%s&signature=%s&num=%d";
    private String tag, key, url;

    /**
     * When an instance already exists for the application context, it is returned unchanged and
     * the config passed on this call is not used.
     */
    static DataHandle getInstance(PZDataConfig config) {
        synchronized (sInstances) {
            final Context appContext = config.mContext.getApplicationContext();

            DataHandle ret;

            if (!sInstances.containsKey(appContext)) {
                ret = new DataHandle(config);
                sInstances.put(appContext, ret);
            } else {
                ret = sInstances.get(appContext);
            }

            return ret;
        }
    }

    /**
     * Before the workers start, stored events older than the cutoff (now minus the configured data
     * expiration) are deleted. Tag, key and url are read once here and used for every request
     * signature.
     */
    private DataHandle(PZDataConfig dataConfig) {
        pzDataConfig = dataConfig;
        final Context context = pzDataConfig.mContext;
        final PZDataContextConfig contextConfig = PZDataContextConfig.getInstance(context.getApplicationContext());
        mDbAdapter = getDbAdapter(context.getApplicationContext());
        final long dataExpiration = contextConfig.getDataExpiration();
        mDbAdapter.cleanupEvents(System.currentTimeMillis() - dataExpiration);
        mSendMessageWorker = new SendMessageWorker();
        mSaveMessageWorker = new SaveMessageWorker();
        tag = dataConfig.getPz_tag_MBI();
        key = dataConfig.getPz_key_MBI();
        url = dataConfig.getPz_url_MBI();
    }

    private DatabaseAdapter getDbAdapter(Context context) {
        return DatabaseAdapter.getInstance(context);
    }


    void saveClickData(DataDescription dataDescription) {
        mSaveMessageWorker.saveToDatabase(dataDescription);
    }

    void flush(String token) {
        mSaveMessageWorker.triggerFlush(token);
    }

    /**
     * Falls back to 15000 only when the config is null, which here means the config passed to the
     * constructor was null.
     */
    private int getFlushInterval(String token) {
        final PZDataConfig config = getConfig(token);
        if (null == config) {
            return 15000;
        }
        return config.getFlushInterval();
    }

    /**
     * The token argument is not consulted, so every token maps to the single config given at
     * construction.
     */
    private PZDataConfig getConfig(String token) {
        return pzDataConfig;
    }

    /**
     * Creates a new service on each call; SendMessageWorker calls this once and keeps the result.
     */
    private RemoteService getPoster() {
        return new HttpService();
    }

    /**
     * Owns the save thread: events and flush requests are queued to it as Messages and handled one
     * at a time, in order.
     */
    private class SaveMessageWorker {
        private final Handler mSaveDataHandler;
        private static final int ENQUEUE_EVENTS = 0; // store an event in the database
        private static final int EMPTY_QUEUE = 1; // drop all stored events of a token
        /**
         * Posted by flush(); the handler forwards it to the send worker.
         */
        private static final int TRIGGER_FLUSH = 2;
        /**
         * Removes a token from the block list that EMPTY_QUEUE adds it to.
         */
        private static final int EMPTY_QUEUE_END = 3;


        SaveMessageWorker() {
            HandlerThread thread =
                    new HandlerThread(THREAD_NAME_SAVE_WORKER, Thread.MIN_PRIORITY);
            thread.start();
            mSaveDataHandler = new AnalyticsSaveMessageHandler(thread.getLooper());
        }

        void saveToDatabase(DataDescription dataDescription) {
            Message message = Message.obtain();
            message.what = ENQUEUE_EVENTS;
            message.obj = dataDescription;
            if (mSaveDataHandler != null) {
                mSaveDataHandler.sendMessage(message);
            }
        }

        /**
         * Unlike saveToDatabase, this does not null-check the handler before sending.
         */
        void triggerFlush(String token) {
            Message message = Message.obtain();
            message.what = TRIGGER_FLUSH;
            message.obj = token;
            mSaveDataHandler.sendMessage(message);
        }

        private class AnalyticsSaveMessageHandler extends Handler {
            /**
             * Tokens whose stored events are being discarded; while a token is listed,
             * ENQUEUE_EVENTS for it returns without writing. The list is only touched on this
             * handler's thread.
             */
            private final List<String> removingTokens = new ArrayList<>();

            AnalyticsSaveMessageHandler(Looper looper) {
                super(looper);
            }


            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == ENQUEUE_EVENTS) {
                    try {
                        DataDescription dataDescription = (DataDescription) msg.obj;
                        final JSONObject message = getEventJson(dataDescription);

                        if (null == message) {
                            return;
                        }

                        int ret;

                        // The token comes from the shared config, not from the DataDescription.
                        final String token = pzDataConfig.mToken;

                        if (removingTokens.contains(token)) {
                            return;
                        }

                        // The send thread reads and deletes rows through the same adapter, so
                        // every database call locks on it.
                        synchronized (mDbAdapter) {
                            ret = mDbAdapter.addJSON(message, token);
                        }

                        // A negative result only logs a warning; a flush is still requested below.
                        if (ret < 0) {
                            Log.w(TAG, "Save data to database failed.");
                        }

                        checkSendStrategy(token, ret);
                    } catch (Exception e) {
                        Log.w(TAG, "handleData error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (msg.what == EMPTY_QUEUE) {
                    // Order matters: pending send-side flushes are dropped first (that message
                    // goes to the front of the send queue), then queued TRIGGER_FLUSH messages for
                    // the token are removed and the token is blocked, and only then are its rows
                    // deleted.
                    final String tokenEmptyQueue = (String) msg.obj;

                    if (null == tokenEmptyQueue) {
                        return;
                    }

                    // Send a message to empty out our queue.
                    mSendMessageWorker.emptyQueue(tokenEmptyQueue);

                    synchronized (mSaveDataHandler) {
                        mSaveDataHandler.removeMessages(TRIGGER_FLUSH, tokenEmptyQueue);
                        // Adding a block list.
                        removingTokens.add(tokenEmptyQueue);
                    }
                    synchronized (mDbAdapter) {
                        mDbAdapter.cleanupEvents(tokenEmptyQueue);
                    }

                } else if (msg.what == TRIGGER_FLUSH) {
                    // The flush runs on the send thread; this thread only forwards the request.
                    mSendMessageWorker.postToServer((String) msg.obj);
                } else if (msg.what == EMPTY_QUEUE_END) {
                    String token = (String) msg.obj;
                    removingTokens.remove(token);
                }
            }

            /**
             * Returns null, so the event is not stored, when the description or config is missing
             * or when building the JSON throws anything.
             */
            private JSONObject getEventJson(DataDescription dataDescription) {
                if (null == dataDescription) {
                    return null;
                }

                if (pzDataConfig == null) {
                    Logger.e("MBI is not init");
                    return null;
                }

                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("event", dataDescription.eventName);

                    JSONObject details = dataDescription.mDetails;
                    JSONObject properties = new JSONObject();

                    dataJson.put("sub_event", details != null ? details.optString("msg_type") : "");

                    // app_id is the tag up to its last ".client.bi", e.g. "game.client.bi" gives
                    // "game". If that suffix is absent, lastIndexOf returns -1, substring throws,
                    // and the outer catch returns null.
                    dataJson.put("app_id", pzDataConfig.pz_tag_MBI.substring(0, pzDataConfig.pz_tag_MBI.lastIndexOf(".client.bi")));

                    dataJson.put("data_version", "3.0");
                    // A JSONObject's toString is at least "{}", so in practice this only checks
                    // for null.
                    if (details != null && !TextUtils.isEmpty(details.toString())) {
                        dataJson.put("details", details);
                    }
                    // Events listed in PZDataKeys.coreEvents are tagged "core"; every other event
                    // is tagged "custom".
                    if (PZDataKeys.coreEvents.contains(dataDescription.eventName)) {
                        dataJson.put("event_tag", "core");
                    } else {
                        dataJson.put("event_tag", "custom");
                    }
                    dataJson.put("pkg_channel", pzDataConfig.pz_channel);

                    dataJson.put("log_source", "sdk");

                    // Global MBI attributes are copied first and the per-event sdkProperties after
                    // them, so a key present in both takes the sdkProperties value. Every value is
                    // stored as a string.
                    for (Map.Entry<String, Object> entry : PZAnalyticsSDK.getMBIAttrs().entrySet()) {
                        properties.put(entry.getKey(), entry.getValue().toString());
                    }
                    // adding sdk properties to JSONObject properties
                    if (dataDescription.sdkProperties != null) {
                        Iterator<String> propertiesKeys = dataDescription.sdkProperties.keys();
                        while (propertiesKeys.hasNext()) {
                            String propertyKey = propertiesKeys.next();
                            properties.put(propertyKey, dataDescription.sdkProperties.getString(propertyKey));
                        }
                    }

                    dataJson.put("properties", properties);


                    //loop_id
                    dataJson.put("loop_id", dataDescription.loop_id);

                    dataJson.put("user_id", TextUtils.isEmpty(PZAppData.getUserId()) ? "" : PZAppData.getUserId());

                    // A JSONException here drops only these three fields; the event is still
                    // returned.
                    try {
                        dataJson.put("event_ts", NtpTime.getCalibratedDate().getTime());
                        dataJson.put("session_id", TextUtils.isEmpty(EventHandler.session_id) ? "" : EventHandler.session_id);
                        dataJson.put("launch_id", TextUtils.isEmpty(EventHandler.launch_id) ? "" : EventHandler.launch_id);
                    } catch (JSONException e) {
                        // Ignored
                    }

                    return dataJson;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }

        /**
         * ret is not consulted: every save attempt, even a failed insert, requests a flush, and
         * postToServer skips it while a flush is in progress.
         */
        private void checkSendStrategy(final String token, int ret) {
            mSendMessageWorker.postToServer(token);

        }
    }


    /**
     * Owns the send thread and the HTTP poster; flushes are serialized on this thread, and
     * FLUSH_QUEUE_PROCESSING messages act as an "in progress" marker per token.
     */
    private class SendMessageWorker {
        private final RemoteService mPoster;
        private Handler mSendHandler;
        private static final int FLUSH_QUEUE = 0; // submit events data
        private static final int FLUSH_QUEUE_PROCESSING = 1; // sending data
        private static final int EMPTY_FLUSH_QUEUE = 3; // drop pending flushes
        private static final int SEND_TO_SERVER = 4; // send a single event

        /**
         * Makes the check-then-post steps in postToServer and postToServerDelayed atomic with the
         * handler's swap of FLUSH_QUEUE for the processing marker.
         */
        private final Object mHandlerLock = new Object();

        SendMessageWorker() {
            final HandlerThread thread =
                    new HandlerThread(THREAD_NAME_SEND_WORKER, Thread.MIN_PRIORITY);
            thread.start();
            mSendHandler = new AnalyticsMessageHandler(thread.getLooper());
            mPoster = getPoster();
        }

        void postToServer(String token) {
            synchronized (mHandlerLock) {
                if (null != mSendHandler) {
                    // Handler matches obj by reference, so callers must pass the same String
                    // instance; here that is always pzDataConfig.mToken. A FLUSH_QUEUE that is
                    // already pending does not prevent queuing another one; the handler removes
                    // the extras when it starts.
                    if (mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = FLUSH_QUEUE;
                    message.obj = token;
                    mSendHandler.sendMessage(message);
                }
            }
        }

        /**
         * Placed at the front of the queue so that it runs before any flush already waiting.
         */
        void emptyQueue(String token) {
            if (TextUtils.isEmpty(token)) return;
            Message message = Message.obtain();
            message.what = EMPTY_FLUSH_QUEUE;
            message.obj = token;
            mSendHandler.sendMessageAtFrontOfQueue(message);
        }

        /**
         * Unlike postToServer, this also skips when a FLUSH_QUEUE is already pending, so only one
         * delayed flush exists per token.
         */
        void postToServerDelayed(String token, long delay) {
            synchronized (mHandlerLock) {
                if (null != mSendHandler) {
                    // Skip if a flush is already pending or in progress
                    if (mSendHandler.hasMessages(FLUSH_QUEUE, token) || mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = FLUSH_QUEUE;
                    message.obj = token;
                    try {
                        mSendHandler.sendMessageDelayed(message, delay);
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "The app might be quiting: " + e.getMessage());
                    }
                }
            }
        }

        private class AnalyticsMessageHandler extends Handler {
            AnalyticsMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                final String token;
                PZDataConfig config;
                switch (msg.what) {
                    // Sends one description's JSON straight to the server without going through
                    // the database.
                    case SEND_TO_SERVER:
                        try {
                            final DataDescription dataDescription = (DataDescription) msg.obj;

                            if (dataDescription == null) {
                                return;
                            }
                            JSONObject message = dataDescription.get();

                            config = getConfig(dataDescription.mToken);

                            sendData(config, message);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred when sending message to Server: " + e.getMessage());
                        }
                        break;
                    // The processing marker is posted and any duplicate FLUSH_QUEUE is removed,
                    // then the batch is sent synchronously on this thread. Afterwards the marker
                    // is cleared and the next flush is scheduled, e.g. 15000 ms after this one
                    // finishes.
                    case FLUSH_QUEUE:
                        token = (String) msg.obj;
                        config = getConfig(token);
                        if (config == null) {
                            Log.w(TAG, "Could found config object for token. Canceling...");
                            return;
                        }

                        synchronized (mHandlerLock) {
                            Message m = Message.obtain();
                            m.what = FLUSH_QUEUE_PROCESSING;
                            m.obj = token;
                            // No case handles this marker; because this thread is busy in sendData
                            // it stays queued, so hasMessages sees it, and it is removed below
                            // before it is ever dispatched.
                            mSendHandler.sendMessage(m);
                            removeMessages(FLUSH_QUEUE, token);
                        }

                        try {
                            sendData(config);
                        } catch (RuntimeException e) {
                            Log.w(TAG, "Send data to server failed due to unexpected exception: " + e.getMessage());
                            e.printStackTrace();
                        }

                        synchronized (mHandlerLock) {
                            removeMessages(FLUSH_QUEUE_PROCESSING, token);
                            postToServerDelayed(token, getFlushInterval(token));

                        }
                        break;

                    // Drops only flushes that are still queued; a flush already running on this
                    // thread is not interrupted.
                    case EMPTY_FLUSH_QUEUE:
                        token = (String) msg.obj;
                        if (null == token) {
                            return;
                        }
                        synchronized (mHandlerLock) {
                            removeMessages(FLUSH_QUEUE, msg.obj);
                        }
                        break;
                }
            }
        }

        /**
         * Signs and posts a single JSON message; returns without sending when the config has no
         * token.
         */
        private void sendData(PZDataConfig config, JSONObject message) throws JSONException, IOException, RemoteService.ServiceUnavailableException {
            if (TextUtils.isEmpty(config.mToken)) return;
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = Utils.md5(pid + ":" + tag + ":" + key + ":" + timestamp);
            String newUrl = String.format(Locale.ENGLISH, URL_FORMAT, url, pid, tag, timestamp, signature);
            mPoster.performRequest(newUrl,
                    message,
                    config.getSSLSocketFactory());
        }

        /**
         * Uses the config's own token as the database key.
         */
        private void sendData(PZDataConfig config) {
            sendData(config.mToken, config);
        }

        /**
         * Returns without sending when the config is null, the token is empty, or no network is
         * reported. If the network check itself throws, the exception is printed and sending
         * proceeds.
         */
        private void sendData(String token, PZDataConfig config) {
            if (null == config) {
                Log.w(TAG, "Could found config object for sendToken. Canceling...");
                return;
            }

            if (TextUtils.isEmpty(config.mToken)) return;
            try {
                if (!Utils.isNetworkAvailable(config.mContext)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each pass reads up to getFlushBulkSize events. generateDataString returns [last row
            // id, payload, event count], or null when nothing is queued for the token.
            while (true) {
                String[] eventsData;
                synchronized (mDbAdapter) {
                    eventsData = mDbAdapter.generateDataString(token, config.getFlushBulkSize());
                }
                if (eventsData == null) return;

                String lastId = eventsData[0];
                String rawMessage = eventsData[1];
                int queueCount = Integer.parseInt(eventsData[2]);

                int left = 0;
                // Starts true and any caught failure clears it, so a failed batch stays in the
                // database for a later flush.
                boolean deleteEvents = true;
                String errorDescription = null;
                try {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // MD5 of "pid:tag:key:timestamp", e.g. "0:t:k:12345", with the timestamp in
                    // milliseconds.
                    String signature = Utils.md5(pid + ":" + tag + ":" + key + ":" + timestamp);
                    String newUrl = String.format(Locale.ENGLISH, URL_FORMAT, url, pid, tag, timestamp, signature, queueCount);
                    String response = mPoster.performRequest(newUrl,
                            rawMessage,
                            config.getSSLSocketFactory());

                    Log.d(TAG, "mPoster response: " + response);
                } catch (RemoteService.ServiceUnavailableException exception) {
                    deleteEvents = false;
                    errorDescription = "Cannot post message to server";
                } catch (IOException | RuntimeException exception) {
                    deleteEvents = false;
                    errorDescription = "Cannot post message to server";
                    exception.printStackTrace();

                } finally {
                    if (!TextUtils.isEmpty(errorDescription)) {
                        Log.d(TAG, errorDescription);
                    }

                    // After a successful post, rows up to lastId are deleted and left is the count
                    // still queued.
                    if (deleteEvents) {
                        synchronized (mDbAdapter) {
                            left = mDbAdapter.cleanupEvents(lastId, token);
                        }
                        Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", left));
                    }
                }
                // Loops while events remain. After a failure left stays 0, so the loop ends and
                // the batch waits for the next scheduled flush.
                if (left <= 0) break;
            }
        }
    }
}
