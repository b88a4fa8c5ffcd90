// Stand-in for OkGo 3's com.lzy.okgo.db.DownloadManager, written for this app: keeps each
// download's Progress in an SQLite table (extras stored as serialized bytes) so that tasks
// survive an app restart.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    /**
     * OkGo keeps the download table in its shared okgo.db beside its other tables; this stub opens
     * a database file of its own.
     */
    private static final String DB_NAME = "okdownload.db";
    private static final String TABLE = "download";

    private final SQLiteOpenHelper helper;

    private DownloadManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                        + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                        + " priority INTEGER, date INTEGER, extra1 BLOB, extra2 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static class SingletonHolder {
        private static DownloadManager instance = new DownloadManager(OkGo.getInstance().getContext());
    }

    /**
     * Opens on the application given to OkGo.init, which must have run first.
     */
    public static DownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Every stored task, oldest first.
     */
    public synchronized List<Progress> getAll() {
        List<Progress> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "date ASC")) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    /**
     * Inserts the task, or overwrites the row with the same tag.
     */
    public synchronized void replace(Progress progress) {
        // OkGo also stores the serialized request with its headers and params, so a restored task
        // sends them again; this stub stores only the url.
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("priority", progress.priority);
        values.put("date", progress.date);
        values.put("extra1", toBytes(progress.extra1));
        values.put("extra2", toBytes(progress.extra2));
        helper.getWritableDatabase().replace(TABLE, null, values);
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag});
    }

    private static Progress read(Cursor cursor) {
        Progress progress = new Progress();
        progress.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        progress.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        progress.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
        progress.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
        progress.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        progress.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
        progress.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
        progress.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
        progress.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        progress.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
        progress.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        progress.extra1 = fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("extra1")));
        progress.extra2 = fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("extra2")));
        return progress;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new IllegalStateException("extra can not be serialized: " + value.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }

    /**
     * An extra whose class no longer reads back comes out as null.
     */
    private static Serializable fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
