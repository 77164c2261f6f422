/*
 * Builds request parameters whose only field, "data", holds the DES-encrypted JSON of the caller's
 * object. Before encryption, a timestamp and the currently selected server code are added to that
 * object.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONObject;

public class DESUtil {

    public static RequestParams encryptRequestParams(Context context, JSONObject jsonObject) {
        //================加密
        String encryptData = null;
        try {
            //取出时间戳，放在模型中
            jsonObject.put("randStr", new Date().getTime());
            Log.e("vvv", "时间戳=" + jsonObject.get("randStr"));
            SharedPreferences sp = context.getSharedPreferences("Server_info", Context.MODE_PRIVATE);
            // Sends an empty string when no server code has been stored.
            String current_server_num = sp.getString("current_server_code", "");
            jsonObject.put("num", current_server_num);

            encryptData = DES.encryptDES(jsonObject.toString(), "CHANGEME");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "加密错误");
        }
        RequestParams params = new RequestParams();
        params.put("data", encryptData);

        return params;
    }
}
