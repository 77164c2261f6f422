/*
 * Holds a user profile, usually through a lazily created shared instance that getUser returns and
 * reset replaces. modelWithJsonObject maps server keys onto fields and formats the phone number;
 * clone gives a field-by-field copy.
 */
package hxkj.jgpt.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:用户类
 */
public class User implements Cloneable{
    private String id = "";// uid
	private String realname = ""; //姓名
	private String police_number = "";//警员号
	private String mphone = "";
	private String pic = "";//头像地址
	private String o_name = "";
	private String o_code = "";
	private int level = 0;
	private int type = 0;
	private int is_examine = 0;
	private String d_name = "";
	/**
	 * Keeps the phone number exactly as received, while mphone holds the dashed display form.
	 */
	private String repairPhone = "";

	public void setRepairPhone(String repairPhone) {
		this.repairPhone = repairPhone;
	}

	public String getRepairPhone() {
		return repairPhone;
	}

	//单例模式
	private static User instance;

	public String getPolice_number() {
		return police_number;
	}

	public void setPolice_number(String police_number) {
		this.police_number = police_number;
	}

	public String getO_name() {
		return o_name;
	}

	public void setO_name(String o_name) {
		this.o_name = o_name;
	}

	public String getO_code() {
		return o_code;
	}

	public void setO_code(String o_code) {
		this.o_code = o_code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIs_examine() {
		return is_examine;
	}

	public void setIs_examine(int is_examine) {
		this.is_examine = is_examine;
	}

	public void setD_name(String d_name) {
		this.d_name = d_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMphone() {
		return mphone;
	}

	public void setMphone(String mphone) {
		this.mphone = mphone;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Alias of getO_name; both read the same field, as setOname and setO_name both write it.
	 */
	public String getOname() {
		return o_name;
	}

	public void setOname(String oname) {
		this.o_name = oname;
	}

	public String getOcode() {
		return o_code;
	}

	public void setOcode(String ocode) {
		this.o_code = ocode;
	}

	public String getD_name() {
		return d_name;
	}

	/**
	 * The null check is repeated inside the lock so two threads racing past the first check create
	 * only one instance.
	 */
	public static User getUser(){
		//加锁
        if(instance == null){
            synchronized (User.class){
                if (instance == null){
                    instance = new User();
                }
            }
        }
        return  instance;
	}

	/**
	 * Swaps in a new empty User only if one was created; code still holding the old reference
	 * keeps the old data.
	 */
	public static void reset(){
		if(instance != null){
			instance = new User();
		}
	}

    @Override
    public Object clone() {
        User use = null;
        try{
            // A shallow copy is enough since every field is a String or int. The catch returns
            // null, though Cloneable is implemented.
            use = (User)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return use;
    }
	
	public void modelWithJsonObject(JSONObject js) throws JSONException {
		// Server keys differ from field names: uid feeds id, nick_name realname, picture_url pic.
		if (!js.isNull("uid"))this.id = js.getString("uid");
		if (!js.isNull("nick_name"))this.realname = js.getString("nick_name");
		if (!js.isNull("police_number"))this.police_number = js.getString("police_number");
		if (!js.isNull("phone")){
			try {
				this.mphone = js.getString("phone");
				// Splits as 3-4-rest: "13812345678" becomes "138-1234-5678". A number shorter than
				// 7 characters makes substring throw, and the catch keeps it unformatted; exactly
				// 7 leaves a trailing dash.
				String tmpPhone = this.mphone.substring(0,3)+"-";
				tmpPhone = tmpPhone + this.mphone.substring(3,7)+"-";
				tmpPhone = tmpPhone + this.mphone.substring(7);
				this.mphone = tmpPhone;
			} catch (Exception e) {
				this.mphone = js.getString("phone");
			}
			this.repairPhone = js.getString("phone");
		}
		if (!js.isNull("picture_url"))this.pic = js.getString("picture_url");
		if (!js.isNull("o_name"))this.o_name = js.getString("o_name");
		if (!js.isNull("o_code"))this.o_code = js.getString("o_code");
		if (!js.isNull("d_name"))this.d_name = js.getString("d_name");
		if (!js.isNull("level"))this.level = js.getInt("level");
		if (!js.isNull("type"))this.type = js.getInt("type");
		if (!js.isNull("is_examine"))this.is_examine = js.getInt("is_examine");
	}
}
