/*
 * Builds the server endpoint addresses and the web page addresses the app uses, always from the
 * base URL that OKGoManager holds when the method is called. The web page builders strip every
 * "api/" segment from that base and append a page path. The mall page builders also add a
 * timestamp query and the logged-in user's token after the "#" marker. Each endpoint method
 * appends a fixed path to the base, and the nested HTTP_CODE class names numeric result codes.
 */
package bell.ai.cloud.english.http;

import bell.ai.cloud.english.base.http.OKGoManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

public class ServiceAPI {

    /**
     * Fixed base addresses; none of the builders below read them, since each asks OKGoManager for
     * the current base URL instead.
     */
    public static final String pro_url = "https://www.learning-platform.example/api/";
    public static final String test_url = "https://apitest.learning-platform.example/api/";
    public static final String dev_url = "http://203.0.113.10:8004/";
    public static final String h5_url_local = "https://192.168.10.41:8000/";

    public static String h5_url() {
        String url = OKGoManager.getInstance().getBaseUrl();
        url = url.replace("api/","");
        return url+"english_course/";
    }

    public static String buy_course_url() {
        String token = UserInfoManager.getInstance().getLoginInfo().getToken();
        String url = OKGoManager.getInstance().getBaseUrl();
        url = url.replace("api/", "");
        url = url+"h5/mall/?t="+System.currentTimeMillis()+"#/pages/index/index?token="+token+"&tokenType=Bearer%20";
        return url;
    }

    /**
     * Same construction as buy_course_url; only the fragment route differs, here the order page.
     */
    public static String buy_course_list_url() {
        String token = UserInfoManager.getInstance().getLoginInfo().getToken();
        String url = OKGoManager.getInstance().getBaseUrl();
        url = url.replace("api/", "");
        url = url+"h5/mall/?t="+System.currentTimeMillis()+"#/pages/order/index?token="+token+"&tokenType=Bearer%20";
        return url;
    }

    /**
     * Same construction, routed to the coupons page.
     */
    public static String ticket_url() {
        String token = UserInfoManager.getInstance().getLoginInfo().getToken();
        String url = OKGoManager.getInstance().getBaseUrl();
        url = url.replace("api/", "");
        url = url+"h5/mall/?t="+System.currentTimeMillis()+"#/pages/coupons/index?token="+token+"&tokenType=Bearer%20";
        return url;
    }

    /**
     * Same construction, routed to the address page.
     */
    public static String receive_url() {
        String token = UserInfoManager.getInstance().getLoginInfo().getToken();
        String url = OKGoManager.getInstance().getBaseUrl();
        url = url.replace("api/", "");
        url = url+"h5/mall/?t="+System.currentTimeMillis()+"#/pages/address/index?token="+token+"&tokenType=Bearer%20";
        return url;
    }

    public static class HTTP_CODE {
        public static final int success = 0;
        public static final int login_error_captchaInvalid = 120101; //验证码无效
        public static final int login_error_captchaError = 120102; //验证码错误
        public static final int login_error_tokenInvalid = 110000; //token无效
        public static final int course_need_update = 120405; //更新课程
    }

    public static String LOGIN_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/login";
    }

    public static String LOGOUT_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/logout";
    }

    public static String GET_CAPTCHA_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/captcha";
    }

    public static String GET_DOCUMENT_LIST_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/agreement/list";
    }

    public static String USER_INFO_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/member_user_info";
    }

    public static String GET_COURSE_INFO_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/course";
    }

    public static String COURSE_FINISH_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/course/finish";
    }

    public static String GET_COURSE_RESOURCE_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/course/resource";
    }

    public static String GET_COURSE_INCREMENT_RESOURCE_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/resource/increment";
    }


    public static String GET_COURSE_WARE_INFO() {
        return OKGoManager.getInstance().getBaseUrl() + "student/courseware";
    }

    public static String GET_USER_COIN_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/member_coin_info";
    }

    public static String GET_USER_COIN_CHANGE_URL() {
        return OKGoManager.getInstance().getBaseUrl() + "student/member_coin_record";
    }

    public static String GET_ENGLISH_NAME_LIST() {
        return OKGoManager.getInstance().getBaseUrl() + "student/student_name/config";
    }



    //上传文件sts
    public static String GET_OSS_STS_INFO() {
        return OKGoManager.getInstance().getBaseUrl() + "student/resource/upload";
    }



    public static String CLASS_BEGIN() {
        return OKGoManager.getInstance().getBaseUrl() + "student/lesson/starting";
    }


    public static String CHECK_APP_UPGRADE() {
        return OKGoManager.getInstance().getBaseUrl() + "student/android_version";
    }


}
