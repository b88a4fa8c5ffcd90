/*
 * Tracks trigger points of a teacher video and answers resource requests from the web page.
 * WordModule.executeTask takes an integer playback position, finds the first untriggered point
 * within one second of it, posts a next command on EventBus, marks the point, and may save a
 * resume position in the lesson archive. changePath either maps resource URLs to downloaded files
 * under the lesson folder or returns the user's audio URL, then sends the result back through
 * CommandSendUtils.
 */
package bell.ai.cloud.english.js;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.entity.LessonArchives;
import bell.ai.cloud.english.entity.TeacherVideoInfo;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.js.entity.ResourceValue;
import bell.ai.cloud.english.utils.CommandSendUtils;
import bell.ai.cloud.english.utils.LessonArchiveUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveModule {

    public static class WordModule {
        public final String TAG = "LiveModule-WordModule";

        public static final String key = "https://android_file/";

        /**
         * 老师触发点
         */
        private TeacherVideoInfo mTeacherVideoInfo;
        /**
         * 上一个触发的点
         */
        private TeacherVideoInfo.VideoTriggerInfo lastVideoTriggerInfo;

        public TeacherVideoInfo getTeacherVideoInfo() {
            return mTeacherVideoInfo;
        }

        /**
         * Must be set before executeTask, which reads the trigger list from it without a null
         * check.
         */
        public void setTeacherVideoInfo(TeacherVideoInfo teacherVideoInfo) {
            this.mTeacherVideoInfo = teacherVideoInfo;
        }

        /**
         * 把给定时间记为已触发的点
         */
        public void setLastVideoTriggerInfo(float time) {
            // Creates a point outside the trigger list, so executeTask then ignores every position
            // up to time + 1; for example time 30 blocks positions 0 through 31.
            lastVideoTriggerInfo = new TeacherVideoInfo.VideoTriggerInfo();
            lastVideoTriggerInfo.setTriggerTime(time);
            lastVideoTriggerInfo.setTrigger(1);
        }

        public void executeTask(int position) {
            // Earlier positions are blocked as well, so seeking backwards fires nothing until
            // playback passes the last point; a last trigger at 12.5 blocks positions up to 13.
            if (lastVideoTriggerInfo != null) {
                if (position <= lastVideoTriggerInfo.getTriggerTime() + 1.0f) {
                    Logger.e(TAG, "time error, return:" + position);
                    return;
                }
            }
            ArrayList<TeacherVideoInfo.VideoTriggerInfo> triggerInfos = mTeacherVideoInfo.getVideoTriggerInfos();
            if (triggerInfos != null && triggerInfos.size() > 0) {
                for (int i = 0; i < triggerInfos.size(); i++) {
                    TeacherVideoInfo.VideoTriggerInfo videoTriggerInfo = triggerInfos.get(i);
                    // sure location.
                    if (position >= videoTriggerInfo.getTriggerTime() - 1.0f
                            && position <= videoTriggerInfo.getTriggerTime() + 1.0f) {
                        // The window is inclusive on both sides, so trigger time 20.0 matches
                        // positions 19, 20 and 21; points already marked are skipped, and only the
                        // first untriggered match in list order fires.
                        if (videoTriggerInfo.isTrigger() == 0) {
                            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.next.getValue()));
                            videoTriggerInfo.setTrigger(1);
                            // Becoming the last point makes the check at the top reject the
                            // following calls until playback moves past it.
                            lastVideoTriggerInfo = videoTriggerInfo;


                            LessonArchives lessonArchives = LessonArchiveUtils.getInstance().getLessonArchives();
                            // 判断当前的视频是否是老师的视频,如果是就保存记录
                            if (lessonArchives != null
                                    && mTeacherVideoInfo.getVideoUrl().equals(lessonArchives.getTeacherPlayUrl())) {
                                // Stores one second past the current position, so position 20 is
                                // saved as 21.
                                lessonArchives.setTeacherPausePosition(position + 1).save();
                                Logger.d(TAG, "save triggerTime:" + (position + 1));
                            }
                            break;
                        }
                    }
                }
            } else {
                Logger.e(TAG, "此视频无打点信息");
            }
        }

        /**
         * 修改本地资源的路径
         */
        public void changePath(@NonNull ResourceValue resourceValue,
                               @NonNull GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean currentLesson) {
            // Paths are compared exactly; any other path changes nothing and sends nothing.
            if (resourceValue.getPath().equals("/get/resources/path")) {
                // resources
                if (resourceValue.getBody() == null) {
                    Logger.e(TAG, "changePath##body is null!");
                    return;
                }
                List<ResourceValue.ResourceItem> resources = resourceValue.getBody().getResources();
                if (resources != null && resources.size() > 0) {
                    for (int i = 0; i < resources.size(); i++) {
                        ResourceValue.ResourceItem item = resources.get(i);
                        // Items with an empty URL keep their old path and are not checked on disk.
                        if (StringUtils.isEmpty(item.getUrl())) {
                            continue;
                        }
                        // The slash is kept in the file name part: URL x/img/cat.png with resource
                        // path /les/1/ gives folder + separator + les1 + /cat.png, because replace
                        // removes every slash.
                        int index = item.getUrl().lastIndexOf("/");
                        if (index != -1 && currentLesson != null) {
                            String filePath = OkDownloadUtils.getInstance().getFolder(currentLesson)
                                    + File.separator + currentLesson.getResourcePath().replace("/", "")
                                    + item.getUrl().substring(index);
                            File file = new File(filePath);
                            if (!file.exists()) {
                                Logger.e(TAG, "file no exist: " + filePath);
                                // A missing file gets an empty path instead of being removed, so
                                // the list keeps its length and order.
                                item.setPath("");
                            } else {
                                item.setPath(key + filePath);
                            }
                        }
                    }
                    // Sent once after the loop, with the items edited in place inside the same
                    // ResourceValue.
                    CommandSendUtils.sendResourcePath(resourceValue);
                } else {
                    Logger.e(TAG, "changePat##resources is null.");
                }
            } else if (resourceValue.getPath().equals("/get/name/audio")) {
                // send audio path to H5.
                GetUserInfoTask.ResponseParams userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    // Builds a fresh ResourceValue with the same request path whose body carries
                    // only the audio URL.
                    ResourceValue audioResource = new ResourceValue(resourceValue.getPath());
                    ResourceValue.BodyItem item = new ResourceValue.BodyItem(userInfo.getAudioUrl());
                    audioResource.setBody(item);
                    CommandSendUtils.sendResourceNameAudio(audioResource);
                } else {
                    Logger.e(TAG, "changePat##userInfo is null.");
                }
            }
        }
    }
}
