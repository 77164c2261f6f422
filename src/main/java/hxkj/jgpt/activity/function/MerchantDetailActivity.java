/*
 * Shows one merchant passed in the intent, then loads its staff and devices from the server in two
 * chained requests. onCreate fills the header from the GameRoomInfo extra and attaches the list
 * adapters. requestData then fetches staff into staff_data_arr and, only on success, calls
 * requestDeviceData, which appends devices to dataArr. Both lists get their height set by hand
 * from measured rows: updateListHeight does this for devices, and the toggle listener switches the
 * staff list between its first row and all rows.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MerchantDetailDeviceAdapter;
import hxkj.jgpt.adapter.MerchantDetailStaffAdapter;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.DistanceUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */
public class MerchantDetailActivity extends Activity {

    /**
     * The merchant comes in as the "model" parcelable extra and must be present, because onCreate
     * and both requests read it without a check.
     */
    private GameRoomInfo model;
    /**
     * The viewer's position, used only to work out the distance to the merchant. Without the
     * extras (the caller had no position) the distance reads as unknown.
     */
    private double lat, lon;

    /**
     * Serves as both the back action and the title text.
     */
    private Button title_back;
    private ImageView main_img;
    private TextView title_text;
    private TextView address_text;
    private TextView detail_address_text;

    private ListView staff_list_view;
    private MerchantDetailStaffAdapter adapter;

    private RelativeLayout open_staff_View;
    private ImageView open_staff_img;

    private ListView device_list_view;
    private MerchantDetailDeviceAdapter device_adapter;

    /**
     * Collected from the first request. The staff adapter was given this list in onCreate, so
     * notifyDataSetChanged is enough to show new entries.
     */
    private ArrayList<HXUser> staff_data_arr = new ArrayList<>();
    /**
     * False means collapsed, so the first tap on the toggle expands the list.
     */
    private boolean is_open_staff = false;

    /**
     * Holds GameDevice entries; the device adapter receives this list only once the device request
     * returns at least one entry.
     */
    private ArrayList dataArr = new ArrayList();
    private boolean isRequest = false;//是否加载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail);

        // The default of 0 never reaches the distance calculation, because the check below tests
        // whether the "lat" extra exists.
        model = getIntent().getParcelableExtra("model");
        lat = getIntent().getDoubleExtra("lat", 0);
        lon = getIntent().getDoubleExtra("lon", 0);

        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("商户详情");
        main_img = (ImageView) findViewById(R.id.main_img);
        title_text = (TextView) findViewById(R.id.title_text);
        address_text = (TextView) findViewById(R.id.address_text);
        detail_address_text = (TextView) findViewById(R.id.detail_address_text);
        open_staff_View = (RelativeLayout) findViewById(R.id.open_staff_View);
        open_staff_img = (ImageView) findViewById(R.id.open_staff_img);
        ImageUtil.loadImg(MerchantDetailActivity.this, model.getImg_one(), main_img, false);
        title_text.setText(model.getName());
        // The distance is computed only when a "lat" extra was sent; otherwise -1 goes to the
        // formatter. getDistance takes longitude before latitude for both points.
        String distance = DistanceUtil.descrptionWithDistance(getIntent().hasExtra("lat") ? DistanceUtil.getDistance(lon, lat, model.getLon(), model.getLat()) : -1);
        // Produces the distance text, " | ", then the address and detail address joined with no
        // separator.
        address_text.setText(distance + " | " + model.getAddress() + model.getAddress_detail());
        // Despite the view's name, this line shows the merchant's operating time, not an address.
        detail_address_text.setText(model.getOperate_time());

        staff_list_view = (ListView) findViewById(R.id.staff_list_view);
        adapter = new MerchantDetailStaffAdapter(this);
        adapter.updateDataSouce(staff_data_arr);
        staff_list_view.setAdapter(adapter);
        // With the divider height at 0, the height formulas below add nothing for dividers.
        staff_list_view.setDividerHeight(0);

        device_list_view = (ListView) findViewById(R.id.device_list_view);
        device_adapter = new MerchantDetailDeviceAdapter(this);
        // Starts with no rows; they appear after requestDeviceData hands over its list.
        device_list_view.setAdapter(device_adapter);
        device_list_view.setDividerHeight(0);

        addClickListener();

        requestData();
    }

    /**
     * 跳转到设备详情
     *
     * @param model
     */
    public void gotoDetail(GameDevice model) {
        Intent it = new Intent(this, DeviceDetailActivity.class);
        it.putExtra("model", model);
        startActivity(it);
    }

    /**
     * 更新设备的list列表高度
     */
    private void updateListHeight() {
        // Measures each row detached, using measure(0, 0), where 0 means an unspecified size, and
        // sums the measured heights. It then fixes the list's height to that total so every row is
        // laid out at once. Example: three rows of 150 px with a divider of 0 give 450; with no
        // rows the height becomes 0.
        int totalHeight = 0;
        for (int i = 0; i < device_adapter.getCount(); i++) {
            View listItem = device_adapter.getView(i, null, device_list_view);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = device_list_view.getLayoutParams();
        params.height = totalHeight + device_list_view.getDividerHeight() * (device_adapter.getCount() - 1);
        device_list_view.setLayoutParams(params);
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        open_staff_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing measures only row 0, so one staff member stays visible, while
                // expanding sums all rows; the icon swaps and is_open_staff flips. Example: with
                // four staff rows of 100 px, expanding gives 400 and collapsing gives 100. With an
                // empty adapter, both branches measure nothing.
                int totalHeight = 0;
                if (is_open_staff) {
                    if (adapter.getCount() > 0) {
                        for (int i = 0; i < 1; i++) {
                            View listItem = adapter.getView(i, null, staff_list_view);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                    }
                    // The collapsed state shows the expand icon.
                    open_staff_img.setImageDrawable(getResources().getDrawable(R.mipmap.zhankai));
                    is_open_staff = false;
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View listItem = adapter.getView(i, null, staff_list_view);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    open_staff_img.setImageDrawable(getResources().getDrawable(R.mipmap.shouqi));
                    is_open_staff = true;
                }
                ViewGroup.LayoutParams params = staff_list_view.getLayoutParams();
                params.height = totalHeight + staff_list_view.getDividerHeight() * (adapter.getCount() - 1);
                staff_list_view.setLayoutParams(params);
            }
        });

    }

    /**
     * 根据商户id获取商户信息
     */
    private void requestData() {
        // The merchant id goes in the path, and the reply carries the staff under data.adminUsers.
        String url = "client/getMerchantInfoById/" + model.getId();

        RequestParams params = new RequestParams();
        isRequest = true;

        HttpRequestUtil.get(this, url, params, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.eLength("vvv", "根据商户id获取商户信息、商户下的员工账号以及商户的设备结果=" + result);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        JSONArray adminUsers = resultJson.getJSONObject("data").getJSONArray("adminUsers");
                        // The inner catch skips a malformed entry, so one bad user does not drop
                        // the rest.
                        for (int j = 0; j < adminUsers.length(); j++) {
                            try {
                                JSONObject tmpUser = adminUsers.getJSONObject(j);
                                HXUser userModel = new HXUser();
                                userModel.userWithModel(tmpUser);
                                // Staff are appended rather than replaced; this request runs once
                                // per onCreate.
                                staff_data_arr.add(userModel);
                            } catch (Exception e) {

                            }
                        }
                        // With zero or one staff member there is nothing to expand, so the toggle
                        // is hidden. INVISIBLE keeps its space in the layout.
                        if (adminUsers.length() <= 1) {
                            open_staff_View.setVisibility(View.INVISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        device_adapter.notifyDataSetChanged();
                        updateListHeight();

                        //商户详情信息和员工成功后，继续获取商户的设备
                        requestDeviceData();
                    } else {
                        ToastUtil.showToast(MerchantDetailActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(MerchantDetailActivity.this, "网络错误");
            }
        }));

    }

    /**
     * 请求设备信息
     */
    private void requestDeviceData() {
        // This loading toast is cancelled when the device reply succeeds.
        ToastUtil.showToast(this, "正在获取数据");
        String url = "client/machine/usbMachineList";

        // The merchant id is sent as the merId field of a JSON POST body.
        JSONObject json = new JSONObject();
        try {
            json.put("merId", model.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("vvv", "参数=" + json.toString());
        isRequest = true;

        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "结果=" + result);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        JSONArray dataJsonArr = resultJson.getJSONArray("data");
                        // An empty array leaves the device adapter and the list height untouched.
                        if (dataJsonArr.length() > 0) {
                            for (int j = 0; j < dataJsonArr.length(); j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                GameDevice model = new GameDevice();
                                model.modelWithJSONObject(tmp);
                                // Devices are appended to dataArr; the device request runs once,
                                // after the merchant request succeeds.
                                dataArr.add(model);
                            }

                            // Handing over the list, notifying the adapter and then re-measuring
                            // makes the new rows visible at their full height.
                            device_adapter.updateDataSouce(dataArr);
                            device_adapter.notifyDataSetChanged();
                            updateListHeight();
                        }
                    } else {
                        ToastUtil.showToast(MerchantDetailActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike requestData, a parse failure here also tells the user with a toast.
                    ToastUtil.showToast(MerchantDetailActivity.this, "返回数据错误");
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the device list stays as it was and only a network error toast
                // appears.
                isRequest = false;
                ToastUtil.showToast(MerchantDetailActivity.this, "网络错误");
            }
        }));
    }

}
