/*
 * Holds one company's details, filled from a JSON object and read or changed through getters and
 * setters. Fields start at 0, an empty string or false, so values not found in the JSON stay at
 * those defaults. It implements Serializable, so instances can be passed around in serialized
 * form.
 */
package hxkj.jgpt.domain;

import hxkj.jgpt.util.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司信息
 */
public class Company implements Serializable{
	/** 公司id */
	private int id = 0;
	/** 公司名字 */
	private String company = "";
	/** 公司地址 */
	private String companyAddr = "";
	/** 联系人 */
	private String contactPerson = "";
	/** 联系人电话 */
	private String contactPhone = "";
	/** 创建时间 */
	private String creatTime = "";
	/** 是否已经删除 */
	private boolean isDelete = false;
	/** 更新时间 */
	private String updateTime = "";
	
	/**
	 * Each key is copied only when it is present and not JSON null. For {"id":7,"company":null},
	 * id becomes 7 and company keeps its earlier value. A wrongly typed value throws
	 * JSONException, which is logged here. The keys after it are skipped, while those before it
	 * stay set.
	 */
	public void modelWithJSONObject(JSONObject js) {
		try {
			if(!js.isNull("id")){
				id = js.getInt("id");
			}
			if(!js.isNull("company")){
				company = js.getString("company");
			}
			if(!js.isNull("companyAddr")){
				companyAddr = js.getString("companyAddr");
			}
			if(!js.isNull("contactPerson")){
				contactPerson = js.getString("contactPerson");
			}
			if(!js.isNull("contactPhone")){
				contactPhone = js.getString("contactPhone");
			}
			if(!js.isNull("creatTime")){
				creatTime = js.getString("creatTime");
			}
			// getBoolean throws for a value that cannot be read as a boolean, which ends the parse
			// at this key.
			if(!js.isNull("isDelete")){ // 是否被删除
				isDelete = js.getBoolean("isDelete");
			}
			if(!js.isNull("updateTime")){
				updateTime = js.getString("updateTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.i("解析公司数据异常" + e);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
