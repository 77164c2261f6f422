/*
 * Server entry with a read-only name, empty by default, and a public pinyin initial used when
 * sorting entries.
 */
package hxkj.jgpt.domain;

/**
 * 服务器（地区）条目，按名称拼音首字母排序（见 EntourageSortComparator）
 */
public class Server {
    /** 服务器名称 */
    private String server_name = "";
    /** 名称的拼音首字母，排序时写入 */
    public char firstPinyin;

    public String getServer_name() {
        return server_name;
    }
}
