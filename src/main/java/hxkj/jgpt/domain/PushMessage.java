/*
 * Parses a push notification object, keeping message_type as text and mapping codes 1 to 4 to a
 * fixed status label in typeState.
 */
package hxkj.jgpt.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public int id;
    public String messageContext = "";
    public String messageType = "";
    public String typeState = "";

    public void modelWithJsonObject(JSONObject js) throws JSONException {
        if (!js.isNull("id"))this.id = js.getInt("id");
        if (!js.isNull("message"))this.messageContext = js.getString("message");
        // message_type is read as an int, so a non-numeric value throws; codes outside 1 to 4
        // leave typeState empty.
        if (!js.isNull("message_type")){
            this.messageType = String.valueOf(js.getInt("message_type"));
            if (messageType.equals("1")){
                typeState = "收到派单通知";
            }else if (messageType.equals("2")){
                typeState = "维修人员已提交验收";
            }else if (messageType.equals("3")){
                typeState = "验收失败";
            }else if (messageType.equals("4")){
                typeState = "验收通过 ";
            }
        }
    }
}
