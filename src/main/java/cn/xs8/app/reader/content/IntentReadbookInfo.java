/*
 * Packs a book id and a chapter tid into two Intent extras and unpacks them; writeToIntent and
 * getInfo use the same pair of keys, so both values round-trip unchanged.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;

/**
 * The book and chapter a reader or catalogue screen opens at. Integer.MAX_VALUE means not given.
 */
public class IntentReadbookInfo {
    private static final String key_bid = "read_bid";
    private static final String key_tid = "read_tid";

    private int bid;
    private int tid;

    public IntentReadbookInfo(int bid, int tid) {
        this.bid = bid;
        this.tid = tid;
    }

    /**
     * The intent must not be null here. Each missing extra falls back to Integer.MAX_VALUE on its
     * own, so bid can be present while tid is not.
     */
    public static IntentReadbookInfo getInfo(Intent intent) {
        return new IntentReadbookInfo(intent.getIntExtra(key_bid, Integer.MAX_VALUE),
                intent.getIntExtra(key_tid, Integer.MAX_VALUE));
    }

    public int getBid() {
        return bid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra(key_bid, bid);
        intent.putExtra(key_tid, tid);
    }
}
