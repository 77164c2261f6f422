/*
 * Models one extra cost, read from the JSON keys name, remark, price and count, and written back
 * as JSON with price and count encrypted through RSAUtil.
 */
package hxkj.jgpt.domain;

import android.content.Context;
import android.util.Log;

import hxkj.jgpt.util.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他额外费用模型
 */

public class OtherCost {
    private String cost_name="";
    private String cost_state="";
    private double price=0;
    /**
     * count defaults to 1 and stays 1 when the JSON has no count key.
     */
    private int count =1;
    public String getCost_name() {
        return cost_name;
    }

    public void setCost_name(String cost_name) {
        this.cost_name = cost_name;
    }

    public String getCost_state() {
        return cost_state;
    }

    public void setCost_state(String cost_state) {
        this.cost_state = cost_state;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public void modelWithJsonObject(JSONObject js) throws JSONException {

        if(!js.isNull("name"))cost_name=js.getString("name");
        if(!js.isNull("remark"))cost_state=js.getString("remark");
        if(!js.isNull("price"))price=js.getDouble("price");
        if(!js.isNull("count"))count=js.getInt("count");

    }
    public JSONObject toJSONObject(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("name",cost_name);
            jsonObject.put("remark",cost_state);
            // Each number is turned into text before its bytes are encrypted; for example, price
            // 12.5 becomes "12.5" and price 3 becomes "3.0".
            jsonObject.put("price",RSAUtil.encryptByPublicKey(context,String.valueOf(price).getBytes()));
            jsonObject.put("count",RSAUtil.encryptByPublicKey(context,String.valueOf(count).getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("vvv","其他费用转成加密json上报时异常"+e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("vvv","其他费用转成加密json上报时异常"+e);
        }
        return jsonObject;
    }

}
