/*
 * A mutable record for one factory that travels between screens as a Parcelable and goes to the
 * server as JSON through toJSONObject. There is no JSON parsing here, so data enters only through
 * the setters or a parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Adding or reordering a field therefore means changing both methods
 * together; otherwise every later value shifts to the wrong field.
 */
package hxkj.jgpt.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生产厂家（游艺设备生产企业）信息。
 * 提交给服务端的 JSON 字段：id (int), company, companyAddr, address_detail, legalPerson, cardId,
 * img_one, img_two, img_three, img_four (图片完整地址，没有时为 ""), latitude, longitude (double),
 * contactPerson, contactPhone, position。
 */
public class Factory implements Parcelable {
    /** 厂家id */
    private int id = 0;
    /** 公司名称 */
    private String company = "";
    /** 公司地址 */
    private String companyAddr = "";
    /** 详细地址 */
    private String address_detail = "";
    /** 法人 */
    private String legalPerson = "";
    /** 法人身份证 */
    private String cardId = "";
    /** 企业形象图片 */
    private String img_one = "";
    private String img_two = "";
    private String img_three = "";
    /** 营业执照 */
    private String img_four = "";
    /**
     * Coordinates default to 0 and are sent as JSON numbers.
     */
    private double latitude = 0;
    private double longitude = 0;
    /** 联系人 */
    private String contactPerson = "";
    /** 联系人电话 */
    private String contactPhone = "";
    /** 联系人职位 */
    private String position = "";

    /**
     * Leaves every field at its declared default; the caller fills the record through the setters.
     */
    public Factory() {
    }

    /**
     * 提交给服务端的厂家信息
     */
    public JSONObject toJSONObject() {
        // Built fresh on every call, so later changes to this object do not affect a JSONObject
        // already returned.
        JSONObject js = new JSONObject();
        try {
            js.put("id", id);
            js.put("company", company);
            js.put("companyAddr", companyAddr);
            js.put("address_detail", address_detail);
            js.put("legalPerson", legalPerson);
            js.put("cardId", cardId);
            js.put("img_one", img_one);
            js.put("img_two", img_two);
            js.put("img_three", img_three);
            js.put("img_four", img_four);
            // org.json rejects NaN or infinite doubles with a JSONException. That is caught below,
            // so the object comes back without this key and the ones after it.
            js.put("latitude", latitude);
            js.put("longitude", longitude);
            js.put("contactPerson", contactPerson);
            js.put("contactPhone", contactPhone);
            js.put("position", position);
        } catch (JSONException e) {
            // Any failure is only printed; the partly filled object is still returned.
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The contact fields have setters but no getters. Their values leave the object only through
     * toJSONObject and writeToParcel.
     */
    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Reads must match writeToParcel exactly: one int, nine strings, two doubles, then three
     * strings. Reading a double where a string was written would corrupt every field after it.
     */
    protected Factory(Parcel in) {
        id = in.readInt();
        company = in.readString();
        companyAddr = in.readString();
        address_detail = in.readString();
        legalPerson = in.readString();
        cardId = in.readString();
        img_one = in.readString();
        img_two = in.readString();
        img_three = in.readString();
        img_four = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        contactPerson = in.readString();
        contactPhone = in.readString();
        position = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract read back by Factory(Parcel); flags are not used.
        dest.writeInt(id);
        dest.writeString(company);
        dest.writeString(companyAddr);
        dest.writeString(address_detail);
        dest.writeString(legalPerson);
        dest.writeString(cardId);
        dest.writeString(img_one);
        dest.writeString(img_two);
        dest.writeString(img_three);
        dest.writeString(img_four);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(contactPerson);
        dest.writeString(contactPhone);
        dest.writeString(position);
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
    public static final Creator<Factory> CREATOR = new Creator<Factory>() {
        @Override
        public Factory createFromParcel(Parcel in) {
            return new Factory(in);
        }

        @Override
        public Factory[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a parcel carries an array
            // of this type.
            return new Factory[size];
        }
    };
}
