/*
 * A plain holder for a run of catalogue entries, with their start and end tids and indexes plus
 * vip and bought flags. The constructor sets empty non-null strings and an empty list, so readers
 * need no null checks until a field is reassigned.
 */
package cn.xs8.app.reader.content;

import cn.xs8.app.content.BookCatalogue;

import java.util.ArrayList;

public class ChapterGroup {
    public ArrayList<BookCatalogue> infos;
    public String start_tid;
    public String end_tid;
    public int start;
    public int end;
    public boolean is_vip;
    public boolean is_buy;

    public ChapterGroup() {
        start = 0;
        end = 0;
        start_tid = "";
        end_tid = "";
        infos = new ArrayList<BookCatalogue>();
        is_vip = false;
        is_buy = false;
    }
}
