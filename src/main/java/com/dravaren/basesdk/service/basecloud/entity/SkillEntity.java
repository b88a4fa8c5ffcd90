/*
 * Holds one skill record: an id, a type string and a list of integer skill codes, with
 * isHighFingerEnable checking that list for code 6.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class SkillEntity {
    private int id;
    private List<Integer> skills;
    private String type;

    public int getId() {
        return id;
    }

    public List<Integer> getSkills() {
        return skills;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns true only if the list contains 6; a null or empty list gives false, e.g. [2, 6]
     * yields true and [2, 5] yields false.
     */
    public boolean isHighFingerEnable(){
        if(skills != null && skills.size() != 0){
            return skills.indexOf(6)!=-1;
        }
        return false;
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

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
}
