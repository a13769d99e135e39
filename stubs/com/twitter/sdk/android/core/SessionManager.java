// Stand-in for Twitter Kit's SessionManager: the active session, kept in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        this.activeSession = session;
    }

    public synchronized void clearActiveSession() {
        this.activeSession = null;
    }
}
