/*
 * Shows up to four function cards built from a server-provided list, and sends taps on them to the
 * matching screen. Each onResume calls requestData. Its success callback rebuilds functionArr from
 * the response and calls updateView, which hides every card and then shows one per list entry
 * through setFunctionView. Cards and list entries are paired by position, so card n stands for
 * functionArr entry n, and gotoNext relies on that pairing. The keyword of each Function picks the
 * icon, the description and the destination, so the keyword chains in setFunctionView and gotoNext
 * must stay in step.
 */
package hxkj.jgpt.activity.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.domain.Function;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能首页
 */
public class FunctionHomeActivity extends BaseActivity {

    /**
     * The four card slots are addressed by position 0 to 3; each slot has a container, an icon, a
     * title and a detail view, which setFunctionView fills together.
     */
    private RelativeLayout function_one_view, function_two_view, function_three_view, function_four_view;
    private ImageView function_one_image, function_two_image, function_three_image, function_four_image;
    private TextView function_one_title, function_two_title, function_three_title, function_four_title;
    private TextView function_one_detail, function_two_detail, function_three_detail, function_four_detail;
    /**
     * Shown only when the fetched list is empty, in place of the cards.
     */
    private RelativeLayout no_function_view;

    /**
     * Filled only from a successful response and cleared first, so each fetch replaces the list
     * instead of growing it; indexes here match card positions.
     */
    private ArrayList<Function> functionArr = new ArrayList<>();
    private boolean isRequest = false;

    /**
     * Fetching on every resume, not just on create, refreshes the cards each time the user comes
     * back from a sub-screen. The reply arrives asynchronously, so the previous cards stay on
     * screen until it lands.
     */
    @Override
    protected void onResume() {
        requestData();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_home);

        function_one_view = (RelativeLayout) findViewById(R.id.function_one_view);
        function_two_view = (RelativeLayout) findViewById(R.id.function_two_view);
        function_three_view = (RelativeLayout) findViewById(R.id.function_three_view);
        function_four_view = (RelativeLayout) findViewById(R.id.function_four_view);

        function_one_image = (ImageView) findViewById(R.id.function_one_image);
        function_two_image = (ImageView) findViewById(R.id.function_two_image);
        function_three_image = (ImageView) findViewById(R.id.function_three_image);
        function_four_image = (ImageView) findViewById(R.id.function_four_image);

        function_one_title = (TextView) findViewById(R.id.function_one_title);
        function_two_title = (TextView) findViewById(R.id.function_two_title);
        function_three_title = (TextView) findViewById(R.id.function_three_title);
        function_four_title = (TextView) findViewById(R.id.function_four_title);

        function_one_detail = (TextView) findViewById(R.id.function_one_detail);
        function_two_detail = (TextView) findViewById(R.id.function_two_detail);
        function_three_detail = (TextView) findViewById(R.id.function_three_detail);
        function_four_detail = (TextView) findViewById(R.id.function_four_detail);

        no_function_view = (RelativeLayout) findViewById(R.id.no_function_view);

        addClickListener();
    }

    private void addClickListener() {
        // Each card forwards its fixed position, and gotoNext looks up the list entry at that
        // position.
        function_one_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNext(0);
            }
        });
        function_two_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNext(1);
            }
        });
        function_three_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNext(2);
            }
        });
        function_four_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNext(3);
            }
        });
    }

    /**
     * Routes by the keyword of the entry at index. Three keywords open a screen, two others only
     * show a "coming soon" toast, and any other keyword does nothing. A card is made visible only
     * when updateView filled its position, so its index lies within functionArr.
     */
    private void gotoNext(int index) {
        Function model = functionArr.get(index);
        if (model.getKeyword().equals("shgl")) {
            Intent it = new Intent(this, MerchantManageActivity.class);
            startActivity(it);
        } else if (model.getKeyword().equals("sbtj")) {
            Intent it = new Intent(this, DeviceStatisticsActivity.class);
            startActivity(it);
        } else if (model.getKeyword().equals("sbjk")) {
            ToastUtil.showToast(this, "该功能暂未上线，敬请期待");
        } else if (model.getKeyword().equals("sbgl")) {
            ToastUtil.showToast(this, "该功能暂未上线，敬请期待");
        } else if (model.getKeyword().equals("gssb")) {
            Intent it = new Intent(this, CompanyListActivity.class);
            startActivity(it);
        }
    }

    /**
     * Hiding all four first means a shorter list leaves no stale cards from an earlier fetch. For
     * example, if the list drops from four entries to two, cards three and four stay hidden.
     * Entries past the fourth are passed on, but setFunctionView ignores them.
     */
    private void updateView() {
        function_one_view.setVisibility(View.INVISIBLE);
        function_two_view.setVisibility(View.INVISIBLE);
        function_three_view.setVisibility(View.INVISIBLE);
        function_four_view.setVisibility(View.INVISIBLE);

        for (int i = 0; i < functionArr.size(); i++) {
            Function model = functionArr.get(i);
            setFunctionView(i, model);
        }

        if (functionArr.size() == 0) {
            no_function_view.setVisibility(View.VISIBLE);
        } else {
            no_function_view.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the icon and description from the keyword, then writes them, together with the
     * server-supplied name, into the slot for index. An unknown keyword leaves the icon null and
     * the description empty, but the card is still shown with its name. An index above 3 matches
     * no branch and changes nothing.
     */
    private void setFunctionView(int index, Function model) {
        Drawable drawable = null;
        String detailText = "";
        if (model.getKeyword().equals("shgl")) {
            drawable = getResources().getDrawable(R.mipmap.shanghuguanli);
            detailText = "商户分布及其设备信息";
        } else if (model.getKeyword().equals("sbtj")) {
            drawable = getResources().getDrawable(R.mipmap.shebeitongji2);
            detailText = "在线设备与异常设备";
        } else if (model.getKeyword().equals("sbjk")) {
            drawable = getResources().getDrawable(R.mipmap.jiankong);
            detailText = "设备视频监控查看管理";
        } else if (model.getKeyword().equals("sbgl")) {
            drawable = getResources().getDrawable(R.mipmap.shebeitongji2);
            detailText = "设备信息与管理";
        } else if (model.getKeyword().equals("gssb")) {
            drawable = getResources().getDrawable(R.mipmap.shebeishenhe);
            detailText = "已过审的设备信息管理";
        }

        // Making the slot visible here undoes the hiding done at the start of updateView.
        if (index == 0) {
            function_one_view.setVisibility(View.VISIBLE);
            function_one_image.setImageDrawable(drawable);
            function_one_title.setText(model.getName());
            function_one_detail.setText(detailText);
        } else if (index == 1) {
            function_two_view.setVisibility(View.VISIBLE);
            function_two_image.setImageDrawable(drawable);
            function_two_title.setText(model.getName());
            function_two_detail.setText(detailText);
        } else if (index == 2) {
            function_three_view.setVisibility(View.VISIBLE);
            function_three_image.setImageDrawable(drawable);
            function_three_title.setText(model.getName());
            function_three_detail.setText(detailText);
        } else if (index == 3) {
            function_four_view.setVisibility(View.VISIBLE);
            function_four_image.setImageDrawable(drawable);
            function_four_title.setText(model.getName());
            function_four_detail.setText(detailText);
        }

    }

    /**
     * The empty params send a plain GET. A reply whose state is not "success" shows the server's
     * message and leaves the current cards in place.
     */
    private void requestData() {
        String url = "client/getFunctionList";
        RequestParams params = new RequestParams();

        HttpRequestUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询功能列表结果=" + result);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                    // Only a "success" state is treated as data; its "data" array holds one object
                    // per function.
                    if (resultJson.getString("state").equals("success")) {
                        JSONArray data = resultJson.getJSONArray("data");
                        // If a JSONException is thrown part way through the loop, updateView is
                        // skipped. functionArr then holds only the entries parsed so far, while
                        // the cards still show the old ones.
                        functionArr.clear();
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject tmp = data.getJSONObject(j);
                            Function function = new Function();
                            function.modelWithJSONObject(tmp);
                            functionArr.add(function);
                        }
                        updateView();
                    } else {
                        ToastUtil.showToast(FunctionHomeActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                // A network failure only shows a toast; the cards from the last successful fetch
                // stay as they are.
                ToastUtil.showToast(FunctionHomeActivity.this, "网络错误");
            }
        });
    }
}
