/*
 * Holds one command passed between the web page bridge and EventBus subscribers: a type string
 * taken from a CommandType value plus payload slots. Each constructor sets the type and at most
 * one payload, leaving the rest at their defaults. Gson can instead fill every field through the
 * no-arg constructor, as AndroidToJsInterface does.
 */
package bell.ai.cloud.english.js;

public class BaseCommand {

    /**
     * Compared against CommandType.getValue() strings, not enum names; for example phoneGameEnd
     * carries "game_end" and sendVolume carries "volume".
     */
    private String type;
    /**
     * Untyped payload; when Gson fills it, the runtime type follows the JSON, so an object becomes
     * a map and a number becomes a Double.
     */
    private Object data;
    private String arg1;
    /**
     * A command built without an int argument, or parsed from JSON that lacks arg2, reports -1
     * here rather than 0.
     */
    private int arg2 = -1;
    /**
     * Stays false unless the boolean constructor, the setter or JSON sets it.
     */
    private boolean arg3;

    public BaseCommand() {
    }

    public BaseCommand(String commandType) {
        this.type = commandType;
    }

    public BaseCommand(String commandType, int arg) {
        this.type = commandType;
        this.arg2 = arg;
    }

    /**
     * Overloads are chosen at compile time: a String argument picks the String constructor and
     * goes to arg1, and an Integer object lands here in data rather than arg2, because matching
     * Object needs no unboxing.
     */
    public BaseCommand(String commandType, Object data) {
        this.type = commandType;
        this.data = data;
    }

    public BaseCommand(String commandType, String arg) {
        this.type = commandType;
        this.arg1 = arg;
    }

    public BaseCommand(String commandType, boolean arg) {
        this.type = commandType;
        this.arg3 = arg;
    }

    public boolean getArg3() {
        return arg3;
    }

    public void setArg3(boolean arg3) {
        this.arg3 = arg3;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Maps each command to the string stored in type; getValue gives that string, which often
     * differs from name(), such as checkSuccess versus "check_success".
     */
    public enum CommandType {
        phoneToTeacher("phone_to_teacher"),
        playTeacherVideo("play_teacher_video"),//H5 让客户端播放视频的指令
        phoneGameEnd("game_end"),//游戏结束
        switchStatus("switch_status"),//切换状态：准备中、录制中、处理中、结束检测、录制开始。
        checkStart("check_start"),//检测开始
        gameCheckStart("game_check_start"),
        gameCheckEnd("game_check_end"),//游戏检测结束
        courseEnd("course_end"),//课程结束
        updateShellCount("update_shell_count"),//更新贝壳数量
        showReel("show_rell"),//显示绕线图
        pauseTeacherVideo("pause_teacher_video"),//暂停老师视频
        goOnPlayTeacherVideo("go_on_play_teacher_video"),//继续播放老师视频
        showCamera("show_camera"),//显示摄像头
        startCountDownToTakePhoto("start_count_down_to_take_photo"),//开始拍照倒计时
        checkStop("check_stop"),//检测停止
        openDialogVideo("open_dialog_video"),//弹窗视频打开
        closeDialogVideo("close_dialog_video"),//弹窗视频关闭

        inited("inited"),//初始化完成
        getMicrophoneVolume("getMicrophoneVolume"),//获取麦克风音量
        stopMicrophoneVolume("stopMicrophoneVolume"),//结束获取麦克风音量
        currentPage("current_page"),
        update_teacher_video_current_time("update_teacher_video_current_time"),   //更新老师视频当前时间
        next("next"),//点击下一步
        checkSuccess("check_success"),//检测通过
        sendVolume("volume"),//发送声音大小
        gameCheckSuccess("game_check_success"),//游戏检测成功
        checkFail("check_fail"),//检测失败
        dialogVideoEnded("dialog_video_ended"),//弹窗视频播放结束
        activedCurrentPage("actived_current_page"),//显示当前页
        deactivatedCurrentPage("deactivated_current_page"),//隐藏当前页
        API("API"),

        debug_next("debug_next"),
        debug_prev("debug_prev"),
        take_photo("takePhoto"),
        sideBar_turnToPage("sideBar_turnToPage"),
        historyCourseNavigator("historyCourseNavigator"),//显示课程大纲
        downloadListRefresh("downloadListRefresh"),
        incrementDownload("incrementDownload"),
        deleteAllFileFinish("deleteAllFileFinish"),
        reportShellCountSuccess("reportShellCount"),
        updateCourseInfoByCourseID("updateCourseInfoByCourseID"),
        needUpdateCourse("needUpdateCourse"),
        requestPermission("requestPermission"), // request permission to native.
        coursewarePreview_clickLeftItem("coursewarePreview_clickLeftItem"),
        clickPreviewItem("clickPreviewItem"),

        hideStatusBar("hideStatusBar"), // hide the status bar of H5 page.
        onNetworkStatus("onNetworkStatus"), // Native network info response.
        refreshButtonStatus("refreshButtonStatus"),
        webLoadStart("webLoadStart"),
        webLoadFinish("webLoadFinish"),

        clickCourseItem("clickCourseItem"), // 点击首页的课程项
        unityToHome("unityToHome"); // unity回到主界面

        private String mValue;

        /**
         * Each constant fixes its string once; there is no reverse lookup from a string back to a
         * constant.
         */
        CommandType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

}
