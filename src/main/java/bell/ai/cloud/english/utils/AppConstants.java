/*
 * Collects app-wide constant values: request tags, local key-value storage keys, agreement type
 * strings, user-facing prompt texts, and the screen positions of course icons, logos and images.
 * The position helpers in CourseItemLocation turn fixed numbers into Location margins by passing
 * each one through dip2px with the application context, so that context must be available when
 * they are called. The two map builders share one static map and refill it, so a map returned by
 * one call is overwritten by the next call to either builder. The single-position helpers build a
 * fresh Location on every call and return null for pages they do not list.
 */
package bell.ai.cloud.english.utils;

import java.util.HashMap;
import java.util.Map;

import static bell.ai.cloud.english.MainApplication.getContext;
import static bell.ai.cloud.english.utils.ScreenUtil.dip2px;

public class AppConstants {
    public static final int density = 3;

    public static final String APP_AUTH_CODE = "LNYY.888";

    //请求的标记
    public static final String app_client = "android";

    /***********************      SP 文件名配置    **********************************************/
    public static class SPKey {
        public static final String SP_DB_NAME = "app_config";           //存储key-value的本地数据库
        public static final String SP_KEY_BASE_URL = "base_url";        //请求基础地址
    }

    /***********************      时间配置     **********************************************/
    //时间控件初始化的时间
    public static final String DATE_PICKER_INIT_TIME = "1990-01-01";
    //APP内的试听课id
    public static final int PREVIEW_LESSON_ID = 0;

    /**********************   平台协议类型   ***********************************************/
    public static class ProtocolType {
        /**
         * These type strings can be passed as the type argument of
         * DocumentProtocolUtils.getAgreementsBean, which compares ignoring case, so a response
         * entry typed in a different letter case still matches.
         */
        public final static String user_agreement = "user_agreement";// 用户协议
        public final static String china_mobile = "china_mobile";// 中国移动认证服务条款
        public final static String china_telecom = "china_telecom";// 天翼服务条款
        public final static String china_unicom = "china_unicom";// 中国联通服务条款
        public final static String user_children = "children";// 儿童协议
        public final static String user_private = "private";// 隐私协议
    }

    /**********************   APP内部提示语   ***********************************************/
    public static class APPStringText {
        //加载中...
        public final static String loading = "加载中...";

        //微信未安装
        public final static String WX_NOT_INSTALL = "请先安装微信，再进行支付";
        //支付宝未安装
        public final static String ALIPAY_NOT_INSTALL = "请先安装支付宝，再进行支付";
        //权限异常
        public final static String permission_exception = "应用非正常退出或权限被更改，请重新登录";
        //正在使用移动数据流量，是否继续下载？
        public final static String download_connect_type_warn = "当前正在使用移动数据流量，是否继续下载？";
        //切换到wifi下载
        public final static String net_connect_wifi_download = "切换到wifi下载";
        //网络断开连接，请检查网络设置
        public final static String net_connect_disconnect = "网络断开连接，请检查网络设置";
        //课程已全部下载完成
        public final static String download_all_finish = "课程已全部下载完成";
        //网络已断开，退出将无法获得贝壳
        public final static String no_network_endCourse = "网络已断开，退出将无法获得贝壳";
        //课程内容正在制作中，请耐心等待
        public final static String download_url_null = "课程内容正在制作中，请耐心等待";
        //网络已断开，退出课程会进行存档
        public final static String no_network_course = "网络已断开，退出课程会进行存档";
        //其他设备登录或登录信息失效
        public final static String login_warn = "您的账号在其他设备登录或登录信息已失效，请重新登录";
        //H5和原生交互错误
        public final static String error_webToNative = "H5与原生交互出错";
        //拍照失败
        public final static String error_takePicture = "拍照失败，请确认是否打开相机权限";
        //网络连接错误
        public final static String net_connect_error = "网络连接错误，请检查网络后重试";
        //进入商城失败
        public final static String shell_not_enough = "进入商城需要达到1000贝壳哦";
        //登录的时候手机号码输入错误
        public final static String login_error_phoneNumber = "请输入正确的手机号码";
        //登录时验证码错误
        public final static String login_error_verifyCode = "验证码输入错误，请重新输入";
        //验证码已过期
        public final static String login_error_verifyCodeInvalid = "验证码已过期";
        //登录提示语
        public final static String login_success = "登录成功";
        public final static String login_fail = "登录失败";
        //继续上次课程提示语
        public final static String exit_live_warn = "你上次中途离开了教室，是否要继续上次的课程？";
        //课程退出提示语
        public final static String exit_live_course = "课程还未结束，中途退出无法获得贝壳哦，确定要退出？";
        /**
         * Shorter variant of exit_live_course that leaves out the warning about losing shells.
         */
        public final static String exit_live_course_origin = "课程未结束，确认要退出么？";
        //敬请期待
        public final static String coming_soon = "敬请期待";

    }

    /**********************   课程图标位置   ***********************************************/
    public static class CourseItemLocation {
        /**
         * One map shared by getHistoryCourseLocation and getCourseLocation. It is created on first
         * use and cleared and refilled on every call to either method, so a caller that keeps a
         * returned map sees its entries change when the other builder runs.
         */
        private static Map<Integer, Location> locationMaps;

        /**
         * Holds four margins computed by the helpers below. Every Location built in this class
         * sets only left and bottom and leaves right and top at 0.
         */
        public static class Location {
            public int marginLeft;
            public int marginBottom;
            public int marginRight;
            public int marginTop;

            /**
             * The parameter order is left, bottom, right, top, so the second argument is the
             * bottom margin; passing a top value there would misplace the item vertically.
             */
            public Location(int marginLeft, int marginBottom, int marginRight, int marginTop) {
                this.marginLeft = marginLeft;
                this.marginBottom = marginBottom;
                this.marginRight = marginRight;
                this.marginTop = marginTop;
            }
        }

        /**
         * Fills the shared map with six entries keyed 0 to 5 and returns that same instance. For
         * key 2, the left margin is dip2px applied to 151 and the bottom margin is dip2px applied
         * to 139.
         */
        public static Map<Integer, Location> getHistoryCourseLocation() {
            if (locationMaps == null) {
                locationMaps = new HashMap<>();
            }
            // Clearing before the puts drops any extra keys a caller may have added, since the
            // same instance is handed out each time.
            locationMaps.clear();
            locationMaps.put(0, new Location(dip2px(getContext(), 45), dip2px(getContext(), 128), 0, 0));
            locationMaps.put(1, new Location(dip2px(getContext(), 117), dip2px(getContext(), 27), 0, 0));
            locationMaps.put(2, new Location(dip2px(getContext(), 151), dip2px(getContext(), 139), 0, 0));
            locationMaps.put(3, new Location(dip2px(getContext(), 235), dip2px(getContext(), 103), 0, 0));
            locationMaps.put(4, new Location(dip2px(getContext(), 311), dip2px(getContext(), 27), 0, 0));
            locationMaps.put(5, new Location(dip2px(getContext(), 357), dip2px(getContext(), 144), 0, 0));
            return locationMaps;
        }

        /**
         * isEnglish picks one of two six-entry tables keyed 0 to 5. For key 0, true gives a left
         * of dip2px(111) and a bottom of dip2px(127), while false gives dip2px(40) and
         * dip2px(133). The result is the same shared map that getHistoryCourseLocation returns.
         */
        public static Map<Integer, Location> getCourseLocation(boolean isEnglish) {
            if (locationMaps == null) {
                locationMaps = new HashMap<>();
            }
            locationMaps.clear();
            if (isEnglish) {
                locationMaps.put(0, new Location(dip2px(getContext(), 111), dip2px(getContext(), 127), 0, 0));
                locationMaps.put(1, new Location(dip2px(getContext(), 201), dip2px(getContext(), 50), 0, 0));
                locationMaps.put(2, new Location(dip2px(getContext(), 240), dip2px(getContext(), 171), 0, 0));
                locationMaps.put(3, new Location(dip2px(getContext(), 318), dip2px(getContext(), 115), 0, 0));
                locationMaps.put(4, new Location(dip2px(getContext(), 405), dip2px(getContext(), 31), 0, 0));
                locationMaps.put(5, new Location(dip2px(getContext(), 476), dip2px(getContext(), 178), 0, 0));
            } else {
                locationMaps.put(0, new Location(dip2px(getContext(), 40), dip2px(getContext(), 133), 0, 0));
                locationMaps.put(1, new Location(dip2px(getContext(), 160), dip2px(getContext(), 26), 0, 0));
                locationMaps.put(2, new Location(dip2px(getContext(), 181), dip2px(getContext(), 172), 0, 0));
                locationMaps.put(3, new Location(dip2px(getContext(), 303), dip2px(getContext(), 111), 0, 0));
                locationMaps.put(4, new Location(dip2px(getContext(), 397), dip2px(getContext(), 31), 0, 0));
                locationMaps.put(5, new Location(dip2px(getContext(), 489), dip2px(getContext(), 171), 0, 0));
            }

            return locationMaps;
        }


        /**
         * English layouts cover pages 0 to 6 and the others cover 0 to 5. Any other page,
         * including a negative one, falls through to null, so page 6 with isEnglish false returns
         * null.
         */
        public static Location getLogoLocation(boolean isEnglish, int page) {
            if (isEnglish) {
                if (page == 0) return new Location(dip2px(getContext(), 19), dip2px(getContext(), 114), 0, 0);
                else if (page == 1)
                    return new Location(dip2px(getContext(), 108), dip2px(getContext(), 66), 0, 0);
                else if (page == 2)
                    return new Location(dip2px(getContext(), 172), dip2px(getContext(), 112), 0, 0);
                else if (page == 3)
                    return new Location(dip2px(getContext(), 232), dip2px(getContext(), 106), 0, 0);
                else if (page == 4)
                    return new Location(dip2px(getContext(), 313), dip2px(getContext(), 53), 0, 0);
                else if (page == 5)
                    return new Location(dip2px(getContext(), 380), dip2px(getContext(), 108), 0, 0);
                else if (page == 6)
                    return new Location(dip2px(getContext(), 470), dip2px(getContext(), 116), 0, 0);
            } else {
                if (page == 0) return new Location(dip2px(getContext(), 38), dip2px(getContext(), 78), 0, 0);
                else if (page == 1)
                    return new Location(dip2px(getContext(), 116), dip2px(getContext(), 80), 0, 0);
                else if (page == 2)
                    return new Location(dip2px(getContext(), 175), dip2px(getContext(), 118), 0, 0);
                else if (page == 3)
                    return new Location(dip2px(getContext(), 296), dip2px(getContext(), 50), 0, 0);
                else if (page == 4)
                    return new Location(dip2px(getContext(), 370), dip2px(getContext(), 89), 0, 0);
                else if (page == 5)
                    return new Location(dip2px(getContext(), 483), dip2px(getContext(), 112), 0, 0);

            }
            // Reached for any unlisted page, so callers need a null check before reading the
            // margins.
            return null;
        }

        /**
         * English layouts cover pages 0 to 4 and the others cover 0 to 5, so page 5 yields a
         * Location only when isEnglish is false. Every other unlisted page returns null.
         */
        public static Location getImageLocation(boolean isEnglish, int page) {
            if (isEnglish) {
                if (page == 0)
                    return new Location(dip2px(getContext(), 101), dip2px(getContext(), 206), 0, 0);
                else if (page == 1)
                    return new Location(dip2px(getContext(), 334), dip2px(getContext(), 195), 0, 0);
                else if (page == 2)
                    return new Location(dip2px(getContext(), 58), dip2px(getContext(), 27), 0, 0);
                else if (page == 3)
                    return new Location(dip2px(getContext(), 290), dip2px(getContext(), 22), 0, 0);
                else if (page == 4)
                    return new Location(dip2px(getContext(), 480), dip2px(getContext(), 43), 0, 0);
            } else {
                if (page == 0) return new Location(dip2px(getContext(), 68), dip2px(getContext(), 212), 0, 0);
                else if (page == 1)
                    return new Location(dip2px(getContext(), 256), dip2px(getContext(), 212), 0, 0);
                else if (page == 2)
                    return new Location(dip2px(getContext(), 375), dip2px(getContext(), 189), 0, 0);
                else if (page == 3)
                    return new Location(dip2px(getContext(), 469), dip2px(getContext(), 57), 0, 0);
                else if (page == 4)
                    return new Location(dip2px(getContext(), 260), dip2px(getContext(), 24), 0, 0);
                else if (page == 5)
                    return new Location(dip2px(getContext(), 36), dip2px(getContext(), 32), 0, 0);
            }
            return null;
        }

    }
}
