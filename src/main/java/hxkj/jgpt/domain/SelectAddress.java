/*
 * Normalizes an address from an AMap POI, an AMap input tip, a Factory or a GameRoomInfo into one
 * title, detail, combined description and coordinate pair. Each constructor composes describe
 * once; it has no setter, and setTitle or setDetail do not rebuild it.
 */
package hxkj.jgpt.domain;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;

public class SelectAddress {
    private String title ="";       //地址
    private String detail = "";     //地址详解
    private String describe = "";   //笼统描述，整个描述
    private double lat = 0;
    private double lon = 0;

    public SelectAddress(PoiItem model){
        // detail is city, district and business area run together; describe then appends the title
        // to it.
        this.detail = model.getCityName()+model.getAdName()+model.getBusinessArea();
        this.title = model.getTitle();
        this.describe = this.detail + this.title;
        this.lat = model.getLatLonPoint().getLatitude();
        this.lon = model.getLatLonPoint().getLongitude();
    }

    public SelectAddress(Tip model){
        this.title = model.getName();
        this.detail = model.getAddress();
        // Here the district comes first, then the address and name, so the order of describe
        // differs from the POI form.
        this.describe =model.getDistrict() +detail + title ;
        // A tip with no coordinates (a keyword or a district) keeps lat and lon at 0.
        if (model.getPoint() != null) {
            this.lat = model.getPoint().getLatitude();
            this.lon = model.getPoint().getLongitude();
        }
    }

    /**
     * Factory and GameRoomInfo supply detail and title directly, with coordinates already as
     * numbers.
     */
    public SelectAddress(Factory model){
        this.detail = model.getAddress_detail();
        this.title = model.getCompanyAddr();
        this.describe = detail + title ;
        this.lat = model.getLatitude();
        this.lon = model.getLongitude();
    }

    public SelectAddress(GameRoomInfo model){
        this.detail = model.getAddress_detail();
        this.title = model.getAddress();
        this.describe = detail + title ;
        this.lat = model.getLat();
        this.lon = model.getLon();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescribe() {
        return describe;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
