/*
 * Orders Server objects by the first letter of the pinyin initial of their names. As a side effect
 * it stores that letter in each object's firstPinyin, so callers can group a sorted list by it.
 */
package hxkj.jgpt.sort;

import hxkj.jgpt.domain.Server;
import hxkj.jgpt.util.PinYinUtils;

import java.util.Comparator;

public class EntourageSortComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Server a = (Server) o1;
        Server b = (Server) o2;
        String aFirst = "";
        String bFirst = "";
        // Scans characters until one yields an initial whose first char lies between 'A' and 'z';
        // if none does, the last character's result is kept. The name must be non-empty and
        // getFirstSpell must return a non-empty string, or charAt(0) throws.
        for (int i = 0; i < a.getServer_name().length(); i++) {
            String first = a.getServer_name().substring(i, i + 1);
            aFirst = PinYinUtils.getFirstSpell(first).toLowerCase();
            if (aFirst.charAt(0) >= 'A' && aFirst.charAt(0) <= 'z') {
                break;
            }
        }
        for (int i = 0; i < b.getServer_name().length(); i++) {
            String first = b.getServer_name().substring(i, i + 1);
            bFirst = PinYinUtils.getFirstSpell(first).toLowerCase();
            if (bFirst.charAt(0) >= 'A' && bFirst.charAt(0) <= 'z') {
                break;
            }
        }

        char aa = aFirst.charAt(0);
        char bb = bFirst.charAt(0);

        a.firstPinyin = aa;
        b.firstPinyin = bb;

        // This is the difference of the lowercase chars, so a negative value sorts a first; for
        // example, 'a' - 'c' = -2.
        return aa - bb;
    }
}
