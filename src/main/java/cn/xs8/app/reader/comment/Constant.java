/*
 * Reader layout, color, timing and preference-key settings kept in one place. Most are
 * compile-time constants, but FONT_SIZE_USER, LINE_PADDING_USER, COLOR_DAY_OR_NIGHT,
 * BACKAGEGROUND_USER and the two opera keys are mutable statics, so their value at run time is
 * whatever was last assigned process-wide. For the user values, -1 marks that no choice has been
 * loaded yet.
 */
package cn.xs8.app.reader.comment;

import app.comment.R;

import cn.xs8.app.global.CommentConfig;

public class Constant {
    /**
     * -1 means no user size is held yet; the named bounds for a size are FONT_SIZE_SMALLEST (12)
     * and FONT_SIZE_BIGEST (36).
     */
    public static int FONT_SIZE_USER = -1;
    public static int LINE_PADDING_USER = -1;
    public static final int FONT_SIZE_BIGEST = 36;
    public static final int FONT_SIZE_SMALLEST = 12;
    public static final int FONT_SIZE_DEFAULT = 22;
    public static final int FONT_SIZE_OFCHAPTER = 22;
    public static final int FONT_SIZE_DX = 2;
    public static final String FONT_SIZE_USER_KEY = "uesr_font_size";

    public static final int LINE_PADDING_BIGEST = 36;
    public static final int LINE_PADDING_SMALLEST = 0;
    public static final int LINE_PADDING_DEFAULT = 12;
    public static final String LINE_PADDING_KEY = "user_line_padding";

    public static final int BASENUM_OF_CENTER_DIVER = 4;
    public static final int BASENUM_OFCENTER_X = 2;
    public static final int BAEENUM_OFCENTER_Y = 2;
    public static final int SYSTEM_BAR_HEIGHT = 25;

    public static final int BOOK_PAGE_PADDING_BOTTOM = 0;
    public static final int BOOK_PAGE_PADDING_TOP = 0;
    public static final int BOOK_PAGE_PADDING_LEFT = 36;
    public static final int BOOK_PAGE_PADDING_RIGHT = 36;
    public static final int BOOK_PAGE_TOPSIZE = Constant.SYSTEM_BAR_HEIGHT;
    /**
     * Worked out at compile time as 22 + 2 * 5 = 32.
     */
    public static final int BOOK_PAGE_BOTTOMSIZE = Constant.FONT_SIZE_DEFAULT + Constant.FONT_SIZE_DX * 5;

    public static final int BACKGROUND_INDEX_01 = 0;
    public static final int BACKGROUND_INDEX_02 = 1;
    public static final int BACKGROUND_INDEX_03 = 2;
    public static final int BACKGROUND_INDEX_04 = 3;
    /**
     * Index 2 picks the third entry of BACKGROUND_ID_GROUP, the drawable local_bk_scroll3.
     */
    public static final int BACKGROUND_DEFAULT = Constant.BACKGROUND_INDEX_03;
    public static final int BACKGROUND_01 = R.drawable.local_bk_scroll1;
    public static final int BACKGROUND_02 = R.drawable.local_bk_scroll2;
    public static final int BACKGROUND_03 = R.drawable.local_bk_scroll3;
    public static final int BACKGROUND_04 = R.drawable.local_bk_scroll4;
    /**
     * Array position matches BACKGROUND_INDEX_01..04, so only indexes 0 to 3 are valid here.
     */
    public static final int[] BACKGROUND_ID_GROUP = { Constant.BACKGROUND_01, Constant.BACKGROUND_02,
            Constant.BACKGROUND_03, Constant.BACKGROUND_04 };
    public static final float MOVE_LIMTE_BY_DIP = 0.4f;
    public static final int MOVE_LIMTE_BY_PX = 3;

    public static final int ANIMATION_TIME_TOSETCONTENT = 300;

    /**
     * Mutable current mode; it is the first index into COOLOR_MODE_SET, with 0 being
     * COLOR_MODE_DAY_POSITION.
     */
    public static int COLOR_DAY_OR_NIGHT = 0x00;
    public static final int COLOR_MODE_DAY_POSITION = 0;
    public static final int COLOR_MODE_NIGHT_POSITION = 1;

    /**
     * These are the second index into a row of COOLOR_MODE_SET: 0 text, 1 background, 2 chapter
     * info.
     */
    public static final int COLOR_TEXT_PAINT_POSITION = 0;
    public static final int COLOR_BACKGROUND_POSITION = 1;
    public static final int COLOR_BOOK_CHAPTER_INFO_POSITION = 2;

    public static final String COLOR_DAY_OR_NIGHT_KEY = "day_ro_night";

    private static final int[] COLOR_NIGHT = new int[] { 0xccc1c1c1, 0xff222222, 0xbbf1f1f1 };
    private static final int[] COLOR_DAY = new int[] { 0xff000000, 0xfff1f1f1, 0xbb222222 };
    /**
     * Row 0 is day and row 1 night, matching COLOR_MODE_*_POSITION; for example
     * COOLOR_MODE_SET[1][1] is 0xff222222, the same value as COLOR_BACKGROUND_NIGHT.
     */
    public static final int[][] COOLOR_MODE_SET = new int[][] { COLOR_DAY, COLOR_NIGHT };

    /**
     * These single values repeat the entries of COLOR_DAY and COLOR_NIGHT, so a color change has
     * to be made in both places to stay consistent.
     */
    public static final int COLOR_BACKGTOUND_DAY = 0xfff1f1f1;
    public static final int COLOR_BACKGROUND_NIGHT = 0xff222222;
    public static final int COLOR_BOOK_CHAPTER_INFO_DAY = 0xbb222222;
    public static final int COLOR_BOOK_CHAPTER_INFO_NIGHT = 0xbbf1f1f1;
    public static final int COLOR_TEXT_PAINT_DAY = 0xff000000;
    public static final int COLOR_TEXT_PAINT_NIGHT = 0xccc1c1c1;

    public static final int PAGE_ANIMATION_TIME = 250;
    public static final int CLICK_TIME_MAX = 200;
    public static final int CLICK_TIME_TEST_MAX = 120;
    public static final int DIALOG_TIME_OPEN = 250;

    /**
     * The field refers to the same array as CommentConfig.XSPDPDPDP, so a write to an element
     * through either name is seen through both.
     */
    public static byte[] password = CommentConfig.XSPDPDPDP;

    public static String READER_PAGE_OPERA_KEY = "reader_page_opera_key";
    public static String READER_PAGE_OPERA_GUNDONG_KEY = "reader_page_opera_gundong_key";
    public static final String READER_PRE = "reader_pre";

    public static final String READER_BACKGROUND_KEY = "user_reader_backgroud";
    public static int BACKAGEGROUND_USER = -1;

}
