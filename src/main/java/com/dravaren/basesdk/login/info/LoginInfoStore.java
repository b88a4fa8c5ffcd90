/*
 * Holds login-derived state in static fields that any caller can read: the open id, a list of
 * function codes, skills, card groups, QR code and huibenUrl. Most getters compute their answer
 * from whatever list was last stored. `setFunctions` rebuilds the OCR type list. `setSkills`
 * clears the cached high-image skill and recomputes the system card flag. Card recognition needs
 * both that flag and the custom flag. Only `openId` is volatile; nothing else is synchronized.
 */
package com.dravaren.basesdk.login.info;

import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.basesdk.service.basecloud.entity.SkillEntity;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LoginInfoStore {
    private static final String TAG = LoginInfoStore.class.getSimpleName();

    /**
     * Volatile so a value set on one thread is seen by readers on others; `getOpenId` turns null
     * into "".
     */
    private static volatile String openId;
    /**
     * Filled only by `setOcrType`, always in the order "100", "101", "102", and read by index
     * through `getOcrType`.
     */
    private static List<String> ocrTypes = new ArrayList<>();
    //二维码信息
    private static String qrCode;
    /**
     * Stays 0 until set; `setCardGroups` fills it from the first group only while it is 0 or
     * negative.
     */
    private static int cardGroupId;
    public static List<CardGroupEntity> cardGroups = null;
    private static String huibenUrl;
    private static List<SkillEntity> skills;
    //高拍技能
    private static SkillEntity highSkillEntity;
    private static List<Integer> functions;

    private static int fingerRead = -1;
    public static final int FINGER_SKILL_SKILL_ID = 1;
    public static final int FINGER_CHACI_SKILL_SKILL_ID = 5;
    public static final int FINGER_HIGH_SKILL_SKILL_ID = 6;
    public static final int FINGER_CHACI_DIC_SKILL_SKILL_ID = 7;
    public static final int HIGH_IMAGE_SKILL_ID = 10;
    //名片识别需同时开启系统名片（由技能skills决定）和自定义名片
    private static boolean customCardEnable = true;
    /**
     * Set by `setSkills`: true only when some skill has id 12.
     */
    private static boolean sysCardEnable = false;

    public static void setOpenId(String openId) {
        LoginInfoStore.openId = openId;
    }

    public static String getOpenId(){
        return openId == null ? "" : openId;
    }

    public static boolean isOpenXiaoYa(){
        // The int 0 is boxed to Integer for `indexOf`, so this is true only when code 0 is in the
        // list.
        return functions != null && functions.size() != 0 && functions.indexOf(0) != -1;
    }

    public static boolean isCardRecognize() {
        // Example: with defaults (true, false) and no skill with id 12, this returns false.
        return sysCardEnable && customCardEnable;
    }

    public static void setCardRecognize(boolean cardRecognize) {
        LoginInfoStore.customCardEnable = cardRecognize;
    }

    public static void setFingerRead(int fingerRead) {
        LoginInfoStore.fingerRead = 0;
    }

    /**
     * Linear scan returning the first skill whose id is 10, or null.
     */
    private static SkillEntity findHighImageSkill(){
        if (skills == null || skills.size() == 0)
            return null;
        SkillEntity entity = null;
        for (SkillEntity skill : skills){
            if (skill.getId() == HIGH_IMAGE_SKILL_ID){
                entity = skill;
                break;
            }
        }
        return entity;
    }
    /**
     * 高拍功能是否支持
     * @return 高拍是否可用
     */
    public static boolean isHighImageEnable(){
        // A miss leaves the cache null, so later calls scan the list again until a matching skill
        // appears.
        if (highSkillEntity == null)
            highSkillEntity = findHighImageSkill();
        return (highSkillEntity != null);
    }
    /**
     * 高拍High模式
     * @return 高拍是否支持指示灯控制
     */
    public static boolean isHighFingerEnable(){
        if (isHighImageEnable())
            return highSkillEntity.isHighFingerEnable();
        return false;
    }

    /**
     * Checks each entity's inner id list, not the entity id; any of 1, 5, 6 or 7 in any entity is
     * enough.
     */
    public static boolean isFingerReadEnable() {
        if (skills == null || skills.size() == 0)
            return false;
        for (SkillEntity skillEntity : skills) {
            List<Integer> ids = skillEntity.getSkills();
            if (ids.contains(FINGER_SKILL_SKILL_ID) || ids.contains(FINGER_CHACI_DIC_SKILL_SKILL_ID)
                    || ids.contains(FINGER_CHACI_SKILL_SKILL_ID) || ids.contains(FINGER_HIGH_SKILL_SKILL_ID))
                return true;
        }
        return false;
    }

    public static List<Integer> getFunctions() {
        return functions;
    }

    public static void setFunctions(List<Integer> functions) {
        LoginInfoStore.functions = functions;
        // Must run after the assignment, because `setOcrType` reads the new `functions`.
        setOcrType();
    }

    private static void setOcrType() {
        // A null or empty list returns early, leaving the previous OCR types in place.
        if (functions == null || functions.size() == 0)
            return;
        if (ocrTypes.size() > 0)
            ocrTypes.clear();
        // Example: functions [102, 100] gives ocrTypes ["100", "102"], so `getOcrType(1)` is
        // "102".
        if (functions.indexOf(100) != -1) {
            ocrTypes.add("100");
        }
        if (functions.indexOf(101) != -1) {
            ocrTypes.add("101");
        }
        if (functions.indexOf(102) != -1) {
            ocrTypes.add("102");
        }
    }

    public static String getOcrType(int index) {
        String type = "";
        // Any negative or out-of-range index yields "" instead of throwing.
        if (index >= 0 && ocrTypes.size() > 0 && (index < ocrTypes.size())) {
            type = ocrTypes.get(index);
        }
        return type;
    }

    /**
     * 是否支持离线功能
     * @return 是否
     */
    public static boolean isOffline(){
        return functions != null && functions.size() != 0 && functions.indexOf(51) != -1;
    }

    /**
     * 是否支持multi
     * @return 是否
     */
    public static boolean isMixImage(){
        return functions != null && functions.size() != 0 && functions.indexOf(152) != -1;
    }

    /**
     * 是否支持高拍
     * @return 是否
     */
    public static boolean isHeightImage(){
        return functions != null && functions.size() != 0 && functions.indexOf(151) != -1;
    }

    public static void setQrCode(String qrCode) {
        LoginInfoStore.qrCode = qrCode;
    }

    public static @Nullable String getQrCode() {
        return qrCode;
    }

    public static void setCardGroupID(int groupId) {
        cardGroupId = groupId;
    }

    public static int getCardGroupId(){
        return cardGroupId;
    }

    public static void setCardGroups(List<CardGroupEntity> cardGroups) {
        LoginInfoStore.cardGroups = cardGroups;
        // Example: id 0 with groups [group 7] becomes 7; an id already set to 3 stays 3.
        if (cardGroupId <= 0 && cardGroups != null && cardGroups.size() > 0)
            cardGroupId = cardGroups.get(0).getGroupId();
    }

    public static List<CardGroupEntity> getCardGroups() {
        return cardGroups;
    }

    public static void setHuibenUrl(String huibenUrl){
        LoginInfoStore.huibenUrl = huibenUrl;
    }

    public static @Nullable String getHuibenUrl(){
        return huibenUrl;
    }

    public static void setSkills(List<SkillEntity> skills){
        // A null or empty list is ignored, keeping the previous skills and flags unchanged.
        if (skills != null && skills.size() > 0){
            LoginInfoStore.skills = skills;
            // Clearing the cache forces the next `isHighImageEnable` to search the new list.
            highSkillEntity = null;
            for (SkillEntity skill : skills){
                // The loop ends with the flag true if any skill has id 12; otherwise it is left
                // false after the last skill.
                if (skill.getId() == 12) {
                    sysCardEnable = true;
                    break;
                } else
                    sysCardEnable = false;
            }
        }
    }
}
