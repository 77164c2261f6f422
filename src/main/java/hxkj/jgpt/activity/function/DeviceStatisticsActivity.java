/*
 * Loads the areas the signed-in account may browse, then fetches machine counts for one selected
 * area and draws them as an online percentage arc, a ring chart, four count tiles and one bar per
 * sub-area. onCreate binds and styles the views, installs the listeners and calls requestAreaInfo.
 * That request builds a tree rooted at province (cities in subCity, towns in each city's subCity,
 * each level's choice in currentSelectCity) and then requests statistics for the first area. The
 * city and area pickers change the choice in that tree, load a city's towns on first use through
 * requestCityInfo, and end in requestStatisticsDataByArea, whose response drives updateStatistics.
 * The isRequest flag and currentSelectAreaModel are shared by all of these callbacks.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.ArcProgressBar;
import hxkj.jgpt.customView.ColumnarStatisticsView;
import hxkj.jgpt.customView.RingStatisticsView;
import hxkj.jgpt.domain.City;
import hxkj.jgpt.domain.Statistics;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备统计
 */
public class DeviceStatisticsActivity extends Activity {

    private Button title_back;
    private ArcProgressBar arc_progress_bar;
    private RelativeLayout ring_statistics_content_view;
    private LinearLayout colum_content_view;
    private RelativeLayout total_count_view;
    private RelativeLayout zx_count_view;
    private RelativeLayout lx_count_view;
    private RelativeLayout gz_count_view;
    private TextView total_count_text;
    private TextView zx_count_text;
    private TextView lx_count_text;
    private TextView gz_count_text;

    /**
     * Replaced by a new instance on every updateStatistics call, so selectRing always reaches the
     * ring currently on screen.
     */
    private RingStatisticsView ringStatisticsView;

    private Button province_bt;
    private Button city_bt;
    private Button area_bt;

    /**
     * Root of the selection tree: its subCity is cityArr, its currentSelectCity is the chosen
     * city, and that city's currentSelectCity is the chosen town. showCitys reads this chain.
     */
    private City province = new City();
    /**
     * For a city-level account this holds exactly one city. For a province-level account, entry 0
     * is a "全部" entry carrying the province id, followed by the real cities.
     */
    private ArrayList<City> cityArr = new ArrayList<>();
    /**
     * Shared by both pickers and refilled just before each one opens, so picker index i matches
     * index i of the list it was built from.
     */
    ArrayList<String> options1Items = new ArrayList<>();


    /**
     * One row per sub-area from the last successful statistics response. Bar click handlers use
     * their view tag as an index into this list.
     */
    private ArrayList<Statistics> dataArr = new ArrayList<>();

    /**
     * Sums over dataArr, reset at the start of every updateStatistics call.
     */
    private float total_count = 0;
    private float zx_count = 0;
    private float lx_count = 0;
    private float gz_count = 0;

    /**
     * True while a request is in flight. Each of the three requests sets it and clears it in both
     * callbacks. While it is true, the pickers show a toast instead of opening.
     */
    private boolean isRequest = false;

    /**
     * Area of the most recent statistics request, set as soon as that request is sent. The four
     * tiles open this area even if its response later fails. It stays null until the first request
     * is sent.
     */
    private City currentSelectAreaModel = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_statistics);


        title_back = (Button) findViewById(R.id.title_back);
        arc_progress_bar = (ArcProgressBar) findViewById(R.id.arc_progress_bar);
        ring_statistics_content_view = (RelativeLayout) findViewById(R.id.ring_statistics_content_view);

        colum_content_view = (LinearLayout) findViewById(R.id.colum_content_view);


        total_count_view = (RelativeLayout) findViewById(R.id.total_count_view);
        zx_count_view = (RelativeLayout) findViewById(R.id.zx_count_view);
        lx_count_view = (RelativeLayout) findViewById(R.id.lx_count_view);
        gz_count_view = (RelativeLayout) findViewById(R.id.gz_count_view);

        total_count_text = (TextView) findViewById(R.id.total_count_text);
        zx_count_text = (TextView) findViewById(R.id.zx_count_text);
        lx_count_text = (TextView) findViewById(R.id.lx_count_text);
        gz_count_text = (TextView) findViewById(R.id.gz_count_text);


        // The progress colour is converted from a hex string to an RGB string and then to a colour
        // value.
        arc_progress_bar.setProgressColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00D2FF")));

        // White at alpha 50 of 255 gives the faint background track behind the progress arc.
        arc_progress_bar.setArcBgColor(Color.argb(50,255,255,255));

        // Sizes are given in dp and converted to pixels, so the text scales with screen density.
        arc_progress_bar.setFirstTextSize(LayoutUtil.dip2px(this, 36));
        arc_progress_bar.setSecondTextSize(LayoutUtil.dip2px(this, 13));


        // An empty ring is shown until the first statistics arrive. updateStatistics then discards
        // it.
        ringStatisticsView = new RingStatisticsView(this);
        ringStatisticsView.showAlertWithModel(ring_statistics_content_view);


        province_bt = (Button) findViewById(R.id.province_bt);
        city_bt = (Button) findViewById(R.id.city_bt);
        area_bt = (Button) findViewById(R.id.area_bt);

        // Listeners exist before any area data. The pickers rely on isRequest, and on province
        // having no current city, to refuse clicks until requestAreaInfo returns.
        addClickListener();

        // Starts the chain: areas first, then statistics for the first area they yield.
        requestAreaInfo();

    }


    /**
     * The type values passed in are -1 for the total tile, 1 for zx, 0 for lx and 2 for gz. "全部"
     * entries are sent with their replaceName so the next screen gets the real area name. Before
     * the areas have loaded, or when their request failed, there is no area and nothing opens.
     */
    private void gotoDetail(City model, int type) {
        if (model == null) {
            return;
        }
        Intent it = new Intent(this, AreaDeviceListActivity.class);
        it.putExtra("areaId", model.getId());
        it.putExtra("areaName", model.getAreaName().equals("全部") ? model.getReplaceName() : model.getAreaName());
        it.putExtra("type", type);
        startActivity(it);
    }


    /**
     * Wires the back button, the four count tiles and the city and area pickers. province_bt gets
     * no listener, so the province cannot be changed.
     */
    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Each tile reads currentSelectAreaModel at click time, not when the listener is attached,
        // so it follows the latest selection.
        total_count_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail(currentSelectAreaModel, -1);
            }
        });
        zx_count_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gotoDetail(currentSelectAreaModel, 1);
            }
        });
        lx_count_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail(currentSelectAreaModel, 0);
            }
        });
        gz_count_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail(currentSelectAreaModel, 2);
            }
        });


        city_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isRequest) {
                    ToastUtil.showToast(DeviceStatisticsActivity.this, "正在请求数据");
                } else {
                    // A city-level account has exactly one entry here, so there is nothing to
                    // choose.
                    if (cityArr.size() <= 1) {
                        ToastUtil.showToast(DeviceStatisticsActivity.this, "没有其他城市的权限");
                    } else {
                        // Rebuilt from cityArr in order, so the picked index can be used directly
                        // on cityArr.
                        options1Items.clear();
                        //显示城市
                        for (int i = 0; i < cityArr.size(); i++) {
                            City tmpCity = cityArr.get(i);
                            options1Items.add(tmpCity.getAreaName());
                        }
                        //显示
                        OptionsPickerView pvOptions = new OptionsPickerView.Builder(DeviceStatisticsActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                String name = options1Items.get(options1);

                                Log.i("vvv", "选择了==" + options1 + "  " + option2 + "  " + options3 + "   name==" + name);

                                // An empty subCity means the towns were never fetched, or the
                                // entry is the province-wide "全部". requestCityInfo handles both
                                // cases.
                                City currentSelectCity = cityArr.get(options1);
                                if (currentSelectCity.getSubCity().size() == 0) {
                                    requestCityInfo(currentSelectCity);
                                } else {

                                    // Cached towns are reused, but the selection is reset to entry
                                    // 0. Picking a city again always returns to its first town,
                                    // not the one last chosen.
                                    currentSelectCity.setCurrentSelectCity(currentSelectCity.getSubCity().get(0));
                                    requestStatisticsDataByArea(currentSelectCity.getSubCity().get(0));

                                }

                                // This runs before the async town request started above
                                // returns. That callback reads province.getCurrentSelectCity(), so
                                // the new city must already be set here, or the towns would be
                                // attached to the previously selected city.
                                province.setCurrentSelectCity(currentSelectCity);
                                // For a city whose towns are still loading, the area label shows
                                // that city's current town, or stays empty when it has none, until
                                // the town response calls showCitys again.
                                showCitys();

                            }
                        })
                                .setDividerColor(Color.BLACK)
                                .setTitleText("选择市")
                                .setSubmitText("确认")
                                .setTextColorCenter(Color.BLACK)
                                .setContentTextSize(20)

                                .setOutSideCancelable(false)//点击外部不关闭
                                .build();
                        pvOptions.setPicker(options1Items);//一级选择器
                        pvOptions.show();
                    }
                }
            }
        });


        area_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isRequest) {
                    ToastUtil.showToast(DeviceStatisticsActivity.this, "正在请求数据");
                } else {
                    LogUtil.i("区按钮click");

                    //区
                    if (province.getCurrentSelectCity() != null) {


                        ArrayList<City> twonArr = province.getCurrentSelectCity().getSubCity();

                        // One entry means either a single town or the province-wide "全部" city,
                        // which never gets towns, so there is nothing to pick.
                        if (twonArr.size() <= 1) {
                            ToastUtil.showToast(DeviceStatisticsActivity.this, "没有可以选择的区域");
                        } else {
                            options1Items.clear();
                            //显示区域
                            for (int i = 0; i < twonArr.size(); i++) {
                                City tmpTown = twonArr.get(i);
                                options1Items.add(tmpTown.getAreaName());
                            }


                            //显示
                            OptionsPickerView pvOptions = new OptionsPickerView.Builder(DeviceStatisticsActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String s = options1Items.get(options1);

                                    // options1 indexes the same subCity list that options1Items
                                    // was built from, in the same order.
                                    City selectCity = province.getCurrentSelectCity().getSubCity().get(options1);
                                    province.getCurrentSelectCity().setCurrentSelectCity(selectCity);
                                    // Labels are updated at once, before the statistics for the
                                    // new town return.
                                    showCitys();

                                    requestStatisticsDataByArea(selectCity);


                                }
                            })
                                    .setDividerColor(Color.BLACK)
                                    .setTitleText("选择区域")
                                    .setSubmitText("确认")
                                    .setTextColorCenter(Color.BLACK)
                                    .setContentTextSize(20)

                                    .setOutSideCancelable(false)//点击外部不关闭
                                    .build();
                            pvOptions.setPicker(options1Items);//一级选择器
                            pvOptions.show();

                        }
                    }

                }
            }
        });
    }


    /**
     * Locks the back button and both pickers while an area request runs.
     * requestStatisticsDataByArea does not call this and relies on isRequest alone.
     */
    private void setViewEnable(boolean enabled) {
        title_back.setEnabled(enabled);
        city_bt.setEnabled(enabled);
        area_bt.setEnabled(enabled);
    }

    /**
     * Recomputes every figure from dataArr. The total is the sum of zx, lx and gz per row. The
     * server's total field only sets the bar scale. Example: rows (zx 3, lx 1, gz 1) and (zx 5, lx
     * 0, gz 0) give total 10, zx 8 and an online ratio of 80.
     */
    private void updateStatistics() {

        total_count = 0;
        zx_count = 0;
        lx_count = 0;
        gz_count = 0;

        float max_total = 0;

        for (int i = 0; i < dataArr.size(); i++) {
            Statistics model = dataArr.get(i);
            total_count += model.getZx();
            total_count += model.getLx();
            total_count += model.getGz();

            zx_count += model.getZx();
            lx_count += model.getLx();
            gz_count += model.getGz();

            // max_total is the largest per-row total. Every bar is drawn against it, so the
            // busiest sub-area fills the full width.
            if (model.getTotal() > max_total) {
                max_total = model.getTotal();
            }

        }


        float on_line_ratio = 0;
        // With no rows, or all zero, the total is 0. Skipping the division keeps the ratio at 0
        // instead of NaN.
        if (total_count > 0) {
            on_line_ratio = zx_count / total_count * 100;
        }

        arc_progress_bar.setProgress(on_line_ratio);

        // The old ring is removed and a new one is created, instead of feeding new data to the
        // existing view.
        ring_statistics_content_view.removeAllViews();

        ringStatisticsView = new RingStatisticsView(this);
        ringStatisticsView.showAlertWithModel(ring_statistics_content_view);
        ringStatisticsView.setDataSource(zx_count, gz_count, lx_count);


        // The casts truncate the float sums for display. Counts arrive as whole numbers, so
        // nothing is lost.
        total_count_text.setText(String.valueOf((int) total_count));
        zx_count_text.setText(String.valueOf((int) zx_count));
        lx_count_text.setText(String.valueOf((int) lx_count));
        gz_count_text.setText(String.valueOf((int) gz_count));

        // Bars are rebuilt from scratch, one 30dp row per dataArr entry, in response order.
        colum_content_view.removeAllViews();

        for (int i = 0; i < dataArr.size(); i++) {
            Statistics model = dataArr.get(i);
            ColumnarStatisticsView columView = new ColumnarStatisticsView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtil.dip2px(this, 30));
            columView.setLayoutParams(layoutParams);
            columView.setDataSource(model.getArea_name(), max_total, model.getZx(), model.getGz(), model.getLx());

            // The tag stores the row index. dataArr is only refilled just before this rebuild, so
            // the tags stay valid for the bars on screen.
            columView.setTag(i);
            columView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    Statistics clickModel = dataArr.get(index);

                    LogUtil.i("点击了" + clickModel.getArea_name());

                    // Only id and name are filled in. The bar opens the whole sub-area with type
                    // -1, like the total tile.
                    City gotoModel = new City();
                    gotoModel.setAreaName(clickModel.getArea_name());
                    gotoModel.setId(clickModel.getAreaId());

                    gotoDetail(gotoModel, -1);


                }
            });

            colum_content_view.addView(columView);
        }

    }


    /**
     * Precondition: province must already have a current city. Every caller sets one before
     * calling this.
     */
    private void showCitys() {
        province_bt.setText(province.getAreaName());

        city_bt.setText(province.getCurrentSelectCity().getAreaName());

        // Second level of the tree: the chosen town of the chosen city. It can be null while that
        // city's towns are not loaded.
        City town = province.getCurrentSelectCity().getCurrentSelectCity();
        if (town == null) {
            area_bt.setText("");
        } else {
            area_bt.setText(town.getAreaName());
        }

    }


    //请求市级区域
    private void requestCityInfo(City model) {
        // Only the province-wide "全部" entry carries the province id. It has no towns to fetch, so
        // its statistics are requested directly.
        if (model.getId() == province.getId()) {
            requestStatisticsDataByArea(model);
        } else {

            String url = "client/getArea";
            JSONObject json = new JSONObject();
            try {
                json.put("id", model.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The views are locked before posting. Both callbacks unlock them again.
            setViewEnable(false);
            isRequest = true;
            HttpRequestUtil.post(DeviceStatisticsActivity.this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnable(true);
                    isRequest = false;
                    String result = null;
                    try {
                        // On a decoding error, result stays null and the JSON parse below throws,
                        // which the catch only logs.
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "查询市级区域结果=" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("state").equals("success")) {

                            JSONObject data = resultJson.getJSONObject("data");
                            JSONArray townJSONArr = data.getJSONArray("town");
                            ArrayList<City> townArr = new ArrayList<>();

                            // "全部" is added unless there is exactly one town (with none, it is
                            // the only entry). It reuses the city's id and keeps the city's real
                            // name in replaceName, so gotoDetail can show a real name. With a
                            // single town, that town itself is entry 0.
                            if (townJSONArr.length() != 1) {

                                City allArea = new City();
                                allArea.setId(province.getCurrentSelectCity().getId());
                                allArea.setParentId(province.getCurrentSelectCity().getParentId());
                                allArea.setAreaName("全部");
                                allArea.setReplaceName(province.getCurrentSelectCity().getAreaName());
                                allArea.setCode(province.getCurrentSelectCity().getCode());
                                allArea.setLevel(province.getCurrentSelectCity().getLevel());
                                allArea.setLast(province.getCurrentSelectCity().isLast());

                                townArr.add(allArea);
                            }
                            for (int j = 0; j < townJSONArr.length(); j++) {
                                JSONObject tmpTown = townJSONArr.getJSONObject(j);

                                City city = new City();
                                city.modelWithJSONObject(tmpTown);
                                townArr.add(city);
                            }

                            province.getCurrentSelectCity().setSubCity(townArr);
                            // Entry 0 is "全部" when it was added, otherwise the only town. Its
                            // statistics are requested right away.
                            province.getCurrentSelectCity().setCurrentSelectCity(townArr.get(0));
                            showCitys();

                            requestStatisticsDataByArea(townArr.get(0));
                        } else {
                            // On an error state, the city stays selected with an empty subCity.
                            // Picking it again sends a new town request.
                            ToastUtil.showToast(DeviceStatisticsActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    isRequest = false;
                    setViewEnable(true);
                    ToastUtil.showToast(DeviceStatisticsActivity.this, "网络错误");
                }
            }));
        }

    }


    /**
     * Posts an empty body. The number of entries in the response's city array decides between the
     * city-level and province-level branches below.
     */
    private void requestAreaInfo() {
        String url = "client/getArea";

        isRequest = true;
        setViewEnable(false);

        HttpRequestUtil.post(DeviceStatisticsActivity.this, url, new JSONObject(), new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                isRequest = false;
                setViewEnable(true);
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询区域结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {

                        JSONObject data = resultJson.getJSONObject("data");
                        // Only the first province entry is used as the root.
                        province.modelWithJSONObject(data.getJSONArray("province").getJSONObject(0));

                        JSONArray cityJSONArr = data.getJSONArray("city");
                        // A single city means a city-level account. Its towns arrive in the same
                        // response, so no second request is needed.
                        if (cityJSONArr.length() == 1) {//市级

                            City city = new City();
                            city.modelWithJSONObject(cityJSONArr.getJSONObject(0));
                            cityArr.add(city);
                            JSONArray townArr = data.getJSONArray("town");

                            // As in requestCityInfo: "全部" unless there is exactly one town.
                            if (townArr.length() != 1) {

                                City allArea = new City();
                                allArea.setId(city.getId());
                                allArea.setParentId(city.getParentId());
                                allArea.setAreaName("全部");
                                allArea.setReplaceName(city.getAreaName());
                                allArea.setCode(city.getCode());
                                allArea.setLevel(city.getLevel());
                                allArea.setLast(city.isLast());

                                city.getSubCity().add(allArea);
                            }

                            for (int j = 0; j < townArr.length(); j++) {
                                JSONObject town = townArr.getJSONObject(j);
                                City tmpCity = new City();
                                tmpCity.modelWithJSONObject(town);
                                city.getSubCity().add(tmpCity);
                            }

                            // The first town is preselected: "全部" when it was added, otherwise the
                            // only town.
                            city.setCurrentSelectCity(city.getSubCity().get(0));

                            LogUtil.i("市级账号");

                            requestStatisticsDataByArea(city.getSubCity().get(0));

                        } else if (cityJSONArr.length() > 1) {
                            LogUtil.i("省级账号");

                            City allCity = new City();
                            allCity.setId(province.getId());
                            allCity.setParentId(province.getParentId());
                            allCity.setAreaName("全部");
                            allCity.setReplaceName(province.getAreaName());
                            allCity.setCode(province.getCode());
                            allCity.setLevel(province.getLevel());
                            allCity.setLast(province.isLast());
                            cityArr.add(allCity);

                            //省级账号
                            for (int j = 0; j < cityJSONArr.length(); j++) {
                                JSONObject tmpCityObject = cityJSONArr.getJSONObject(j);

                                City city = new City();
                                city.modelWithJSONObject(tmpCityObject);
                                cityArr.add(city);
                            }

                            // Entry 0 is "全部", so the first statistics cover the whole province.
                            // requestCityInfo later sends this entry straight to statistics, too.
                            requestStatisticsDataByArea(cityArr.get(0));
                        }
                        // Runs for both branches. It attaches cityArr and makes its first entry
                        // current before the labels are drawn.
                        province.setSubCity(cityArr);
                        province.setCurrentSelectCity(cityArr.get(0));
                        showCitys();


                    } else {
                        // On an error state, province keeps no current city, so the area picker
                        // stays inert and the tiles have no area to open.
                        ToastUtil.showToast(DeviceStatisticsActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                setViewEnable(true);
                ToastUtil.showToast(DeviceStatisticsActivity.this, "网络错误");
            }
        }));
    }


    /**
     * Fetches per-sub-area machine counts for one area. Its response is the only path to
     * updateStatistics.
     */
    private void requestStatisticsDataByArea(City model) {

        // Set before the response, so the tiles follow the area that was requested even if this
        // request fails.
        currentSelectAreaModel = model;

        // The area id travels in the query string, while the JSON body stays empty.
        String url = "client/machine/getMachineCount?areaId=" + model.getId();
        JSONObject json = new JSONObject();

        // Only the flag is raised here. The back button and pickers stay enabled during this
        // request.
        isRequest = true;


        HttpRequestUtil.post(DeviceStatisticsActivity.this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {


                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询统计结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {

                        // The old rows are cleared only on a successful response with data. On
                        // failure or an error state, the previous figures stay on screen.
                        JSONArray jsonDataArr = resultJson.getJSONArray("data");
                        dataArr.clear();

                        for (int j = 0; j < jsonDataArr.length(); j++) {
                            JSONObject tmpJSON = jsonDataArr.getJSONObject(j);

                            Statistics model = new Statistics();
                            model.modelWithJSONObject(tmpJSON);
                            dataArr.add(model);
                        }
                        updateStatistics();


                    } else {
                        ToastUtil.showToast(DeviceStatisticsActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                isRequest = false;
                // dataArr and the charts are left untouched, so the previous area's figures remain
                // on screen.
                ToastUtil.showToast(DeviceStatisticsActivity.this, "网络错误");


            }
        }));
    }


    /**
     * Delegates to the ring instance currently shown. The annotation limits callers to API 21 and
     * above.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void selectRing(int index) {
        ringStatisticsView.selectRing(index);
    }


}
