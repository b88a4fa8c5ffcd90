/*
 * Mutable triple of a video index, a flag for whether a command has been sent, and a time value.
 * The empty constructor leaves these at 0, false and 0.
 */
package bell.ai.cloud.english.entity;

public class TriggerTimeInfo {
    private int videoIndex;
    private boolean isSendCommand;
    private int time;

    public TriggerTimeInfo() {
    }

    public TriggerTimeInfo(int videoIndex, boolean isSendCommand, int time) {
        this.videoIndex = videoIndex;
        this.isSendCommand = isSendCommand;
        this.time = time;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public boolean isSendCommand() {
        return isSendCommand;
    }

    /**
     * Named setSendCommand to match the isSendCommand getter, so bean tools see a property named
     * sendCommand.
     */
    public void setSendCommand(boolean sendCommand) {
        isSendCommand = sendCommand;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
