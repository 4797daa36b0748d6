// Stand-in for xUtils 2's HttpUtils (not served by any registry here): real HTTP over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    // Kept only; nothing is ever cached, whatever the expiry.
    private long cacheExpiry;

    public HttpUtils configCurrentHttpCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Unlike xUtils, whose send returns an HttpHandler, this stub returns nothing, and it calls
     * only onSuccess or onFailure, never onStart or onLoading.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int[] status = new int[1];
                    String body = request(method, url, params, status);
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<T>(status[0], (T) body);
                    if (callBack != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    }
                } catch (HttpException e) {
                    fail(callBack, e);
                } catch (Exception e) {
                    fail(callBack, new HttpException(String.valueOf(e), e));
                }
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params, int[] status)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            // Only the body entity of params is sent, and only for POST; query-string parameters
            // are never added to the URL as xUtils would add them.
            if (method == HttpRequest.HttpMethod.POST) {
                HttpEntity entity = params == null ? null : params.getBodyEntity();
                Header type = entity == null ? null : entity.getContentType();
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    if (entity != null) {
                        entity.writeTo(out);
                    }
                } finally {
                    out.close();
                }
            }
            status[0] = conn.getResponseCode();
            if (status[0] < 200 || status[0] >= 300) {
                throw new HttpException(status[0], status[0] + " " + conn.getResponseMessage());
            }
            return readUtf8(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    // Like xUtils, sends spaces and non-ASCII text in a URL percent-encoded as UTF-8.
    private static String escape(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            if (b <= ' ' || b == 0x7f) {
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String readUtf8(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static <T> void fail(final RequestCallBack<T> callBack, final HttpException error) {
        if (callBack == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
