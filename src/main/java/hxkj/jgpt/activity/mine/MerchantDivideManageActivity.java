/*
 * Lets the user pick merchants (GameRoomInfo entries) within a province, city and district
 * hierarchy, then post the chosen set and close. On creation it seeds a selection map from the
 * intent's "gameRoomInfoArr" extra. It then loads the account's area tree from "client/getArea"
 * and fetches merchants for the current district from "client/getMerchantByAreaInfo", refilling
 * the list the adapter shows. The city and district pickers and the search field trigger further
 * merchant requests, and the adapter reports check changes through selectGameRoom. The isRequest
 * flag and setViewEnable hold the pickers back while a request is outstanding, and the finish
 * button posts the selection map through NotificationCenter.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MerchantDivideManageAdapter;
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

public class MerchantDivideManageActivity extends Activity {

	private Button title_back,right_bar_bt;
	private EditText search_input;
	private Button province_bt,city_bt,area_bt;
	private ListView listView;
	private MerchantDivideManageAdapter adpter;

	/**
	 * Only requestMerchantByArea fills this list: it clears it and refills it in place, never
	 * reassigning it, then calls notifyDataSetChanged.
	 */
	private ArrayList dataArr = new ArrayList();//cell的数据源
	
	/**
	 * Root of the area tree. Its current city is the chosen city, and that city's own current city
	 * is the chosen district; a city with no districts points to itself.
	 */
	private City province = new City();//省账号数据
	/**
	 * Filled once by requestAreaInfo and then set as the province's sub-cities. With one entry or
	 * none, the city picker refuses to open.
	 */
	private ArrayList<City> cityArr = new ArrayList<City>();//市账号的集合

	/**
	 * Shared by both pickers and rebuilt before each one opens, so a selected position indexes
	 * straight into cityArr or into the current city's sub-cities.
	 */
	ArrayList<String> options1Items = new ArrayList<>();
	
	/**
	 * Set to true before each POST and back to false in both the success and failure callbacks;
	 * the city and district buttons refuse to open a picker while it is true.
	 */
	private boolean isRequest = false;
	
	private TextView select_text;
	
	/**
	 * Keyed by merchant id. Merchant results reuse these objects, so a checked merchant keeps its
	 * selected state across area changes and new searches.
	 */
	private Map<Integer, GameRoomInfo> tmpSelectModelMap = new HashMap<Integer, GameRoomInfo>();
	//记录接收页面传递过来的数据源
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_divide_manage);
		
		Intent intent = getIntent();
		// Every merchant passed in counts as already selected, so each is flagged and recorded
		// before the list is built.
		ArrayList<GameRoomInfo> gameRoomInfoArr = intent.getParcelableArrayListExtra("gameRoomInfoArr");
		if (gameRoomInfoArr != null) {
			for (int i = 0; i < gameRoomInfoArr.size(); i++) {
				GameRoomInfo model = gameRoomInfoArr.get(i);
				model.setSelect(true);
				tmpSelectModelMap.put(model.getId(), model);
			}
		}
		
		title_back = (Button) findViewById(R.id.title_back);
		title_back.setText("商户管理划分");

		right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
		right_bar_bt.setText("完成");

		search_input = (EditText) findViewById(R.id.search_input);

		province_bt = (Button) findViewById(R.id.province_bt);
		city_bt = (Button) findViewById(R.id.city_bt);
		area_bt = (Button) findViewById(R.id.area_bt);
		select_text = (TextView) findViewById(R.id.select_text);

		listView = (ListView) findViewById(R.id.listView);
		adpter = new MerchantDivideManageAdapter(this);
		
		// The adapter gets the still-empty list; rows appear only after the merchant request
		// returns.
		adpter.updateDataSouce(dataArr);
		listView.setAdapter(adpter);
		listView.setDividerHeight(0);	
		addClickListener();
		// Runs after the map is seeded so the incoming names show at once; requestAreaInfo then
		// starts the chain that ends in the first merchant request.
		updateSelectText();
		requestAreaInfo();
	}
	
	/**
	 * Covers the back button, search field and city and district buttons. The province button and
	 * the finish button stay usable.
	 */
	private void setViewEnable(boolean enabled){
		
		title_back.setEnabled(enabled);
		search_input.setEnabled(enabled);
		
		city_bt.setEnabled(enabled);
		area_bt.setEnabled(enabled);
		
	}
	private void addClickListener() {
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//搜索功能
		search_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Each keystroke sends a new search for the district currently chosen. If no city
				// or no district is selected yet (the city's districts failed to load), typing does
				// nothing.
				City city = province.getCurrentSelectCity();
				if (city != null && city.getCurrentSelectCity() != null) {
					City currentCity = city.getCurrentSelectCity();
					requestMerchantByArea(currentCity);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//选择市按钮
		city_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRequest) {
					ToastUtil.showToast(MerchantDivideManageActivity.this, "正在请求数据");
					return;
				}
				// With fewer than two cities there is nothing to switch to. This holds for a
				// single-city account and also before the area request has filled the list.
				if (cityArr.size() <= 1) {
					ToastUtil.showToast(MerchantDivideManageActivity.this,
							"没有其他城市的权限");
					return;
				}
				// 添加选项数据
				options1Items.clear();
				for (int i = 0; i < cityArr.size(); i++) {
					
					City tmpCity = cityArr.get(i);
					
					options1Items.add(tmpCity.getAreaName());
					
				}
				
				OptionsPickerView pvOptions = new OptionsPickerView.Builder(MerchantDivideManageActivity.this,

						new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3,View v) {
								// 返回的分别是三个级别的选中位置
								String name = options1Items.get(options1);
								Log.i("vvv", "选择了==" + options1 + "  " + option2+ "  " + options3 + "   name==" + name);
								// Positions in options1Items follow cityArr order, so the picker
								// index selects the matching City.
								City currentSelectCity = cityArr.get(options1);
								// 该市还没有区的数据时请求区
								if (currentSelectCity.getSubCity().size() == 0) {
									// requestCityInfo's callback writes districts into
									// province.getCurrentSelectCity(), so the current city must be
									// set before that response is handled; setting it on the
									// following line serves that need.
									requestCityInfo(currentSelectCity);
								} else {
									// A city that already has districts reuses its remembered
									// district, so switching back to it does not reload districts.
									requestMerchantByArea(currentSelectCity.getCurrentSelectCity());
								}
								province.setCurrentSelectCity(currentSelectCity);
								showCitys();
							}
						})
						.setDividerColor(Color.BLACK).setTitleText("选择市")
						.setSubmitText("确认").setTextColorCenter(Color.BLACK)
						.setContentTextSize(20).setOutSideCancelable(false)
						.build();

				pvOptions.setPicker(options1Items);// 一级选择器
				pvOptions.show();
			
			}
		});
		
		//选择区按钮
		area_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (isRequest) {
					ToastUtil.showToast(MerchantDivideManageActivity.this, "正在请求数据");
					return;
				}
				LogUtil.i("区按钮click");
				
				// No city is chosen until area info has loaded, so a tap before then does nothing.
				if (province.getCurrentSelectCity() == null) {
					return;
				}
				ArrayList<City> twonArr = province.getCurrentSelectCity().getSubCity();
				// A city without districts has an empty list and one with a single district has
				// nothing to choose between, so both show the toast.
				if (twonArr.size() <= 1) {
					ToastUtil.showToast(MerchantDivideManageActivity.this,
							"没有可以选择的区域");
					return;
				}
				// 添加选项数据
				options1Items.clear();
				for (int i = 0; i < twonArr.size(); i++) {
					
					City tmpTown = twonArr.get(i);
					
					options1Items.add(tmpTown.getAreaName());
				}

				OptionsPickerView pvOptions = new OptionsPickerView.Builder(MerchantDivideManageActivity.this,

						new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3,View v) {
								// 返回的分别是三个级别的选中位置
								String s = options1Items.get(options1);
								//设置市里的当前选中区
								City selectCity = province.getCurrentSelectCity().getSubCity().get(options1);
								province.getCurrentSelectCity().setCurrentSelectCity(selectCity);
								showCitys();
								//请求商户信息
								requestMerchantByArea(selectCity);
								
							}
						})
						.setDividerColor(Color.BLACK).setTitleText("选择区域")
						.setSubmitText("确认").setTextColorCenter(Color.BLACK)
						.setContentTextSize(20).setOutSideCancelable(false)
						.build();
				pvOptions.setPicker(options1Items);// 一级选择器
				pvOptions.show();
			
			
				
			}
		});
		
		//完成按钮
		right_bar_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				// The map holds every selected merchant, incoming ones included unless unchecked,
				// whichever area is on screen.
				map.put("content", tmpSelectModelMap);
				
				NotificationCenter.getInstance().postNotification(AddGovernmentSubMemberActivity.AddGovenment_Divide_Success, map);
				finish();
				
			}
		});
	}
	
	/**
	 * ListView中子项改变选中状态的回调
	 * @param model
	 * @param isAdd
	 */
	public void selectGameRoom(GameRoomInfo model ,boolean isAdd){
		
		// Keyed by id, so adding a merchant twice keeps one entry and removing an absent id
		// changes nothing.
		if (isAdd) {
			tmpSelectModelMap.put(model.getId(), model);
		}else{
			tmpSelectModelMap.remove(model.getId());
		}
		LogUtil.i("临时记录了"+tmpSelectModelMap.size());
		
		// 更改到集合在显示
		updateSelectText();
	}
	
	private void updateSelectText(){
		
		// Leading spaces pad the text, then each name is followed by ";". For example, "A" and "B"
		// selected give the spaces plus "A;B;" in HashMap iteration order, not selection order;
		// with an empty map only the spaces remain.
		String content = "               ";
		for (GameRoomInfo model : tmpSelectModelMap.values()) {
			content += model.getName()+";";
		}
		select_text.setText(content);
		
		
	}

	/**
	 * 展示当前选中的城市
	 */
	private void showCitys() {
		// Precondition: the province already has a current city; every caller sets one before
		// calling.
		province_bt.setText(province.getAreaName());
		city_bt.setText(province.getCurrentSelectCity().getAreaName());
		City town = province.getCurrentSelectCity().getCurrentSelectCity();
		// The district is null when a city's districts were never loaded, and the button is then
		// left blank.
		if (town == null) {
			area_bt.setText("");
		} else {
			area_bt.setText(town.getAreaName());
		}
	}

	/**
	 * 请求某一个城市的信息(区的数据)
	 * 
	 * @param model
	 */
	private void requestCityInfo(final City model) {
		// The same endpoint as requestAreaInfo, but given a city id it returns that city's towns
		// under data.town.
		String url = "client/getArea";
		JSONObject json = new JSONObject();
		try {
			// 城市id
			json.put("id", model.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		setViewEnable(false);
		isRequest = true;
		HttpRequestUtil.post(this, url, json,
				new CustomAsyncHttpResponseHandler(
						new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								setViewEnable(true);
								isRequest = false;
								String result = null;
								try {
									result = new String(responseBody, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Log.i("vvv", "查询市级区域结果=" + result);
								try {
									JSONObject resultJson = new JSONObject(result);
									String state = resultJson.getString("state");
									if (state.equals("success")) {
										JSONObject allData = resultJson.getJSONObject("data");
										// 区域
										JSONArray townJSONArr = allData.getJSONArray("town");

										ArrayList<City> townArr = new ArrayList<City>();
										for (int i = 0; i < townJSONArr.length(); i++) {
											JSONObject tmpTown = townJSONArr
													.getJSONObject(i);
											City city = new City();
											city.modelWithJSONObject(tmpTown);
											townArr.add(city);
										}

										// 修改省信息数据源
										province.getCurrentSelectCity().setSubCity(townArr);
										//设置当前城市选中的区 (a city without districts stands for itself)
										City town = townArr.size() > 0 ? townArr.get(0) : province.getCurrentSelectCity();
										province.getCurrentSelectCity().setCurrentSelectCity(town);
										// 显示选中的
										showCitys();
										// Merchants are requested for the chosen district, or for
										// the city itself when it has no districts.
										requestMerchantByArea(town);

									} else {
										ToastUtil.showToast(
												MerchantDivideManageActivity.this,
												resultJson.getString("message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// On failure the city keeps an empty sub-city list, so picking it
								// again retries the district request.
								isRequest = false;
								setViewEnable(true);
								ToastUtil.showToast(
										MerchantDivideManageActivity.this, "网络错误");
							}
						}));

	}

	/**
	 * 初始化省账号区域信息的请求
	 */
	private void requestAreaInfo(){
			String url = "client/getArea";
			
			isRequest = true;
			setViewEnable(false);
			// An empty JSON body asks for the account's whole visible area: provinces, cities and,
			// for a single-city account, towns.
			HttpRequestUtil.post(this, url, new JSONObject(),
					new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							isRequest = false;
							setViewEnable(true);
							String result = null;
							try {
								result = new String(responseBody, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("vvv", "查询区域结果=" + result);
							try {
								JSONObject resultJson = new JSONObject(result);
								String state = resultJson.getString("state");
								if (state.equals("success")) {
									// 设置省账号信息  只取第一个省账号

									JSONObject data = resultJson
											.getJSONObject("data");

									// 设置省账号信息 得到省的账号对象
									JSONArray proJsonArr = data
											.getJSONArray("province");
									// Only the first province is used; any others in the array are
									// ignored.
									JSONObject proObject = proJsonArr
											.getJSONObject(0);
									province.modelWithJSONObject(proObject);
									// 市
									JSONArray cityJSONArr = data
											.getJSONArray("city");

									// 当前账号只有一个市账号
									if (cityJSONArr.length() == 1) {
										// 设置省账号的选中市
										City currentSelectCity = new City();
										currentSelectCity
												.modelWithJSONObject(cityJSONArr
														.getJSONObject(0));
										// 设置市数据源
										cityArr.add(currentSelectCity);
										// 区
										JSONArray townArr = data
												.getJSONArray("town");

										for (int i = 0; i < townArr.length(); i++) {
											JSONObject town = townArr
													.getJSONObject(i);
											City tmpCity = new City();
											tmpCity.modelWithJSONObject(town);
											currentSelectCity.getSubCity().add(
													tmpCity);
										}
										// 将第一个区设为该市当前选中的 (a city without districts stands for itself)
										currentSelectCity
												.setCurrentSelectCity(currentSelectCity
														.getSubCity().size() > 0 ? currentSelectCity.getSubCity().get(0) : currentSelectCity);
										
										LogUtil.i("市级账号");
										//请求商户信息
										requestMerchantByArea(currentSelectCity.getCurrentSelectCity());
									} else if (cityJSONArr.length() > 1) {
										// 请求市的信息
										LogUtil.i("省级账号");
										
										for (int i = 0; i < cityJSONArr.length(); i++) {
											JSONObject tmpCityObject = cityJSONArr.getJSONObject(i);
											//初始化
											City city = new City();
											city.modelWithJSONObject(tmpCityObject);
											cityArr.add(city);	
										}
										// 请求第一个城市的数据
										requestCityInfo(cityArr.get(0));
									}
									province.setSubCity(cityArr);
									// Sets the current city that the requestCityInfo callback
									// above writes into.
									province.setCurrentSelectCity(cityArr.get(0));

									// 修改数据源，修改选中值
									showCitys();

								} else {
									ToastUtil.showToast(
											MerchantDivideManageActivity.this,
											resultJson.getString("message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							isRequest = false;
							setViewEnable(true);
							ToastUtil.showToast(MerchantDivideManageActivity.this,
									"网络错误");
						}
					}));
	}
	//根据区域和搜索关键字查询商户
	private void requestMerchantByArea(City model){
		
		// 请求商户信息
		String url = "client/getMerchantByAreaInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("id", model.getId());
			// The district id goes with the current search text; an empty field sends an empty
			// searchKey.
			json.put("searchKey",search_input.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		LogUtil.i("id===" + model.getId());
		// 发送请求
		
		isRequest = true;
		setViewEnable(false);
		HttpRequestUtil.post(this, url, json,
				new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						isRequest = false;
						setViewEnable(true);
						String result = null;
						try {
							result = new String(responseBody, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.i("vvv", "查询商户列表结果=" + result);
						try {
							JSONObject resultJson = new JSONObject(result);
							String state = resultJson.getString("state");
							if (state.equals("success")) {

								JSONArray jsonArr = resultJson
										.getJSONArray("data");
								// The old rows are dropped before the new ones are parsed, so the
								// list shows only this response.
								dataArr.clear();
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject modelJson = jsonArr
											.getJSONObject(i);
									GameRoomInfo gameRoomInfo = new GameRoomInfo();
									gameRoomInfo
											.modelWithJSONObject(modelJson);
									
									//判断临时保存的已选中的数据源中是否有
									GameRoomInfo oldModel = tmpSelectModelMap.get(gameRoomInfo.getId());
									if (oldModel != null) {
										dataArr.add(oldModel);
									}else{
										dataArr.add(gameRoomInfo);	
									}
								}
								adpter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(
										MerchantDivideManageActivity.this,
										resultJson.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list keeps its previous rows and only the flag and views
						// are restored.
						isRequest = false;
						setViewEnable(true);
						ToastUtil.showToast(MerchantDivideManageActivity.this,
								"网络错误");
					}
				}));

		
	}
}
