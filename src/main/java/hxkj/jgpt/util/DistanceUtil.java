/*
 * Computes the great-circle distance in meters with the haversine formula on a sphere of radius
 * 6378137 m, and formats a distance as meter or kilometer text.
 */
package hxkj.jgpt.util;

public class DistanceUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Note the argument order: longitude comes before latitude for each point.
     */
    public static double getDistance(double longt1, double lat1, double longt2,
                                     double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(longt1) - rad(longt2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;

        // Rounds to 4 decimal places; for example, 1234.56789 becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 距离提醒
     * @param dis
     * @return
     */
    public static String  descrptionWithDistance(double dis) {
        String s = "";
        // -1 marks a position that could not be obtained.
        if (dis == -1) {
            s = "无法获取您的位置";
        } else if (dis < 1000) {
            // %.0f rounds, so 999.6 shows as "1000米".
            s = String.format("%.0f米", dis);
        } else {
            // Kilometers keep one truncated decimal: 2345.6 gives km 2 and m = 2345 % 1000 / 100 =
            // 3, so "2.3公里".
            int km = (int) (dis / 1000);
            int m = (int) (dis) % 1000 / 100;
            s = String.format("%d.%d公里", km, m);
        }
        return s;
    }
}
