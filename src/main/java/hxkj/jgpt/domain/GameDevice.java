/*
 * A Serializable record for one game device, filled in place by modelWithJSONObject and read only
 * through getters. There are no setters, so parsing is the only way the fields change after
 * construction. Each call overwrites only the keys present in the given object.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游艺设备信息。
 * 服务端 JSON 字段：deviceName, deviceCode, modelType, deviceImg, auditFile (图片完整地址),
 * title (所属商户名称), status ("0" 未绑定, "1" 已绑定, 其它为报警), isOnline (int，0 离线)。
 */
public class GameDevice implements Serializable {
    /** 设备名称 */
    private String deviceName = "";
    /** 设备编号 */
    private String deviceCode = "";
    /** 设备型号 */
    private String modelType = "";
    /** 设备主体图片 */
    private String deviceImg = "";
    /** 设备备案文件图片 */
    private String auditFile = "";
    /** 所属商户名称 */
    private String title = "";
    /** 绑定状态 */
    private String status = "";
    /** 是否在线 0 离线 */
    private int isOnline = 0;

    /**
     * 缺少或为 null 的字段保持默认值。类型不对时抛出的异常只打印，之前解析的字段保留。
     */
    public void modelWithJSONObject(JSONObject js) {
        try {
            // getString converts any non-null value to text, so a numeric code such as 123 is
            // stored as "123" instead of throwing.
            if (!js.isNull("deviceName")) deviceName = js.getString("deviceName");
            if (!js.isNull("deviceCode")) deviceCode = js.getString("deviceCode");
            if (!js.isNull("modelType")) modelType = js.getString("modelType");
            if (!js.isNull("deviceImg")) deviceImg = js.getString("deviceImg");
            if (!js.isNull("auditFile")) auditFile = js.getString("auditFile");
            if (!js.isNull("title")) title = js.getString("title");
            if (!js.isNull("status")) status = js.getString("status");
            // getInt also accepts numeric strings such as "1" and truncates decimals. A
            // non-numeric value throws, and because this key is parsed last, every string field is
            // already set by then.
            if (!js.isNull("isOnline")) isOnline = js.getInt("isOnline");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getModelType() {
        return modelType;
    }

    public String getDeviceImg() {
        return deviceImg;
    }

    public String getAuditFile() {
        return auditFile;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The raw status code; turning "0", "1" and other values into labels is up to the caller.
     */
    public String getStatus() {
        return status;
    }

    public int getIsOnline() {
        return isOnline;
    }
}
