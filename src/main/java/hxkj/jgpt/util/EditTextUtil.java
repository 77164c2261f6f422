/*
 * Installs an input filter that strips whitespace and emoji from anything typed or pasted into an
 * EditText.
 */
package hxkj.jgpt.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框工具
 */
public class EditTextUtil {

    /**
     * 禁止 EditText 输入空格和表情：输入（含粘贴）中的空白字符和表情符号被去掉，其余照常输入。
     * 输入框原有的过滤器（例如最大长度）保留，并在本过滤之后执行。
     */
    public static void setEditTextInhibitInputSpaChat(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                boolean changed = false;
                // Only source[start, end) is new text; typing or pasting "a b" yields "ab".
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isWhitespace(c) || Character.isSpaceChar(c) || isEmojiChar(c)) {
                        changed = true;
                    } else {
                        sb.append(c);
                    }
                }
                // null 表示原样接受
                return changed ? sb.toString() : null;
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        // setFilters replaces the whole array, so the existing filters are copied in behind the
        // new one instead of being lost.
        filters[0] = filter;
        System.arraycopy(old, 0, filters, 1, old.length);
        editText.setFilters(filters);
    }

    /**
     * 表情字符：代理对（U+10000 以上的表情都由代理对组成）以及基本平面内的符号类表情
     * （杂项符号、装饰符号、变体选择符等）
     */
    private static boolean isEmojiChar(char c) {
        // Any surrogate half counts, so each character above U+FFFF loses both halves of its pair.
        if (Character.isSurrogate(c)) {
            return true;
        }
        int type = Character.getType(c);
        // OTHER_SYMBOL covers symbol characters in general, not only emoji; FE00 to FE0F are the
        // variation selectors and 200D is the zero-width joiner.
        return type == Character.OTHER_SYMBOL || (c >= 0xFE00 && c <= 0xFE0F) || c == 0x200D;
    }
}
