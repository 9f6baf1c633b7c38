package cn.xs8.app.utils.pay;

/**
 * Checks the signature of an Alipay result "resultStatus={..};memo={..};result={..}". A result
 * with no content has nothing signed. This build holds no Alipay public key, so a signed result
 * cannot be verified and counts as failed.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		int start = mContent.indexOf("result={");
		String result = start < 0 ? "" : mContent.substring(start + 8, mContent.lastIndexOf('}'));
		return result.length() == 0 ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
