/*
 * A record for one dispatched fault, filled in place from one server JSON row by
 * modelWithJsonObject. It is Serializable so it can be passed whole, for example as an Intent
 * extra. Every field is kept as a string, including the level, order status and fault type codes.
 * faultType is the only field that can be changed after parsing.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 派发的故障（/outerdistribute/distributeList 的一行）
 */
public class Fault implements Serializable {
    // 1.故障ID
    private String id = "";
    // 2.故障编号
    private String faultNum = "";
    // 3.设备名称
    private String devName = "";
    // 4.派单时间
    private String distributeTime = "";
    // 5.维修状态（未维修、维修中...）
    private String repairStatus = "";
    // 6.故障级别 0普通 1紧急 2严重 3特别严重
    private String level = "";
    // 7.接单状态 0未接单 1已接单
    private String orderStatus = "";
    // 8.故障类型 0供电故障 1网络故障 2设备故障 3其他故障
    private String faultType = "";

    public String getId() {
        return id;
    }

    public String getFaultNum() {
        return faultNum;
    }

    public String getDevName() {
        return devName;
    }

    public String getDistributeTime() {
        return distributeTime;
    }

    public String getRepairStatus() {
        return repairStatus;
    }

    public String getLevel() {
        return level;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFaultType() {
        return faultType;
    }

    /**
     * The only setter, so a caller can overwrite the parsed fault type code.
     */
    public void setFaultType(String faultType) {
        this.faultType = faultType;
    }

    /**
     * A key is copied only when present and not JSON null; isNull is true in both cases, so a
     * missing key keeps its previous value. getString turns numbers into text, so a level of 1 is
     * stored as "1".
     */
    public void modelWithJsonObject(JSONObject js) throws JSONException {
        if (!js.isNull("id")) {
            id = js.getString("id");
        }
        if (!js.isNull("faultNum")) {
            faultNum = js.getString("faultNum");
        }
        if (!js.isNull("devName")) {
            devName = js.getString("devName");
        }
        if (!js.isNull("distributeTime")) {
            distributeTime = js.getString("distributeTime");
        }
        if (!js.isNull("repairStatus")) {
            repairStatus = js.getString("repairStatus");
        }
        if (!js.isNull("level")) {
            level = js.getString("level");
        }
        if (!js.isNull("orderStatus")) {
            orderStatus = js.getString("orderStatus");
        }
        if (!js.isNull("faultType")) {
            faultType = js.getString("faultType");
        }
    }
}
