/*
 * Loads the current user's push messages once in onCreate and shows them in a ListView through
 * MessageAdapter. The activity owns dataArr and hands that same list object to the adapter, so
 * requestMessage refills it in place and then calls notifyDataSetChanged. The request goes to a
 * generic "currency" endpoint whose "url" parameter names the real message-list endpoint. Success
 * is a "status" of "1" with the items under data.list.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MessageAdapter;
import hxkj.jgpt.domain.PushMessage;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息：列出该用户的全部消息（推送已送达的也在内）
 */
public class MessageActivity extends Activity {
    private Button title_back;
    private ListView list_view;
    private TextView no_message_text;

    /**
     * Shared with the adapter by reference. It must be cleared and refilled, never replaced with a
     * new list, or the adapter keeps showing the old one.
     */
    private ArrayList<PushMessage> dataArr = new ArrayList<PushMessage>();
    private MessageAdapter adpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("我的消息");
        list_view = (ListView) findViewById(R.id.list_view);
        no_message_text = (TextView) findViewById(R.id.no_message_text);

        adpter = new MessageAdapter(this);
        adpter.updateDataSouce(dataArr);
        list_view.setAdapter(adpter);

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestMessage();
    }

    private void requestMessage() {
        String url = "public/index.php/api/android/currency";
        RequestParams params = new RequestParams();
        params.put("url", "public/index.php/api/android/pushMessageList");
        // The id comes from User.getUser(), which the login screen fills, so this screen expects a
        // signed-in user.
        params.put("u_id", User.getUser().getId());
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.i("消息列表结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // This endpoint reports success as "status" equal to "1", not the "state"
                    // "success" used by the login calls.
                    if (resultJson.getString("status").equals("1")) {
                        JSONArray jsonArr = resultJson.getJSONObject("data").getJSONArray("list");
                        // Cleared only after data.list was found; each item is then turned into a
                        // PushMessage by modelWithJsonObject.
                        dataArr.clear();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            PushMessage model = new PushMessage();
                            model.modelWithJsonObject(jsonArr.getJSONObject(i));
                            dataArr.add(model);
                        }
                        adpter.notifyDataSetChanged();
                        // The empty-state text is set only after a successful load. On an error
                        // response or a network failure its visibility stays as the layout left
                        // it.
                        no_message_text.setVisibility(dataArr.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        ToastUtil.showToast(MessageActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(MessageActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showToast(MessageActivity.this, "网络错误");
            }
        });
    }
}
