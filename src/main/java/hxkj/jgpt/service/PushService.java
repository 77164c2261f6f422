/*
 * Bound service that polls the server for pending push messages and shows each one as a system
 * notification. Binding schedules a timer task that first fires 5 s later and then every 15 s. The
 * task posts message 1 to a handler, which starts the request on the handler's thread rather than
 * on the timer thread. Each entry in the response's data.list becomes a PushMessage passed to
 * pushMessage, which may also broadcast a refresh through NotificationCenter. onDestroy cancels
 * the timer.
 */
package hxkj.jgpt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListActivity;
import hxkj.jgpt.domain.PushMessage;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.StringUitl;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

    /**
     * Created while the service is constructed, so it is tied to the main thread's looper. Only
     * what == 1 triggers a poll.
     */
    Handler handler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startRequestPush();
            }
        }
    };
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's own thread, so it only hands a message to the handler instead of
            // doing the request here.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    private final ServiceBinder binder = new ServiceBinder();

    /**
     * Nulls the field after cancelling so that a second call does nothing.
     */
    private void stopTimer(){
        if (timer != null) {
            Log.e("vvv", "定时器关闭");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Gives a client that binds in the same process direct access to the service object.
     */
    public class ServiceBinder extends Binder{
        public PushService getService(){
            return PushService.this;
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public IBinder onBind(Intent intent) {
        // 5秒后开始，每15秒请求一次
        timer.schedule(task, 5 * 1000, 15 * 1000);
        Log.i("vvv", "推送服务启动了------");

        return binder;
    }

    /**
     * Sends the target path as the url parameter of the fixed currency endpoint, together with the
     * current user's id. User.getUser() must already hold a user when the first poll fires.
     */
    private void startRequestPush(){
        String url = "public/index.php/api/android/currency";
        RequestParams params = new RequestParams();
        //url
        params.put("url", "public/index.php/api/android/dispatchPushMessage");
        //user_id
        params.put("u_id", User.getUser().getId());

        Log.i("vvv", "参数:" + params.toString());

        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                try {
                    // Every Java platform must support UTF-8, so this conversion does not fail in
                    // practice.
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "请求推送结果=" + result);

                /**
                 * status : 1 err_msg : data : {} err_code :
                 */
                try {
                    // Only a status of "1" is processed. The response must then contain data.list
                    // as an array. Otherwise a JSONException ends processing of the whole
                    // response, and any messages not yet shown are dropped.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataJsonObject.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            // Shows one system notification per array element, in array order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject messageJson = jsonArray.getJSONObject(i);
                                PushMessage model = new PushMessage();
                                model.modelWithJsonObject(messageJson);

                                //推送
                                pushMessage(model);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("vvv", "解析请求推送结果异常" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("vvv", "请求推送网络异常");

            }
        });
    }

    /**
     * Builds and posts one system notification that opens MainTabBarActivity with the message type
     * as an extra.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void pushMessage(PushMessage model) {
        //处理请求结果
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainTabBarActivity.class);
        // For every type except "2", handlers registered under
        // RepairWorkListActivity.Flush_Notification are called synchronously with empty content
        // before the notification is shown.
        if (!model.messageType.equals("2")) {
            NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification, "");
        }
        // NEW_TASK is needed because the activity is started from a service context, which has no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("messageType", model.messageType);
        //每种消息类型用自己的 PendingIntent，后来的通知不会改掉先前通知的消息类型
        PendingIntent contentIntent = PendingIntent.getActivity(this, model.messageType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification.Builder.build and setPriority need API 16, which is why these methods are
        // annotated for JELLY_BEAN.
        Notification notification = new Notification.Builder(this)
                .setContentTitle("维修通知")
                .setContentText(model.messageContext)
                .setContentIntent(contentIntent)
                .setTicker(model.messageContext)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher).build();

        // A random id lets each message get its own notification instead of replacing the previous
        // one. randString must return decimal digits that fit in an int, or Integer.valueOf
        // throws.
        String randNum = StringUitl.randString();
        nm.notify(Integer.valueOf(randNum), notification);
    }

    /**
     * Stops polling when the service goes away; otherwise the timer thread would keep posting
     * messages to the handler.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
