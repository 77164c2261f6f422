/*
 * Lists sub-accounts, each with avatar, real name, job, phone, first venue and an enable switch.
 * Flipping the switch writes the new status into the account model at once and then posts the id
 * and status to client/enableOrEmbarUser. If the server refuses or the request fails, the status
 * is flipped back and the list is redrawn, which returns the switch to its old position. Tapping a
 * row passes the account to gotoEdit on the owning activity, which must be a
 * MerchantSubManageActivity. The model objects are shared by the list, the switch listeners and
 * any pending requests.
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
import hxkj.jgpt.activity.mine.MerchantSubManageActivity;
import hxkj.jgpt.domain.GameRoomInfo;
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

/******************************************************************/
//                          商家下级账号管理适配器                    //
/******************************************************************/

public class MerchantSubManageAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组

    /******************************************************************/

    public MerchantSubManageAdapter(Context context) {
        parentContext = context;
    }

    //更新数据源
    public void updateDataSouce(ArrayList newDataArr) {
        // Replaces the list without notifying the view, so the caller must call
        // notifyDataSetChanged.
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        //得到模型数据
        GovernmentSubUser model = (GovernmentSubUser) dataArr.get(i);

        //复用机制 , 仅加载用户可见的行
        LinearLayout cell = null;
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //将cell的XML文件解析成View
            //参数1:XML文件的id ; 参数2: 子View的父view,一般传null
            cell = (LinearLayout) LayoutInflater.from(
                    parentContext).inflate(
                    R.layout.custom_cell_merchant_sub_manage_item, null);
        }

        //cell上呈现数据
        cellWithModel(cell, model, i);

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, GovernmentSubUser model, int index) {

        //用model数据适配cell
        CircleImageView user_image = (CircleImageView)cell.findViewById(R.id.user_image);
        TextView name_text = (TextView)cell.findViewById(R.id.name_text);
        TextView position_text = (TextView)cell.findViewById(R.id.position_text);
        TextView tell_text = (TextView)cell.findViewById(R.id.tell_text);
        TextView place_text = (TextView)cell.findViewById(R.id.place_text);
        Switch is_use_switch = (Switch)cell.findViewById(R.id.is_use_switch);

        ImageUtil.loadImg(parentContext,model.getAvatar(), user_image, true);
        name_text.setText(model.getRealname());
        position_text.setText(model.getJob_name());
        tell_text.setText(model.getMobile());

        // Only the first venue of the account is shown. getGameRoomInfoArr must not return null.
        if(model.getGameRoomInfoArr().size()>0){

            GameRoomInfo gameRoomInfo = model.getGameRoomInfoArr().get(0);
            place_text.setText(gameRoomInfo.getName());
        }
        else{
            //没有场所时清空复用行上一个用户的场所名
            place_text.setText("");
        }

        //复用的cell上仍挂着旧的监听器,设置状态前先移除,避免误发请求
        is_use_switch.setOnCheckedChangeListener(null);
        // Any status other than 0 counts as enabled and turns the switch on.
        if(model.getUser_status() == 0){
            is_use_switch.setChecked(false);
        }
        else{
            is_use_switch.setChecked(true);
        }

        // The switch carries its model, so the listener acts on the account bound to this row now.
        is_use_switch.setTag(model);
        is_use_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The model is updated before the request; a refusal or failure sets it back.
                GovernmentSubUser subUser = (GovernmentSubUser)buttonView.getTag();
                // A checked switch stores 1 and an unchecked one stores 0, the same mapping used
                // when the switch was set from the model above.
                if (isChecked) {
                    subUser.setUser_status(1);
                } else {
                    subUser.setUser_status(0);
                }
                //启用状态 0:禁用 1:启用
                requestUserStatus(subUser);
            }
        });

        //给cell打上tag
        cell.setTag(model);
        //给cell加上监听器
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //模型
                GovernmentSubUser user = (GovernmentSubUser)view.getTag();
                //跳转到编辑页
                MerchantSubManageActivity ac = (MerchantSubManageActivity)parentContext;
                ac.gotoEdit(user);
            }
        });
    }

    //更改子级账号状态 启用状态 0:禁用 1:启用
    private void requestUserStatus(final GovernmentSubUser model){

        String url = "client/enableOrEmbarUser";

        // The body takes the status the listener just stored, so it reports the switch's new
        // position.
        JSONObject json = new JSONObject();
        // A JSONException here only prints its trace. The request is still sent with whatever
        // fields were added before it.
        try {
            json.put("id",model.getId());
            json.put("status",model.getUser_status());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler runs later. The callbacks read model's status again, which already holds the
        // new value, to pick a toast or undo the change.
        HttpRequestUtil.post(parentContext, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                //json解析
                String result = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch does not
                    // run in practice.
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","更改下级账号状态结果="+result);

                try {
                    JSONObject oJson = new JSONObject(result);
                    // Any other state shows the server's message and sets the switch back.
                    if(oJson.getString("state").equals("success")){
                        // The toast names the status the switch change stored, for example 1 shows
                        // 账号已启用.
                        if(model.getUser_status()==0){
                            ToastUtil.showToast(parentContext,"账号已禁用");
                        }
                        else if(model.getUser_status()==1){
                            ToastUtil.showToast(parentContext,"账号已启用");
                        }
                    }
                    else{
                        // Shows the server's message field. If the reply lacks state or message,
                        // getString throws and the catch below only prints the error.
                        ToastUtil.showToast(parentContext,oJson.getString("message"));
                        restoreUserStatus(model);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure callback, whatever the status code, shows a network error and
                // undoes the local change.
                ToastUtil.showToast(parentContext,"网络错误");
                restoreUserStatus(model);

            }
        }));
    }

    //未改成功时把状态改回去,刷新列表让开关随之复原
    private void restoreUserStatus(GovernmentSubUser model){
        // Flips 0 to 1 and any other value to 0. Because the listener only stores 0 or 1, this
        // restores the value from before the tap.
        model.setUser_status(model.getUser_status()==0 ? 1 : 0);
        // The redraw rebinds the visible rows. The listener is cleared before setChecked during
        // binding, so putting the switch back does not send another request.
        notifyDataSetChanged();
    }
}
