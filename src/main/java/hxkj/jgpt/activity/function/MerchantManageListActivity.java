/*
 * Lists merchants for one area and lets the user narrow that area by city and district and filter
 * it with a search key. On creation the activity fetches the account's area tree. A single city in
 * the reply is treated as a city-level account whose districts come in the same reply. Several
 * cities are treated as a province-level account, and the first city's districts are fetched in a
 * second request. The province object holds the chosen city, which in turn holds its chosen
 * district; showCitys reads that chain into the button labels, and each merchant query sends the
 * id of the area it is given plus the current search text. While a request is pending, isRequest
 * is set and the back, city and district buttons are disabled, and merchantRequestCount lets only
 * the newest merchant reply update the list. Picking a merchant closes the screen and posts the
 * merchant, after a short delay, under MerchantManageActivity's selection notification.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.OptionsPickerView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MerchantMangeListAdapter;
import hxkj.jgpt.domain.City;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantManageListActivity extends Activity {

    private Button title_back,province_bt,city_bt,area_bt;
    private EditText search_input;
    private ListView listView;
    private MerchantMangeListAdapter adpter;
    /**
     * Merchant models shown in the list. This list is handed to the adapter once in onCreate; each
     * reply clears and refills it in place and then notifies the adapter, instead of passing a new
     * list.
     */
    private ArrayList dataArr = new ArrayList();
    /**
     * Position read from the launching intent, 0 when the extra is missing, and passed on to the
     * adapter.
     */
    private double lat,lon;
    private ImageView list_image;

    /**
     * Root of the selection chain: the province holds its cities and the chosen city, and each
     * city holds its districts and the chosen district.
     */
    private City province = new City();  //省
    /**
     * Cities the account may switch between, in the order the server sent them. It is also set as
     * the province's city list, and the city picker's indexes point into it.
     */
    private ArrayList<City> cityArr = new ArrayList<>();
    /**
     * Labels for whichever picker is open. The list is rebuilt each time a picker opens, so a
     * picked index maps straight back to the list the labels came from.
     */
    ArrayList<String> options1Items=new ArrayList<>();

    /**
     * True from sending a request until its reply is handled. The city and district buttons show a
     * busy toast instead of opening a picker while it is set.
     */
    private boolean isRequest = false;
    /**
     * Counts the merchant requests sent. Only the reply to the latest one is shown and releases
     * the buttons, so an older search or district that answers late changes nothing.
     */
    private int merchantRequestCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_manage_list);



        lat = getIntent().getDoubleExtra("lat",0);
        lon = getIntent().getDoubleExtra("lon",0);

        title_back = (Button)findViewById(R.id.title_back);
        list_image = (ImageView)findViewById(R.id.list_image);
        search_input  = (EditText)findViewById(R.id.search_input);
        province_bt  = (Button)findViewById(R.id.province_bt);
        city_bt  = (Button)findViewById(R.id.city_bt);
        area_bt  = (Button)findViewById(R.id.area_bt);

        listView = (ListView)findViewById(R.id.listView);

        adpter = new MerchantMangeListAdapter(this,lat,lon);
        adpter.updateDataSouce(dataArr);
        listView.setAdapter(adpter);
        listView.setDividerHeight(0);

        addClickListener();
        // Starts the chain of requests. Until its reply arrives the province has no chosen city,
        // so the district button returns at once and the search box sends nothing.
        requestAreaInfo();
    }



    private void addClickListener() {

        // Tapping empty background only hides the keyboard.
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.activity_MerchantManageList);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });


        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                finish();
            }
        });

        // Closes the screen without hiding the keyboard first, unlike the back button.
        list_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {



                // Each change to the search text reruns the merchant query for the chosen
                // district. Nothing is sent until a district exists. This path does not check
                // isRequest; overlapping replies are sorted out by merchantRequestCount.
                City city = province.getCurrentSelectCity();
                if(city!=null && city.getCurrentSelectCity()!=null){
                    requestMerchantByArea(city.getCurrentSelectCity());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        //城市选择


        city_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isRequest){
                    ToastUtil.showToast(MerchantManageListActivity.this,"正在请求数据");
                    return;
                }

                    // A city-level account has exactly one city, so there is nothing to switch to;
                    // before the area reply the list is empty and the same toast appears.
                    if(cityArr.size()<=1){
                        ToastUtil.showToast(MerchantManageListActivity.this,"没有其他城市的权限");
                        return;
                    }


                closeKeyboard();

                // Labels are added in cityArr order, so picker index n names cityArr.get(n).
                options1Items.clear();
                for (int i=0; i<cityArr.size();i++){
                    City tmpCity = cityArr.get(i);
                    options1Items.add(tmpCity.getAreaName());
                }


                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(MerchantManageListActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {

                        // The name is only logged; the selection is taken from cityArr by index.
                        String name = options1Items.get(options1);
                        Log.i("vvv","选择了=="+options1+"  "+option2+"  "+options3 + "   name=="+name);

                        City currentSelectCity = cityArr.get(options1);

                        // An empty sub list means this city's districts have not been fetched yet.
                        // A city already fetched keeps its cached districts and its last chosen
                        // district, whose merchants are queried again.
                        if(currentSelectCity.getSubCity().size()==0){
                            requestCityInfo(currentSelectCity);
                        }else{
                            requestMerchantByArea(currentSelectCity.getCurrentSelectCity());
                        }
                        // The district reply attaches its list to the province's current city, so
                        // this selection has to be in place by the time that reply is handled.
                        // showCitys then shows the new city and the district it already has, or a
                        // blank district.
                        province.setCurrentSelectCity(currentSelectCity);
                        showCitys();

                    }
                }).setDividerColor(Color.BLACK)
                        .setTitleText("选择市")
                        .setSubmitText("确认")
                        .setTextColorCenter(Color.BLACK).setContentTextSize(20)
                        .setOutSideCancelable(false).build();

                pvOptions.setPicker(options1Items);
                pvOptions.show();

            }
        });


        //区域选择
        area_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(isRequest){
                ToastUtil.showToast(MerchantManageListActivity.this,"正在请求数据");
                return;
            }

                LogUtil.i("区按钮click");


                // No city has been chosen yet, which is the case until the area reply arrives.
                if(province.getCurrentSelectCity()==null){
                    return;
                }

                ArrayList<City> twonArr = province.getCurrentSelectCity().getSubCity();

                // A city with one district, or a city that stands for itself with no districts,
                // offers nothing to choose.
                if(twonArr.size()<=1){
                    ToastUtil.showToast(MerchantManageListActivity.this,"没有可以选择的区域");
                    return;
                }

                closeKeyboard();
                options1Items.clear();
                for (int i=0; i<twonArr.size();i++){
                    City tmpTown = twonArr.get(i);
                    options1Items.add(tmpTown.getAreaName());
                }


                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(MerchantManageListActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {

                        String name = options1Items.get(options1);

                        // Labels were built from this same sub list in order, so the picked index
                        // selects the matching district.
                        City selectCity =  province.getCurrentSelectCity().getSubCity().get(options1);
                        province.getCurrentSelectCity().setCurrentSelectCity(selectCity);
                        showCitys();
                        requestMerchantByArea(selectCity);
                    }
                }).setDividerColor(Color.BLACK)
                        .setTitleText("选择区域")
                        .setSubmitText("确认")
                        .setTextColorCenter(Color.BLACK).setContentTextSize(20)
                        .setOutSideCancelable(false).build();

                pvOptions.setPicker(options1Items);
                pvOptions.show();

            }
        });



    }

    private void closeKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view attached to this window supplies a valid token; the back button is used here.
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }


    //跳转到详情界面
    public void gotoDetail(final GameRoomInfo model){
        // The screen is closed first. A background thread then waits 200 ms and posts the chosen
        // model under the key "content", so listeners are called from that thread. If the sleep is
        // interrupted, nothing is posted.
        closeKeyboard();
        finish();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(200);
                    Map map = new HashMap<>();
                    map.put("content",model);
                    NotificationCenter.getInstance().postNotification(MerchantManageActivity.Select_Place_Notification,map);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }


    /**
     * The province button and the search box stay enabled; only the back, city and district
     * buttons follow the request state.
     */
    private void setViewEnable(boolean enabled){
        title_back.setEnabled(enabled);
        city_bt.setEnabled(enabled);
        area_bt.setEnabled(enabled);
    }


    //显示城市文字
    private void showCitys(){
        // Requires the province to have a chosen city. The district label is blanked when that
        // city has no chosen district yet.
        province_bt.setText(province.getAreaName());

        city_bt.setText(province.getCurrentSelectCity().getAreaName());

        City town = province.getCurrentSelectCity().getCurrentSelectCity();

        if(town==null){
            area_bt.setText("");
        }else {
            area_bt.setText(town.getAreaName());
        }

    }

    //请求市级城市数据
    private void requestCityInfo(City model) {



        // Same endpoint as the initial area request, but with a city id the reply's data.town
        // carries that city's districts.
        String url = "client/getArea";
        JSONObject json = new JSONObject();
        try {
            json.put("id",model.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Buttons are disabled before sending and re-enabled in both the success and failure
        // callbacks.
        setViewEnable(false);
        isRequest = true;
        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Buttons come back on here, but a successful reply goes on to
                // requestMerchantByArea, which disables them again until the merchants arrive.
                setViewEnable(true);
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","查询市级区域结果=" + result);

                try {
                    JSONObject resultJson = new JSONObject(result);

                    // The body is expected to carry "state"; anything but "success" shows the
                    // server's "message" instead.
                    if(resultJson.getString("state").equals("success")){


                        JSONObject data = resultJson.getJSONObject("data");

                        JSONArray townJSONArr = data.getJSONArray("town");
                        ArrayList<City>  townArr = new ArrayList<>();
                        for (int j = 0; j<townJSONArr.length(); j++){
                            JSONObject tmpTown = townJSONArr.getJSONObject(j);
                            City city = new City();
                            city.modelWithJSONObject(tmpTown);
                            townArr.add(city);

                        }


                        // The districts are stored on the province's current city rather than on
                        // the argument. Callers therefore select the city first: the picker does
                        // so itself, and requestAreaInfo sets cityArr.get(0) as current in the
                        // same callback that sends this request.
                        province.getCurrentSelectCity().setSubCity(townArr);
                        // The first district becomes the default and its merchants are loaded at
                        // once. A city without districts stands for itself.
                        City town = townArr.size() > 0 ? townArr.get(0) : province.getCurrentSelectCity();
                        province.getCurrentSelectCity().setCurrentSelectCity(town);
                        showCitys();

                        requestMerchantByArea(town);


                    }else{
                        ToastUtil.showToast(MerchantManageListActivity.this,resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // On failure the districts stay as they were and only the buttons and isRequest are
            // restored.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                setViewEnable(true);
                ToastUtil.showToast(MerchantManageListActivity.this,"网络错误");
            }
        }));
    }


    //请求区域数据
    private void requestAreaInfo() {



        // No id is sent, so the reply describes the account's own area: its province, its cities
        // and, for a single city, that city's districts.
        String url = "client/getArea";
        isRequest = true;
        setViewEnable(false);
        HttpRequestUtil.post(this, url, new JSONObject(), new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                isRequest = false;
                setViewEnable(true);
                String result = null;
                try {
                    result = new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","查询区域结果=" + result);

                try {
                    JSONObject resultJson = new JSONObject(result);

                    if(resultJson.getString("state").equals("success")){
                        JSONObject data = resultJson.getJSONObject("data");
                        //省
                        JSONArray provinceArr = data.getJSONArray("province");
                        // Only the first province entry is used.
                        JSONObject provinceObject = provinceArr.getJSONObject(0);
                        province.modelWithJSONObject(provinceObject);

                        //市
                        JSONArray cityJSONArr = data.getJSONArray("city");
                        // The number of cities decides the account level. With one city the
                        // districts arrive here; with more, the first city's districts are fetched
                        // separately.
                        if(cityJSONArr.length() ==1){

                            //市级账号
                            City city = new City();
                            city.modelWithJSONObject(cityJSONArr.getJSONObject(0));
                            // cityArr only grows here, and this request is only sent from
                            // onCreate, so the list starts empty.
                            cityArr.add(city);

                            JSONArray townArr = data.getJSONArray("town");
                            for (int j = 0; j<townArr.length(); j++){
                                JSONObject town = townArr.getJSONObject(j);
                                City tmpCity = new City();
                                tmpCity.modelWithJSONObject(town);
                                city.getSubCity().add(tmpCity);
                            }

                            // The first district is selected and queried; a city without
                            // districts stands for itself.
                            city.setCurrentSelectCity(city.getSubCity().size() > 0 ? city.getSubCity().get(0) : city);
                            LogUtil.i("市级账号");
                            // A city-level account queries merchants right away, without a second
                            // area request.
                            requestMerchantByArea(city.getCurrentSelectCity());

                        }else if(cityJSONArr.length() >1){
                            //省级账号
                            LogUtil.i("省级账号");
                            for (int j = 0; j<cityJSONArr.length(); j++){
                                JSONObject tmpCityObject = cityJSONArr.getJSONObject(j);
                                City city = new City();
                                city.modelWithJSONObject(tmpCityObject);
                                cityArr.add(city);
                            }

                            // The first city's district reply later selects its first district and
                            // loads that district's merchants.
                            requestCityInfo(cityArr.get(0));
                        }

                        // Both branches share this step. Example: a province-level account with
                        // three cities ends with cityArr of size 3, the first city chosen and
                        // shown, and a blank district label until the district reply arrives.
                        province.setSubCity(cityArr);
                        province.setCurrentSelectCity(cityArr.get(0));

                        showCitys();


                    }else{
                        ToastUtil.showToast(MerchantManageListActivity.this,resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                setViewEnable(true);
                ToastUtil.showToast(MerchantManageListActivity.this,"网络错误");
            }
        }));
    }

    //查询商户数据
    private void requestMerchantByArea(City model) {
        String url = "client/getMerchantByAreaInfo";
        JSONObject json = new JSONObject();
        try {
            json.put("id",model.getId());
            // The search key is read when the request is sent; it is an empty string when nothing
            // has been typed.
            json.put("searchKey",search_input.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i("id===" + model.getId());
        isRequest = true;
        setViewEnable(false);
        // Example: typing two letters quickly sends requests numbered 4 and 5. If 4 answers after
        // 5, its number no longer equals the counter (5), so that reply is dropped without
        // touching the list or the buttons.
        final int requestNumber = ++merchantRequestCount;
        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (requestNumber != merchantRequestCount) {
                    return;
                }

                isRequest = false;
                setViewEnable(true);
                String result = null;
                try {
                    result = new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","查询商户列表结果=" + result);


                try {
                    JSONObject resultJson = new JSONObject(result);

                    if(resultJson.getString("state").equals("success")){
                        JSONArray jsonArr = resultJson.getJSONArray("data");

                        // The list is replaced rather than appended to; an empty data array leaves
                        // the screen with no merchants.
                        dataArr.clear();
                        for (int j = 0 ; j<jsonArr.length();j++){
                            JSONObject modelJson = jsonArr.getJSONObject(j);
                            GameRoomInfo gameRoomInfo = new GameRoomInfo();
                            gameRoomInfo.modelWithJSONObject(modelJson);
                            dataArr.add(gameRoomInfo);
                        }

                        adpter.notifyDataSetChanged();

                    }else{
                        // On a non-success state the old list stays on screen and only the server
                        // message is shown.
                        ToastUtil.showToast(MerchantManageListActivity.this,resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed older request is ignored as well, so it neither shows a toast nor
                // re-enables the buttons while a newer request is pending.
                if (requestNumber != merchantRequestCount) {
                    return;
                }
                isRequest = false;
                setViewEnable(true);
                ToastUtil.showToast(MerchantManageListActivity.this,"网络错误");
            }
        }));
    }
}
