package bell.ai.cloud.english.entity;

import java.io.Serializable;

/**
 * Member id stored as a download task's extra2, so tasks can be sorted by user.
 */
public class UserInfoTask implements Serializable {
    private int memberId;

    public UserInfoTask(int memberId) {
        this.memberId = memberId;
    }

    public int getUserId() {
        return memberId;
    }
}
