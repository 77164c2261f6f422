/*
 * Stand-in for the CityPicker library (com.zaaach.citypicker), which no registry here serves:
 * written from the app's calls only. A screen built in code listing city names; tapping one
 * finishes with RESULT_OK and the name as the extra KEY_PICKED_CITY.
 */
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CityPickerActivity extends Activity {

    public static final String KEY_PICKED_CITY = "picked_city";

    /**
     * A fixed list, unlike the library, which loads its cities from a bundled database.
     */
    private static final String[] CITIES = {
            "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "苏州", "武汉",
            "成都", "西安", "长沙", "郑州", "合肥", "福州", "厦门", "南昌", "济南", "青岛",
            "石家庄", "太原", "呼和浩特", "沈阳", "大连", "长春", "哈尔滨", "南宁", "海口", "贵阳",
            "昆明", "拉萨", "兰州", "西宁", "银川", "乌鲁木齐", "东莞", "佛山"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITIES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(KEY_PICKED_CITY, CITIES[position]));
                finish();
            }
        });
        setContentView(list);
    }
}
