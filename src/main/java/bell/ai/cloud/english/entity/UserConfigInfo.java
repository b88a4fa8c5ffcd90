/*
 * LitePal-persisted per-member settings: a member id, a last version string, a guide flag and
 * login info, stamped with lastModifyTime. Each chaining setter also records the current time in
 * milliseconds, so the stamp follows the latest in-memory change. Saving is left to the caller.
 */
package bell.ai.cloud.english.entity;

import org.litepal.crud.LitePalSupport;

public class UserConfigInfo extends LitePalSupport {
    /**
     * Starts at -1 until setMemberId assigns a value.
     */
    private int memberId = -1;

    private String lastVersion;

    private boolean bookGuide;

    private long lastModifyTime;

    private String loginInfo;

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Sets the stamp directly without touching any other field; the other setters call it with
     * System.currentTimeMillis().
     */
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getMemberId() {
        return memberId;
    }

    /**
     * Returns this so calls chain, e.g. setMemberId(5).setBookGuide(true), with each step
     * refreshing the stamp.
     */
    public UserConfigInfo setMemberId(int memberId) {
        this.memberId = memberId;
        setLastModifyTime(System.currentTimeMillis());
        return this;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public UserConfigInfo setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
        setLastModifyTime(System.currentTimeMillis());
        return this;
    }

    public boolean isBookGuide() {
        return bookGuide;
    }

    public UserConfigInfo setBookGuide(boolean bookGuide) {
        this.bookGuide = bookGuide;
        setLastModifyTime(System.currentTimeMillis());
        return this;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public UserConfigInfo setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
        setLastModifyTime(System.currentTimeMillis());
        return this;
    }
}
