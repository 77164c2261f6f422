/*
 * Models a sub-user together with the list of merchants it manages and the list of functions it
 * may use, both filled from one JSON object by userWithModel. Scalar fields accept both snake_case
 * and camelCase keys. The two lists are appended to rather than replaced, so each call adds to
 * what earlier calls produced.
 */
package hxkj.jgpt.domain;

import hxkj.jgpt.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentSubUser implements Serializable {
    private int id=0;
    private int user_status=0;
    private String rolename="";
    private String user_login="";
    private String mobile="";
    private String realname="";
    private String area_id="";
    private String avatar="";
    private String job_name="";



    //子用户管辖的商家列表
    private ArrayList<GameRoomInfo> gameRoomInfoArr =new ArrayList<>();
    //子用户可访问的功能权限列表

    private ArrayList<Function> bfunctions=new ArrayList<>();

    /**
     * When both spellings of a key are present, the camelCase one is read second and wins; for
     * example, user_status 1 and userStatus 2 leave user_status at 2. Any JSONException outside
     * the merchant loop, including a malformed bfunctions element, jumps to the outer catch.
     * Fields and list entries parsed before it stay set, and everything after it is skipped.
     */
    public void userWithModel(JSONObject js) {
        try {
            if(!js.isNull("id"))id=js.getInt("id");
            if(!js.isNull("user_status"))user_status=js.getInt("user_status");
            if(!js.isNull("userStatus"))user_status=js.getInt("userStatus");
            if(!js.isNull("rolename"))rolename=js.getString("rolename");
            if(!js.isNull("user_login"))user_login=js.getString("user_login");
            if(!js.isNull("userLogin"))user_login=js.getString("userLogin");
            if(!js.isNull("mobile"))mobile=js.getString("mobile");
         if(!js.isNull("realname"))realname=js.getString("realname");
            if(!js.isNull("area_id"))area_id=js.getString("area_id");
            if(!js.isNull("areaId"))area_id=js.getString("areaId");
            if(!js.isNull("avatar"))avatar=js.getString("avatar");
            if(!js.isNull("job_name"))job_name=js.getString("job_name");
            if(!js.isNull("jobName"))job_name=js.getString("jobName");
            //管辖商家解析
            if (!js.isNull("bmerchantInfos")) {
                JSONArray ja = js.getJSONArray("bmerchantInfos");

                for (int i = 0; i < ja.length(); i++) {

                    // Each merchant entry has its own try, so an element that is not an object or
                    // fails to parse is dropped silently and the loop moves on to the next index.
                    try {

                        JSONObject tmp = ja.getJSONObject(i);

                        GameRoomInfo model = new GameRoomInfo();
                        model.modelWithJSONObject(tmp);
                        gameRoomInfoArr.add(model);
                    } catch (JSONException ex) {
                    }

                }
            }

            if (!js.isNull("bfunctions")) {

                //功能列表解析
                JSONArray bfunctionsArr = js.getJSONArray("bfunctions");

                // Functions added before a failing element remain in bfunctions, because this loop
                // has no inner try.
                for (int i = 0; i < bfunctionsArr.length(); i++) {

                    JSONObject functionObjtct = bfunctionsArr.getJSONObject(i);

                    Function function = new Function();

                    function.modelWithJSONObject(functionObjtct);

                    bfunctions.add(function);

                }
                // Logs the real name followed by how many functions the list now holds, a count
                // that includes entries from earlier calls.
                LogUtil.i(getRealname()+"有"+bfunctions.size()+"个");
            }


        } catch (JSONException e) {

            e.printStackTrace();
            LogUtil.i("用户数据解析错误==" + e);
        }
    }

    /**
     * id has no setter; userWithModel is the only shown way it changes from 0.
     */
    public int getId() {
        return id;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getUser_login() {
        return user_login;
    }

    public void setUser_login(String user_login) {
        this.user_login = user_login;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list are seen by this user.
     */
    public ArrayList<GameRoomInfo> getGameRoomInfoArr() {
        return gameRoomInfoArr;
    }


    public ArrayList<Function> getBfunctions() {
        return bfunctions;
    }

    /**
     * Replaces the list reference; later userWithModel calls append to the list passed in here.
     */
    public void setBfunctions(ArrayList<Function> bfunctions) {
        this.bfunctions = bfunctions;
    }
}
