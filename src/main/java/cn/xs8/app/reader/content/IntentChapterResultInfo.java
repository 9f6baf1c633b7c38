/*
 * Carries one chapter tid through a single Intent extra under a fixed key, so the catalogue writes
 * its result with writeToIntent and the caller reads it back with getInfo.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;

/**
 * The chapter the catalogue hands back. Integer.MAX_VALUE means none was chosen.
 */
public class IntentChapterResultInfo {
    private static final String key_tid = "result_tid";

    private int tid;

    public IntentChapterResultInfo(int tid) {
        this.tid = tid;
    }

    /**
     * A null intent and a missing extra both yield Integer.MAX_VALUE, so callers need only that
     * one check.
     */
    public static IntentChapterResultInfo getInfo(Intent intent) {
        return new IntentChapterResultInfo(intent == null ? Integer.MAX_VALUE
                : intent.getIntExtra(key_tid, Integer.MAX_VALUE));
    }

    public int getTid() {
        return tid;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra(key_tid, tid);
    }
}
