/*
 * Shows the merchant venues for the current account in four tabs: all, waiting, passed and not
 * passed. Each onResume fetches the records from the server. The records are then sorted into
 * three status lists by their review value, while every record is also kept in the full list.
 * Tapping a tab highlights it through select and hands the matching list to the adapter.
 * gotoReviewDetail opens the detail screen for one record. The four lists are the state shared
 * between the tab handlers and the network callback.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MerchantReviewAdapter;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.ColorUtil;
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

public class MerchantReviewActivity extends Activity {

    private Button title_back;
    // 选项卡视图
    private RelativeLayout select_one_view, select_two_view, select_three_view, select_four_view;
    // 选项卡文字视图
    private TextView select_one_text, select_two_text, select_three_text, select_four_text;
    // 显示下划线视图
    private View show_line_one, show_line_two, show_line_three, show_line_four;
    private MerchantReviewAdapter adpter;
    /**
     * Holds every record from the last successful fetch, and the adapter starts on this list. The
     * other three are subsets of it by review value. requestData clears and refills all four in
     * place rather than assigning new lists.
     */
    private ArrayList<GameRoomInfo> dataArr = new ArrayList<GameRoomInfo>();
    private ArrayList<GameRoomInfo> waitDataArr = new ArrayList<GameRoomInfo>();
    private ArrayList<GameRoomInfo> passDataArr = new ArrayList<GameRoomInfo>();
    private ArrayList<GameRoomInfo> noPassDataArr = new ArrayList<GameRoomInfo>();
    private ListView list_view;
    private boolean isRequest = false;

    @Override
    protected void onResume() {
        // Reloads on every resume, including the first one after onCreate and each return from
        // another screen. The adapter already exists here because onCreate runs before onResume.
        requestData();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_review);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("商户审核");

        select_one_view = (RelativeLayout) findViewById(R.id.select_one_view);
        select_two_view = (RelativeLayout) findViewById(R.id.select_two_view);
        select_three_view = (RelativeLayout) findViewById(R.id.select_three_view);
        select_four_view = (RelativeLayout) findViewById(R.id.select_four_view);

        select_one_text = (TextView) findViewById(R.id.select_one_text);
        select_two_text = (TextView) findViewById(R.id.select_two_text);
        select_three_text = (TextView) findViewById(R.id.select_three_text);
        select_four_text = (TextView) findViewById(R.id.select_four_text);

        show_line_one = findViewById(R.id.show_line_one);
        show_line_two = findViewById(R.id.show_line_two);
        show_line_three = findViewById(R.id.show_line_three);
        show_line_four = findViewById(R.id.show_line_four);

        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setDividerHeight(0);

        // The adapter starts on the full list, which matches the first tab. It stays empty until
        // the first fetch from onResume fills it.
        adpter = new MerchantReviewAdapter(MerchantReviewActivity.this, dataArr);
        list_view.setAdapter(adpter);

        addClickListener();

    }


    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        select_one_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler pairs a select index with one list: 0 with all records, 1 with
                // waiting, 2 with passed and 3 with not passed. The adapter is notified after the
                // swap so the ListView redraws with the new list.
                select(0);
                adpter.updataDataSource(dataArr);
                adpter.notifyDataSetChanged();
            }
        });
        select_two_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(1);
                adpter.updataDataSource(waitDataArr);
                adpter.notifyDataSetChanged();
            }
        });
        select_three_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(2);
                adpter.updataDataSource(passDataArr);
                adpter.notifyDataSetChanged();
            }
        });
        select_four_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(3);
                adpter.updataDataSource(noPassDataArr);
                adpter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Resets all four tabs to grey text with hidden underlines, then colours and underlines only
     * the chosen one. For example, select(2) leaves only the third tab blue with its line shown.
     * An index outside 0 to 3 leaves every tab grey.
     */
    private void select(int index) {
        select_one_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#777777")));
        select_two_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#777777")));
        select_three_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#777777")));
        select_four_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#777777")));

        show_line_one.setVisibility(View.INVISIBLE);
        show_line_two.setVisibility(View.INVISIBLE);
        show_line_three.setVisibility(View.INVISIBLE);
        show_line_four.setVisibility(View.INVISIBLE);

        if (index == 0) {
//            全部
            select_one_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
            show_line_one.setVisibility(View.VISIBLE);
        } else if (index == 1) {
//          等待
            select_two_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
            show_line_two.setVisibility(View.VISIBLE);

        } else if (index == 2) {
//          已通过
            select_three_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
            show_line_three.setVisibility(View.VISIBLE);
        } else if (index == 3) {
//          未通过
            select_four_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
            show_line_four.setVisibility(View.VISIBLE);
        }
    }


    public void gotoReviewDetail(GameRoomInfo model) {

        Intent it = new Intent(MerchantReviewActivity.this, ReviewDetailActivity.class);
        // putExtra with an object only compiles for Serializable or Parcelable types, so the whole
        // record goes to the detail screen under the key model.
        it.putExtra("model", model);
        startActivity(it);

    }


    /**
     * 查询监管部门账号下的经营场地
     */
    private void requestData() {
        String url = "client/getMerchantInfo";
        isRequest = true;
        RequestParams params = new RequestParams();
        HttpRequestUtil.get(MerchantReviewActivity.this, url, params, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                isRequest = false;
                // If decoding fails, result stays null and the JSONObject constructor below
                // throws, which the JSONException catch reports with a toast.
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.eLength("vvv", "查询监管部门账号下的经营场地结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A response without a state field, or a failed reply without a message field,
                    // throws JSONException here and lands in the catch below.
                    if (resultJson.getString("state").equals("success")) {
                        // json串里面的数据填充到对应的数据模型里
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // Clearing before the loop means a successful reply always replaces the
                        // previous contents rather than appending to them.
                        dataArr.clear();
                        waitDataArr.clear();
                        passDataArr.clear();
                        noPassDataArr.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject gameRoomJSONObject = jsonArray.getJSONObject(j);
                            GameRoomInfo model = new GameRoomInfo();
                            model.modelWithJSONObject(gameRoomJSONObject);
                            dataArr.add(model);


                            // Review 0 is waiting, 1 is passed and 2 is not passed; any other
                            // value keeps the record in the full list only. For example, reviews
                            // 0, 1, 1 and 5 give four records in all: one waiting, two passed and
                            // none not passed.
                            if (model.getReview() == 0) {
                                waitDataArr.add(model);

                            } else if (model.getReview() == 1) {

                                passDataArr.add(model);
                            } else if (model.getReview() == 2) {

                                noPassDataArr.add(model);
                            }
                        }
                        // An empty data array still clears every list, so this toast comes with an
                        // empty screen on whichever tab is shown.
                        if (jsonArray.length() == 0) {
                            ToastUtil.showToast(MerchantReviewActivity.this, "没有更多的数据");
                        }
                        // One notify covers whichever list the adapter currently shows, since all
                        // four lists were refilled as the same objects.
                        adpter.notifyDataSetChanged();


                    } else {
                        // 弹窗错误提示
                        ToastUtil.showToast(MerchantReviewActivity.this, resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Lists emptied or partly refilled before the error are shown as they are.
                    adpter.notifyDataSetChanged();
                    ToastUtil.showToast(MerchantReviewActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On a network failure the lists keep their previous contents and only a toast is
                // shown.
                isRequest = false;
                ToastUtil.showToast(MerchantReviewActivity.this, "网络错误");

            }
        }));
    }

}
