/*
 * Editable copy of user profile fields whose setters report whether the value changed. The results
 * can be combined, e.g. with ||, to learn whether any field differs from the starting values.
 */
package bell.ai.cloud.english.entity;

public class UpdateUserInfo {
    private String username;
    private int gender;
    private String birthday;
    private String avatar;

    public UpdateUserInfo(String username, int gender, String birthday, String avatar) {
        this.username = username;
        this.gender = gender;
        this.birthday = birthday;
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Compares with equals against the stored value: setting "Tom" over "Tom" returns false, over
     * "Ann" returns true. The new value is stored either way.
     */
    public boolean setUsername(String username) {
        boolean isResult = false;
        if (!this.username.equals(username)) {
            isResult = true;
        }
        this.username = username;
        return isResult;
    }

    public int getGender() {
        return gender;
    }

    public boolean setGender(int gender) {
        boolean isResult = false;
        // Primitive comparison; e.g. setting 1 over 1 returns false, and 2 over 1 returns true.
        if (this.gender != gender) {
            isResult = true;
        }
        this.gender = gender;
        return isResult;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean setBirthday(String birthday) {
        boolean isResult = false;
        // Same rule as setUsername: a true result means the stored string differed.
        if (!this.birthday.equals(birthday)) {
            isResult = true;
        }
        this.birthday = birthday;
        return isResult;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean setAvatar(String avatar) {
        boolean isResult = false;
        // Same rule as setUsername, applied to the avatar string.
        if (!this.avatar.equals(avatar)) {
            isResult = true;
        }
        this.avatar = avatar;
        return isResult;
    }
}
