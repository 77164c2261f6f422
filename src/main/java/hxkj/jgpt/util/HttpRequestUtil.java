/*
 * Thin wrapper over one static AsyncHttpClient. setToken and clearToken change a default header on
 * that client, so the token reaches every later request without callers passing it. Each request
 * method resolves its path with getAbsoluteUrl and hands the response handler to the client.
 */
package hxkj.jgpt.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 网络请求：所有请求共用一个 AsyncHttpClient，相对路径接在服务器地址后面，登录后的 token 随每个请求发送。
 */
public class HttpRequestUtil {
    /** 服务器地址 */
    public static final String BASE_URL = "http://127.0.0.1:8080/";

    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static String token = "";

    private static String getAbsoluteUrl(String url) {
        // Absolute URLs pass through; a relative path such as "api/list" becomes BASE_URL plus
        // that path, so it must not start with a slash or the result has two.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BASE_URL + url;
    }

    public static void setToken(String newToken) {
        // A null token is stored as empty and still sent as an empty header.
        token = newToken == null ? "" : newToken;
        client.addHeader("token", token);
    }

    public static String getToken() {
        return token;
    }

    public static void clearToken() {
        token = "";
        client.removeHeader("token");
    }

    public static void get(Context context, String url, RequestParams params, CustomAsyncHttpResponseHandler handler) {
        // The handler gets the calling context before the request is queued, and the same context
        // goes to the client, which groups requests by it.
        handler.setParentContext(context);
        client.get(context, getAbsoluteUrl(url), params, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(getAbsoluteUrl(url), params, handler);
    }

    /** 以 JSON 为请求体 */
    public static void post(Context context, String url, JSONObject json, CustomAsyncHttpResponseHandler handler) {
        handler.setParentContext(context);
        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
        client.post(context, getAbsoluteUrl(url), entity, "application/json", handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(getAbsoluteUrl(url), params, handler);
    }

    /** 上传图片（multipart） */
    public static void postImage(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Multipart is forced even when params hold only plain fields.
        params.setForceMultipartEntityContentType(true);
        client.post(getAbsoluteUrl(url), params, handler);
    }

    /** 取消所有未完成的请求 */
    public static void cancelAll() {
        // true lets requests that are already running be interrupted.
        client.cancelAllRequests(true);
    }
}
