/*
 * Holds the reply to a login request: session token, open id, verification value, a flag that
 * makes the login fail as past its trial, expiry and finger-read numbers, and a QR code string.
 * Only the verification and that flag can be changed through this class.
 */
package com.dravaren.offlinefinger.entitys;

public class LoginEntity {

    private String token;
    private String openId;
    private String verification;
    private boolean activeExpired;
    private int expire;
    private int fingerRead;
    private String qrCode = null;

    public int getExpire() {
        return expire;
    }

    public int getFingerRead() {
        return fingerRead;
    }

    public String getOpenId() {
        return openId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getToken() {
        return token;
    }

    public String getVerification() {
        return verification;
    }

    public boolean isActiveExpired() {
        return activeExpired;
    }

    public void setActiveExpired(boolean activeExpired) {
        this.activeExpired = activeExpired;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

}
