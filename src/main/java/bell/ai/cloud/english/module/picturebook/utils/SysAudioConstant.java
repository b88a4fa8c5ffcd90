/*
 * Holds the fixed AudioItem values the picture-book module hands to its audio player, each built
 * once when the class loads. Most items name a sound file through setUrl, and a few pass an R.raw
 * resource through setId instead. Every item except the two deprecated ones sets a priority
 * between 200 and 700, and some also set a type, looping or a numeric id. Prompts with several
 * variants sit in arrays or numbered constants, and WeakNetwork plays the network-unstable,
 * network-timeout and HTTP page-timeout items from here.
 */
package bell.ai.cloud.english.module.picturebook.utils;

import bell.ai.cloud.english.R;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

@SuppressWarnings("checkstyle:RegexpSinglelineJava")
public class SysAudioConstant {

    /**
     * Numeric id set on SYS_NETWORK_UNSTABLE. It differs from the ids 1, 2 and 257 set elsewhere
     * in this class, so an id comparison can single this item out.
     */
    public static final int AUDIO_UNSTABLE_ID = 256;
    /**
     * Id set on SYS_FINGER_TANGIBLE_BOOK, one above AUDIO_UNSTABLE_ID, so the two custom ids never
     * collide.
     */
    public static final int ID_FINGER_TINGLE = 257;

    //启动音
    public static final AudioItem SYS_STARTUP_NETWORK_OFF = new AudioItem.Builder().setUrl("sys_startup_network_off.mp3").setPriority(500).build();
    /**
     * Like the network-off prompt above, these one-shot startup prompts all use priority 500.
     */
    public static final AudioItem SYS_STARTUP_LICENSE_FALSE = new AudioItem.Builder().setUrl("sys_startup_license_false.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_UPDATE_START = new AudioItem.Builder().setUrl("sys_startup_update_start.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_UPDATE_DOWNLOADFAILED = new AudioItem.Builder().setUrl("sys_startup_update_downloadfailed.mp3").setPriority(500).build();
    /**
     * Three download-progress variants at priority 200, below the 500-priority startup prompts
     * around them; valid indexes are 0 to 2.
     */
    public static final AudioItem[] SYS_APK_DOWNLOAD_TIPS = {
            new AudioItem.Builder().setUrl("sys_startup_update_downloading1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_startup_update_downloading2.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_startup_update_downloading3.mp3").setPriority(200).build()};
    /**
     * The resource-update prompt shares the 500 priority of the application-update prompts before
     * it.
     */
    public static final AudioItem SYS_STARTUP_UPDATERES_START = new AudioItem.Builder().setUrl("sys_startup_updateres_start.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_SCAN = new AudioItem.Builder().setUrl("sys_startup_qrcode_scan.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_SCAN_EF = new AudioItem.Builder().setUrl("sys_startup_qrcode_scan_ef.mp3").setPriority(500).build();
    /**
     * The only QR-code prompt at priority 200; the other scan, success, failure, limit and invalid
     * prompts use 500.
     */
    public static final AudioItem SYS_STARTUP_QRCODEHELP = new AudioItem.Builder().setUrl("sys_startup_qrcodehelp.mp3").setPriority(200).build();
    public static final AudioItem SYS_STARTUP_QRCODE_SUCCEED = new AudioItem.Builder().setUrl("sys_startup_qrcode_succeed.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_FALSE = new AudioItem.Builder().setUrl("sys_startup_qrcode_false.mp3").setPriority(500).build();
    public static final AudioItem SYS_STARTUP_QRCODE_LIMIT = new AudioItem.Builder().setUrl("sys_startup_qrcode_limit.mp3").setPriority(500).build();
    /**
     * Last of the QR-code group, still at priority 500.
     */
    public static final AudioItem SYS_STARTUP_QRCODE_INVALID = new AudioItem.Builder().setUrl("sys_startup_qrcode_invalid.mp3").setPriority(500).build();

    //下载提示
    public static final AudioItem[] SYS_RES_DOWNLOAD_START_TIPS = {
            new AudioItem.Builder().setId(R.raw.sys_download_start).setPriority(600).build(),
            new AudioItem.Builder().setId(R.raw.bgm_sys_download).setPriority(500).setType(2).setLoop(true).build()
    };
    /**
     * Like the two start-download entries just above, this item comes from an R.raw resource
     * through setId rather than a file name, and its priority of 600 ranks above the 500-priority
     * startup prompts. The array above pairs a one-shot prompt at 600 with a looping type-2 track
     * at 500 from a different raw resource.
     */
    public static final AudioItem SYS_BR_RES_UPDATE = new AudioItem.Builder().setId(R.raw.sys_br_res_update).setPriority(600).build();

    /**
     * Five download-tip variants at priority 200; valid indexes are 0 to 4.
     */
    public static final AudioItem[] SYS_RES_DOWNLOAD_TIPS = {
            new AudioItem.Builder().setUrl("sys_download_tips1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips2.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips3.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips4.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_download_tips5.mp3").setPriority(200).build()};
    /**
     * The only item in this class with priority 400.
     */
    public static final AudioItem SYS_DOWNLOAD_BRPAGE = new AudioItem.Builder().setUrl("sys_download_brpage.mp3").setPriority(400).build();

    /**
     * Taken from an R.raw resource through setId, at priority 500.
     */
    public static final AudioItem SYS_DOWNLOAD_EF_DECOMPRESS = new AudioItem.Builder().setId(R.raw.sys_download_ef_decompress).setPriority(500).build();
    /**
     * Built without setPriority, so it carries whatever default the builder gives rather than a
     * priority chosen here.
     */
    @Deprecated
    public static final AudioItem SYS_DOWNLOAD_FINISHED = new AudioItem.Builder().setId(R.raw.sys_download_finished).build();
    /**
     * Also deprecated and built from a raw resource with no priority set.
     */
    @Deprecated
    public static final AudioItem SYS_DOWNLOAD_HAVEALOOK = new AudioItem.Builder().setId(R.raw.sys_download_havealook).build();

    //手指提示音
    public static final AudioItem SYS_FINGER_TIPS1 = new AudioItem.Builder().setUrl("sys_finger_tips1.mp3").setPriority(200).build();
    /**
     * The four finger tips are separate constants rather than an array, all at priority 200.
     */
    public static final AudioItem SYS_FINGER_TIPS2 = new AudioItem.Builder().setUrl("sys_finger_tips2.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_TIPS3 = new AudioItem.Builder().setUrl("sys_finger_tips3.mp3").setPriority(200).build();
    public static final AudioItem SYS_FINGER_TIPS4 = new AudioItem.Builder().setUrl("sys_finger_tips4.mp3").setPriority(200).build();
    /**
     * The finger-start prompt uses 600, well above the 200 of the finger tips.
     */
    public static final AudioItem SYS_FINGER_START = new AudioItem.Builder().setUrl("sys_finger_start.mp3").setPriority(600).build();
    /**
     * The only item carrying ID_FINGER_TINGLE, so an id comparison can single it out.
     */
    public static final AudioItem SYS_FINGER_TANGIBLE_BOOK = new AudioItem.Builder().setUrl("sys_finger_tangible_book.mp3").setPriority(600).setId(ID_FINGER_TINGLE).build();
    /**
     * The only item in this class that sets type 3.
     */
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder().setUrl("sys_finger_nonehotzone_ef.mp3").setType(3).setPriority(600).build();


    //激活提示音
    public static final AudioItem BGM_SYS_START = new AudioItem.Builder().setUrl("bgm_sys_start.mp3").setPriority(500).setType(2).setLoop(true).build();//欢迎背景音乐

    /**
     * Carries id 1, and WELCOME_AUDIOS1 places it after the looping background track.
     */
    public static final AudioItem SYS_BR_PROLOGUE = new AudioItem.Builder().setUrl("sys_br_prologue.mp3").setPriority(600).setId(1).build();



    //英文主题馆
    public static final AudioItem SYS_BS_LEGAL_BOOK = new AudioItem.Builder().setUrl("sys_br_banquantixing.mp3").setPriority(500).setId(2).build();
    /**
     * The two book-reader start prompts both use priority 500.
     */
    public static final AudioItem SYS_BR_STARTCLEAN = new AudioItem.Builder().setUrl("sys_br_startclean.mp3").setPriority(500).build();
    /**
     * SYS_BR_START is also the single entry of WELCOME_AUDIOS2.
     */
    public static final AudioItem SYS_BR_START = new AudioItem.Builder().setUrl("sys_br_start.mp3").setPriority(500).build();

    /**
     * First welcome sequence: the looping type-2 background track BGM_SYS_START followed by the
     * prologue. The entries are the same object references as the named constants, so the prologue
     * in this array still carries id 1.
     */
    public static final AudioItem[] WELCOME_AUDIOS1 = new AudioItem[]{BGM_SYS_START, SYS_BR_PROLOGUE};
    /**
     * Second welcome sequence, holding only SYS_BR_START.
     */
    public static final AudioItem[] WELCOME_AUDIOS2 = new AudioItem[]{SYS_BR_START};
    /**
     * A single item, not an array, despite the name it shares with the two welcome arrays.
     */
    public static final AudioItem WELCOME_AUDIOS_ADVERT = new AudioItem.Builder().setUrl("sys_freature_bookstore.mp3").setPriority(500).build();
    //解锁图书
    public static final AudioItem SYS_BS_BOOK = new AudioItem.Builder().setUrl("sys_bs_book.mp3").setPriority(500).build();
    //启动看片页
    public static final AudioItem SYS_BR_EF_COVER = new AudioItem.Builder().setUrl("sys_br_ef_cover.mp3").setPriority(500).build();
    //点读结束
    public static final AudioItem SYS_BR_EF_READEND = new AudioItem.Builder().setUrl("sys_br_ef_readend.mp3").setPriority(500).build();
    //图书封面提示
    public static final AudioItem[] SYS_BR_SHOWCOVER_TIPS = {
            new AudioItem.Builder().setUrl("sys_br_showcover1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_showcover2.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_showcover3.mp3").setPriority(200).build()};
    /**
     * Six page-turn variants at priority 200; valid indexes are 0 to 5.
     */
    public static final AudioItem[] SYS_BR_PAGETURN_TIPS = {
            new AudioItem.Builder().setUrl("sys_br_nextpage1.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage2.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage3.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage4.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage5.mp3").setPriority(200).build(),
            new AudioItem.Builder().setUrl("sys_br_nextpage6.mp3").setPriority(200).build()};
    /**
     * Three change-book variants as separate constants, all at priority 200.
     */
    public static final AudioItem SYS_BR_CHANGEBOOK1 = new AudioItem.Builder().setUrl("sys_br_changebook1.mp3").setPriority(200).build();
    /**
     * Second change-book variant, same settings as the first.
     */
    public static final AudioItem SYS_BR_CHANGEBOOK2 = new AudioItem.Builder().setUrl("sys_br_changebook2.mp3").setPriority(200).build();
    /**
     * Third change-book variant.
     */
    public static final AudioItem SYS_BR_CHANGEBOOK3 = new AudioItem.Builder().setUrl("sys_br_changebook3.mp3").setPriority(200).build();
    //识图提示
    public static final AudioItem SYS_BR_TIPSCOVER1 = new AudioItem.Builder().setUrl("sys_br_tipscover1.mp3").setPriority(200).build();
    /**
     * Cover, inside, inside-back and title tips each come in three numbered variants, all at
     * priority 200.
     */
    public static final AudioItem SYS_BR_TIPSCOVER2 = new AudioItem.Builder().setUrl("sys_br_tipscover2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSCOVER3 = new AudioItem.Builder().setUrl("sys_br_tipscover3.mp3").setPriority(200).build();
    /**
     * Inside-page tip variants, in the same three-step pattern as the cover tips.
     */
    public static final AudioItem SYS_BR_TIPSINSIDE1 = new AudioItem.Builder().setUrl("sys_br_tipsinside1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDE2 = new AudioItem.Builder().setUrl("sys_br_tipsinside2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDE3 = new AudioItem.Builder().setUrl("sys_br_tipsinside3.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK1 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK2 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSINSIDEBACK3 = new AudioItem.Builder().setUrl("sys_br_tipsInsideback3.mp3").setPriority(200).build();
    /**
     * Title tip variants end the recognition-tip group, still at priority 200.
     */
    public static final AudioItem SYS_BR_TIPSTITLE1 = new AudioItem.Builder().setUrl("sys_br_tipstitle1.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSTITLE2 = new AudioItem.Builder().setUrl("sys_br_tipstitle2.mp3").setPriority(200).build();
    public static final AudioItem SYS_BR_TIPSTITLE3 = new AudioItem.Builder().setUrl("sys_br_tipstitle3.mp3").setPriority(200).build();
    //有遮挡操作音
    public static final AudioItem SYS_BR_REMOVEHAND = new AudioItem.Builder().setUrl("sys_br_removehand.mp3").setPriority(300).build();
    //有雾气操作音
    public static final AudioItem SYS_BR_MISTINESS = new AudioItem.Builder().setUrl("sys_br_mistiness.mp3").setPriority(300).build();


    //网络状态提示音
    public static final AudioItem SYS_NETWORK_LICENSELOW = new AudioItem.Builder().setUrl("sys_network_licenselow.mp3").setPriority(500).build();
    /**
     * Every network prompt from here to the end of the group uses priority 600; only the
     * license-low prompt above uses 500.
     */
    public static final AudioItem SYS_NETWORK_DISCONNECTION = new AudioItem.Builder().setUrl("sys_network_disconnection.mp3").setPriority(600).build();
    /**
     * WeakNetwork plays this item for both its low and its timeout status.
     */
    public static final AudioItem SYS_NETWORK_TIMEOUT = new AudioItem.Builder().setUrl("sys_network_timeout.mp3").setPriority(600).build();
    /**
     * Carries AUDIO_UNSTABLE_ID; WeakNetwork plays it when four consecutive requests are slow.
     */
    public static final AudioItem SYS_NETWORK_UNSTABLE = new AudioItem.Builder().setUrl("sys_network_unstable.mp3").setPriority(600).setId(AUDIO_UNSTABLE_ID).build();
    public static final AudioItem SYS_NETWORK_LOW = new AudioItem.Builder().setUrl("sys_network_low.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_CONNECTED = new AudioItem.Builder().setUrl("sys_network_connected.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_NOTDATA = new AudioItem.Builder().setUrl("sys_network_notdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_LOWDATA = new AudioItem.Builder().setUrl("sys_network_lowdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_MOBDATA = new AudioItem.Builder().setUrl("sys_network_mobdata.mp3").setPriority(600).build();
    public static final AudioItem SYS_NETWORK_UPDATEFAILED = new AudioItem.Builder().setUrl("sys_network_updatefailed.mp3").setPriority(600).build();
    /**
     * The only network prompt taken from an R.raw resource rather than a file name.
     */
    public static final AudioItem SYS_NETWORK_DOWNLOADFAILED = new AudioItem.Builder().setId(R.raw.sys_network_downloadfailed).setPriority(600).build();
    public static final AudioItem SYS_NETWORK_NORMALIZE = new AudioItem.Builder().setUrl("sys_network_normalize.mp3").setPriority(600).build();

    //Http请求错误
    public static final AudioItem SYS_HTTPERROR_NPAGETIMEOUT = new AudioItem.Builder().setUrl("sys_httperror_npagetimeout.mp3").setPriority(500).build();
    /**
     * The page-timeout prompt above and this connect-failure prompt use priority 500.
     */
    public static final AudioItem SYS_HTTPERROR_CONNECTFAILED = new AudioItem.Builder().setUrl("sys_httperror_connectfailed.mp3").setPriority(500).build();
    /**
     * The server-maintenance prompt uses priority 600, higher than the other two HTTP error
     * prompts.
     */
    public static final AudioItem SYS_HTTPERROR_SERVERMAINTENANCE = new AudioItem.Builder().setUrl("sys_httperror_servermaintenance.mp3").setPriority(600).build();

    //特殊状态播报
    /**
     * 启动成功
     */
    public static final AudioItem SYS_MVP_START = new AudioItem.Builder().setUrl("sys_mvp_start.mp3").setPriority(700).build();
    /**
     * 休眠模式
     */
    public static final AudioItem SYS_SLEEP_START = new AudioItem.Builder().setUrl("sys_sleep_start.mp3").setPriority(300).build();
    /**
     * 电池电量低
     */
    public static final AudioItem SYS_BATTERY_LOW = new AudioItem.Builder().setUrl("sys_battery_low.mp3").setPriority(600).build();

    /**
     * 长按POWER键关机提示
     */
    public static final AudioItem SYS_LOGOUT_TIPS = new AudioItem.Builder().setUrl("sys_logout_tips.mp3").setPriority(600).build();

    /**
     * 支付授权范围
     */
    public static final AudioItem SYS_PLAY_LICENSE = new AudioItem.Builder().setUrl("sys_pay_license_addtime.mp3").setPriority(600).build();

    /**
     * 点读笔触点提示音
     */
    public static final AudioItem SYS_BTN_EF_CLICK = new AudioItem.Builder().setUrl("sys_btn_ef_click.mp3").setPriority(500).setType(4).build();

    /**
     * 未扫描绘本二维码
     */
    public static final AudioItem SYS_FAIL_BANBOOK = new AudioItem.Builder().setUrl("sys_br_fail_banbook.mp3").setPriority(500).build();

    /**
     * 资源制作中
     */
    public static final AudioItem SYS_MORKNG_BOOK2 = new AudioItem.Builder().setUrl("sys_br_ziyuanzhizuozhong.mp3").setPriority(500).build();

    /**
     * 该绘本资源暂停维护，暂不可用
     */
    public static final AudioItem SYS_MORKNG_BOOK = new AudioItem.Builder().setUrl("sys_br_fail_nores.mp3").setPriority(500).build();



}
