/*
 * Holds login results as static, process-wide state that setters write and any caller reads
 * without an instance. The skill with id HIGH_IMAGE_SKILL_ID is found lazily and cached in
 * highSkillEntity, and setSkills clears that cache so the next check searches the new list.
 */
package com.dravaren.offlinefinger.login.info;

import com.dravaren.offlinefinger.entitys.SkillEntity;

import io.reactivex.annotations.Nullable;

import java.util.List;

public class LoginInfoStore {
    public static final int HIGH_IMAGE_SKILL_ID = 10; // 高清图的技能id
    private static final String TAG = "LoginInfoStore";
    private static List<SkillEntity> skills;
    private static String huibenUrl;
    private static String verification;
    private static String qrCode;
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads; getOpenId
     * turns null into an empty string.
     */
    private static volatile String openId;
    /**
     * Starts at -1, so finger reading counts as disabled until setFingerRead stores exactly 0.
     */
    private static int fingerRead = -1;
    private static SkillEntity highSkillEntity; // 高清图技能
    private static List<Integer> functions;

    // 查询指纹定义的高清图像的技能定义
    private static SkillEntity findHighImageSkill() {
        if (skills == null || skills.size() == 0) return null;
        for (SkillEntity entity : skills) {
            if (entity.getId() == HIGH_IMAGE_SKILL_ID) {
                return entity;
            }
        }
        return null;
    }

    public static List<Integer> getFunctions() {
        return functions;
    }

    @Nullable
    public static String getHuibenUrl() {
        return huibenUrl;
    }

    public static String getOpenId() {
        return openId == null ? "" : openId;
    }


    @Nullable
    public static String getQrCode() {
        return qrCode;
    }

    public static String getVerification() {
        return verification;
    }

    public static boolean isFingerReadEnable() {
        return fingerRead == 0;
    }

    // 指纹高清设备是否具有指纹高清能力
    public static boolean isHighFingerEnable() {
        if (isHighImageEnable()) {
            return highSkillEntity.isHighFingerEnable();
        }
        return false;
    }

    // 指纹高清设备是否具有高清图能力
    public static boolean isHighImageEnable() {
        // Only a hit is cached: when no skill matches, the field stays null and every call
        // searches the list again.
        if (highSkillEntity == null) {
            highSkillEntity = findHighImageSkill();
        }
        return highSkillEntity != null;
    }

    public static boolean isOpenXiaoYa() {
        if (functions == null || functions.size() == 0) return false;
        // indexOf boxes 0 to an Integer, so this is true only when the list holds the value 0.
        return functions.indexOf(0) != -1;
    }

    public static void setFingerRead(int fingerRead) {
        LoginInfoStore.fingerRead = fingerRead;
    }


    public static void setFunctions(List<Integer> functions) {
        LoginInfoStore.functions = functions;
    }

    public static void setHuibenUrl(String huibenUrl) {
        LoginInfoStore.huibenUrl = huibenUrl;
    }

    public static void setOpenId(String openId) {
        LoginInfoStore.openId = openId;
    }

    public static void setQrCode(String qrCode) {
        LoginInfoStore.qrCode = qrCode;
    }

    public static boolean setSkills(List<SkillEntity> sk) {
        // A null or empty list is ignored: the stored skills and the cache are kept, and the
        // method returns false.
        if (sk != null && sk.size() > 0) {
            skills = sk;
            highSkillEntity = null; // 重置高清图技能定义
            for (SkillEntity entity : sk) {
                // Returns true once an entity with id 12 appears, so ids [10, 12] give true; the
                // list is stored either way.
                if (entity.getId() == 12)
                    return true;
            }
        }
        return false;
    }

    public static void setVerification(String verification) {
        LoginInfoStore.verification = verification;
    }
}
