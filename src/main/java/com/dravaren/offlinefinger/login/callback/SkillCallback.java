/*
 * Delivers the fetched skill list on success, or an int error code and a message on failure.
 */
package com.dravaren.offlinefinger.login.callback;

import com.dravaren.offlinefinger.entitys.SkillEntity;

import java.util.List;

public interface SkillCallback {
    void onGetSkillSuccess(List<SkillEntity> skillEntityList);

    void onGetSkillFailure(int code, String msg);
}
