// Stand-in for the Rong IM kit's RongIM (an IM service, no server): the token itself is taken as the connection.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

public class RongIM {
    public static void init(Context context) {
    }

    /**
     * An empty token is refused; any other token connects as the user named by its text.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }
}
