/*
 * Backend replacement (see Backend): the mine tab: profile, phone, password, feedback, sub-accounts, reviews, staff, places.
 * Tables: users (shared; a sub-account's row has "parent", the uid of the account that made it, and a government
 * sub-account's row "merchants", the ids of the venues it is given), venues (the function section's: a venue's
 * "staff" holds the uids of the merchant and staff accounts that run it; review 0 pending, 1 passed, 2 rejected),
 * function_grants (the function section's: keywords per uid), feedbacks (this section).
 * Served elsewhere: client/getArea, client/getMerchantByAreaInfo, client/getMerchantInfo (FunctionApi),
 * api/common/v1/upload and captcha (CoreApi), the message list pushMessageList and repairerRepairRecord (RepairApi).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



class MineApi {
    static final String[] SITE_FIELDS = {"id", "name", "address", "address_detail", "operate_time", "img_one",
            "img_two", "img_three", "img_four", "lat", "lon", "review", "feedback"};
    static final String[] SUB_FIELDS = {"user_status", "rolename", "user_login", "mobile", "realname", "area_id",
            "avatar", "job_name"};

    static void register(final Backend b) {
        // ---- own account ----
        b.route("client/updateAvatar", r -> {
            JSONObject user = r.requireUser();
            String avatar = r.param("avatar");
            if (avatar == null || avatar.isEmpty()) return Backend.fail("头像不能为空");
            user.put("avatar", avatar);
            return Backend.success("");
        });
        b.route("client/resetPhone", r -> {
            JSONObject user = r.requireUser();
            String phone = r.param("newPhone");
            if (!b.checkCode(phone, r.param("code"))) return Backend.fail("验证码错误");
            JSONObject other = b.find("users", "mobile", phone);
            if (other != null && other != user) return Backend.fail("该手机号已被绑定");
            b.codes.remove(phone);
            user.put("mobile", phone).put("phone", phone);
            return Backend.success("");
        });
        b.route("client/reSetPassword", r -> {
            JSONObject user = r.requireUser();
            if (!user.optString("password").equals(r.param("oldPassWord"))) return Backend.fail("当前密码错误");
            String password = r.param("newPassWord");
            if (password == null || password.isEmpty()) return Backend.fail("新密码不能为空");
            user.put("password", password);
            return Backend.success("");
        });
        // the old profile's password change: old and new password RSA-encrypted (Base64) with the app's public key
        b.route("public/index.php/api/android/editPassword", r -> {
            JSONObject user = b.find("users", "uid", r.param("u_id"));
            if (user == null) return Backend.status0("用户不存在");
            String oldPassword, newPassword;
            try {
                oldPassword = Backend.rsaDecrypt(r.param("old_password"));
                newPassword = Backend.rsaDecrypt(r.param("new_password"));
            } catch (Exception e) {
                return Backend.status0("密码解密失败");
            }
            if (!user.optString("password").equals(oldPassword)) return Backend.status0("旧密码错误");
            if (newPassword.isEmpty()) return Backend.status0("新密码不能为空");
            user.put("password", newPassword);
            return Backend.status1("");
        });
        b.route("client/saveFeedBack", r -> {
            JSONObject user = r.requireUser();
            String content = r.param("content");
            if (content == null || content.isEmpty()) return Backend.fail("描述不能为空");
            b.table("feedbacks").put(new JSONObject().put("id", b.newId()).put("uid", user.optString("uid"))
                    .put("contactPhone", orEmpty(r.param("contactPhone"))).put("content", content)
                    .put("image", orEmpty(r.param("image"))).put("time", System.currentTimeMillis() / 1000));
            return Backend.success("");
        });

        // ---- sub-accounts (government) and staff (merchant) ----
        b.route("client/getSubordinateList", r -> Backend.success(subAccounts(b, r.requireUser())));
        b.route("client/getStaffAndMerchant", r -> Backend.success(subAccounts(b, r.requireUser())));
        b.route("client/saveSupervisionSraff", r -> {
            JSONObject parent = r.requireUser();
            JSONObject user = newSubAccount(b, r, parent);
            if (user == null) return Backend.fail("账号已存在");
            user.put("area_id", r.param("area_id") == null ? parent.optString("area_id") : r.param("area_id"));
            user.put("merchants", ids(array(r, "buserMerchants"), "merchantId"));
            setFunctions(b, user, array(r, "bfunctions"));
            b.table("users").put(user);
            return Backend.success("");
        });
        b.route("client/saveSraff", r -> {
            JSONObject parent = r.requireUser();
            JSONObject user = newSubAccount(b, r, parent);
            if (user == null) return Backend.fail("账号已存在");
            user.put("area_id", parent.optString("area_id"));
            setVenues(b, user, ids(array(r, "buserMerchants"), "merchantId"));
            setFunctions(b, user, array(r, "bfunctions"));
            b.table("users").put(user);
            return Backend.success("");
        });
        b.route("client/updateSubordinateInfo", r -> {
            JSONObject parent = r.requireUser();
            JSONObject user = subAccount(b, parent, r.param("id"));
            if (user == null) return Backend.fail("账号不存在");
            String login = r.param("user_login");
            JSONObject same = b.find("users", "user_login", login);
            if (same != null && same != user) return Backend.fail("账号已存在");
            user.put("user_login", login).put("mobile", orEmpty(r.param("mobile"))).put("phone", orEmpty(r.param("mobile")))
                    .put("realname", orEmpty(r.param("realname"))).put("nick_name", orEmpty(r.param("realname")))
                    .put("job_name", orEmpty(r.param("jobName"))).put("avatar", orEmpty(r.param("avatar")));
            String password = r.param("user_pass");
            if (password != null && !password.isEmpty()) user.put("password", password);
            JSONArray merchants = ids(array(r, "bmerchantInfos"), "id");
            if (isMerchant(parent)) {
                setVenues(b, user, merchants);
            } else {
                user.put("merchants", merchants);
            }
            setFunctions(b, user, array(r, "bfunctions"));
            return Backend.success("");
        });
        b.route("client/deleteUser", r -> {
            JSONObject parent = r.requireUser();
            JSONObject user = subAccount(b, parent, r.param("id"));
            if (user == null) return Backend.fail("账号不存在");
            setVenues(b, user, new JSONArray());
            remove(b.table("function_grants"), b.find("function_grants", "uid", user.optString("uid")));
            remove(b.table("users"), user);
            return Backend.success("");
        });
        b.route("client/enableOrEmbarUser", r -> {
            JSONObject parent = r.requireUser();
            JSONObject user = subAccount(b, parent, r.param("id"));
            if (user == null) return Backend.fail("账号不存在");
            user.put("user_status", r.intParam("status", 1) == 0 ? 0 : 1);
            return Backend.success("");
        });

        // ---- the merchant's places and their review ----
        // all the merchant's places, whatever their review
        b.route("client/getMerchantSite", r -> Backend.success(venuesOf(b, r.requireUser().optString("uid"), false)));
        // the places staff can be given: the merchant's places that passed the review
        b.route("client/getMerchantSiteReview", r -> Backend.success(venuesOf(b, r.requireUser().optString("uid"), true)));
        b.route("client/merchantReview", r -> {
            r.requireUser();
            JSONObject venue = b.find("venues", "id", r.param("id"));
            if (venue == null) return Backend.fail("场地不存在");
            int status = r.intParam("status", -1);
            if (status != 1 && status != 2) return Backend.fail("审核状态错误");
            if (status == 2 && orEmpty(r.param("feedback")).isEmpty()) return Backend.fail("请输入审核不通过的原因");
            venue.put("review", status).put("feedback", status == 2 ? r.param("feedback") : "");
            return Backend.success("");
        });
    }

    /** An array of the request's JSON body, or null. */
    private static JSONArray array(Backend.Request r, String name) {
        return r.json == null ? null : r.json.optJSONArray(name);
    }

    private static boolean isMerchant(JSONObject user) {
        return user.optInt("roleid") == 12;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A new sub-account of parent from the request's fields, or null when its login is taken. */
    private static JSONObject newSubAccount(Backend b, Backend.Request r, JSONObject parent) throws JSONException {
        String login = r.param("user_login");
        if (login == null || login.isEmpty() || b.find("users", "user_login", login) != null) return null;
        String uid = String.valueOf(b.newId());
        String name = orEmpty(r.param("realname"));
        return new JSONObject().put("uid", uid).put("parent", parent.optString("uid")).put("user_login", login)
                .put("password", orEmpty(r.param("user_pass"))).put("mobile", orEmpty(r.param("mobile")))
                .put("phone", orEmpty(r.param("mobile"))).put("realname", name).put("nick_name", name)
                .put("job_name", orEmpty(r.param("jobName"))).put("avatar", orEmpty(r.param("avatar")))
                .put("picture_url", "").put("identity", 1).put("roleid", parent.optInt("roleid"))
                .put("rolename", parent.optString("rolename")).put("user_status", 1)
                .put("o_name", parent.optString("o_name")).put("o_code", parent.optString("o_code"))
                .put("d_name", parent.optString("d_name")).put("level", parent.optInt("level"))
                .put("type", parent.optInt("type")).put("is_examine", parent.optInt("is_examine"));
    }

    /** The sub-account of parent with the given uid, or null. */
    private static JSONObject subAccount(Backend b, JSONObject parent, String uid) {
        JSONObject user = b.find("users", "uid", uid);
        return user != null && parent.optString("uid").equals(user.optString("parent")) ? user : null;
    }

    /** The sub-accounts of parent as GovernmentSubUser reads them: id, fields, bmerchantInfos, bfunctions. */
    private static JSONArray subAccounts(Backend b, JSONObject parent) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray users = b.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!parent.optString("uid").equals(u.optString("parent"))) continue;
            JSONObject row = copy(u, SUB_FIELDS).put("id", Integer.parseInt(u.optString("uid")));
            JSONArray sites = new JSONArray();
            if (isMerchant(parent)) {
                sites = venuesOf(b, u.optString("uid"), false);
            } else {
                JSONArray ids = u.optJSONArray("merchants");
                for (int k = 0; ids != null && k < ids.length(); k++) {
                    JSONObject venue = b.find("venues", "id", ids.optString(k));
                    if (venue != null) sites.put(copy(venue, SITE_FIELDS));
                }
            }
            out.put(row.put("bmerchantInfos", sites).put("bfunctions", functionsOf(b, u.optString("uid"))));
        }
        return out;
    }

    /** The venues whose staff holds uid (only the passed ones when passed is true). */
    private static JSONArray venuesOf(Backend b, String uid, boolean passed) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray venues = b.table("venues");
        for (int i = 0; i < venues.length(); i++) {
            JSONObject v = venues.getJSONObject(i);
            if (indexOf(v.optJSONArray("staff"), uid) >= 0 && (!passed || v.optInt("review") == 1)) {
                out.put(copy(v, SITE_FIELDS));
            }
        }
        return out;
    }

    /** Makes user one of the staff of exactly the venues of the given ids. */
    private static void setVenues(Backend b, JSONObject user, JSONArray ids) throws JSONException {
        String uid = user.optString("uid");
        JSONArray venues = b.table("venues");
        for (int i = 0; i < venues.length(); i++) {
            JSONObject v = venues.getJSONObject(i);
            JSONArray staff = v.optJSONArray("staff");
            if (staff == null) v.put("staff", staff = new JSONArray());
            int at = indexOf(staff, uid);
            boolean wanted = indexOf(ids, v.optString("id")) >= 0;
            if (wanted && at < 0) staff.put(uid);
            if (!wanted && at >= 0) staff.remove(at);
        }
    }

    /** The functions granted to uid as Function reads them (keyword, name). */
    private static JSONArray functionsOf(Backend b, String uid) throws JSONException {
        JSONObject grant = b.find("function_grants", "uid", uid);
        JSONArray keywords = grant == null ? null : grant.optJSONArray("keywords");
        JSONArray out = new JSONArray();
        for (int k = 0; keywords != null && k < keywords.length(); k++) {
            JSONObject f = b.find("functions", "keyword", keywords.optString(k));
            out.put(new JSONObject().put("keyword", keywords.optString(k)).put("name", f == null ? "" : f.optString("name")));
        }
        return out;
    }

    /** Grants user the keywords of the request's bfunctions ([{"keyword"}]), in place of the earlier ones. */
    private static void setFunctions(Backend b, JSONObject user, JSONArray bfunctions) throws JSONException {
        JSONArray keywords = new JSONArray();
        for (int i = 0; bfunctions != null && i < bfunctions.length(); i++) {
            keywords.put(bfunctions.getJSONObject(i).optString("keyword"));
        }
        JSONObject grant = b.find("function_grants", "uid", user.optString("uid"));
        if (grant == null) b.table("function_grants").put(grant = new JSONObject().put("uid", user.optString("uid")));
        grant.put("keywords", keywords);
    }

    /** The values of field in each object of the array, as text. */
    private static JSONArray ids(JSONArray items, String field) {
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.has(field)) out.put(item.opt(field).toString());
        }
        return out;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.opt(i).toString())) return i;
        }
        return -1;
    }

    private static void remove(JSONArray table, JSONObject row) {
        for (int i = 0; row != null && i < table.length(); i++) {
            if (table.opt(i) == row) {
                table.remove(i);
                return;
            }
        }
    }

    private static JSONObject copy(JSONObject row, String[] fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            if (row.has(f)) out.put(f, row.get(f));
        }
        return out;
    }
}
