/*
 * Backend replacement (see Backend): current faults, dispatching and reviewing work orders.
 * Tables (data.json, section workList): current_faults, parts, repair_templates, repair_depts (a tree),
 * repairers (unit o_id -> user uid), work_orders. The list/model/other params carry RSA-encrypted ids,
 * counts and prices (the app's public key); they are decrypted with the private key rsa_private.pem.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;


class WorkOrderApi {
    private static final String P = "public/index.php/api/android/";
    /** order_status of the reviewer's pending orders (type 1) and of orders in progress (type 2). */
    private static final List<Integer> PENDING = Arrays.asList(0, 1, 5, 7, 8, 13);
    private static final List<Integer> HANDLING = Arrays.asList(2, 3, 4, 6, 12);

    static void register(final Backend b) {
        b.route(P + "currentFaultDataList", r -> Backend.status1(new JSONObject().put("list",
                Backend.page(b.table("current_faults"), r.intParam("page", 1), r.intParam("rows", 20)))));

        b.route(P + "singleDataList", r -> {
            JSONObject fault = b.find("current_faults", "id", r.param("id"));
            if (fault == null) return new JSONObject().put("status", "2").put("message", "故障不存在");
            return Backend.status1(new JSONObject().put("list", fault));
        });

        b.route(P + "repairDataList", r -> Backend.status1(new JSONObject().put("list", b.table("repair_depts"))));

        b.route(P + "repairerDataList", r -> {
            JSONArray out = new JSONArray();
            JSONArray links = b.table("repairers");
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                if (link.getString("o_id").equals(r.param("o_id"))) {
                    JSONObject user = b.find("users", "uid", link.getString("uid"));
                    if (user != null) out.put(user);
                }
            }
            return Backend.status1(new JSONObject().put("list", out));
        });

        b.route(P + "examineDataList", r -> {
            JSONArray out = new JSONArray();
            JSONArray users = b.table("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).optInt("is_examine") == 1) out.put(users.getJSONObject(i));
            }
            return Backend.status1(new JSONObject().put("list", out));
        });

        b.route(P + "partsDataList", r -> {
            int type = r.intParam("parts_type", 0);
            String name = r.param("value") == null ? "" : r.param("value");
            JSONArray out = new JSONArray();
            JSONArray parts = b.table("parts");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                if (part.getInt("parts_type") == type && part.getString("parts_name").contains(name)) out.put(part);
            }
            return Backend.status1(new JSONObject().put("list", Backend.page(out, r.intParam("page", 1), r.intParam("rows", 20))));
        });

        b.route(P + "repairTemplateDataList", r -> {
            String name = r.param("value") == null ? "" : r.param("value");
            JSONArray out = new JSONArray();
            JSONArray templates = b.table("repair_templates");
            for (int i = 0; i < templates.length(); i++) {
                if (templates.getJSONObject(i).getString("template_name").contains(name)) out.put(templates.getJSONObject(i));
            }
            return Backend.status1(new JSONObject().put("list", Backend.page(out, r.intParam("page", 1), r.intParam("rows", 20))));
        });

        // the reviewer's orders: those the user dispatched or reviews, newest first
        b.route(P + "dispatchDataList", r -> {
            List<Integer> states = r.intParam("type", 1) == 2 ? HANDLING : PENDING;
            String uid = r.param("u_id");
            JSONArray out = new JSONArray();
            JSONArray orders = b.table("work_orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject order = orders.getJSONObject(i);
                boolean mine = uid != null && (uid.equals(order.optString("apply_u_id")) || uid.equals(order.optString("approval_u_id")));
                if (mine && states.contains(order.getInt("order_status"))) out.put(order);
            }
            return Backend.status1(new JSONObject().put("list", Backend.page(out, r.intParam("page", 1), r.intParam("rows", 20))));
        });

        // creates the order from the fault (merge 2: every fault of the crossing)
        b.route(P + "dispatch", r -> {
            JSONObject fault = b.find("current_faults", "id", r.param("id"));
            if (fault == null) return Backend.status0("故障不存在");
            if (fault.optInt("is_dispatch") != 0) return Backend.status0("该故障已派单");
            JSONObject dept = findDept(b.table("repair_depts"), r.param("o_id"));
            if (dept == null) return Backend.status0("维修单位不存在");
            JSONObject repairer = b.find("users", "uid", r.param("u_id"));
            JSONObject reviewer = b.find("users", "uid", r.param("approval_u_id"));
            JSONObject admin = b.find("users", "uid", r.param("admin_id"));
            if (repairer == null || reviewer == null) return Backend.status0("人员不存在");
            int id = b.newId();
            long now = System.currentTimeMillis() / 1000;
            JSONObject order = new JSONObject()
                    .put("id", id).put("dispatch_num", "PD" + id).put("dev_code", fault.optString("dev_code"))
                    .put("dev_name", fault.optString("dev_name")).put("level", fault.optInt("level"))
                    .put("fault_type", fault.optInt("fault_type")).put("alert_level", fault.optInt("alert_level"))
                    .put("ip", fault.optString("ip")).put("brand", fault.optString("brand"))
                    .put("memo", fault.optString("memo")).put("crossing_name", fault.optString("crossing_name"))
                    .put("type", fault.optInt("dev_type")).put("dev_type", fault.optInt("dev_type"))
                    .put("direction", fault.optInt("direction")).put("fault_time", now)
                    .put("dispatch_time", now).put("order_status", 0)
                    .put("crossing_type", r.intParam("crossing_type", 0)).put("merge", r.intParam("merge", 1))
                    .put("apply_u_id", r.param("admin_id")).put("apply_name", admin == null ? "" : admin.optString("nick_name"))
                    .put("approval_u_id", r.param("approval_u_id")).put("approval_name", reviewer.optString("nick_name"))
                    .put("commit_message", r.param("commit_message")).put("fault_id", fault.getInt("id"));
            assign(b, order, r, dept, repairer);
            b.table("work_orders").put(order);
            RepairApi.message(b, repairer.optString("uid"), 1, "收到派单通知：工单" + order.getString("dispatch_num"));
            JSONArray faults = b.table("current_faults");
            for (int i = 0; i < faults.length(); i++) {
                JSONObject f = faults.getJSONObject(i);
                boolean merged = r.intParam("merge", 1) == 2 && f.optString("crossing_name").equals(fault.optString("crossing_name"));
                if (f == fault || merged) f.put("is_dispatch", 1);
            }
            return Backend.status1("");
        });

        // the reviewer approves (2) or rejects (1) a new order
        b.route(P + "examination", r -> {
            JSONObject order = b.find("work_orders", "id", r.param("id"));
            if (order == null) return Backend.status0("工单不存在");
            if (order.getInt("order_status") != 0) return Backend.status0("工单状态已变更");
            order.put("order_status", r.intParam("order_status", 0)).put("commit_message", r.param("commit_message"));
            return Backend.status1("");
        });

        // the reviewer approves (9) or rejects (8) the accounting
        b.route(P + "checkOrder", r -> {
            JSONObject order = b.find("work_orders", "id", r.param("id"));
            if (order == null) return Backend.status0("工单不存在");
            if (order.getInt("order_status") != 7) return Backend.status0("工单状态已变更");
            order.put("order_status", r.intParam("order_status", 7)).put("commit_message", r.param("commit_message"));
            return Backend.status1("");
        });

        // a rejected order edited and sent again for approval
        b.route(P + "dispatchUpdate", r -> {
            JSONObject order = b.find("work_orders", "id", r.param("id"));
            if (order == null) return Backend.status0("工单不存在");
            JSONObject dept = findDept(b.table("repair_depts"), r.param("o_id"));
            JSONObject repairer = b.find("users", "uid", r.param("u_id"));
            if (dept == null || repairer == null) return Backend.status0("维修单位或人员不存在");
            assign(b, order, r, dept, repairer);
            order.put("order_status", 0).put("commit_message", r.param("commit_message"));
            return Backend.status1("");
        });

        // acceptance of a repaired order: failed (6) or its accounting sent (7)
        b.route(P + "dispatchAccept", r -> {
            JSONObject order = b.find("work_orders", "id", r.param("id"));
            if (order == null) return Backend.status0("工单不存在");
            if (order.getInt("order_status") != 5) return Backend.status0("工单状态已变更");
            int status = r.intParam("order_status", 0);
            if (status == 7) {
                order.put("add_list", costs(b, r, findDept(b.table("repair_depts"), order.optString("o_id"))));
            }
            order.put("order_status", status).put("commit_message", r.param("commit_message"));
            return Backend.status1("");
        });

        // rejected accounting sent again
        b.route(P + "updateOrder", r -> {
            JSONObject order = b.find("work_orders", "id", r.param("id"));
            if (order == null) return Backend.status0("工单不存在");
            if (order.getInt("order_status") != 8) return Backend.status0("工单状态已变更");
            order.put("add_list", costs(b, r, findDept(b.table("repair_depts"), order.optString("o_id"))))
                    .put("order_status", 7).put("commit_message", r.param("commit_message"));
            return Backend.status1("");
        });
    }

    /** Sets the unit, repairer, deadline and cost list of an order from a dispatch/dispatchUpdate request. */
    private static void assign(Backend b, JSONObject order, Backend.Request r, JSONObject dept, JSONObject repairer)
            throws Exception {
        order.put("o_id", dept.getString("id")).put("name", dept.getString("name"))
                .put("m_material_discount", dept.getDouble("m_material_discount"))
                .put("a_material_discount", dept.getDouble("a_material_discount"))
                .put("artificial_discount", dept.getDouble("artificial_discount"))
                .put("u_id", repairer.getString("uid")).put("nick_name", repairer.optString("nick_name"))
                .put("phone", r.param("phone") == null ? repairer.optString("phone") : r.param("phone"))
                .put("finish_time", seconds(r.param("finish_time")))
                .put("parts_list", costs(b, r, dept));
    }

    /** {"total", "list":[Parts], "model":[PartsModel], "other":[OtherCost]} from the encrypted params. */
    static JSONObject costs(Backend b, Backend.Request r, JSONObject dept) throws Exception {
        double total = 0;
        JSONArray list = new JSONArray();
        JSONArray sent = array(r.param("list"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject part = b.find("parts", "id", Backend.rsaDecrypt(sent.getJSONObject(i).getString("id")));
            if (part == null) continue;
            JSONObject row = priced(part, Integer.parseInt(Backend.rsaDecrypt(sent.getJSONObject(i).getString("count"))), dept);
            total += row.getDouble("total");
            list.put(row);
        }
        JSONArray model = new JSONArray();
        sent = array(r.param("model"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject template = b.find("repair_templates", "id", Backend.rsaDecrypt(sent.getJSONObject(i).getString("id")));
            if (template == null) continue;
            int count = Integer.parseInt(Backend.rsaDecrypt(sent.getJSONObject(i).getString("count")));
            JSONArray parts = template.getJSONArray("list");
            for (int j = 0; j < parts.length(); j++) {
                JSONObject p = parts.getJSONObject(j);
                total += count * priced(p, p.getInt("count"), dept).getDouble("total");
            }
            model.put(new JSONObject(template.toString()).put("count", count));
        }
        JSONArray other = new JSONArray();
        sent = array(r.param("other"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject o = sent.getJSONObject(i);
            double price = Double.parseDouble(Backend.rsaDecrypt(o.getString("price")));
            int count = Integer.parseInt(Backend.rsaDecrypt(o.getString("count")));
            total += price * count;
            other.put(new JSONObject().put("name", o.optString("name")).put("remark", o.optString("remark"))
                    .put("price", price).put("count", count));
        }
        return new JSONObject().put("total", Math.round(total * 100) / 100.0).put("list", list).put("model", model).put("other", other);
    }

    /** A part with its count, its unit's discount (tenths, by part type) and the discounted total. */
    private static JSONObject priced(JSONObject part, int count, JSONObject dept) throws JSONException {
        String[] keys = {"m_material_discount", "a_material_discount", "artificial_discount"};
        int type = part.getInt("parts_type");
        double discount = dept == null || type < 0 || type > 2 ? 10 : dept.getDouble(keys[type]);
        return new JSONObject(part.toString()).put("count", count).put("discount", discount)
                .put("total", part.getDouble("price") * count * discount / 10.0);
    }

    private static JSONArray array(String text) throws JSONException {
        return text == null || text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    static JSONObject findDept(JSONArray depts, String id) throws JSONException {
        for (int i = 0; id != null && i < depts.length(); i++) {
            JSONObject dept = depts.getJSONObject(i);
            if (id.equals(dept.getString("id"))) return dept;
            JSONObject found = findDept(dept.optJSONArray("children") == null ? new JSONArray() : dept.getJSONArray("children"), id);
            if (found != null) return found;
        }
        return null;
    }

    private static long seconds(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
