/*
 * Holds one book's record as a plain mutable bean. Each field has a matching getter and setter
 * that read or write it directly, with no validation, copying or derived values. An instance
 * starts empty through the no-arg constructor and is filled field by field, and nothing here
 * requires any field to be set. The int fields are stored as raw numbers whose meanings this class
 * does not define. The only behaviour beyond storage is toString, which renders the record as its
 * name.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import io.reactivex.annotations.NonNull;

public class BookInfoEntity {
    /**
     * Reference fields, from this one through the strings and repoName, stay null until their
     * setter runs, and the int and long fields stay zero.
     */
    private String author;
    private int bookId;
    private int classification;
    private String coverImage;
    private String createdTime;
    private String description;
    private String edition;
    private int examine;
    private String extraData;
    private int forbidden;
    private int grade;
    private int id;
    private String innerId;
    private String isbn;
    private int modelId;
    private String name;
    private int period;
    private String publisher;
    private int recType;
    private int recognizable;
    private int repoId;
    /**
     * Typed as Object, so the getter hands back whatever was stored, and a caller must check the
     * runtime type before casting.
     */
    private Object repoName;
    private String resourceDownloadURL;
    private String securityId;
    private String seriesTitle;
    private int state;
    private int status;
    private String thumbnailCoverImage;
    /**
     * Kept as a long, unlike the int fields, so it can hold values beyond 2,147,483,647;
     * createdTime, by contrast, is kept as unparsed text.
     */
    private long timestamp;
    private int totalPage;

    /**
     * The only constructor takes no arguments, so every value must come through the setters after
     * creation.
     */
    public BookInfoEntity(){}

    public String getAuthor() {
        return author;
    }

    public int getBookId() {
        return bookId;
    }

    public int getClassification() {
        return classification;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDescription() {
        return description;
    }

    public String getEdition() {
        return edition;
    }

    public int getExamine() {
        return examine;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getForbidden() {
        return forbidden;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Two separate ids are kept: id and bookId are independent fields, and nothing here keeps them
     * equal.
     */
    public int getId() {
        return id;
    }

    public String getInnerId() {
        return innerId;
    }

    public String getIsbn() {
        return isbn;
    }

    public int getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getRecType() {
        return recType;
    }

    public int getRecognizable() {
        return recognizable;
    }

    public int getRepoId() {
        return repoId;
    }

    /**
     * Returns the stored Object as is; its type depends entirely on what setRepoName received.
     */
    public Object getRepoName() {
        return repoName;
    }

    public String getResourceDownloadURL() {
        return resourceDownloadURL;
    }

    public String getSecurityId() {
        return securityId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnailCoverImage() {
        return thumbnailCoverImage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Setters overwrite the field unconditionally: null strings, negative codes and repeated calls
     * are all accepted, and the last call wins.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public void setRecognizable(int recognizable) {
        this.recognizable = recognizable;
    }

    public void setRepoId(int repoId) {
        this.repoId = repoId;
    }

    /**
     * Accepts any object, including null, since the field is untyped.
     */
    public void setRepoName(Object repoName) {
        this.repoName = repoName;
    }

    public void setResourceDownloadURL(String resourceDownloadURL) {
        this.resourceDownloadURL = resourceDownloadURL;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnailCoverImage(String thumbnailCoverImage) {
        this.thumbnailCoverImage = thumbnailCoverImage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Renders the record as its name alone by returning the name field unchanged, so a book shown
     * through String.valueOf or string concatenation displays only its name.
     */
    @Override
    @NonNull
    public String toString() {
        return name;
    }
}
