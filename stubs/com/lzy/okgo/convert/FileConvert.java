// Stand-in for OkGo 3's com.lzy.okgo.convert.FileConvert, written for this app: writes the
// response body to folder/fileName and returns that file.
package com.lzy.okgo.convert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileConvert implements Converter<File> {

    private final String folder;
    private final String fileName;

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // OkGo fills an empty folder or fileName with defaults, the name taken from the response;
        // this stub uses both exactly as given.
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            response.close();
        }
        return file;
    }
}
