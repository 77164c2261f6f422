/*
 * Holds one current device fault as delivered in JSON: the crossing and device involved, the fault
 * type and level, dispatch and repair flags, an image address and times. modelWithJsonObject
 * copies each key present in the object onto the field of the same name. isMerge is the one field
 * never read from JSON; it is set only through setMerge. Both getDev_name and getDevName, and
 * their setters, work on the same dev_name field.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentFault implements Serializable{
    // 1.数据库记录的ID
	private int id = 0;
	// 2.设备编号
	private String dev_code = "";
	// 3.设备类型
	private int type = 0;
	// 4.路口名称
	private String crossing_name = "";
	// 5.故障类型
	private int fault_type = 0;
	// 6.故障描述
	private String memo = "";
	// 7.故障创建时间
	private String create_time = "";
	// 8.是否已派单
	private int is_dispatch = 0;
	// 9.告警筛选类型
	private int screen_type = 0;
	// 10.值班人员的确认信息
	private String screen_reason = "";
	// 11.告警级别
	private int level = 0;
	// 12.是否需要上报确认
	private int alert_level = 0;
	// 13.检测故障时拍摄的路口的现场图片
	private String fault_img_url = "";
	// 14.当前故障是否可以自动修复
	private int is_auto_repair = 0;
	// 15.设备类型的名称
	private String dev_name = "";
	// 16.设备品牌
	private String brand = "";
	// 17.设备型号
	private String model = "";
	// 18.设备IP地址
	private String ip = "";
	// 19.故障描述
	private String description = "";
	// 20.数据库最后一次更新时间
	private String update_time = "";
	
	/**
	 * Not part of the JSON data; false until setMerge is called.
	 */
	private boolean isMerge = false;
	
	public boolean isMerge() {
		return isMerge;
	}
	public void setMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	/**故障有效期*/
	private String valid_time = "";

	/**
	 * Fault expiry time kept as a string; filled from the "valid_time" key and never checked or
	 * converted.
	 */
	public String getValid_time() {
		return valid_time;
	}
	public void setValid_time(String valid_time) {
		this.valid_time = valid_time;
	}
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
	 * Alias of getDev_name: reads the same dev_name field.
	 */
	public String getDevName() {
		return dev_name;
	}
	/**
	 * Writes dev_name, so it overwrites whatever setDev_name or the JSON parse stored.
	 */
	public void setDevName(String devName) {
		this.dev_name = devName;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * memo is read from the "memo" key and kept apart from description, which has its own key.
	 */
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	/**
	 * Unlike City and Company, this parser does not catch JSONException: the exception passes to
	 * the caller. Fields assigned before the failing key keep their new values. Keys that are
	 * missing or JSON null are skipped, leaving the field as it was, which on a new object means 0
	 * or an empty string.
	 */
	public void modelWithJsonObject(JSONObject js) throws JSONException {
		// Example: {"id":12,"level":null,"ip":"x"} sets id to 12 and ip to "x" and leaves level
		// and every other field unchanged.
		if(!js.isNull("id")){
			id = js.getInt("id");
		}
		if(!js.isNull("dev_code")){
			dev_code = js.getString("dev_code");
		}
		if(!js.isNull("type")){
			type = js.getInt("type");
		}
		if(!js.isNull("crossing_name")){
			crossing_name = js.getString("crossing_name");
		}
		if(!js.isNull("fault_type")){
			fault_type = js.getInt("fault_type");
		}
		if(!js.isNull("memo")){
			memo = js.getString("memo");
		}
		if(!js.isNull("create_time")){
			create_time = js.getString("create_time");
		}
		// is_dispatch, screen_type, alert_level and is_auto_repair are read as ints. A JSON
		// boolean in any of them makes getInt throw and ends the parse.
		if(!js.isNull("is_dispatch")){
			is_dispatch = js.getInt("is_dispatch");
		}
		if(!js.isNull("screen_type")){
			screen_type = js.getInt("screen_type");
		}
		if(!js.isNull("screen_reason")){
			screen_reason = js.getString("screen_reason");
		}
		if(!js.isNull("level")){
			level = js.getInt("level");
		}
		if(!js.isNull("alert_level")){
			alert_level = js.getInt("alert_level");
		}
		if(!js.isNull("fault_img_url")){
			fault_img_url = js.getString("fault_img_url");
		}
		if(!js.isNull("is_auto_repair")){
			is_auto_repair = js.getInt("is_auto_repair");
		}
		if(!js.isNull("dev_name")){
			dev_name = js.getString("dev_name");
		}
		if(!js.isNull("brand")){
			brand = js.getString("brand");
		}
		if(!js.isNull("model")){
			model = js.getString("model");
		}
		if(!js.isNull("ip")){
			ip = js.getString("ip");
		}
		if(!js.isNull("description")){
			description = js.getString("description");
		}
		if(!js.isNull("update_time")){
			update_time = js.getString("update_time");
		}
		// valid_time is read last, so any earlier failure leaves it untouched.
		if(!js.isNull("valid_time")){
			valid_time = js.getString("valid_time");
		}
	}
}
