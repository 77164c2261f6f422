/*
 * Converts colours between "r,g,b" text and Android colour ints.
 */
package hxkj.jgpt.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 将RGB字符串转化成颜色值
     * @param rgbStr rgbStr 0,0,0
     * @return 颜色值，解析失败返回0
     */
    public static int colorWithRGBString(String rgbStr){
        int color = 0;
        try {
            String[] rgbs = rgbStr.split(",");
            // Any split, index or number error, such as "12,34" or a non-numeric part, is
            // swallowed and 0 is returned.
            color = Color.rgb(Integer.valueOf(rgbs[0]), Integer.valueOf(rgbs[1]), Integer.valueOf(rgbs[2]));
        } catch (Exception e) {
        }
        return color;
    }

    /**
     * 将16进制颜色字符串转化成RGB颜色字符串
     * @param hexColor #aabbcc
     * @return r,g,b
     */
    public static String rgbWithHexString(String hexColor) {
        int color = Color.parseColor(hexColor);
        // The masks drop the alpha byte; for example, #ff8000 parses to 0xffff8000, which gives
        // "255,128,0".
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return red + "," + green + "," + blue;
    }
}
