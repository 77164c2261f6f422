/*
 * Keeps the logged-in repair user as one shared instance reached through getUser. userWithModel
 * fills it from the login JSON and also marks the user as logged in. reset swaps in a blank
 * instance, so callers should fetch the user again through getUser rather than hold an old
 * reference.
 */
package hxkj.jgpt.domain;

import hxkj.jgpt.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修人员
 */

public class HXUser {

    private int user_status=0;
    private String rolename="";
    private String user_login="";
    private String mobile="";
    private String realname="";
    private String area_id="";
    private String avatar="";
    private String job_name="";
    /**
     * roleid and identity start at -1 rather than 0, so their defaults differ from any 0 the
     * server sends.
     */
    private int roleid=-1;
    private int identity=-1;
    /**
     * isLogin becomes true only in userWithModel, after every key has been read without error; it
     * returns to false through reset or setLogin.
     */
    private boolean isLogin=false;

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

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public int getRoleid() {
        return roleid;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    private static HXUser instance;



    /**双重锁的单例模式*/
    public static HXUser getUser() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new HXUser();
                }
            }

        }
        return instance;
    }
    /**
     * Does nothing when no instance was ever created. Otherwise the next getUser returns a fresh
     * user with default fields and isLogin false, while references to the old object keep the old
     * data.
     */
    public static void reset(){
        if (instance!=null){
            instance=new HXUser();}
    }
    public void userWithModel(JSONObject js) {
        try {
            if(!js.isNull("user_status"))user_status=js.getInt("user_status");
            if(!js.isNull("rolename"))rolename=js.getString("rolename");
            if(!js.isNull("user_login"))user_login=js.getString("user_login");
            if(!js.isNull("mobile"))mobile=js.getString("mobile");
            if(!js.isNull("area_id"))area_id=js.getString("area_id");
            // areaId and jobName are read after area_id and job_name, so the camelCase value wins
            // when both are present.
            if(!js.isNull("areaId"))area_id=js.getString("areaId");
            if(!js.isNull("roleid"))roleid=js.getInt("roleid");
            if(!js.isNull("identity"))identity=js.getInt("identity");
            if(!js.isNull("realname"))realname=js.getString("realname");
            if(!js.isNull("avatar"))avatar=js.getString("avatar");
            if(!js.isNull("job_name"))job_name=js.getString("job_name");
            if(!js.isNull("jobName"))job_name=js.getString("jobName");
            setLogin(true);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i("用户数据解析错误==" + e);
        }
    }
}
