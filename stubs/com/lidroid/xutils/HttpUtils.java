// Stand-in for the xUtils 2 HTTP client: HttpURLConnection on a worker thread, callbacks posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger PENDING = new AtomicInteger();
    private int timeout = 15000;

    /** Requests whose answer is not yet posted to the main looper (for tests that wait). */
    public static int pending() {
        return PENDING.get();
    }

    public HttpUtils configTimeout(int ms) {
        timeout = ms;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        PENDING.incrementAndGet();
        POOL.execute(() -> {
            try {
                main.post(request(method, url, params, callBack));
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Runnable request(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(escape(url)).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                c.setDoOutput(true);
                (params == null ? new RequestParams() : params).writeTo(c);
            }
            final int code = c.getResponseCode();
            final String reason = c.getResponseMessage();
            if (code / 100 != 2) {
                return () -> callBack.onFailure(new HttpException(code, reason), reason);
            }
            String type = c.getContentType();
            String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            final ResponseInfo<T> info = new ResponseInfo<>((T) out.toString(charset));
            return () -> callBack.onSuccess(info);
        } catch (final Exception e) {
            return () -> callBack.onFailure(new HttpException(e), e.getMessage());
        }
    }

    /** Percent-encodes (UTF-8) what may not stand in a URL as it is: spaces, controls, non-ASCII. */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        return sb.toString();
    }
}
