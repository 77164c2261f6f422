/*
 * Holds a template record parsed from a server JSON object and sends back only its id and count,
 * each encrypted. modelWithJsonObject fills the fields and derives total from the line items in
 * the list text; toJSONObject builds the outbound object through RSAUtil.
 */
package hxkj.jgpt.domain;

import android.content.Context;
import android.util.Log;

import hxkj.jgpt.util.RSAUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsModel implements Serializable {
    private int id = 0;
    private String template_name = "";
    private String list = "";
    private String create_time = "";
    /**
     * Derived, not read directly: the sum of each item's "total", set only by modelWithJsonObject.
     */
    private double total = 0;
    private int count = 1;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public double getTotal() {
        return total;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void modelWithJsonObject(JSONObject js) throws JSONException {
        if (!js.isNull("id"))this.id = js.getInt("id");
        if (!js.isNull("template_name"))this.template_name = js.getString("template_name");
        // Keeps list as JSON text whether it arrives as a string, object or array, so the shape
        // can be told below by its first character.
        if (!js.isNull("list"))this.list = js.get("list").toString();
        if (!js.isNull("create_time")) this.create_time = js.getString("create_time");
        // An object uses its inner "list" array, and an array is used as is:
        // [{"total":2.5},{"total":1.5}] gives 4.0. Any other text leaves total unchanged; an item
        // without "total" throws before count is read.
        if (this.list.startsWith("{")){
            JSONObject detail = new JSONObject(this.list);
            JSONArray list;
            total = 0;
            list = detail.getJSONArray("list");
            double tmpTotal;
            for (int i =0;i<list.length();i++){
                tmpTotal = list.getJSONObject(i).getDouble("total");
                total = total+ tmpTotal;
            }
        }else if (this.list.startsWith("[")){
            JSONArray list;
            total = 0;
            list = new JSONArray(this.list);
            double tmpTotal;
            for (int i =0;i<list.length();i++){
                tmpTotal = list.getJSONObject(i).getDouble("total");
                total = total+ tmpTotal;
            }
        }

        if (!js.isNull("count"))this.count = js.getInt("count");
    }

    /**
     * On any failure the error is logged and the object is returned with whatever was put so far.
     */
    public JSONObject toJSONObject(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", RSAUtil.encryptByPublicKey(context, String.valueOf(this.id).getBytes()));
            jsonObject.put("count", RSAUtil.encryptByPublicKey(context, String.valueOf(this.count).getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("vvv","模版转成加密json上报时异常"+e );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("vvv","模版转成加密json上报时异常"+e );
        }
        return jsonObject;
    }
}
