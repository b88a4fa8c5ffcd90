/*
 * Reports a skill fetch: a list of skill entities, or an error code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.SkillEntity;

import java.util.List;

public interface SkillCallback {
    void onGetSkillSuccess(List<SkillEntity> skillList);
    void onGetSkillFailure(int errCode, String message);
}
