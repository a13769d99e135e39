/*
 * Holds the settings the event pipeline reads: the application context, the token, MBI strings
 * with plain getters and setters, a set of disabled event names, a time zone, an SSL socket
 * factory and fixed flush values. isDisabledEvent reads the disabled set under a read lock. The
 * time zone and socket factory use synchronized accessors, while the MBI string fields have no
 * locking. isValid checks only that a context is present.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import com.dravorio.sdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLSocketFactory;

public class PZDataConfig {
    private static final String TAG = "PZDataCollector.PZConfig";

    String pz_tag_MBI;
    String pz_key_MBI;
    String pz_url_MBI;
    String pz_game_id;
    String pz_channel;
    final Context mContext;
    private final PZDataContextConfig mContextConfig;
    final String mToken;


    /**
     * isDisabledEvent looks names up here by exact match, and EventHandler.track drops any event
     * found.
     */
    private final Set<String> mDisabledEvents = new HashSet<>();
    private final ReadWriteLock mDisabledEventsLock = new ReentrantReadWriteLock();

    private TimeZone mDefaultTimeZone;
    private SSLSocketFactory mSSLSocketFactory;

    /**
     * Only the application context is kept, and isValid checks it. A null context argument throws
     * here, before any validation runs.
     */
    public PZDataConfig(Context context, String token) {
        mContext = context.getApplicationContext();
        mContextConfig = PZDataContextConfig.getInstance(mContext);
        this.mToken = token;


    }

    boolean isDisabledEvent(String event) {
        mDisabledEventsLock.readLock().lock();
        try {
            return mDisabledEvents.contains(event);
        } finally {
            mDisabledEventsLock.readLock().unlock();
        }
    }

    /**
     * The token is not checked, so a config with a null token still counts as valid.
     */
    public boolean isValid() {
        if (!checkContext(mContext)) {
            return false;
        }
        return true;
    }

    private boolean checkContext(final Context context) {
        if (context == null) {
            Logger.e("PZDataConfig Missing context");
            return false;
        }
        return true;
    }

    String getMainProcessName() {
        return mContextConfig.getMainProcessName();
    }


    public String getPz_tag_MBI() {
        return pz_tag_MBI;
    }

    public void setPz_tag_MBI(String pz_tag_MBI) {
        this.pz_tag_MBI = pz_tag_MBI;
    }

    public String getPz_key_MBI() {
        return pz_key_MBI;
    }

    public void setPz_key_MBI(String pz_key_MBI) {
        this.pz_key_MBI = pz_key_MBI;
    }

    public String getPz_url_MBI() {
        return pz_url_MBI;
    }

    public void setPz_url_MBI(String pz_url_MBI) {
        this.pz_url_MBI = pz_url_MBI;
    }

    public String getPz_game_id() {
        return pz_game_id;
    }

    public void setPz_game_id(String pz_game_id) {
        this.pz_game_id = pz_game_id;
    }

    public String getPz_channel() {
        return pz_channel;
    }

    public void setPz_channel(String pz_channel) {
        this.pz_channel = pz_channel;
    }

    /**
     * Use the given SSLSocketFactory rather than the device's default one.
     * A null factory is ignored.
     *
     * @param socketFactory the SSLSocketFactory to use
     */
    public synchronized void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        if (null != socketFactory) {
            mSSLSocketFactory = socketFactory;
        }
    }

    /**
     * With no zone set, or after it is set to null, the device default is read again on each call.
     */
    public synchronized TimeZone getDefaultTimeZone() {
        if (mDefaultTimeZone == null) {
            return TimeZone.getDefault();
        } else {
            return mDefaultTimeZone;
        }
    }

    public synchronized void setDefaultTimeZone(TimeZone timeZone) {
        mDefaultTimeZone = timeZone;
    }

    public synchronized SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    /**
     * Fixed values; they do not change with any setting in this class.
     */
    int getFlushBulkSize() {
        return 50;
    }

    int getFlushInterval() {
        return 15000;
    }
}
