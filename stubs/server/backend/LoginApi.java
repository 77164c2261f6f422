/*
 * Backend replacement (see Backend): login, registration, SMS codes, password recovery, venue and manufacturer forms, uploads.
 */
package backend;

import org.json.JSONObject;

class LoginApi {
    static void register(final Backend b) {
        // login: type "3" is phone + SMS code, otherwise user name + password; answers the token
        b.route("client/userLogin", r -> {
            JSONObject user;
            if ("3".equals(r.param("type"))) {
                String phone = r.param("phone");
                if (!b.checkCode(phone, r.param("code"))) return Backend.fail("验证码错误");
                b.codes.remove(phone);
                user = b.find("users", "mobile", phone);
                if (user == null) return Backend.fail("该手机号未注册");
            } else {
                user = b.find("users", "user_login", r.param("username"));
                if (user == null || !user.optString("password").equals(r.param("password"))) {
                    return Backend.fail("用户名或密码错误");
                }
            }
            if (user.optInt("user_status", 1) != 1) return Backend.fail("账号已被禁用");
            return Backend.success(b.login(user));
        });
        // the logged-in user, without the password
        b.route("client/userInfo", r -> {
            JSONObject user = new JSONObject(r.requireUser().toString());
            user.remove("password");
            return Backend.success(user);
        });
    }
}
