// Stand-in for the Rong IM lib's RongIMClient (an IM service): only its ConnectCallback is used.
package io.rong.imlib;

public class RongIMClient {
    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();
    }
}
