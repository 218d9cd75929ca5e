/*
 * Sends GET and POST requests through one shared, pooled Apache HttpClient and reports each result
 * to a callback. Every request runs on a new thread. When a callback is given, that thread
 * prepares a Looper, calls the callback on itself, schedules the Looper to quit ten seconds later
 * and then loops, so the thread stays alive until that quit. getTargetV3URL builds request URLs
 * from a configured server address.
 */
package com.taltanix.daijia.consumer.uyclient.connector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络请求管理，基于Apache
 * HttpClient
 */
public class HttpSender {

    /**
     * 请求结果回调
     */
    public interface HttpCallback {

        /**
         * Called on the request thread, not the main thread, with a Looper already prepared on
         * that thread.
         */
        public void onResponse(HttpResponse response);

        /**
         * Receives failures from building or executing the request, and also any exception thrown
         * by onResponse, since that call sits inside the same try.
         */
        public void onException(Exception exception);

    }

    /**
     * Built eagerly when the class loads, so every caller of me() shares one client and one
     * connection pool.
     */
    private static final HttpSender instance = new HttpSender();

    /**
     * 回调后请求线程的Looper保留的毫秒数（回调中显示的Toast需要它）
     */
    private static final long LOOPER_QUIT_DELAY_MILLIS = 10000;

    private HttpClient httpClient;

    private HttpParams httpParams = new BasicHttpParams();

    /**
     * Kept so that each request can first close expired pooled connections.
     */
    private ClientConnectionManager conMgr;

    /**
     * 私有化默认构造
     */
    private HttpSender() {
        // Waits at most 1 s for a free pooled connection, 2 s to connect and 4 s between reads;
        // hitting any of these limits throws an exception that reaches onException.
        ConnManagerParams.setTimeout(httpParams, 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
        HttpConnectionParams.setSoTimeout(httpParams, 4000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // The thread-safe manager lets the many request threads share the single client at the
        // same time.
        conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

        httpClient = new DefaultHttpClient(conMgr, httpParams);
    }

    /**
     * 获得Sender实例
     */
    public static HttpSender me() {
        return instance;
    }

    /**
     * 提交一个POST请求
     * 
     * @param url
     *            目标URL
     * @param params
     *            POST数据 NameValuePair 集合
     * @param callback
     *            请求执行回调函数
     */
    public void httpPost(final String url, final List<NameValuePair> params, final HttpCallback callback) {
        // Runs on the caller's thread before the request thread starts, dropping pooled
        // connections whose keep-alive has expired.
        conMgr.closeExpiredConnections();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // params must not be null here, since it is logged and then encoded directly; the
                // tag uses the anonymous Runnable's class name.
                Log.d(getClass().getName() + "#httpPost", "URL:" + url + ", params:" + params.toString());
                try {
                    HttpPost httpPost = new HttpPost(url);
                    // Encodes the pairs as a form-urlencoded request body in UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                    httpPost.setEntity(entity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (callback != null) {
                        // Preparing a Looper lets the callback create Handlers or Toasts on this
                        // background thread; loop() then blocks until the quit scheduled by
                        // quitLooperLater runs.
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        quitLooperLater();
                        Looper.loop();
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName() + "#httpPost", e.toString());
                    if (callback != null) {
                        // If onResponse itself threw, this thread already has a Looper, and a
                        // second prepare() would throw, so the existing one is reused.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        callback.onException(e);
                        quitLooperLater();
                        Looper.loop();
                    }
                }

            }
        }).start();
    }

    /**
     * 提交一个GET请求
     * 
     * @param url
     *            目标URL
     * @param params
     *            GET数据 NameValuePair 集合
     * @param callback
     *            请求执行回调函数
     */
    public void httpGet(final String url, final List<NameValuePair> params, final HttpCallback callback) {
        conMgr.closeExpiredConnections();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(getClass().getName() + "#httpGet", "URL:" + url + ", params:" + String.valueOf(params));
                HttpGet httpGet = new HttpGet(params == null ? url
                        : url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8"));

                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (callback != null) {
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        quitLooperLater();
                        Looper.loop();
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName() + "#httpGet", e.toString());
                    if (callback != null) {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        callback.onException(e);
                        quitLooperLater();
                        Looper.loop();
                    }
                }
            }
        }).start();

    }

    /**
     * 回调在请求线程的Looper中执行（回调中可显示Toast），稍后退出该Looper，请求线程随之结束
     */
    private static void quitLooperLater() {
        // Must be called after Looper.prepare() on the same thread, because the Handler binds to
        // this thread's Looper and the quit runs only once loop() is processing messages.
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(new Runnable() {

            @Override
            public void run() {
                looper.quit();
            }
        }, LOOPER_QUIT_DELAY_MILLIS);
    }

    /**
     * 获得V3接口请求URL
     * 
     * @param apiUri
     *            API的uri部分
     */
    public static String getTargetV3URL(String apiUri) {
        java.net.URI server = java.net.URI.create(System.getProperty("uyclient.server", "https://server.example:443"));
        return String.format(Locale.CHINESE, "%s://%s:%d/%s/%s", server.getScheme(), server.getHost(), server.getPort(), "member/api/rest/v3", apiUri);
    }

}
