/*
 * A mutable record for a business venue. modelWithJSONObject parses it from server JSON,
 * toJSONObject sends it back, and it is carried between screens as a Parcelable. The three paths
 * cover different fields: parsing reads review and feedback, the outgoing JSON omits review,
 * feedback and select, and the parcel carries every field including select. The parcel constructor
 * and writeToParcel must stay aligned field for field.
 */
package hxkj.jgpt.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营场地（商户）信息。
 * 服务端 JSON 字段：id (int), name, address, address_detail, operate_time,
 * img_one, img_two, img_three, img_four (图片完整地址，没有时为 ""), lat, lon (double),
 * review (int，0 待审核 1 通过 2 不通过), feedback (不通过原因)。
 * 只实现 Parcelable（同时实现 Serializable 会让 putExtra 有歧义）。
 */
public class GameRoomInfo implements Parcelable {
    /** 场地id */
    private int id = 0;
    /** 场地名称 */
    private String name = "";
    /** 地址 */
    private String address = "";
    /** 详细地址 */
    private String address_detail = "";
    /** 营业时间，例如 "周一至周五 09:00-18:00" */
    private String operate_time = "";
    /** 店内图片 */
    private String img_one = "";
    private String img_two = "";
    private String img_three = "";
    /** 营业执照 */
    private String img_four = "";
    private double lat = 0;
    private double lon = 0;
    /** 审核状态 0 待审核 1 通过 2 不通过 */
    private int review = 0;
    /** 审核不通过原因 */
    private String feedback = "";
    /** 列表中是否选中（只在本地使用） */
    private boolean select = false;

    /**
     * Leaves id at 0 and every other field at its declared default; the caller fills the rest
     * through setters.
     */
    public GameRoomInfo() {
    }

    /**
     * 缺少或为 null 的字段保持默认值。类型不对时抛出的异常只打印，之前解析的字段保留。
     */
    public void modelWithJSONObject(JSONObject js) {
        try {
            // getInt accepts numeric strings such as "12" and truncates decimals, so 12.9 becomes
            // 12.
            if (!js.isNull("id")) id = js.getInt("id");
            if (!js.isNull("name")) name = js.getString("name");
            if (!js.isNull("address")) address = js.getString("address");
            if (!js.isNull("address_detail")) address_detail = js.getString("address_detail");
            if (!js.isNull("operate_time")) operate_time = js.getString("operate_time");
            if (!js.isNull("img_one")) img_one = js.getString("img_one");
            if (!js.isNull("img_two")) img_two = js.getString("img_two");
            if (!js.isNull("img_three")) img_three = js.getString("img_three");
            if (!js.isNull("img_four")) img_four = js.getString("img_four");
            // Keys are read in order and an exception ends the try block. Example: a non-numeric
            // lat leaves id through img_four updated, but lat, lon, review and feedback keep their
            // previous values.
            if (!js.isNull("lat")) lat = js.getDouble("lat");
            if (!js.isNull("lon")) lon = js.getDouble("lon");
            if (!js.isNull("review")) review = js.getInt("review");
            if (!js.isNull("feedback")) feedback = js.getString("feedback");
        } catch (JSONException e) {
            // The failure is only printed, so the caller cannot tell a partial parse from a full
            // one.
            e.printStackTrace();
        }
    }

    /**
     * 提交给服务端的场地信息（新增、修改、注册时使用）
     */
    public JSONObject toJSONObject() {
        // Built fresh on every call, so later changes to this object do not affect a JSONObject
        // already returned.
        JSONObject js = new JSONObject();
        try {
            // Only the editable details and coordinates are sent; review, feedback and select stay
            // out of the payload.
            js.put("id", id);
            js.put("name", name);
            js.put("address", address);
            js.put("address_detail", address_detail);
            js.put("operate_time", operate_time);
            js.put("img_one", img_one);
            js.put("img_two", img_two);
            js.put("img_three", img_three);
            js.put("img_four", img_four);
            // org.json rejects NaN or infinite doubles with a JSONException. That is caught below,
            // and the object is returned without this key and the ones after it.
            js.put("lat", lat);
            js.put("lon", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public String getOperate_time() {
        return operate_time;
    }

    public void setOperate_time(String operate_time) {
        this.operate_time = operate_time;
    }

    public String getImg_one() {
        return img_one;
    }

    public void setImg_one(String img_one) {
        this.img_one = img_one;
    }

    public String getImg_two() {
        return img_two;
    }

    public void setImg_two(String img_two) {
        this.img_two = img_two;
    }

    public String getImg_three() {
        return img_three;
    }

    public void setImg_three(String img_three) {
        this.img_three = img_three;
    }

    public String getImg_four() {
        return img_four;
    }

    public void setImg_four(String img_four) {
        this.img_four = img_four;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * review and feedback have getters but no setters, so their values come only from parsing or a
     * parcel.
     */
    public int getReview() {
        return review;
    }

    public String getFeedback() {
        return feedback;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Reads must match writeToParcel exactly: one int, eight strings, two doubles, one int, one
     * string, then one byte. A mismatch shifts every later field.
     */
    protected GameRoomInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        address_detail = in.readString();
        operate_time = in.readString();
        img_one = in.readString();
        img_two = in.readString();
        img_three = in.readString();
        img_four = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        review = in.readInt();
        feedback = in.readString();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(address_detail);
        dest.writeString(operate_time);
        dest.writeString(img_one);
        dest.writeString(img_two);
        dest.writeString(img_three);
        dest.writeString(img_four);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(review);
        dest.writeString(feedback);
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened data holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; the platform calls it to rebuild
     * instances, for example from an Intent extra.
     */
    public static final Creator<GameRoomInfo> CREATOR = new Creator<GameRoomInfo>() {
        @Override
        public GameRoomInfo createFromParcel(Parcel in) {
            return new GameRoomInfo(in);
        }

        @Override
        public GameRoomInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a parcel carries an array
            // of this type.
            return new GameRoomInfo[size];
        }
    };
}
