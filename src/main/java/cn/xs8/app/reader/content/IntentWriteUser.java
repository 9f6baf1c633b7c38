/*
 * Passes a user's mobile, email, third-party uid and third-party site name between components as
 * Intent string extras. One constructor reads them from an Intent and writeToIntent writes them
 * back under the same four keys. isOk requires only the site and its uid; mobile and email may be
 * null.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;

public class IntentWriteUser {
    private static final String key_user_mobile = "user_mobile";
    private static final String key_user_email = "user_email";
    private static final String key_outsite_uid = "user_outsite_uid";
    private static final String key_outsite = "outsite";

    private String mobile;
    private String email;
    private String ousite_uid;
    private String outsite;

    /**
     * The intent must not be null; any missing extra becomes a null field.
     */
    public IntentWriteUser(Intent intent) {
        mobile = intent.getStringExtra(key_user_mobile);
        email = intent.getStringExtra(key_user_email);
        ousite_uid = intent.getStringExtra(key_outsite_uid);
        outsite = intent.getStringExtra(key_outsite);
    }

    public IntentWriteUser(String mobile, String email, String uid, String outsite) {
        this.mobile = mobile;
        this.email = email;
        ousite_uid = uid;
        this.outsite = outsite;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOusite_uid() {
        return ousite_uid;
    }

    public String getOutsite() {
        return outsite;
    }

    /**
     * Only the site name and its uid are required; mobile and email are not checked.
     */
    public boolean isOk() {
        return outsite != null && ousite_uid != null;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOusite_uid(String uid) {
        ousite_uid = uid;
    }

    public void setOutsite(String outsite) {
        this.outsite = outsite;
    }

    /**
     * Null fields are written as null extras, so reading them back yields null again.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra(key_user_mobile, mobile);
        intent.putExtra(key_user_email, email);
        intent.putExtra(key_outsite_uid, ousite_uid);
        intent.putExtra(key_outsite, outsite);
    }
}
