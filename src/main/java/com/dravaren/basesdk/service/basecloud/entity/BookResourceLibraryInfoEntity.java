/*
 * Describes one resource library entry linked to a book by bookId, with language and sound codes
 * stored as ints. Besides plain accessors, getSoundRayStr turns the sound code into a display
 * label, and toString prints all five fields as tab-separated key=value pairs.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import io.reactivex.annotations.NonNull;

public class BookResourceLibraryInfoEntity {
    private int bookId;
    private int id;
    private int language;
    private String name;
    private int soundRay;

    private String getLanguageStr(){
        switch (language){
            case 0:
                return "未知";
            case 1:
                return "中文";
            case 2:
                return "英文";
            default:
                return "";
        }
    }

    public int getBookId() {
        return bookId;
    }

    public int getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getSoundRay() {
        return soundRay;
    }

    /**
     * Maps codes 0, 1 and 2 to fixed labels, e.g. 2 gives "TTS"; any other value, such as 3 or -1,
     * yields an empty string instead of failing.
     */
    public String getSoundRayStr(){
        switch (soundRay){
            case 0:
                return "未知";
            case 1:
                return "人声";
            case 2:
                return "TTS";
            default:
                return "";
        }
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoundRay(int soundRay) {
        this.soundRay = soundRay;
    }

    /**
     * Prints raw codes, not labels: id=3, name X, bookId=7, language=1, soundRay=2 gives
     * "id=3\tname=X\tbookId=7\tlanguage=1\tsoundRay=2", and a null name appears as "null".
     */
    @Override
    @NonNull
    public String toString() {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("id=").append(id);
        stringBuffer.append("\tname=").append(name);
        stringBuffer.append("\tbookId=").append(bookId);
        stringBuffer.append("\tlanguage=").append(language);
        stringBuffer.append("\tsoundRay=").append(soundRay);
        return stringBuffer.toString();
    }
}
