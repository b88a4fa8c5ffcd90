package bell.ai.cloud.english.entity;

/**
 * Profile values a new user fills in: the UpdateUserInfo fields plus the account (phone number).
 * The edit page keeps one as the baseline to compare against.
 */
public class CreateUserInfo extends UpdateUserInfo {
    private String account;

    public CreateUserInfo(String username, int gender, String birthday, String avatar, String account) {
        super(username, gender, birthday, avatar);
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
