package cn.xs8.app.network;

import android.content.Intent;
import android.util.Log;

public class IntentHttpDownloadInfo {
    private static String bid_key = "bid";
    private static String download_key = "download";
    private static String todo_key = "todo";
    private static String start_tid_key = "tid_start";
    private static String end_tid_key = "tid_end";

    public static final int INT_FAILD = Integer.MAX_VALUE;

    private String bid = "";
    private int todo = INT_FAILD;
    private int downloadCode = INT_FAILD;
    private String tid_start = "";
    private String tid_end = "";

    public IntentHttpDownloadInfo(String bid, int downloadCode) {
        this(bid, downloadCode, INT_FAILD);
    }

    public IntentHttpDownloadInfo(String bid, int downloadCode, int todo) {
        this.bid = bid;
        this.downloadCode = downloadCode;
        this.todo = todo;
    }

    /**
     * A null intent gives null. A missing string extra comes back as null from getStringExtra and
     * replaces the "" field default, so bid and the tid range may be null afterwards.
     */
    public static IntentHttpDownloadInfo getInfo(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            IntentHttpDownloadInfo info = new IntentHttpDownloadInfo(intent.getStringExtra(bid_key),
                    intent.getIntExtra(download_key, INT_FAILD), intent.getIntExtra(todo_key, INT_FAILD));
            // The tid range is not a constructor argument, so it is filled in after construction.
            info.setDownloadVol(intent.getStringExtra(start_tid_key), intent.getStringExtra(end_tid_key));
            return info;
        }
    }

    public String getBid() {
        return bid;
    }

    public int getDownloadCode() {
        return downloadCode;
    }

    public String getTid_end() {
        return tid_end;
    }

    public String getTid_start() {
        return tid_start;
    }

    public int getTodo() {
        return todo;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setDownloadCode(int downloadCode) {
        this.downloadCode = downloadCode;
    }

    public void setDownloadVol(String start_id, String end_id) {
        tid_start = start_id;
        tid_end = end_id;
    }

    public void setTodo(int todo) {
        this.todo = todo;
    }

    /**
     * A null intent is only logged and nothing is written; no exception reaches the caller.
     */
    public void writeToIntent(Intent intent) {
        if (intent == null) {
            Log.e(getClass().getSimpleName(), "writeToIntent and your intent is null");
        } else {
            intent.putExtra(bid_key, bid);
            intent.putExtra(download_key, downloadCode);
            intent.putExtra(todo_key, todo);
            intent.putExtra(start_tid_key, tid_start);
            intent.putExtra(end_tid_key, tid_end);
        }
    }
}
