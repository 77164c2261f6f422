/*
 * Backend replacement (see Backend): the function tab: functions, venues, areas, devices, companies.
 * Tables (data.json, section "function"): areas (the area tree), venues (GameRoomInfo rows with their
 * district areaId and the uids of their staff), devices (GameDevice rows with merId, companyId, audit),
 * companies, functions and function_grants (keywords per uid). An account supervises the subtree of
 * the area in its user row's area_id.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FunctionApi {
    static final String[] AREA_FIELDS = {"id", "parentId", "areaName", "code", "level", "isLast"};
    static final String[] VENUE_FIELDS = {"id", "name", "address", "address_detail", "operate_time", "img_one",
            "img_two", "img_three", "img_four", "lat", "lon", "review", "feedback"};
    static final String[] DEVICE_FIELDS = {"deviceName", "deviceCode", "modelType", "deviceImg", "auditFile",
            "status", "isOnline"};
    static final String[] COMPANY_FIELDS = {"id", "company", "companyAddr", "contactPerson", "contactPhone",
            "creatTime", "isDelete", "updateTime"};
    static final String[] STAFF_FIELDS = {"user_status", "rolename", "user_login", "mobile", "area_id", "roleid",
            "identity", "realname", "avatar", "job_name"};

    static void register(final Backend b) {
        // The functions granted to the logged-in user.
        b.route("client/getFunctionList", r -> Backend.success(functionsOf(b, r.requireUser().optString("uid"))));

        // The venues the account supervises (a merchant account: its own venues).
        b.route("client/getMerchantInfo", r -> {
            JSONObject user = r.requireUser();
            JSONArray out = new JSONArray();
            JSONArray venues = b.table("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject v = venues.getJSONObject(i);
                boolean mine = isMerchant(user) ? hasStaff(v, user.optString("uid"))
                        : within(b, v.optInt("areaId"), rootArea(user));
                if (mine) out.put(copy(v, VENUE_FIELDS));
            }
            return Backend.success(out);
        });

        // The account's area tree: its province, its cities and (for a city or district account) the
        // districts; with "id", the districts of that city.
        b.route("client/getArea", r -> {
            int root = rootArea(r.requireUser());
            JSONObject rootRow = area(b, root);
            if (rootRow == null) return Backend.fail("账号没有所属区域");
            JSONArray province = new JSONArray(), city = new JSONArray(), town = new JSONArray();
            int level = rootRow.optInt("level");
            if (level == 1) {
                province.put(copy(rootRow, AREA_FIELDS));
                city = children(b, root);
            } else if (level == 2) {
                province.put(copy(area(b, rootRow.optInt("parentId")), AREA_FIELDS));
                city.put(copy(rootRow, AREA_FIELDS));
                town = children(b, root);
            } else {
                JSONObject parent = area(b, rootRow.optInt("parentId"));
                province.put(copy(area(b, parent.optInt("parentId")), AREA_FIELDS));
                city.put(copy(parent, AREA_FIELDS));
                town.put(copy(rootRow, AREA_FIELDS));
            }
            int id = r.intParam("id", 0);
            if (id != 0) {
                if (!within(b, id, root)) return Backend.fail("没有该区域的权限");
                town = children(b, id);
            }
            return Backend.success(new JSONObject().put("province", province).put("city", city).put("town", town));
        });

        // The venues of an area whose name or address holds the keyword.
        b.route("client/getMerchantByAreaInfo", r -> {
            int root = rootArea(r.requireUser());
            int id = r.intParam("id", 0);
            if (!within(b, id, root)) return Backend.fail("没有该区域的权限");
            String key = r.param("searchKey") == null ? "" : r.param("searchKey");
            JSONArray out = new JSONArray();
            JSONArray venues = b.table("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject v = venues.getJSONObject(i);
                String text = v.optString("name") + v.optString("address") + v.optString("address_detail");
                if (within(b, v.optInt("areaId"), id) && text.contains(key)) out.put(copy(v, VENUE_FIELDS));
            }
            return Backend.success(out);
        });

        // A venue's staff accounts.
        b.route("client/getMerchantInfoById/", r -> {
            r.requireUser();
            JSONObject venue = b.find("venues", "id", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (venue == null) return Backend.fail("商户不存在");
            JSONArray staff = venue.optJSONArray("staff");
            JSONArray adminUsers = new JSONArray();
            for (int i = 0; staff != null && i < staff.length(); i++) {
                JSONObject user = b.find("users", "uid", staff.optString(i));
                if (user != null) adminUsers.put(copy(user, STAFF_FIELDS));
            }
            return Backend.success(new JSONObject().put("adminUsers", adminUsers));
        });

        // The devices of a venue (merId, all of them) or of an area (areaId; by state type 1 online,
        // 0 offline, 2 alarm, none: every placed device), paged by pageCount/pageSize when given.
        b.route("client/machine/usbMachineList", r -> {
            int root = rootArea(r.requireUser());
            JSONArray rows = new JSONArray();
            JSONArray devices = b.table("devices");
            if (r.param("merId") != null) {
                String merId = r.param("merId");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    if (merId.equals(d.optString("merId"))) rows.put(device(b, d));
                }
            } else {
                int areaId = r.intParam("areaId", 0);
                if (!within(b, areaId, root)) return Backend.fail("没有该区域的权限");
                int type = r.intParam("type", -1);
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    JSONObject venue = b.find("venues", "id", d.optString("merId"));
                    if (venue != null && within(b, venue.optInt("areaId"), areaId) && (type == -1 ? state(d) >= 0 : state(d) == type)) {
                        rows.put(device(b, d));
                    }
                }
            }
            if (r.param("pageCount") != null) {
                rows = Backend.page(rows, r.intParam("pageCount", 1), r.intParam("pageSize", 20));
            }
            return Backend.success(rows);
        });

        // Online (zx), offline (lx) and alarm (gz) counts of each sub-area of areaId (of the area
        // itself when it has none).
        b.route("client/machine/getMachineCount", r -> {
            int root = rootArea(r.requireUser());
            int areaId = r.intParam("areaId", 0);
            if (!within(b, areaId, root)) return Backend.fail("没有该区域的权限");
            JSONArray subs = children(b, areaId);
            if (subs.length() == 0) subs.put(area(b, areaId));
            JSONArray out = new JSONArray();
            JSONArray devices = b.table("devices");
            for (int s = 0; s < subs.length(); s++) {
                JSONObject sub = subs.getJSONObject(s);
                int[] counts = new int[3];
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    JSONObject venue = b.find("venues", "id", d.optString("merId"));
                    if (venue != null && within(b, venue.optInt("areaId"), sub.optInt("id")) && state(d) >= 0) {
                        counts[state(d)]++;
                    }
                }
                out.put(new JSONObject().put("areaId", sub.optInt("id")).put("area_name", sub.optString("areaName"))
                        .put("lx", counts[0]).put("zx", counts[1]).put("gz", counts[2]));
            }
            return Backend.success(out);
        });

        // Companies (not deleted) with at least one audited device, by name.
        b.route("client/getProductCompanyList", r -> {
            r.requireUser();
            String key = r.param("company") == null ? "" : r.param("company");
            JSONArray out = new JSONArray();
            JSONArray companies = b.table("companies");
            for (int i = 0; i < companies.length(); i++) {
                JSONObject c = companies.getJSONObject(i);
                if (!c.optBoolean("isDelete") && c.optString("company").contains(key)
                        && companyDevices(b, c.optString("id"), "").length() > 0) {
                    out.put(copy(c, COMPANY_FIELDS));
                }
            }
            return Backend.success(out);
        });

        // A company's audited devices, by name.
        b.route("client/getDeviceListByCompanyId", r -> {
            r.requireUser();
            String key = r.param("deviceName") == null ? "" : r.param("deviceName");
            return Backend.success(companyDevices(b, r.param("companyId"), key));
        });
    }

    /** The functions (keyword, name) granted to a user, in the order of the functions table. */
    static JSONArray functionsOf(Backend b, String uid) throws JSONException {
        JSONObject grant = b.find("function_grants", "uid", uid);
        JSONArray keywords = grant == null ? new JSONArray() : grant.optJSONArray("keywords");
        JSONArray out = new JSONArray();
        JSONArray functions = b.table("functions");
        for (int i = 0; i < functions.length(); i++) {
            JSONObject f = functions.getJSONObject(i);
            for (int k = 0; keywords != null && k < keywords.length(); k++) {
                if (f.optString("keyword").equals(keywords.optString(k))) out.put(copy(f, new String[]{"keyword", "name"}));
            }
        }
        return out;
    }

    /** As the app tells them apart (MineHomeActivity): role 12 is a merchant, any other role government. */
    private static boolean isMerchant(JSONObject user) {
        return user.optInt("roleid") == 12;
    }

    private static boolean hasStaff(JSONObject venue, String uid) {
        JSONArray staff = venue.optJSONArray("staff");
        for (int i = 0; staff != null && i < staff.length(); i++) {
            if (uid.equals(staff.optString(i))) return true;
        }
        return false;
    }

    private static int rootArea(JSONObject user) {
        try {
            return Integer.parseInt(user.optString("area_id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject area(Backend b, int id) {
        return b.find("areas", "id", String.valueOf(id));
    }

    private static JSONArray children(Backend b, int id) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray areas = b.table("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            if (a.optInt("parentId") == id) out.put(copy(a, AREA_FIELDS));
        }
        return out;
    }

    /** True when area id is root or lies under it. */
    private static boolean within(Backend b, int id, int root) {
        for (JSONObject a = area(b, id); a != null; a = area(b, a.optInt("parentId"))) {
            if (a.optInt("id") == root) return true;
        }
        return false;
    }

    /** A placed device's state as the counts name it: 1 online, 0 offline, 2 alarm; -1 unbound. */
    private static int state(JSONObject d) {
        String status = d.optString("status");
        if (status.equals("0")) return -1;
        if (status.equals("1")) return d.optInt("isOnline") == 0 ? 0 : 1;
        return 2;
    }

    private static JSONObject device(Backend b, JSONObject d) throws JSONException {
        JSONObject venue = b.find("venues", "id", d.optString("merId"));
        return copy(d, DEVICE_FIELDS).put("title", venue == null ? "" : venue.optString("name"));
    }

    private static JSONArray companyDevices(Backend b, String companyId, String key) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray devices = b.table("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (d.optString("companyId").equals(companyId) && d.optInt("audit") == 1
                    && d.optString("deviceName").contains(key)) {
                out.put(device(b, d));
            }
        }
        return out;
    }

    private static JSONObject copy(JSONObject row, String[] fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            if (row.has(f)) out.put(f, row.get(f));
        }
        return out;
    }
}
