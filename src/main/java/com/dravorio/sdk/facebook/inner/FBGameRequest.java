/*
 * Lazily created singleton that shows Facebook game request dialogs: invite sends a title and
 * message, and request adds data, recipients and an optional audience filter. Each call builds its
 * own callback, which maps dialog success, cancel and error to codes 0, 41002 and 41003 on the
 * GameRequestListener. It registers that callback on the shared callback manager, initializing the
 * base first when needed, and shows the dialog only when the SDK reports that it can. Login
 * results are not used, since handleLoginFinish is empty.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.dravorio.sdk.Listener.GameRequestListener;

import java.util.List;

public class FBGameRequest extends FBBase {
    /**
     * volatile lets the double-checked lock publish a fully built instance to other threads.
     */
    private static volatile FBGameRequest _instance;

    private FBGameRequest() {
    }

    public static FBGameRequest getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both passed the outer check from each creating one.
        if (_instance == null) {
            synchronized (FBGameRequest.class) {
                if (_instance == null) {
                    _instance = new FBGameRequest();
                }
            }
        }
        return _instance;
    }

    public void invite(final Activity activity, String title, String message, final GameRequestListener gameRequestListener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + message);
        FacebookCallback<GameRequestDialog.Result> facebookCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Exceptions from the result or the listener are caught and printed here, so they
                // do not propagate into the SDK's callback.
                try {
                    if (gameRequestListener != null) {
                        gameRequestListener.requestCallback(0, "Invite successful !", result.getRequestId(), result.getRequestRecipients());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41002, "Invite cancel !", null,null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (gameRequestListener != null) {
                    // Dialog errors use 41003, while the base class uses 41001 for login failures.
                    gameRequestListener.requestCallback(41003, error.getMessage(), null,null);
                }
            }
        };

        // A new dialog per call keeps each call's callback tied to its own dialog.
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);

        // Registration needs mCallbackManager, which initialize creates, so it comes after it.
        if (this.initialized) {
            gameRequestDialog.registerCallback(this.mCallbackManager, facebookCallback);
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .build();
            // When the dialog cannot show, nothing happens and the listener is never called.
            if (GameRequestDialog.canShow()) {
                gameRequestDialog.show(content);
            }
        } else {
            // This only creates the callback manager and starts the tracker, with no login; the
            // friends flag is whatever this instance last stored, false by default.
            super.initialize(activity, isNeedFriendsPermissions);
            gameRequestDialog.registerCallback(this.mCallbackManager, facebookCallback);

            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .build();
            if (GameRequestDialog.canShow()) {
                gameRequestDialog.show(content);
            }

        }
    }

    public void request(final Activity activity, String title, String message, String data, List<String> recipients, int filterType, final GameRequestListener gameRequestListener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + message + ", data=" + data + ", recipients=" + recipients + ", filterType=" + filterType);
        FacebookCallback<GameRequestDialog.Result> facebookCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                try {
                    if (gameRequestListener != null) {
                        gameRequestListener.requestCallback(0, "request successful !", result.getRequestId(), result.getRequestRecipients());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41002, "request cancel !", null,null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41003, error.getMessage(), null,null);
                }
            }
        };

        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);

        // Same order as invite: initialize if needed, then register, then build and show.
        if (this.initialized) {
            gameRequestDialog.registerCallback(this.mCallbackManager, facebookCallback);
            execute(title, message, data, recipients, filterType, gameRequestDialog);
        } else {
            super.initialize(activity, isNeedFriendsPermissions);
            gameRequestDialog.registerCallback(this.mCallbackManager, facebookCallback);
            execute(title, message, data, recipients, filterType, gameRequestDialog);
        }
    }

    private void execute(String title, String message, String data, List<String> recipients, int filterType, GameRequestDialog gameRequestDialog) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(title)
                .setMessage(message)
                .setData(data)
                .setRecipients(recipients);

        // filterType 1 limits the picker to app users and 2 to non-users; any other value sets no
        // filter.
        if (filterType == 1) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);

        } else if (filterType == 2) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        GameRequestContent content = builder.build();
        // As in invite, a dialog that cannot show leaves the listener uncalled.
        if (GameRequestDialog.canShow()) {
            gameRequestDialog.show(content);
        }
    }

    /**
     * Left empty because this class never starts a login, so there are no login outcomes to
     * report.
     */
    @Override
    protected void handleLoginFinish(int code, String message, AccessToken accessToken) {
    }
}
