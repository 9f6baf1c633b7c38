package cn.xs8.app.global;

/**
 * Values the splash sets for the rest of the app.
 */
public class CommentConfig {
	/** The default DES key for VIP chapter files, used when the device id is too short. */
	public static final byte[] XSPDPDPDP = { 'x', 's', '8', 'r', 'e', 'a', 'd', 'r' };
	/** Set once the splash has opened the front page. */
	public static boolean init = false;
	public static String INVATE_UID;
}
