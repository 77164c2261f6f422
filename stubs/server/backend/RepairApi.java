/*
 * Backend replacement (see Backend): the repairer's work orders, maintenance faults, history and push messages.
 * The orders are WorkOrderApi's table "work_orders"; times are seconds, as the app reads them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class RepairApi {
    private static final String API = "public/index.php/api/android/";

    static void register(final Backend b) {
        // the repairer's current orders (not yet finished, failed or cancelled), newest first
        b.route(API + "repairDispatchDataList", r -> {
            JSONArray rows = new JSONArray();
            JSONArray orders = b.table("work_orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                int status = o.optInt("order_status");
                if (o.optString("u_id").equals(r.param("u_id")) && status >= 2 && status != 9 && status != 10 && status != 11) {
                    rows.put(o);
                }
            }
            return list(Backend.page(rows, r.intParam("page", 1), r.intParam("rows", 20)));
        });
        // type 1 accept (2 -> 3), 2 arrive (3 -> 4), 3 repair done, confirm the costs next (4 or 6 -> 12)
        b.route(API + "repairDispatchDataUpdate", r -> {
            JSONObject o = order(b, r.param("id"), r.param("u_id"));
            if (o == null) return Backend.status0("工单不存在");
            int type = r.intParam("type", 0);
            int status = o.optInt("order_status");
            long now = now();
            if (type == 1 && status == 2) {
                o.put("order_status", 3).put("order_time", now);
            } else if (type == 2 && status == 3) {
                o.put("order_status", 4).put("scan_time", now);
            } else if (type == 3 && (status == 4 || status == 6)) {
                o.put("order_status", 12).put("repair_time", now).put("commit_message", r.param("commit_message"));
            } else {
                return Backend.status0("工单状态不允许此操作");
            }
            return Backend.status1(now);
        });
        b.route(API + "repairDispatchFail", r -> {
            JSONObject o = order(b, r.param("id"), r.param("u_id"));
            if (o == null) return Backend.status0("工单不存在");
            int status = o.optInt("order_status");
            if (status != 4 && status != 6) return Backend.status0("工单状态不允许此操作");
            o.put("order_status", 10).put("end_time", now()).put("commit_message", r.param("commit_message"));
            return Backend.status1(null);
        });
        // the unlock request is kept for the device of an order the repairer has reached
        b.route(API + "openLock", r -> {
            JSONObject o = order(b, r.param("id"), r.param("u_id"));
            if (o == null) return Backend.status0("工单不存在");
            int status = o.optInt("order_status");
            if (status < 4 || status > 6) return Backend.status0("未到达现场，不能开锁");
            b.table("lock_requests").put(new JSONObject().put("order_id", o.getInt("id"))
                    .put("dev_code", o.optString("dev_code")).put("u_id", r.param("u_id")).put("time", now()));
            return Backend.status1(null);
        });
        // the repairer's orders dispatched in the month "yyyy-MM", newest first
        b.route(API + "repairerRepairRecord", r -> {
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
            JSONArray rows = new JSONArray();
            JSONArray orders = b.table("work_orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                if (o.optString("u_id").equals(r.param("u_id"))
                        && month.format(new Date(o.optLong("dispatch_time") * 1000)).equals(r.param("date"))) {
                    rows.put(o);
                }
            }
            return list(Backend.page(rows, r.intParam("page", 1), r.intParam("rows", 20)));
        });
        // the current faults whose repairer (WorkOrderApi's "uid") is the user (reached through "currency")
        b.route(API + "RepairerCurrentFaultDataList", r -> {
            JSONArray rows = new JSONArray();
            JSONArray faults = b.table("current_faults");
            for (int i = 0; i < faults.length(); i++) {
                if (faults.getJSONObject(i).optString("uid").equals(r.param("u_id"))) rows.put(faults.get(i));
            }
            return list(rows);
        });
        // the repairer's costs of an order in state 12 (reached through "currency"): stored, then to acceptance
        b.route(API + "confirm", r -> {
            JSONObject o = order(b, r.param("id"), r.param("admin_id"));
            if (o == null) return Backend.status0("工单不存在");
            if (o.optInt("order_status") != 12) return Backend.status0("工单状态不允许此操作");
            JSONObject dept = WorkOrderApi.findDept(b.table("repair_depts"), r.param("o_id"));
            o.put("parts_list", WorkOrderApi.costs(b, r, dept)).put("commit_message", r.param("commit_message"))
                    .put("order_status", 5);
            message(b, o.optString("approval_u_id"), 2, "工单" + o.optString("dispatch_num") + "维修人员已提交验收");
            return Backend.status1(null);
        });
        // the user's messages not yet delivered; each is delivered once (reached through "currency")
        b.route(API + "dispatchPushMessage", r -> {
            JSONArray rows = new JSONArray();
            JSONArray messages = b.table("push_messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.optString("u_id").equals(r.param("u_id")) && !m.optBoolean("delivered")) {
                    rows.put(row(m));
                    m.put("delivered", true);
                }
            }
            return list(rows);
        });
        // all the user's messages, newest first, delivered or not (MessageActivity, through "currency")
        b.route(API + "pushMessageList", r -> {
            JSONArray rows = new JSONArray();
            JSONArray messages = b.table("push_messages");
            for (int i = messages.length() - 1; i >= 0; i--) {
                JSONObject m = messages.getJSONObject(i);
                if (m.optString("u_id").equals(r.param("u_id"))) rows.put(row(m));
            }
            return list(rows);
        });
    }

    private static JSONObject row(JSONObject message) throws JSONException {
        return new JSONObject().put("id", message.getInt("id")).put("message", message.getString("message"))
                .put("message_type", message.getInt("message_type"));
    }

    private static JSONObject list(JSONArray rows) throws JSONException {
        return Backend.status1(new JSONObject().put("list", rows));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The order of that id given to that repairer, or null. */
    private static JSONObject order(Backend b, String id, String repairer) {
        JSONObject o = b.find("work_orders", "id", id);
        return o == null || !o.optString("u_id").equals(repairer) ? null : o;
    }

    static void message(Backend b, String user, int type, String text) throws JSONException {
        b.table("push_messages").put(new JSONObject().put("id", b.newId()).put("u_id", user)
                .put("message_type", type).put("message", text).put("delivered", false));
    }
}
