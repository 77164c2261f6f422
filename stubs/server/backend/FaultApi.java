/*
 * Backend replacement (see Backend): the distributed faults (/outerdistribute/...). The request's
 * form field "data" is the DES (DES/ECB/PKCS5Padding, Base64 text) of a JSON object, made with the
 * app's key (util/DESUtil); "num" in it is the server code the app is configured with, and only that
 * server's faults are served. Every answer is the Base64 of a JSON object
 * {"success":..,"message":..[,"date":[..]]}.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class FaultApi {
    /** The key the app encrypts with (util/DESUtil). */
    static final String KEY = "CHANGEME";
    /** The fields of a list row (those domain.Fault reads). */
    static final String[] LIST_FIELDS = {"id", "faultNum", "devName", "distributeTime", "repairStatus", "level", "orderStatus", "faultType"};

    static void register(final Backend b) {
        // one page of the configured server's faults
        b.route("outerdistribute/distributeList", r -> {
            JSONObject q = decrypt(r.param("data"));
            if (q == null) return answer(false, "数据解密失败", null);
            int page = Integer.parseInt(q.optString("pageNo", "1"));
            int size = Integer.parseInt(q.optString("pageSize", "20"));
            JSONArray mine = new JSONArray();
            JSONArray rows = b.table("distribute_faults");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optString("num").equals(q.optString("num"))) {
                    JSONObject out = new JSONObject();
                    for (String f : LIST_FIELDS) out.put(f, row.opt(f));
                    mine.put(out);
                }
            }
            return answer(true, "成功", Backend.page(mine, page, size));
        });
        // the repairer's feedback on a fault, and its photos (files pic1, pic2): kept on the fault
        b.route("outerdistribute/distributeError", r -> {
            JSONObject q = decrypt(r.param("data"));
            if (q == null) return answer(false, "数据解密失败", null);
            JSONObject fault = b.find("distribute_faults", "id", q.optString("id"));
            if (fault == null || !fault.optString("num").equals(q.optString("num"))
                    || !fault.optString("faultNum").equals(q.optString("faultNum"))) {
                return answer(false, "故障不存在", null);
            }
            String message = r.param("message");
            if (message == null || message.isEmpty()) return answer(false, "反馈内容不能为空", null);
            fault.put("feedback", message);
            for (String pic : new String[]{"pic1", "pic2"}) {
                if (r.files.containsKey(pic)) fault.put(pic, b.saveUpload(r.files.get(pic), pic + ".png"));
            }
            return answer(true, "反馈成功", null);
        });
    }

    /** The JSON object in DES text made with KEY, or null when it does not decrypt. */
    static JSONObject decrypt(String data) {
        if (data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(data));
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String answer(boolean success, String message, JSONArray rows) throws Exception {
        JSONObject json = new JSONObject().put("success", success).put("message", message);
        if (rows != null) json.put("date", rows);
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
