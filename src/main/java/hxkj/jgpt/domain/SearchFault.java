/*
 * Fault record extended with its repair history: device type, order, scan and completion times,
 * description, failure feedback and two picture references. All eight are strings that start
 * empty. modelWithJsonObject lets Fault fill the inherited fields first and then reads these
 * eight, so one JSON object feeds both levels.
 */
package hxkj.jgpt.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障记录：派发的故障（Fault）加上它的维修经过，字段名与 Fault 相同
 */
public class SearchFault extends Fault {
    // 1.设备型号
    private String devType = "";
    // 2.接单时间
    private String orderTime = "";
    // 3.到达（扫码）时间
    private String scanTime = "";
    // 4.完成时间
    private String repairTime = "";
    // 5.故障描述
    private String memo = "";
    // 6.维修失败的反馈
    private String feedback = "";
    // 7.反馈图片1
    private String pic1 = "";
    // 8.反馈图片2
    private String pic2 = "";

    public String getDevType() {
        return devType;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getScanTime() {
        return scanTime;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    @Override
    public void modelWithJsonObject(JSONObject js) throws JSONException {
        // Parent fields are parsed first; a JSONException thrown there stops parsing before any of
        // these fields is touched.
        super.modelWithJsonObject(js);
        // isNull is true for a missing key as well as for JSON null, so an absent key leaves the
        // field as it was: empty on a new object, or the value from an earlier parse when an
        // instance is reused.
        if (!js.isNull("devType")) {
            devType = js.getString("devType");
        }
        if (!js.isNull("orderTime")) {
            orderTime = js.getString("orderTime");
        }
        if (!js.isNull("scanTime")) {
            scanTime = js.getString("scanTime");
        }
        if (!js.isNull("repairTime")) {
            repairTime = js.getString("repairTime");
        }
        if (!js.isNull("memo")) {
            memo = js.getString("memo");
        }
        if (!js.isNull("feedback")) {
            feedback = js.getString("feedback");
        }
        if (!js.isNull("pic1")) {
            pic1 = js.getString("pic1");
        }
        if (!js.isNull("pic2")) {
            pic2 = js.getString("pic2");
        }
    }
}
