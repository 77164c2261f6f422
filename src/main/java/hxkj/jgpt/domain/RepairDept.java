/*
 * Models a repair unit as a tree node: each node holds its discount rates and a list of child
 * units. modelWithJSONObject builds the whole subtree by recursing into "children"; the two
 * modelWithFaultDetail overloads fill only the flat fields from another record and leave the
 * parent id and children alone. Being Serializable, a node carries its whole child list with it.
 */
package hxkj.jgpt.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairDept implements Serializable{
    private String o_id = "";
    private String p_id = "0";//上级节点ID
    private String name = "";//维修单位名称
    /**
     * Discounts default to 10 and are narrowed from the JSON's double to float.
     */
    private float m_material_discount = 10;//配件价格折扣
    private float a_material_discount = 10;//配件人工费折扣
    private float artificial_discount = 10;//抢修人工费折扣
    private ArrayList<RepairDept> children = new ArrayList<>();//子集合列表
    /**
     * Not touched by any parsing method here; only the setter changes it.
     */
    private boolean isOpen = false;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getM_material_discount() {
        return m_material_discount;
    }

    public void setM_material_discount(float m_material_discount) {
        this.m_material_discount = m_material_discount;
    }

    public float getA_material_discount() {
        return a_material_discount;
    }

    public void setA_material_discount(float a_material_discount) {
        this.a_material_discount = a_material_discount;
    }

    public float getArtificial_discount() {
        return artificial_discount;
    }

    public void setArtificial_discount(float artificial_discount) {
        this.artificial_discount = artificial_discount;
    }

    public ArrayList<RepairDept> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<RepairDept> children) {
        this.children = children;
    }

    /**
     * Parse errors are caught and printed, not thrown, so callers get a node filled up to the
     * failing key.
     */
    public void modelWithJSONObject(JSONObject js){
        try {
            if (!js.isNull("id"))this.o_id = js.getString("id");
            if (!js.isNull("p_id"))this.p_id = js.getString("p_id");
            if (!js.isNull("name"))this.name = js.getString("name");
            if (!js.isNull("m_material_discount"))this.m_material_discount = (float) js.getDouble("m_material_discount");
            if (!js.isNull("a_material_discount"))this.a_material_discount = (float) js.getDouble("a_material_discount");
            if (!js.isNull("artificial_discount"))this.artificial_discount = (float) js.getDouble("artificial_discount");

            // children is required: if it is absent the exception skips the loop but keeps the
            // fields already set. New nodes are appended to the existing list, so a second call on
            // the same object adds them again.
            JSONArray childrenJSONArr = js.getJSONArray("children");

            for (int i =0;i<childrenJSONArr.length();i++){
                JSONObject tmpJS = childrenJSONArr.getJSONObject(i);
                RepairDept childrenDept = new RepairDept();
                // Each child catches its own errors, so a malformed child is still added with the
                // fields it managed to read.
                childrenDept.modelWithJSONObject(tmpJS);
                children.add(childrenDept);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies from a FaultDetail; its double discounts are narrowed to float.
     */
    public void modelWithFaultDetail(FaultDetail faultDetail){
        this.o_id = faultDetail.getO_id();
        this.name= faultDetail.getName();
        this.m_material_discount = (float) faultDetail.getM_material_discount();
        this.a_material_discount = (float) faultDetail.getA_material_discount();
        this.artificial_discount = (float) faultDetail.getArtificial_discount();
    }

    public void modelWithFaultDetail(WorkList workList){
        this.o_id = workList.getO_id();
        this.name= workList.getName();
        this.m_material_discount = (float) workList.getM_material_discount();
        this.a_material_discount = (float) workList.getA_material_discount();
        this.artificial_discount = (float) workList.getArtificial_discount();
    }
}
