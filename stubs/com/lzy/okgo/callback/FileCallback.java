// Stand-in for OkGo 3's com.lzy.okgo.callback.FileCallback, written for this app: the app only
// takes one as a parameter and passes it to a request as the converter, and never makes one, so
// this is just the type, a Converter<File>.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;

import java.io.File;

public abstract class FileCallback implements Converter<File> {
}
