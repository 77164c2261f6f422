/*
 * Sums repair prices as doubles: other costs are price × count, and parts are priced singly or
 * through templates whose JSON part lists are parsed into Parts objects. totalPartsModel sends
 * each template's parsed list through totalParts and multiplies the result by the template count,
 * so department discounts are applied part by part. Passing a null department means full price
 * with no discount.
 */
package hxkj.jgpt.util;

import android.util.Log;

import hxkj.jgpt.domain.OtherCost;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceCalculationUtil {
    /**
     * 统计其他费用
     */
    public static double totalOtherCost(ArrayList<OtherCost> otherCostArr){
            // A null list gives 0. Any exception while summing is logged, and the partial total
            // reached so far is returned.
            double total = 0.0f;
            if(otherCostArr != null){
                try{
                    for(int i=0;i<otherCostArr.size();i++){
                        OtherCost tmpOtherCost = otherCostArr.get(i);
                        double signPrice = tmpOtherCost.getPrice() * tmpOtherCost.getCount();
                        total += signPrice;
                    }
                }catch(Exception e){
                    Log.e("vvv","统计其他费用时异常" + e);
                }
            }

            return total;
    }

    /**
     * partsModelArr must not be null, since it is not checked. Each template adds its count times
     * the discounted sum of its parts: a template with count 3 whose parts total 40 adds 120.
     */
    public static double totalPartsModel(ArrayList<PartsModel> partsModelArr,RepairDept dept){
        double total = 0.0f;
        for(int i=0;i<partsModelArr.size();i++){
            PartsModel partsModel = partsModelArr.get(i);
            ArrayList<Parts> dataArr = new ArrayList<>();
            JSONArray listArr = new JSONArray();
            try {
                // The list JSON comes either as an object with a "list" array or as a bare array.
                // Any other start, or none, counts as no parts.
                if(partsModel.getList().startsWith("{")){
                    JSONObject jsonObject = new JSONObject(partsModel.getList());
                    listArr = jsonObject.getJSONArray("list");

                }else if(partsModel.getList().startsWith("[")){
                    listArr = new JSONArray(partsModel.getList());
                }

                for (int j = 0 ;j<listArr.length();j++){
                    JSONObject tmpData = listArr.getJSONObject(j);
                    Parts item = new Parts();
                    item.modelWithJsonObject(tmpData);
                    dataArr.add(item);
                }
                double signePrice = totalParts(dataArr,dept);
                total +=  partsModel.getCount()* signePrice;


            } catch (JSONException e) {
                // A malformed list skips only this template. Templates summed before it and after
                // it still count.
                e.printStackTrace();
                LogUtil.i("模版价格折后计算解析json错误" + e);
            }

        }
        return total;
    }
    /**
     * Each part's price × count is scaled by the department discount for its type: type 0 uses
     * m_material, type 1 uses a_material and type 2 uses artificial. Discounts are on a ten-point
     * scale, so 8 means 0.8: price 50, count 2, type 0 and discount 8 give 80. Parts of any other
     * type add nothing.
     */
    public static double totalParts(ArrayList<Parts> partsArr,RepairDept repairDept){
        double total = 0.0f;
        for(int i=0;i<partsArr.size();i++){
            Parts tmpParts = partsArr.get(i);
            if(tmpParts.getParts_type() == 0){
                if(repairDept != null){
                    total += tmpParts.getPrice() * tmpParts.getCount() * (repairDept.getM_material_discount() / 10.0f);
                }else{
                    total += tmpParts.getPrice() * tmpParts.getCount();
                }
            }else if(tmpParts.getParts_type() == 1){
                if(repairDept != null){
                    total += tmpParts.getPrice() * tmpParts.getCount() * (repairDept.getA_material_discount() / 10.0f);
                }else{
                    total += tmpParts.getPrice() * tmpParts.getCount();
                }
            }else if(tmpParts.getParts_type() == 2){
                if(repairDept != null){
                    total += tmpParts.getPrice() * tmpParts.getCount() * (repairDept.getArtificial_discount() / 10.0f);
                }else{
                    total += tmpParts.getPrice() * tmpParts.getCount();
                }
            }
        }
        return total;
    }
}
