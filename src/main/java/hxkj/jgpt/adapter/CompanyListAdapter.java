/*
 * Lists Company entries by name and address. Each row is tagged with its Company, and a tap passes
 * that Company to gotoDetail on the hosting CompanyListActivity, so the constructor's context must
 * be that activity. Rows are reused when Android supplies a convertView and inflated otherwise.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.CompanyListActivity;
import hxkj.jgpt.domain.Company;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter {



    public CompanyListAdapter(Context activity) {

        parentContext = activity;
    }
    private Context parentContext;

    /**
     * Every element must be a Company, because getView casts it. The list starts empty until
     * updateDataSouce runs.
     */
    private  ArrayList dataArr = new ArrayList();


    /**
     * Keeps a reference to the given list; call notifyDataSetChanged afterwards to redraw.
     */
    public void updateDataSouce(ArrayList newDataArr) {

        dataArr = newDataArr;
    }

    @Override
    public int getCount() {

        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {

        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //得到数据
        Company model = (Company)dataArr.get(position);

        LinearLayout cell = null;
        if (convertView == null) {

            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_company_list_item, null);


        }else {

            cell = (LinearLayout)convertView;

        }

        //数据加载
        cellWithModel(cell, model, position);


        return cell;
    }

    //数据加载
    private void cellWithModel(LinearLayout cell, Company model, int position)
    {
        TextView title_text = (TextView)cell.findViewById(R.id.title_text);
        TextView detail_text = (TextView)cell.findViewById(R.id.detail_text);



        title_text.setText(model.getCompany());
        detail_text.setText(model.getCompanyAddr());

        // The tag, not the captured model, tells the click handler which Company was tapped after
        // the row is recycled.
        cell.setTag(model);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Company model = (Company)view.getTag();
                CompanyListActivity ac =(CompanyListActivity)parentContext;
                ac.gotoDetail(model);

            }
        });




    }

}
