package hxkj.jgpt.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能权限。
 * 服务端 JSON 字段：keyword (功能标识，例如 "shgl" 商户管理、"sbtj" 设备统计、"sbjk" 设备监控、
 * "sbgl" 设备管理、"gssb" 过审设备), name (功能名称)。
 */
public class Function {
    /** 功能标识 */
    private String keyword = "";
    /** 功能名称 */
    private String name = "";

    /**
     * 缺少或为 null 的字段保持默认值
     */
    public void modelWithJSONObject(JSONObject js) {
        try {
            // getString turns a non-string value into its text, so a numeric keyword or name still
            // parses.
            if (!js.isNull("keyword")) keyword = js.getString("keyword");
            if (!js.isNull("name")) name = js.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }
}
