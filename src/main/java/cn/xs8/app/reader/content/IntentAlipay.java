/*
 * Reads Alipay authorization result fields from an Intent, checks that they are present, and can
 * clear them or write them to another Intent. The constructor and writeToIntent use the same six
 * extra keys. isOk requires five of the fields; source may be null.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;

import cn.xs8.app.log.Xs8_Log;

public class IntentAlipay {

    String alipay_user_id;// 支付宝账户Id
    String auth_code;// 用户授权匹配码
    String app_id;// 阅读id
    String version;// ios对应的版本号
    String alipay_client_version;// 安卓对应的版本号
    String source;// 来源

    /**
     * The intent must not be null; any missing extra leaves its field null.
     */
    public IntentAlipay(Intent intent) {
        alipay_user_id = intent.getStringExtra("alipay_user_id");
        auth_code = intent.getStringExtra("auth_code");
        app_id = intent.getStringExtra("app_id");
        version = intent.getStringExtra("version");
        alipay_client_version = intent.getStringExtra("alipay_client_version");
        source = intent.getStringExtra("source");

    }

    /**
     * Sets every field to null, so isOk returns false afterwards.
     */
    public void clear() {
        alipay_user_id = null;
        auth_code = null;
        app_id = null;
        version = null;
        alipay_client_version = null;
        source = null;
    }

    public String getAlipay_client_version() {
        return alipay_client_version;
    }

    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public String getSource() {
        return source;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Logs all fields first, with auth_code replaced by *** when present, then checks presence.
     * source is not part of the check.
     */
    public boolean isOk() {
        // 授权码不写入日志
        Xs8_Log.log_e(this, "IntentAlipay [alipay_user_id=" + alipay_user_id + ", auth_code="
                + (auth_code != null ? "***" : null) + ", app_id=" + app_id + ", version=" + version
                + ", alipay_client_version=" + alipay_client_version + ", source=" + source + "]");
        return alipay_user_id != null && auth_code != null && app_id != null && version != null
                && alipay_client_version != null;
    }

    public void setAlipay_client_version(String alipay_client_version) {
        this.alipay_client_version = alipay_client_version;
    }

    public void setAlipay_user_id(String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Unlike the log line in isOk, this string includes auth_code unmasked.
        return "IntentAlipay [alipay_user_id=" + alipay_user_id + ", auth_code=" + auth_code + ", app_id=" + app_id
                + ", version=" + version + ", alipay_client_version=" + alipay_client_version + ", source=" + source
                + "]";
    }

    /**
     * Null fields are stored as null String extras, so a receiving getStringExtra also returns
     * null for them.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra("alipay_user_id", alipay_user_id);
        intent.putExtra("auth_code", auth_code);
        intent.putExtra("app_id", app_id);
        intent.putExtra("version", version);
        intent.putExtra("alipay_client_version", alipay_client_version);
        intent.putExtra("source", source);
    }
}
