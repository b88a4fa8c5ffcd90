/*
 * Mutable record of one consumption entry: a numeric type, a detail text, a count and a time
 * value. The single constructor sets all four, and setters can change them later.
 */
package bell.ai.cloud.english.entity;

public class ShellConsumeDetail {

    /**
     * Plain int; what each type value means is decided by the code that builds and reads these
     * entries.
     */
    private int type;
    private String consumeDetail;
    private int consumeCount;
    private long consumeTime;

    /**
     * There is no no-arg constructor, so every instance starts with all four fields supplied.
     */
    public ShellConsumeDetail(int type, String consumeDetail, int consumeCount, long consumeTime) {
        this.type = type;
        this.consumeDetail = consumeDetail;
        this.consumeCount = consumeCount;
        this.consumeTime = consumeTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConsumeDetail() {
        return consumeDetail;
    }

    public void setConsumeDetail(String consumeDetail) {
        this.consumeDetail = consumeDetail;
    }

    public int getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(int consumeCount) {
        this.consumeCount = consumeCount;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }
}
