// Stand-in for OkGo 3's com.lzy.okgo.callback.FileCallback, written for this app: the app only
// passes it to a request as the converter, so it is a Converter<File> that saves the body to
// destFileDir/destFileName.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.convert.FileConvert;

import java.io.File;

import okhttp3.Response;

public class FileCallback implements Converter<File> {

    private final FileConvert convert;

    public FileCallback(String destFileDir, String destFileName) {
        convert = new FileConvert(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        return convert.convertResponse(response);
    }
}
