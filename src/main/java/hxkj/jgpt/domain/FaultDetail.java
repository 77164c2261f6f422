/*
 * Holds one fault-detail record as plain mutable fields, each with a getter and setter, and fills
 * itself from a server JSON object through modelWithJsonObject. Every field starts at a non-null
 * default: an empty string, 0, or 10 for the three discount fields. A getter therefore returns
 * null only if a setter was given one. Parsing overwrites only the fields whose keys are present
 * and non-null, so one instance can be filled from several objects in turn, with the later object
 * winning for the keys it carries. The class is Serializable, so every field type must stay
 * serializable.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障详情每条item信息模型
 */
    public class FaultDetail implements Serializable {

    /**
     * The discount fields default to 10 and keep that value when the JSON lacks the key or holds
     * null; they are the only double fields here.
     */
    private double m_material_discount=10;
    private double a_material_discount=10;
    private double artificial_discount=10;
    private  String nick_name="";
   private int dev_type=0;
    private int direction=0;

    public double getM_material_discount() {
        return m_material_discount;
    }

    public void setM_material_discount(double m_material_discount) {
        this.m_material_discount = m_material_discount;
    }

    public double getA_material_discount() {
        return a_material_discount;
    }

    public void setA_material_discount(double a_material_discount) {
        this.a_material_discount = a_material_discount;
    }

    public double getArtificial_discount() {
        return artificial_discount;
    }

    public void setArtificial_discount(double artificial_discount) {
        this.artificial_discount = artificial_discount;
    }

    /**
     * phone is declared apart from the other fields, but it is parsed from the "phone" key like
     * the rest and defaults to an empty string.
     */
    private  String phone="";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * These fields map one to one to JSON keys of the same name; int fields default to 0 and
     * string fields to an empty string, which callers see whenever the server left the key out.
     */
    private String dev_code = "";
    private int type = 0;
    private String crossing_name = "";
    private int fault_type = 0;
    private String memo = "";
    private String create_time = "";
    private int is_dispatch = 0;
    private int screen_type = 0;
    private String screen_reason = "";
    private int level = 0;
    private int alert_level = 0;
    private String fault_img_url = "";
    private int is_auto_repair = 0;
    private String dev_name = "";
    private String brand = "";
    private String model = "";
    private String ip = "";
    private String description = "";
    private String update_time = "";
    private String o_id = "";
    private String name = "";
    private String uid = "";
    /**
     * id is read with getInt, so org.json also accepts a numeric string such as "42" and stores
     * 42.
     */
    private int id = 0;

    public String getDev_code() {
        return dev_code;
    }

    public void setDev_code(String dev_code) {
        this.dev_code = dev_code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCrossing_name() {
        return crossing_name;
    }

    public void setCrossing_name(String crossing_name) {
        this.crossing_name = crossing_name;
    }

    public int getFault_type() {
        return fault_type;
    }

    public void setFault_type(int fault_type) {
        this.fault_type = fault_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_dispatch() {
        return is_dispatch;
    }

    public void setIs_dispatch(int is_dispatch) {
        this.is_dispatch = is_dispatch;
    }

    public int getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(int screen_type) {
        this.screen_type = screen_type;
    }

    public String getScreen_reason() {
        return screen_reason;
    }

    public void setScreen_reason(String screen_reason) {
        this.screen_reason = screen_reason;
    }

    public int getAlert_level() {
        return alert_level;
    }

    public void setAlert_level(int alert_level) {
        this.alert_level = alert_level;
    }

    public String getFault_img_url() {
        return fault_img_url;
    }

    public void setFault_img_url(String fault_img_url) {
        this.fault_img_url = fault_img_url;
    }

    public int getIs_auto_repair() {
        return is_auto_repair;
    }

    public void setIs_auto_repair(int is_auto_repair) {
        this.is_auto_repair = is_auto_repair;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * getDevName and setDevName read and write the same dev_name field as getDev_name and
     * setDev_name, so both pairs see the same value.
     */
    public String getDevName() {
        return dev_name;
    }

    public void setDevName(String devName) {
        dev_name = devName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }


    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The no-argument constructor leaves every field at its declared default; modelWithJsonObject
     * is the step that loads server data.
     */
    public FaultDetail() {

    }

    /**
     * Copies each known key into its field and skips keys that are missing or JSON null, because
     * isNull reports true for both. A value of the wrong kind, such as "abc" under "type", makes
     * getInt throw JSONException, which propagates to the caller. Fields assigned before the
     * failing key keep their new values and later ones stay as they were, so a failed call can
     * leave a half-updated record. Example: {"id":7,"memo":null} sets id to 7 and leaves memo at
     * its earlier value, such as the default empty string.
     */
    public void modelWithJsonObject(JSONObject js) throws JSONException {

        if (!js.isNull("id")) id = js.getInt("id");
        if (!js.isNull("dev_code")) dev_code = js.getString("dev_code");
        // type, fault_type, is_dispatch, screen_type, level, alert_level and is_auto_repair are
        // ints; getInt truncates a decimal such as 2.9 to 2 instead of rejecting it.
        if (!js.isNull("type")) type = js.getInt("type");
        if (!js.isNull("crossing_name")) crossing_name = js.getString("crossing_name");
        if (!js.isNull("fault_type")) fault_type = js.getInt("fault_type");
        if (!js.isNull("memo")) memo = js.getString("memo");
        if (!js.isNull("create_time")) create_time = js.getString("create_time");
        if (!js.isNull("is_dispatch")) is_dispatch = js.getInt("is_dispatch");
        if (!js.isNull("screen_type")) screen_type = js.getInt("screen_type");
        if (!js.isNull("screen_reason")) screen_reason = js.getString("screen_reason");
        if (!js.isNull("level")) level = js.getInt("level");
        if (!js.isNull("alert_level")) alert_level = js.getInt("alert_level");
        if (!js.isNull("fault_img_url")) fault_img_url = js.getString("fault_img_url");
        if (!js.isNull("is_auto_repair")) is_auto_repair = js.getInt("is_auto_repair");
        // dev_name is set here from "dev_name" only; the camelCase accessors share this field, but
        // no "devName" key is read.
        if (!js.isNull("dev_name")) dev_name = js.getString("dev_name");
        if (!js.isNull("brand")) brand = js.getString("brand");
        if (!js.isNull("model")) model = js.getString("model");
        if (!js.isNull("ip")) ip = js.getString("ip");
        if (!js.isNull("description")) description = js.getString("description");
        if (!js.isNull("update_time")) update_time = js.getString("update_time");
        if (!js.isNull("o_id")) o_id = js.getString("o_id");
        if (!js.isNull("name")) name = js.getString("name");
        if (!js.isNull("uid")) uid = js.getString("uid");
        if (!js.isNull("nick_name")) nick_name = js.getString("nick_name");
        if (!js.isNull("dev_type")) dev_type = js.getInt("dev_type");
        if (!js.isNull("direction")) direction = js.getInt("direction");
        if (!js.isNull("phone")) phone = js.getString("phone");
        // The discounts use getDouble, so an integer such as 8 becomes 8.0, and a missing key
        // leaves the default 10.
        if (!js.isNull("m_material_discount")) m_material_discount = js.getDouble("m_material_discount");
        if (!js.isNull("a_material_discount")) a_material_discount = js.getDouble("a_material_discount");
        if (!js.isNull("artificial_discount")) artificial_discount = js.getDouble("artificial_discount");

    }

}
