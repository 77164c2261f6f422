/*
 * Holds one record made of ints, doubles, longs and strings, each with a default value. It is
 * filled from an org.json JSONObject by modelWithJsonObject, and any field can also be set
 * directly. Callers create an instance, call modelWithJsonObject on it and then read the result
 * through the getters. That method copies each key that is present and non-null onto the field of
 * the same name, leaves every other field unchanged, and multiplies each time key by 1000 as it
 * reads it. The setters store their argument as given, with no checks or scaling.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with no custom serialization methods or transient fields, so default Java
 * serialization writes every field below, including the raw JSON strings.
 */
public class WorkList implements Serializable {
    /**
     * Each default stays in place until a setter or modelWithJsonObject replaces it. A JSON key
     * that is absent or null leaves the default, so an id of 0 can mean either that the key was
     * missing or that the value really was 0.
     */
    private int id = 0;
    private String dispatch_num = "";
    private String dev_code = "";
    private String dev_name = "";
    private int level = 0;
    private int fault_type = 0;
    private String u_id = "";
    private String phone = "";
    /**
     * lat and lng default to 0, so a record without coordinates reads as 0,0 rather than as
     * missing.
     */
    private double lat = 0;
    private double lng = 0;
    private String ip = "";
    private String build_company = "";
    private String brand = "";
    private String memo = "";
    private int alert_level = 0;
    private int order_status = 0;
    /**
     * Each of the seven long time fields (fault, dispatch, order, scan, repair, end and finish)
     * holds the JSON number times 1000 when it comes from modelWithJsonObject, but holds the
     * unscaled argument when it comes from a setter.
     */
    private long fault_time = 0;
    private long dispatch_time = 0;
    private long order_time = 0;
    private long scan_time = 0;
    private long repair_time = 0;
    private long end_time = 0;


    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    private int dev_type = 0;
    private String crossing_name = "";
    /**
     * parts_list, add_list and commit_message default to the text "{}" and are kept as plain
     * strings. modelWithJsonObject reads them with getString and does not parse them, so any code
     * that needs their structure must parse them itself.
     */
    private String parts_list = "{}";
    private String add_list = "{}";
    private String commit_message = "{}";
    private String apply_u_id = "";
    private String approval_u_id = "";
    private int crossing_type = 0;
    private long finish_time = 0;
    private String pic1 = "";
    private String pic2 = "";
    private String o_id = "";
    private String nick_name = "";
    private String approval_name = "";
    private String apply_name = "";
    private String name = "";
    private int type = 0;
    private int direction = 0;
    /**
     * The three discount fields default to 10.0, and the other two are declared below these
     * accessors. A record whose JSON omits them therefore still carries 10.0 rather than 0.
     */
    private double m_material_discount = 10.0;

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

    private double a_material_discount = 10.0;
    private double artificial_discount = 10.0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDispatch_num() {
        return dispatch_num;
    }

    public void setDispatch_num(String dispatch_num) {
        this.dispatch_num = dispatch_num;
    }

    public String getDev_code() {
        return dev_code;
    }

    public void setDev_code(String dev_code) {
        this.dev_code = dev_code;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFault_type() {
        return fault_type;
    }

    public void setFault_type(int fault_type) {
        this.fault_type = fault_type;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBuild_company() {
        return build_company;
    }

    public void setBuild_company(String build_company) {
        this.build_company = build_company;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getAlert_level() {
        return alert_level;
    }

    public void setAlert_level(int alert_level) {
        this.alert_level = alert_level;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getFault_time() {
        return fault_time;
    }

    public void setFault_time(long fault_time) {
        this.fault_time = fault_time;
    }

    public long getDispatch_time() {
        return dispatch_time;
    }

    public void setDispatch_time(long dispatch_time) {
        this.dispatch_time = dispatch_time;
    }

    public long getOrder_time() {
        return order_time;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public long getScan_time() {
        return scan_time;
    }

    public void setScan_time(long scan_time) {
        this.scan_time = scan_time;
    }

    public long getRepair_time() {
        return repair_time;
    }

    public void setRepair_time(long repair_time) {
        this.repair_time = repair_time;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public String getCrossing_name() {
        return crossing_name;
    }

    public void setCrossing_name(String crossing_name) {
        this.crossing_name = crossing_name;
    }

    public String getParts_list() {
        return parts_list;
    }

    public void setParts_list(String parts_list) {
        this.parts_list = parts_list;
    }

    public String getAdd_list() {
        return add_list;
    }

    public void setAdd_list(String add_list) {
        this.add_list = add_list;
    }

    public String getCommit_message() {
        return commit_message;
    }

    public void setCommit_message(String commit_message) {
        this.commit_message = commit_message;
    }

    public String getApply_u_id() {
        return apply_u_id;
    }

    public void setApply_u_id(String apply_u_id) {
        this.apply_u_id = apply_u_id;
    }

    public String getApproval_u_id() {
        return approval_u_id;
    }

    public void setApproval_u_id(String approval_u_id) {
        this.approval_u_id = approval_u_id;
    }

    public int getCrossing_type() {
        return crossing_type;
    }

    public void setCrossing_type(int crossing_type) {
        this.crossing_type = crossing_type;
    }

    public long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time = finish_time;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getApproval_name() {
        return approval_name;
    }

    public void setApproval_name(String approval_name) {
        this.approval_name = approval_name;
    }

    public String getApply_name() {
        return apply_name;
    }

    public void setApply_name(String apply_name) {
        this.apply_name = apply_name;
    }

    /**
     * Writes into this instance in place and returns nothing. If the same object is refilled, keys
     * missing from the new JSON keep the values from the previous fill instead of going back to
     * the defaults. If a present value cannot be read as the requested type, the getter throws
     * JSONException, and every field assigned before that point stays changed.
     */
    public void modelWithJsonObject(JSONObject js) throws JSONException {
        // isNull is true both when the key is absent and when its value is JSON null, so either
        // case skips the assignment.
        if (!js.isNull("id")) {
            this.id = js.getInt("id");
        }

        if (!js.isNull("dispatch_num")) {
            this.dispatch_num = js.getString("dispatch_num");
        }
        if (!js.isNull("dev_code")) {
            this.dev_code = js.getString("dev_code");
        }
        if (!js.isNull("dev_name")) {
            this.dev_name = js.getString("dev_name");
        }
        // getInt truncates a fractional JSON number, so a level of 2.7 is stored as 2.
        if (!js.isNull("level")) {
            this.level = js.getInt("level");
        }
        if (!js.isNull("fault_type")) {
            this.fault_type = js.getInt("fault_type");
        }
        if (!js.isNull("u_id")) {
            this.u_id = js.getString("u_id");
        }
        if (!js.isNull("phone")) {
            this.phone = js.getString("phone");
        }
        // getDouble also accepts integral JSON numbers, so a lat of 30 is stored as 30.0.
        if (!js.isNull("lat")) {
            this.lat = js.getDouble("lat");
        }
        if (!js.isNull("lng")) {
            this.lng = js.getDouble("lng");
        }
        if (!js.isNull("ip")) {
            this.ip = js.getString("ip");
        }
        if (!js.isNull("build_company")) {
            this.build_company = js.getString("build_company");
        }
        if (!js.isNull("brand")) {
            this.brand = js.getString("brand");
        }
        if (!js.isNull("memo")) {
            this.memo = js.getString("memo");
        }
        if (!js.isNull("alert_level")) {
            this.alert_level = js.getInt("alert_level");
        }
        if (!js.isNull("order_status")) {
            this.order_status = js.getInt("order_status");
        }
        if (!js.isNull("fault_time")) {
            // Scales by 1000 with no range check. A value of 12 is stored as 12000, and any value
            // above Long.MAX_VALUE / 1000 overflows and wraps around without an error.
            this.fault_time = js.getLong("fault_time") * 1000;
        }
        if (!js.isNull("dispatch_time")) {
            this.dispatch_time = js.getLong("dispatch_time") * 1000;
        }
        if (!js.isNull("order_time")) {
            this.order_time = js.getLong("order_time") * 1000;
        }
        if (!js.isNull("scan_time")) {
            this.scan_time = js.getLong("scan_time") * 1000;
        }
        if (!js.isNull("repair_time")) {
            this.repair_time = js.getLong("repair_time") * 1000;
        }
        if (!js.isNull("end_time")) {
            this.end_time = js.getLong("end_time") * 1000;
        }
        if (!js.isNull("dev_type")) {
            this.dev_type = js.getInt("dev_type");
        }
        if (!js.isNull("crossing_name")) {
            this.crossing_name = js.getString("crossing_name");
        }
        if (!js.isNull("parts_list")) {
            this.parts_list = js.getString("parts_list");
        }
        if (!js.isNull("add_list")) {
            this.add_list = js.getString("add_list");
        }
        if (!js.isNull("commit_message")) {
            this.commit_message = js.getString("commit_message");
        }
        if (!js.isNull("apply_u_id")) {
            this.apply_u_id = js.getString("apply_u_id");
        }
        if (!js.isNull("approval_u_id")) {
            this.approval_u_id = js.getString("approval_u_id");
        }
        if (!js.isNull("crossing_type")) {
            this.crossing_type = js.getInt("crossing_type");
        }
        if (!js.isNull("finish_time")) {
            this.finish_time = js.getLong("finish_time") * 1000;
        }
        if (!js.isNull("pic1")) {
            this.pic1 = js.getString("pic1");
        }
        if (!js.isNull("pic2")) {
            this.pic2 = js.getString("pic2");
        }
        if (!js.isNull("o_id")) {
            this.o_id = js.getString("o_id");
        }
        if (!js.isNull("nick_name")) {
            this.nick_name = js.getString("nick_name");
        }
        if (!js.isNull("approval_name")) {
            this.approval_name = js.getString("approval_name");
        }
        if (!js.isNull("apply_name")) {
            this.apply_name = js.getString("apply_name");
        }
        // The checks run in this fixed order, which decides how much is already written when a
        // later one throws. For example, if "type" holds a non-numeric string, name has already
        // been updated but type, direction and the three discounts keep their old values.
        if (!js.isNull("name")) {
            this.name = js.getString("name");
        }
        if (!js.isNull("type")) {
            this.type = js.getInt("type");
        }
        if (!js.isNull("direction")) {
            this.direction = js.getInt("direction");
        }
        // A JSON discount of 8.5 replaces the 10.0 default, while an explicit null keeps 10.0.
        if (!js.isNull("m_material_discount")) {
            this.m_material_discount = js.getDouble("m_material_discount");
        }
        if (!js.isNull("a_material_discount")) {
            this.a_material_discount = js.getDouble("a_material_discount");
        }
        if (!js.isNull("artificial_discount")) {
            this.artificial_discount = js.getDouble("artificial_discount");
        }
    }


}
