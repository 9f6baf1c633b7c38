/*
 * An immutable holder for one chapter's tid, title and text; the tid is kept, but only the title
 * and text have getters.
 */
package cn.xs8.app.reader.content;

/**
 * One chapter as the reader lays it out.
 */
public class ChapterInfo {
    private String tid;
    private String title;
    private String text;

    public ChapterInfo(String tid, String title, String text) {
        this.tid = tid;
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
