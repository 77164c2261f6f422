/*
 * Holds per-area counts of three categories parsed from JSON, with total derived as their sum.
 */
package hxkj.jgpt.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistics  {
    private String area_name = "";
    private int areaId = 0;
    private int gz = 0;
    private int lx = 0;
    private int zx = 0;
    /**
     * Only recomputed by modelWithJSONObject; setGz, setLx, setZx and setTotal don't keep it in
     * step with the parts.
     */
    private int total = 0;

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public int getZx() {
        return zx;
    }

    public void setZx(int zx) {
        this.zx = zx;
    }

    public int getLx() {
        return lx;
    }

    public void setLx(int lx) {
        this.lx = lx;
    }

    public int getGz() {
        return gz;
    }

    public void setGz(int gz) {
        this.gz = gz;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void modelWithJSONObject(JSONObject jsonObject){
        try {
            if (!jsonObject.isNull("area_name"))this.area_name = jsonObject.getString("area_name");
            if (!jsonObject.isNull("gz"))this.gz = jsonObject.getInt("gz");
            if (!jsonObject.isNull("lx"))this.lx = jsonObject.getInt("lx");
            if (!jsonObject.isNull("zx"))this.zx = jsonObject.getInt("zx");
            // This key is camel case, unlike area_name.
            if (!jsonObject.isNull("areaId"))this.areaId = jsonObject.getInt("areaId");
            // Summed after all reads, so absent counts contribute their current value: gz 3, lx 2,
            // zx 5 gives 10. A non-numeric count throws before this line, and the catch leaves
            // total as it was.
            this.total = this.zx +this.gz+this.lx;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
