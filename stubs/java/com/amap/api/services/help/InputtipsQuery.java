/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which cannot be had here: what an input
 * tips request asks for. Written from the app's calls only.
 */
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword != null ? keyword : "";
        this.city = city != null ? city : "";
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
