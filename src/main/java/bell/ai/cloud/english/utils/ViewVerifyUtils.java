/*
 * Keeps form field values and enables or disables one button depending on whether they pass:
 * profile fields through editPageVerify, phone and code through loginPageVerify. Each setter of a
 * checked field stores the value and reruns its check at once, so the button follows the latest
 * input. The second constructor copies a CreateUserInfo so edit mode can compare against the
 * original values. After reset, no checking setter may be called, since every check uses the
 * button.
 */
package bell.ai.cloud.english.utils;

import android.widget.Button;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.entity.CreateUserInfo;

public class ViewVerifyUtils {
    /**
     * 资料编辑页使用
     */
    private String username,birthday,avatar = "",phoneNumber,verifyCode,account;
    /**
     * editPageVerify treats a gender of 0 as not chosen.
     */
    private int gender;
    private boolean isEditPage;
    private Button btn_view;
    private CreateUserInfo mCreateUserInfo;


    public ViewVerifyUtils(Button btn_view) {
        this.btn_view = btn_view;
    }

    public ViewVerifyUtils(@NonNull Button btn_view, @NonNull CreateUserInfo createUserInfo) {
        this.btn_view = btn_view;
        this.mCreateUserInfo = createUserInfo;
        this.username = createUserInfo.getUsername();
        this.gender = createUserInfo.getGender();
        this.birthday = createUserInfo.getBirthday();
        this.avatar = createUserInfo.getAvatar();
        this.account = createUserInfo.getAccount();
    }

    public void setUsername(String username) {
        this.username = username;
        editPageVerify();
    }

    public void setGender(int gender) {
        this.gender = gender;
        editPageVerify();
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        editPageVerify();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        editPageVerify();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Neither this setter nor setAccount reruns a check, so call editPageVerify afterwards to
     * bring the button up to date.
     */
    public void setEditPage(boolean isEditPage) {
        this.isEditPage = isEditPage;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        loginPageVerify();
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        loginPageVerify();
    }

    /**
     * Both modes need a non-empty username and birthday and a non-zero gender. Edit mode also
     * requires at least one of username, birthday, gender or avatar to differ from the original.
     * For example, with an original name "A", retyping "A" leaves the button disabled, while
     * typing "B" enables it. Edit mode needs the second constructor's info and a non-null avatar.
     */
    public void editPageVerify(){
        if (!isEditPage){
            if (StringUtils.isEmpty(username)||StringUtils.isEmpty(birthday)||gender==0){
                btn_view.setEnabled(false);
            }else {
                btn_view.setEnabled(true);
            }
        }else {
            if (StringUtils.isEmpty(username)||StringUtils.isEmpty(birthday)||gender==0){
                btn_view.setEnabled(false);
            }else {
                if (!username.equals(mCreateUserInfo.getUsername())||!birthday.equals(mCreateUserInfo.getBirthday())||
                        gender!= mCreateUserInfo.getGender()||!avatar.equals(mCreateUserInfo.getAvatar())){
                    btn_view.setEnabled(true);
                }else {
                    btn_view.setEnabled(false);
                }
            }
        }
    }

    /**
     * The button is enabled only when the phone is non-empty and the code has exactly 6
     * characters; the phone's format is not checked.
     */
    public void loginPageVerify(){
        if (StringUtils.isEmpty(phoneNumber)||StringUtils.isEmpty(verifyCode)){
            btn_view.setEnabled(false);
        }else {
            if (verifyCode.length()==6){
                btn_view.setEnabled(true);
            }else {
                btn_view.setEnabled(false);
            }
        }
    }

    /**
     * 释放掉利用的对象
     */
    public void reset(){
        btn_view=null;
        mCreateUserInfo=null;
    }
}
