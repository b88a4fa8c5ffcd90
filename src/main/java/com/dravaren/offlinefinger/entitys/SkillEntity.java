/*
 * Describes one capability record from the skills request: an id, a type string and a list of
 * integer skill numbers. isHighFingerEnable checks the list for number 6, and toString prints the
 * numbers only in debug builds.
 */
package com.dravaren.offlinefinger.entitys;

import cn.dravaren.fdslite.BuildConfig;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class SkillEntity {

    private int id;
    private String type;
    private List<Integer> skills;

    public int getId() {
        return id;
    }

    public List<Integer> getSkills() {
        return skills;
    }

    /**
     * 能力标签中是否包含编号为 6 的能力
     */
    public boolean isHighFingerEnable() {
        // A null or empty list counts as absent. indexOf(6) boxes 6 to an Integer, so it matches
        // by value: [2, 6] gives true and [2, 5] gives false.
        if (skills == null || skills.size() == 0 || skills.indexOf(6) == -1) {
            return false;
        }
        return true;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkills(List<Integer> skills) {
        this.skills = skills;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Debug builds print each number followed by a tab, so [2, 6] becomes "2\t6\t" with a
        // trailing tab. Other builds use Object's class-and-hash form.
        if (BuildConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            if (skills != null && skills.size() > 0) {
                for (int i = 0; i < skills.size(); i++) {
                    sb.append(skills.get(i)).append('\t');
                }
            }
            return sb.toString();
        } else {
            return super.toString();
        }
    }
}
