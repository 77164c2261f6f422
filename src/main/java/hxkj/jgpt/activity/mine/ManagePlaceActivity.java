/*
 * Lists GameRoomInfo entries returned by client/getMerchantSite and routes each one to a detail
 * screen or an edit form. requestSpaceInfo runs on every resume, refills the shared dataArr and
 * notifies the adapter; the plus button opens AddGameRoomActivity for a new entry.
 * gotoReviewDetail and showImage are public entry points. showImage hands its drawable to a
 * ShowBigImageView, which onBackPressed also consults before the screen may close.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.AddGameRoomActivity;
import hxkj.jgpt.adapter.ManagePlaceAdapter;
import hxkj.jgpt.customView.ShowBigImageView;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePlaceActivity extends Activity
{
    private Button title_back, right_bar_bt;
    /**
     * Passed to the adapter's constructor in onCreate and afterwards only cleared and refilled in
     * place.
     */
    private ArrayList<GameRoomInfo> dataArr = new ArrayList();
    private ManagePlaceAdapter adpter;
    private ListView listView;
    private ShowBigImageView showBigImageView;
    /**
     * Cleared by both callbacks. onBackPressed refuses to close the screen while it is true.
     */
    private boolean isRequest = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched again whenever the
        // user comes back from another screen.
        requestSpaceInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("经营场地");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        showBigImageView = new ShowBigImageView(this);
        //设置圆圈加号
        Drawable drawable = getResources().getDrawable(R.mipmap.jia2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_bar_bt.setCompoundDrawables(drawable, null, null, null);
        listView = (ListView) findViewById(R.id.mylv);
        listView.setDividerHeight(0);
        adpter = new ManagePlaceAdapter(this, dataArr);
        listView.setAdapter(adpter);
        addClickListener();
    }

    private void addClickListener()
    {
        title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ManagePlaceActivity.this.finish();
            }
        });
        right_bar_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(ManagePlaceActivity.this, AddGameRoomActivity.class);
                it.putExtra("is_register", false);
                startActivity(it);
            }
        });
    }

    public void gotoReviewDetail(GameRoomInfo model)
    {
        // A review value of 2 opens ReviewDetailActivity with is_merchant set. Every other value
        // opens AddGameRoomActivity with is_register false and is_edit true. In both cases the
        // model goes as an extra, which Intent accepts only for Serializable or Parcelable types.
        if (model.getReview() == 2)
        {
            Intent it = new Intent(this, ReviewDetailActivity.class);
            it.putExtra("model", model);
            it.putExtra("is_merchant", true);
            startActivity(it);
        } else
        {
            Intent it = new Intent(this, AddGameRoomActivity.class);
            it.putExtra("is_register", false);
            it.putExtra("is_edit", true);
            it.putExtra("model", model);
            startActivity(it);
        }

    }

    public void showImage(Drawable drawable)
    {
        showBigImageView.show(drawable);
    }

    private void requestSpaceInfo()
    {
        String url = "client/getMerchantSite";
        isRequest = true;
        // Posts an empty JSON object; the reply is handled through the
        // CustomAsyncHttpResponseHandler wrapper.
        HttpRequestUtil.post(this, url, new JSONObject(), new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                isRequest = false;
                String result = null;
                try
                {
                    result = new String(responseBody, "UTF-8");

                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                LogUtil.eLength("vvv", "查询商户场地信息结果=" + result);
                JSONObject resultJson;
                try
                {
                    resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success"))
                    {
                        JSONArray jsonArr = resultJson.getJSONArray("data");
                        dataArr.clear();
                        for (int i = 0; i < jsonArr.length(); i++)
                        {
                            // Each entry is converted in its own try block, so an entry that
                            // throws is skipped and the rest still load. Five entries with one bad
                            // one give four rows.
                            try
                            {
                                JSONObject gameRoomJSONObject = jsonArr.getJSONObject(i);
                                GameRoomInfo model = new GameRoomInfo();
                                model.modelWithJSONObject(gameRoomJSONObject);
                                dataArr.add(model);
                            } catch (Exception e)
                            {
                            }
                        }
                        adpter.notifyDataSetChanged();
                    }else
                    {
                        ToastUtil.showToast(ManagePlaceActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                isRequest = false;
                ToastUtil.showToast(ManagePlaceActivity.this, "网络错误");
            }
        }));
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so the finish below is the only way this method
        // closes the screen. First showBigImageView.onBackPressed must return true; then a fetch
        // still running shows a toast instead of closing.
        if (showBigImageView.onBackPressed())
        {
            if (isRequest)
            {
                ToastUtil.showToast(this, "正在请求数据");
            } else
            {
                finish();
                HttpRequestUtil.cancelAll();
            }

        }

    }
}
