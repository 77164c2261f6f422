/*
 * Holds one area record parsed from JSON. A subCity list lets areas form a tree, and
 * currentSelectCity keeps the city chosen at the level above. modelWithJSONObject fills only the
 * basic fields. subCity, currentSelectCity and replaceName are set only through their setters.
 */
package hxkj.jgpt.domain;

import hxkj.jgpt.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	private int id;
	private int  parentId;         
	private String areaName = "";
	private int code;		
	private int level;			
	private boolean isLast;		
	private ArrayList<City>subCity = new ArrayList<City>();
	
	//当前城市也保存上一级当前选择的城市
	private City currentSelectCity = null;
	public void setCurrentSelectCity(City currentSelectCity) {
		this.currentSelectCity = currentSelectCity;
	}
	public City getCurrentSelectCity() {
		return currentSelectCity;
	}
	
	public ArrayList<City> getSubCity() {
		return subCity;
	}
	public void setSubCity(ArrayList<City> subCity) {
		this.subCity = subCity;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isLast() {
		return isLast;
	}
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}
	public void setReplaceName(String replaceName) {
		this.replaceName = replaceName;
	}
	public String getReplaceName() {
		return replaceName;
	}
	/**
	 * Copies each key that is present and not JSON null; other fields keep their current values. A
	 * JSONException, for example from "code":"abc", is logged and stops parsing. Fields read
	 * earlier (id, parentId, areaName) keep their new values.
	 */
	public void modelWithJSONObject(JSONObject js) {
		try {
			if(!js.isNull("id")){
				id = js.getInt("id");
			}
			if(!js.isNull("parentId")){
				parentId = js.getInt("parentId");
			}
			if(!js.isNull("areaName")){
				areaName = js.getString("areaName");
			}
			if(!js.isNull("code")){
				code = js.getInt("code");
			}
			if(!js.isNull("level")){
				level = js.getInt("level");
			}
			if(!js.isNull("isLast")){//是否是最后一级
				isLast = js.getBoolean("isLast");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.i("解析城市数据错误" + e);
		}
	}

	/**
	 * Defaults to an empty string until setReplaceName is called.
	 */
	private String replaceName = "";
}
