/*
 * Models one repair part, read from a server JSON object, with mutable quantity, price, total and
 * discount fields. It also builds the JSON sent back when reporting, which carries only the
 * encrypted id and count. total and discount are stored as given by the JSON or the setters;
 * nothing here derives them from price and count.
 */
package hxkj.jgpt.domain;

import android.content.Context;
import android.util.Log;

import hxkj.jgpt.util.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修配件模型
 */

public class Parts {
    private int id=0;
    private String parts_name="";
    private String parts_model="";
    private String brand="";
    private int parts_type=0;
    private int stock=0;
    private int consume_count=0;
    private double price=0;
    /**
     * count defaults to 1 and discount to 10; both keep these values when the JSON omits them.
     */
    private int count =1;

    private double total=0;

    private double discount=10;

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }



    /**
     * These are public flags with no accessors, set and read directly by callers; they start
     * false, and neither parsing nor serialisation here touches them.
     */
    public  boolean isStartAddThread=false;

    public  boolean isStartReduceThread =false;



    public double getTotal() {
        return total;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParts_name() {
        return parts_name;
    }

    public void setParts_name(String parts_name) {
        this.parts_name = parts_name;
    }

    public String getParts_model() {
        return parts_model;
    }

    public void setParts_model(String parts_model) {
        this.parts_model = parts_model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getParts_type() {
        return parts_type;
    }

    public void setParts_type(int parts_type) {
        this.parts_type = parts_type;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getConsume_count() {
        return consume_count;
    }

    public void setConsume_count(int consume_count) {
        this.consume_count = consume_count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Fills only keys that are present and non-null. A value of the wrong kind throws
     * JSONException to the caller after the earlier fields have already been updated.
     */
    public void modelWithJsonObject(JSONObject js) throws JSONException {

        if (!js.isNull("id")) id = js.getInt("id");
        if (!js.isNull("parts_name")) parts_name = js.getString("parts_name");
        if (!js.isNull("parts_model")) parts_model = js.getString("parts_model");
        if (!js.isNull("brand")) brand = js.getString("brand");
        if (!js.isNull("parts_type")) parts_type = js.getInt("parts_type");
        if (!js.isNull("stock")) stock = js.getInt("stock");
        if (!js.isNull("consume_count")) consume_count = js.getInt("consume_count");
        if (!js.isNull("price")) price = js.getDouble("price");
        if (!js.isNull("count")) count = js.getInt("count");

        if (!js.isNull("total")) total = js.getDouble("total");
        if (!js.isNull("discount")) discount = js.getDouble("discount");
    }
    /**上报时加密json*/
    public JSONObject toJSONObject(Context context){
        // Only id and count are sent. Each is turned into text first (for example, id 15 becomes
        // "15") and then encrypted by RSAUtil with the given context; all other fields are left
        // out of the report.
        JSONObject jsonObject=new JSONObject();

        try {
            jsonObject.put("id",RSAUtil.encryptByPublicKey(context,String.valueOf(id).getBytes()));
            jsonObject.put("count",RSAUtil.encryptByPublicKey(context,String.valueOf(count).getBytes()));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("vvv","配件转成加密json上报时异常"+e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("vvv","配件转成加密json上报时异常"+e);
        }
        return jsonObject;
    }
}
