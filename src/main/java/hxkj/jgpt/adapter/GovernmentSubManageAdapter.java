/*
 * Lists subordinate accounts with avatar, name, job and phone, plus a switch that enables or
 * disables each account on the server. getView reuses or inflates a row and cellWithModel binds
 * it: the switch is set from user_status with its listener detached, then a listener is attached
 * that writes the new status into the model and calls requestUserStatus. requestUserStatus posts
 * the id and status, shows a toast with the result and, on refusal or network failure, calls
 * restoreUserStatus, which flips the model back and refreshes the list so the switches are
 * redrawn. Row taps go to GovernmentSubManageActivity.gotoEdit.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.mine.GovernmentSubManageActivity;
import hxkj.jgpt.domain.GovernmentSubUser;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GovernmentSubManageAdapter
 * @Description: 用户账号管理
 */
public class GovernmentSubManageAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    /**
     * The list starts empty, so the adapter shows no rows until updateDataSouce is called.
     */
    public GovernmentSubManageAdapter(Context context) {
        this.parentContext = context;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
     * to show the new rows.
     */
    public void updateDataSouce(ArrayList newDataArr){
        this.dataArr = newDataArr;
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        GovernmentSubUser model = (GovernmentSubUser) this.dataArr.get(i);
        LinearLayout cell = null;

        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_government_sub_manage_item, null);
        }

        cellWithModel(cell, model,i);

        return cell;
    }

    private void cellWithModel(LinearLayout cell,final GovernmentSubUser model,int index) {

        CircleImageView user_image = (CircleImageView) cell.findViewById(R.id.user_image);
        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView position_text = (TextView) cell.findViewById(R.id.position_text);
        TextView tell_text = (TextView) cell.findViewById(R.id.tell_text);
        Switch is_use_switch = (Switch) cell.findViewById(R.id.is_use_switch);

        ImageUtil.loadImg(parentContext,model.getAvatar(),user_image,true);
        name_text.setText(model.getRealname());
        position_text.setText(model.getJob_name());
        tell_text.setText(model.getMobile());

        //复用的视图不应触发上一个用户的监听
        is_use_switch.setOnCheckedChangeListener(null);
        // Only 0 shows the switch off; 1 and any other value show it on.
        if(model.getUser_status()==0){
            //false 是关闭的  true是打开的
            is_use_switch.setChecked(false);
        }else{
            is_use_switch.setChecked(true);
        }
        // The switch carries its current model in its tag, so the listener acts on the user bound
        // last rather than one captured when the view was first made.
        is_use_switch.setTag(model);
        is_use_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                GovernmentSubUser subUser = (GovernmentSubUser) compoundButton.getTag();
                // The model is changed locally before the request is sent; a refusal or failure
                // sets the model and the switch back.
                if(isChecked){//启用
                    subUser.setUser_status(1);
                }else{//禁用
                    subUser.setUser_status(0);
                }
                requestUserStatus(subUser);
            }
        });

        //设置点击事件
        cell.setTag(model);
        // The row's tag is the model, so a tap opens the editor for the user shown now; the
        // context must be a GovernmentSubManageActivity or the cast throws.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GovernmentSubUser user = (GovernmentSubUser) v.getTag();

                GovernmentSubManageActivity ac = (GovernmentSubManageActivity) parentContext;
                ac.gotoEdit(user);

            }
        });
    }

    /**
     * Sends the status already written into the model, so callers must set user_status before
     * calling.
     */
    private void requestUserStatus(final GovernmentSubUser model){
        String url = "client/enableOrEmbarUser";

        //{"id":"用户id", "status":"1启用 0禁用"}
        JSONObject json = new JSONObject();
        // If building the JSON fails the error is only printed and the request is still sent with
        // whatever fields were added.
        try {
            json.put("id",model.getId());
            json.put("status",model.getUser_status());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestUtil.post(parentContext, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String resultStr = null;
                try {
                    resultStr = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "更改下级账号状态结果=" + resultStr);

                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    // A reply missing state, or a refusal missing message, throws JSONException
                    // here; it is only printed, so no toast is shown and the switch keeps its new
                    // position.
                    String state = resultJson.getString("state");
                    // Any state other than "success" shows the server's message and sets the
                    // switch back; a user_status other than 0 or 1 gives no toast.
                    if(state.equals("success")){

                        // The toast reports the status that was just sent, read back from the
                        // model.
                        if(model.getUser_status()==0){
                            ToastUtil.showToast(parentContext,"账号已禁用");
                        }else if(model.getUser_status()==1){
                            ToastUtil.showToast(parentContext,"账号已启用");
                        }

                    }else{
                        ToastUtil.showToast(parentContext,resultJson.getString("message"));
                        restoreUserStatus(model);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                ToastUtil.showToast(parentContext, "网络错误");
                // Any HTTP failure, whatever its status code, undoes the local change.
                restoreUserStatus(model);

            }
        }));
    }

    //未改成功时把状态改回去,刷新列表让开关随之复原
    private void restoreUserStatus(GovernmentSubUser model){
        // Example: enabling sets status 1; if the server refuses, 1 becomes 0 again, and any value
        // other than 0 maps to 0. notifyDataSetChanged then rebinds rows, and because
        // cellWithModel detaches the listener before setChecked, the redraw sends no new request.
        model.setUser_status(model.getUser_status()==0 ? 1 : 0);
        notifyDataSetChanged();
    }
}
