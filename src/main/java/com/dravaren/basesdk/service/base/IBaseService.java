package com.dravaren.basesdk.service.base;

import android.content.Context;

import io.reactivex.annotations.Nullable;

/**
 * 基础服务接口, the services handed out by VTServiceManager.
 */
public interface IBaseService {
    void start(@Nullable Context context);

    void stop();
}
