/*
 * Backend replacement (see Backend): registration of venue operators and manufacturers, password
 * recovery, and a logged-in merchant's venues.
 * New accounts go to the shared users table (a merchant: roleid 12; a manufacturer: identity 3 with
 * "company", the id of its row in the function section's companies table). New venues go to the
 * function section's venues table (FunctionApi.VENUE_FIELDS, areaId, staff), pending review.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class RegisterApi {
    static final String[] COMPANY_FIELDS = {"company", "companyAddr", "address_detail", "legalPerson", "cardId",
            "img_one", "img_two", "img_three", "img_four", "latitude", "longitude", "contactPerson", "contactPhone",
            "position"};

    static void register(final Backend b) {
        // A merchant account and its venues (bmerchantInfo), with the SMS code sent to its phone.
        b.route("client/merchantRegister", r -> {
            JSONArray venues = r.json == null ? null : r.json.optJSONArray("bmerchantInfo");
            String refused = refuse(b, r);
            if (refused != null) return Backend.fail(refused);
            if (venues == null || venues.length() == 0) return Backend.fail("至少添加一个经营场所信息");
            for (int i = 0; i < venues.length(); i++) {
                if (venues.getJSONObject(i).optString("name").isEmpty()) return Backend.fail("经营场地名称不能为空");
            }
            JSONObject user = newUser(b, r).put("identity", -1).put("roleid", 12).put("rolename", "商户")
                    .put("job_name", "").put("o_name", venues.getJSONObject(0).optString("name"));
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = newVenue(b, venues.getJSONObject(i), user.optString("uid"));
                if (i == 0) user.put("area_id", venue.optString("areaId"));
            }
            b.table("users").put(user);
            b.codes.remove(r.param("mobile"));
            return Backend.success("注册成功，请等待审核");
        });

        // A manufacturer account and its company (gameDeviceCompany).
        b.route("client/manufacturer/register", r -> {
            JSONObject given = r.json == null ? null : r.json.optJSONObject("gameDeviceCompany");
            String refused = refuse(b, r);
            if (refused != null) return Backend.fail(refused);
            if (given == null || given.optString("company").isEmpty()) return Backend.fail("生产厂家名称不能为空");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONObject company = new JSONObject(given, COMPANY_FIELDS).put("id", b.newId()).put("creatTime", now)
                    .put("updateTime", now).put("isDelete", false);
            b.table("companies").put(company);
            JSONObject user = newUser(b, r).put("identity", 3).put("roleid", 30).put("rolename", "生产厂家")
                    .put("job_name", given.optString("position")).put("o_name", given.optString("company"))
                    .put("area_id", "").put("company", company.optInt("id"));
            b.table("users").put(user);
            b.codes.remove(r.param("mobile"));
            return Backend.success("注册成功");
        });

        // A new password for the account of the phone, with the SMS code sent to it.
        b.route("client/forgetPassWord", r -> {
            String phone = r.param("phone");
            if (!b.checkCode(phone, r.param("code"))) return Backend.fail("验证码错误");
            JSONObject user = b.find("users", "mobile", phone);
            if (user == null) return Backend.fail("该手机号未注册");
            String password = r.param("password");
            if (password == null || password.isEmpty()) return Backend.fail("密码不能为空");
            user.put("password", password);
            b.codes.remove(phone);
            return Backend.success("密码重置成功");
        });

        // A logged-in merchant's new venue, pending review.
        b.route("client/addMerchant", r -> {
            JSONObject user = r.requireUser();
            if (user.optInt("roleid") != 12) return Backend.fail("只有商户可以添加经营场地");
            if (r.json == null || r.json.optString("name").isEmpty()) return Backend.fail("经营场地名称不能为空");
            newVenue(b, r.json, user.optString("uid"));
            return Backend.success("添加成功");
        });

        // A logged-in merchant's venue changed; it goes back to review.
        b.route("client/updateMerchantInfo", r -> {
            JSONObject user = r.requireUser();
            JSONObject venue = b.find("venues", "id", r.param("id"));
            if (venue == null) return Backend.fail("经营场地不存在");
            if (!hasStaff(venue, user.optString("uid"))) return Backend.fail("没有该经营场地的权限");
            if (r.json == null || r.json.optString("name").isEmpty()) return Backend.fail("经营场地名称不能为空");
            setVenue(b, venue, r.json);
            return Backend.success("修改成功");
        });
    }

    /** Why the account of the request cannot be made (code, login or phone), or null. */
    private static String refuse(Backend b, Backend.Request r) {
        String mobile = r.param("mobile");
        if (!b.checkCode(mobile, r.param("code"))) return "验证码错误";
        String login = r.param("username");
        String password = r.param("password");
        if (login == null || login.length() < 6 || login.length() > 16) return "用户名为6-16个字符";
        if (password == null || password.length() < 6) return "密码最低6位";
        if (b.find("users", "user_login", login) != null) return "用户名已存在";
        if (b.find("users", "mobile", mobile) != null) return "该手机号已注册";
        return null;
    }

    /** A new users row from the request's account fields; the caller adds the role. */
    private static JSONObject newUser(Backend b, Backend.Request r) throws JSONException {
        String name = r.param("realname") == null ? "" : r.param("realname");
        return new JSONObject().put("uid", String.valueOf(b.newId())).put("user_login", r.param("username"))
                .put("password", r.param("password")).put("mobile", r.param("mobile")).put("phone", r.param("mobile"))
                .put("realname", name).put("nick_name", name).put("avatar", "").put("picture_url", "")
                .put("user_status", r.intParam("user_status", 1)).put("o_code", "").put("d_name", "")
                .put("level", 0).put("type", 0).put("is_examine", 0);
    }

    /** Stores a new venue from the sent fields, run by uid. */
    private static JSONObject newVenue(Backend b, JSONObject sent, String uid) throws JSONException {
        JSONObject venue = new JSONObject().put("id", b.newId()).put("staff", new JSONArray().put(uid));
        setVenue(b, venue, sent);
        b.table("venues").put(venue);
        return venue;
    }

    /** Writes the sent fields over the venue, finds its district and sets it back to review. */
    private static void setVenue(Backend b, JSONObject venue, JSONObject sent) throws JSONException {
        for (String f : FunctionApi.VENUE_FIELDS) {
            if (!f.equals("id") && !f.equals("review") && !f.equals("feedback") && sent.has(f)) venue.put(f, sent.get(f));
        }
        venue.put("areaId", areaOf(b, venue.optString("address") + venue.optString("address_detail")));
        venue.put("review", 0).put("feedback", "");
    }

    /** The id of the most precise area whose name the address holds (0 when none). */
    private static int areaOf(Backend b, String address) {
        JSONArray areas = b.table("areas");
        JSONObject best = null;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.optJSONObject(i);
            if (address.contains(a.optString("areaName")) && (best == null || a.optInt("level") > best.optInt("level"))) {
                best = a;
            }
        }
        return best == null ? 0 : best.optInt("id");
    }

    private static boolean hasStaff(JSONObject venue, String uid) {
        JSONArray staff = venue.optJSONArray("staff");
        for (int i = 0; staff != null && i < staff.length(); i++) {
            if (uid.equals(staff.optString(i))) return true;
        }
        return false;
    }
}
