/*
 * Holds a phone number and a verification code for a login attempt; the class exposes setters
 * only.
 */
package bell.ai.cloud.english.entity;

public class LoginVerify {
    private String phoneNumber;
    private String verifyCode;

    public boolean setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return false;
    }

    public boolean setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return false;
    }
}
