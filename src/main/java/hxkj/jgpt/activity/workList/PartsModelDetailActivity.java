/*
 * Shows the parts of one saved template and its total price. All the work happens in onCreate. It
 * reads a PartsModel and an optional RepairDept from the launching intent and parses the
 * template's JSON parts list into Parts objects for the list adapter. It then prints a total,
 * recomputed from those parts when a department is present and otherwise taken from the template's
 * stored total.
 */
package hxkj.jgpt.activity.workList;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.PartsModelDetailListAdapter;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.PriceCalculationUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsModelDetailActivity extends BaseActivity
{
    /**
     * Filled once in onCreate from the template JSON; the same list feeds both the adapter and the
     * price calculation.
     */
    private ArrayList<Parts> dataArr = new ArrayList<>();
    private ListView list_view;

    private PartsModel model = null;
    private RepairDept repairDept = null;

    private TextView title;
    private Button title_back, right_bar_bt;

    private PartsModelDetailListAdapter partsModelDetailListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parts_model_detail);

        // The template is dereferenced below without a null check, so the caller must pass a
        // "model" extra; "repairDept" is optional.
        model = (PartsModel) getIntent().getSerializableExtra("model");
        repairDept = (RepairDept) getIntent().getSerializableExtra("repairDept");
        if(repairDept == null) {
        	LogUtil.i("没有维修单位");
        }
        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        title.setText("模板详情");

        TextView parts_model_name_text = (TextView) findViewById(R.id.parts_model_name_text);
        TextView price_text = (TextView) findViewById(R.id.price_text);
        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setDividerHeight(0);

        partsModelDetailListAdapter = new PartsModelDetailListAdapter(this);
        if(repairDept != null) {
        	partsModelDetailListAdapter.setRepairDept(repairDept);
        }

        addClickListener();


        parts_model_name_text.setText("" + model.getTemplate_name());

        JSONArray listArr = new JSONArray();

        try {
            // the parts list is stored either as {"list": [...]} or as a bare array
            if(model.getList().startsWith("{")) {
                // A "{" string without a "list" array makes getJSONArray throw and jumps to the
                // catch, leaving the list without an adapter and the price text unset.
                JSONObject tmpJOData = new JSONObject(model.getList());
                listArr = tmpJOData.getJSONArray("list");
            } else if(model.getList().startsWith("[")) {
                listArr = new JSONArray(model.getList());
            }


            // If the list string starts with neither "{" nor "[", listArr stays empty and the
            // template shows no parts.
            for (int i = 0; i < listArr.length(); i++) {

                // Every element must be a JSON object; a non-object element throws and abandons
                // the parse, and no parts are shown, because the adapter is attached only after
                // the loop.
                JSONObject tmpData = listArr.getJSONObject(i);
                Parts parts = new Parts();
                parts.modelWithJsonObject(tmpData);
                dataArr.add(parts);
            }
            partsModelDetailListAdapter.updateDataSouce(dataArr);
            list_view.setAdapter(partsModelDetailListAdapter);

            if(repairDept != null) {
                // With a department, the total is recomputed from the parsed parts, so it can
                // differ from the stored template total used in the else branch.
                double tmpPrice = PriceCalculationUtil.totalParts(dataArr, repairDept);
                // "%.2f" rounds to two decimals, so 123.456 prints as "总费用: 123.46元".
                price_text.setText("总费用: " + String.format("%.2f", tmpPrice) + "元");
            } else {
                price_text.setText("总费用: " + String.format("%.2f", model.getTotal()) + "元");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i("模版详情页解析json错误" + e);
        }

    }

    private void addClickListener(){

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
