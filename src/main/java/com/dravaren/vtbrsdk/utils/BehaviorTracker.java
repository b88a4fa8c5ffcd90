/*
 * Records how long a reader stays on each page of a book and on each finger-pointed item, and
 * sends those records as JSON through VTBaseSDKManagerExt. A single lazily built instance owns a
 * HandlerThread whose workHandler runs the one-second tick messages that grow read times, plus the
 * upload and retry messages. Callers report page changes with track, finger hits with
 * setFingerReport, and audio start and stop through four methods that set bit flags the ticks read
 * and clear. Two report paths share state: per-book BookPageReadInfo records serialized by
 * getTrackJsonData, and the reportList of ReportBean entries serialized by getNewTrackJsonData,
 * which is sent only once countPage reaches 3.
 */
package com.dravaren.vtbrsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReportCallback;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.model.ReportData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: 用户行为跟踪
 */
public class BehaviorTracker {

    private static final String TAG = BehaviorTracker.class.getSimpleName();
    /**
     * Set to null by destory, so the next getInstance builds a new tracker with a new thread.
     */
    private static BehaviorTracker instance = null;
    /**
     * Book records keyed by the book id as a decimal string; emptied when a PAGE_TYPE_FENGMIAN
     * page is tracked and by destory.
     */
    private HashMap<String, BookPageReadInfo> bookInfo;

    /**
     * Record of the current book, taken from bookInfo by getCurrentBookInfo.
     */
    private BookPageReadInfo bookPageReadInfo;
    /**
     * Record of the current page, which each PAGETIMELOOP tick updates.
     */
    private PageInfo pageInfo;
    /**
     * Stays -1 until the first track call; uploadData checks it before sending the book record for
     * a PAGE_TYPE_FENGMIAN page.
     */
    private int mCurrentBook;
    /**
     * Compared with the next book id so that a change of book restamps recognTimeStamp.
     */
    private int mBookId;
    /**
     * Reset to -1 by stopTrack so that the next track call is not treated as a repeat of the same
     * page.
     */
    private int mCurrentPage;
    /**
     * 1 when VTBaseConfigure.isCardRecognize() was true at the last page change, else 0; copied
     * into each ReportBean as its entity type.
     */
    private int mCurrentType;
    /**
     * Message codes for workHandler; ALLPAGES has no case of its own and is passed to uploadData
     * as a type that forces the book record check.
     */
    private final static int UPLOADDATA = 1000,
            PAGETIMELOOP = 1001,
            PAGETIMELOOPSTART = 1002,
            ALLPAGES = 1003,
            UPLOADFAILED = 1004,
            NEW_UPLOADDATA = 1005,
            NEW_UPLOADFAILED = 1006,
            NEW_FINGERTIMELOOP = 1007,
            NEW_FINGERTIMELOOPSTART = 1008,
            NEW_UPLOAD_ONE = 1009;
    /**
     * Background thread whose looper runs every tick, upload and retry message in order.
     */
    private HandlerThread mHandlerThread = null;
    private Handler workHandler = null;
    /**
     * Formats each ReportBean recordTime as local date and time to the second.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Latest beans added for a finger hit and for a page; the tick loops add seconds to their
     * totalTime, and since the same objects sit in reportList, those seconds are in the next
     * batch.
     */
    private ReportData.ReportBean fingerBean, pageBean;
    /**
     * New for each accepted finger hit; holds its read and audio seconds for the finger tick loop.
     */
    private PageInfo fingerInfo;
    /**
     * Sent with each ReportData batch and replaced by the id each successful report upload
     * returns.
     */
    private String trajectoryId = "";
    /**
     * Pending ReportBean entries in the order added; each batch is turned into a JSON string
     * before the list is cleared, so the queued payload keeps its entries.
     */
    private final List<ReportData.ReportBean> reportList = new ArrayList<>();

    /**
     * Page audio flags: startPageAudio sets 1, stopPageAudio adds 2, and the next tick removes the
     * 2 after recording audio length. Example: start gives 1, stop gives 3, the tick brings it
     * back to 1, so read time keeps counting.
     */
    private int STATE = 0;
    /**
     * Same flags for finger audio, driven by startFingerAudio, stopFingerAudio and the
     * NEW_FINGERTIMELOOP tick.
     */
    private int NEW_STATE = 0;
    /**
     * Seconds since the last accepted finger hit.
     */
    private int fsCounts = 0;
    /**
     * Seconds since the current page was tracked.
     */
    private int secondcounts = 0;
    /**
     * Set once a batch is sent at countPage 3 or more; while true, page changes flush reportList
     * only for a PAGE_TYPE_FENGMIAN page and the NEW_UPLOAD_ONE loop does the flushing.
     */
    private boolean isNewUpload = false;

    /**
     * The page type values are compared with the type passed to track; VALIDPAGEREADTIME is a
     * count of one-second ticks.
     */
    private final static int
            STARTAUDIO = 1,

    STOPAUDIO = 2,

    PAGE_TYPE_FENGMIAN = 1,

    PAGE_TYPE_ZHENGWEN = 5,

    PAGE_TYPE_FENGDI = 8,

    VALIDPAGEREADTIME = 5;

    /**
     * Reset to 0 on a PAGE_TYPE_FENGMIAN page; no report batch is sent below 3.
     */
    private int countPage = 0;//正文页阅读超过5s计一页

    /**
     * Countdown for the NEW_UPLOAD_ONE loop, one step per second; it flushes at 0 and restarts at
     * 59, so a flush comes every 59 seconds.
     */
    private int recLen = 59;

    /**
     * Index of the page last counted into countPage, so the same page is not counted twice in a
     * row.
     */
    private int readPage = -1;

    private int currentFingerId = -1;

    /**
     * Lazily builds the single tracker; synchronized so concurrent first calls share one instance.
     */
    public static synchronized BehaviorTracker getInstance() {
        if (instance == null) {
            instance = new BehaviorTracker();
        }
        return instance;
    }

    private BehaviorTracker() {
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        // Every case below runs on mHandlerThread, one message at a time.
        workHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // obj is the Gson JSON string of a BookPageReadInfo.
                    case UPLOADDATA:
                        //上传数据
                        jsonDataToServer(msg.obj);
                        break;
                    // Reschedules itself each second, so once started it runs until its messages
                    // are removed or the looper quits.
                    case NEW_UPLOAD_ONE:
                        recLen--;
                        if (recLen == 0) {
                            recLen = 59;
                            // 上传数据
                            newUploadData();
                        }
                        sendEmptyMessageDelayed(NEW_UPLOAD_ONE, 1000);
                        break;
                    // obj is the Gson JSON string of a ReportData batch.
                    case NEW_UPLOADDATA:
                        newUploadReadRecord(msg.obj);
                        break;
                    // Each failed attempt posts another one 5 seconds later with the same JSON.
                    case UPLOADFAILED:
                        LogUtils.e(TAG, "翻读记录上传失败，5s重新上传");
                        jsonDataToServer(msg.obj);
                        break;
                    case PAGETIMELOOPSTART:
                        secondcounts = 0;
                        sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        break;
                    case PAGETIMELOOP:
                        secondcounts++;
                        // Fires once per page visit, at the fifth tick.
                        if (secondcounts == VALIDPAGEREADTIME) {//满5s加页数
                            pageCountAdd();
                        }
                        if ((STATE & 1) != 0) {//页读时长
                            pageInfo.setReadTime(pageInfo.getReadTime() + 1);
                            pageBean.setTotalTime(pageBean.getTotalTime() + 1);
                            // A PAGE_TYPE_ZHENGWEN page adds to countPage on the tick its
                            // totalTime reaches 6, the first value above VALIDPAGEREADTIME.
                            if (readPage != pageBean.getIndexId() && pageBean.getPageType() == PAGE_TYPE_ZHENGWEN &&
                                    pageBean.getTotalTime() > VALIDPAGEREADTIME) {
                                countPage++;
                                readPage = pageBean.getIndexId();
                            }

                        }
                        // Records the tick count at the audio stop as the page's audio length,
                        // only while none is recorded; PageInfo is kept per page, so a later visit
                        // keeps the first length.
                        if ((STATE & 2) != 0) {//音频时长
                            synchronized (BehaviorTracker.this) {
                                STATE = STATE - 2;
                            }
                            LogUtils.e(TAG, "音频时长 = " + secondcounts);
                            if (pageInfo.getAudioTime() <= 0)
                                pageInfo.setAudioTime(secondcounts);
                        }
                        // With audio length L, the loop uploads and stops at tick L+30 (audio
                        // ending at 12 stops at 42); with no audio and no voice playing it stops
                        // at tick 51; with no flags it stops from tick 30; otherwise it schedules
                        // the next tick.
                        if (pageInfo.getAudioTime() > 0 && secondcounts == pageInfo.getAudioTime() + 30) {
                            uploadData(ALLPAGES);
                            LogUtils.e(TAG, "翻读记录超时上传");
                        } else if (pageInfo.getAudioTime() == 0 &&
                                !VTAudioCtrl.getInstance().isVoicePlaying() && secondcounts > 50) {
                            // 无音频且超过50s，停止计时
                        } else if (STATE == 0 && secondcounts >= 30) {
                            // 30s停止
                        } else sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        break;
                    case NEW_FINGERTIMELOOPSTART:
                        fsCounts = 0;
                        // Removing a pending tick makes a new finger hit restart the loop instead
                        // of running two at once.
                        removeMessages(NEW_FINGERTIMELOOP);
                        sendEmptyMessageDelayed(NEW_FINGERTIMELOOP, 1000);
                        break;
                    // Mirrors PAGETIMELOOP for the current finger item, using fingerInfo,
                    // fingerBean, fsCounts and NEW_STATE.
                    case NEW_FINGERTIMELOOP:
                        fsCounts++;
                        if ((NEW_STATE & 1) != 0) {//页读时长
                            fingerInfo.setReadTime(fingerInfo.getReadTime() + 1);
                            fingerBean.setTotalTime(fingerBean.getTotalTime() + 1);
                        }
                        if ((NEW_STATE & 2) != 0) {//音频时长
                            synchronized (BehaviorTracker.this) {
                                NEW_STATE = NEW_STATE - 2;
                            }
                            LogUtils.e(TAG, "音频时长 = " + fsCounts);
                            if (fingerInfo.getAudioTime() <= 0)
                                fingerInfo.setAudioTime(fsCounts);
                        }
                        // Same end rules as the page loop: upload at audio length plus 30 ticks,
                        // stop past 50 with no audio, stop from 30 with no flags.
                        if (fingerInfo.getAudioTime() > 0 && fsCounts == fingerInfo.getAudioTime() + 30) {
                            uploadData(ALLPAGES);
                            LogUtils.e(TAG, "点读超时上传");
                        } else if (fingerInfo.getAudioTime() == 0 &&
                                !VTAudioCtrl.getInstance().isVoicePlaying() && fsCounts > 50) {
                            // 无音频且超过50s，停止计时
                        } else if (NEW_STATE == 0 && fsCounts >= 30) {
                            // 30s停止
                        } else sendEmptyMessageDelayed(NEW_FINGERTIMELOOP, 1000);
                        break;
                    case NEW_UPLOADFAILED:
                        LogUtils.e(TAG, "点读记录上传失败，5s重新上传");
                        newUploadReadRecord(msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        bookInfo = new HashMap<>();
        mCurrentBook = -1;
        mCurrentPage = -1;
        mCurrentType = -1;
    }

    /**
     * Stops both tick loops and clears both flag sets; the reset page lets the same page be
     * tracked again.
     */
    public void stopTrack() {
        stopTimer();
        mCurrentPage = -1;
    }

    /**
     * Handles a page change. Uploads and clears run before the new page's bean is added, so a
     * PAGE_TYPE_FENGMIAN page starts a fresh reportList and bookInfo holding only its own entries.
     */
    public synchronized void track(int bookId, int pageId, int type, int pageCounts) {
        if (bookInfo == null) {
            bookInfo = new HashMap<>();
        }
        // A repeat of the current page keeps its running timer and flags untouched.
        if (pageId == mCurrentPage)
            return;
        stopTimer();
        LogUtils.e(TAG, "pageId = " + pageId);
        LogUtils.e(TAG, "书本信息 = " + new Gson().toJson(bookInfo));
        // Runs against the previous book record, before getCurrentBookInfo switches to the new
        // one.
        bookCountAdd();
        uploadData(type);
        getCurrentBookInfo(bookId, pageId, type);
        sendMessage(PAGETIMELOOPSTART, 0, null);
    }

    /**
     * Only sets bit 1 when clear, so a second start cannot carry into the stop bit (1 stays 1
     * instead of becoming 2).
     */
    public synchronized void startPageAudio(int pageId) {
        if ((STATE & 1) == 0) {
            LogUtils.e(TAG, "音频开始");
            STATE++;
        }
    }

    /**
     * A stop without a start still sets the flag: 0 becomes 2, and the next tick records audio
     * length and returns it to 0.
     */
    public synchronized void stopPageAudio(int pageId) {
        STATE = STATE + 2;
        LogUtils.e(TAG, "音频结束");
    }

    public synchronized void startFingerAudio(int pageId) {
        if ((NEW_STATE & 1) == 0) {
            LogUtils.e(TAG, "点读音频开始");
            NEW_STATE++;
        }
    }

    public synchronized void stopFingerAudio(int pageId) {
        NEW_STATE = NEW_STATE + 2;
        LogUtils.e(TAG, "点读音频结束");
    }

    /**
     * Quitting the looper drops every pending tick, countdown and retry message.
     */
    public void destory() {
        mHandlerThread.quit();
        bookInfo.clear();
        reportList.clear();
        instance = null;
    }

    /**
     * Adds one read to the current page, and for a PAGE_TYPE_ZHENGWEN page on its first such read
     * adds one to the book's pagesHasRead, only while pageInfo is still the current page.
     */
    private void pageCountAdd() {
        if (pageInfo.getPageId() == mCurrentPage) {
            if (pageInfo.getPageType() == PAGE_TYPE_ZHENGWEN && pageInfo.getReadCounts() == 0) {
                bookPageReadInfo.setPagesHasRead(bookPageReadInfo.getPagesHasRead() + 1);
            }
            pageInfo.setReadCounts(pageInfo.getReadCounts() + 1);
        }
    }

    /**
     * Finds or creates the book and page records by their decimal ids and makes them current. A
     * new book or a PAGE_TYPE_FENGMIAN page restamps recognTimeStamp; page type is set only when
     * the page record is created, so a return visit keeps adding to its earlier times and counts.
     */
    private void getCurrentBookInfo(int bookId, int pageId, int type) {
        String bookid = String.valueOf(bookId);
        if (!bookInfo.containsKey(bookid)) {
            BookPageReadInfo bookPageReadInfo = new BookPageReadInfo();
            bookPageReadInfo.setBookId(bookId);
            bookInfo.put(bookid, bookPageReadInfo);
        }
        bookPageReadInfo = bookInfo.get(bookid);
        if (type == PAGE_TYPE_FENGMIAN || mBookId != bookId) {//封面次数
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());
        }
        mBookId = bookId;
        if (bookPageReadInfo != null && bookPageReadInfo.getRecognTimeStamp() <= 0)
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());

        String pageid = String.valueOf(pageId);
        if (!bookPageReadInfo.getPageInfo().containsKey(pageid)) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageId(pageId);
            pageInfo.setPageType(type);
            bookPageReadInfo.getPageInfo().put(pageid, pageInfo);
        }
        pageInfo = bookPageReadInfo.getPageInfo().get(pageid);
        if (VTBaseConfigure.isCardRecognize()) mCurrentType = 1;
        else mCurrentType = 0;
        setPageReport(bookId, pageId, type);
        mCurrentBook = bookId;
        mCurrentPage = pageId;
    }

    /**
     * Marks the book read when pagesHasRead is exactly 3, which is the page change right after the
     * third counted page; the first time it also sends the book record via ALLPAGES.
     */
    private void bookCountAdd() {
        if (bookPageReadInfo != null) {
            if (bookPageReadInfo.getPagesHasRead() == 3) {
                if (bookPageReadInfo.getReadCounts() != 1)
                    uploadData(ALLPAGES);
                bookPageReadInfo.setReadCounts(1);
            }
        }
    }

    /**
     * True when the book is marked read and pagesHasRead equals pageSize.
     */
    private boolean hasBookReadFinish() {
        return bookPageReadInfo.getReadCounts() == 1 &&
                bookPageReadInfo.getPageSize() == bookPageReadInfo.getPagesHasRead();
    }

    /**
     * Wraps a code and payload in a pooled Message; a delay of 0 or less posts it at once.
     */
    private void sendMessage(int status, long delay, Object obj) {
        Message msg = Message.obtain();
        msg.what = status;
        msg.obj = obj;
        if (delay > 0) {
            workHandler.sendMessageDelayed(msg, delay);
        } else {
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Removed ticks already queued for the old page never run; the NEW_UPLOAD_ONE loop and upload
     * retries stay queued.
     */
    private void stopTimer() {
        workHandler.removeMessages(PAGETIMELOOPSTART);
        workHandler.removeMessages(PAGETIMELOOP);
        STATE = 0;

        workHandler.removeMessages(NEW_FINGERTIMELOOPSTART);
        workHandler.removeMessages(NEW_FINGERTIMELOOP);
        NEW_STATE = 0;
    }

    /**
     * Sends the book record for a PAGE_TYPE_FENGMIAN page after some book was tracked, or for
     * ALLPAGES, if it has at least 3 read pages. Then flushes reportList unless timer mode is on;
     * when countPage is exactly 3 it restarts the NEW_UPLOAD_ONE loop. A PAGE_TYPE_FENGMIAN page
     * finally resets countPage, the mode flag and both collections.
     */
    private void uploadData(int type) {
        if (((mCurrentBook != -1 && type == PAGE_TYPE_FENGMIAN) || type == ALLPAGES) && !bookInfo.isEmpty()) {
            if (bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
                sendMessage(UPLOADDATA, 0, (new Gson()).toJson(bookPageReadInfo));
            }
        }
        if (!isNewUpload || type == PAGE_TYPE_FENGMIAN) {
            newUploadData();
            if (countPage == 3) {
                workHandler.removeMessages(NEW_UPLOAD_ONE);
                workHandler.sendEmptyMessageDelayed(NEW_UPLOAD_ONE, 1000);
            }
        }
        if (type == PAGE_TYPE_FENGMIAN) {
            isNewUpload = false;
            countPage = 0;
            bookInfo.clear();
            reportList.clear();
        }
    }

    /**
     * From countPage 3 it turns timer mode on, even with an empty list, and queues reportList with
     * the current trajectoryId; synchronized because caller threads and the NEW_UPLOAD_ONE tick
     * both call it.
     */
    private synchronized void newUploadData() {
        if (countPage >= 3) {
            isNewUpload = true;
            if (reportList.size() > 0) {
                ReportData reportData = new ReportData();
                reportData.setList(reportList);
                reportData.setTrajectoryId(trajectoryId);
                sendMessage(NEW_UPLOADDATA, 0, (new Gson()).toJson(reportData));
                reportList.clear();
            }
        }
    }

    /**
     * Flushes both paths regardless of page type: the book record if it has at least 3 read pages,
     * and reportList if countPage is at least 3; isNewUpload is left unchanged.
     */
    public void uploadData() {
        if (bookInfo != null && !bookInfo.isEmpty()) {
            if (bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
                sendMessage(UPLOADDATA, 0, (new Gson()).toJson(bookPageReadInfo));
            }
        }
        if (countPage >= 3 && reportList.size() > 0) {
            ReportData reportData = new ReportData();
            reportData.setList(reportList);
            reportData.setTrajectoryId(trajectoryId);
            sendMessage(NEW_UPLOADDATA, 0, (new Gson()).toJson(reportData));
            reportList.clear();
        }

    }

    /**
     * Sums readTime of PAGE_TYPE_FENGMIAN and PAGE_TYPE_ZHENGWEN pages across every book in obj,
     * which must be a HashMap of book id strings to BookPageReadInfo; other page types add
     * nothing.
     */
    private long bookReadTime(Object obj) {
        long totalBookTime = 0;
        HashMap<String, BookPageReadInfo> tmp = (HashMap<String, BookPageReadInfo>) obj;
        Collection<String> keySet = tmp.keySet();
        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
            Object key_value = it.next();
            String bookid = String.valueOf(key_value.toString());
            BookPageReadInfo jsonData = tmp.get(bookid);
            Collection<PageInfo> values = jsonData.getPageInfo().values();
            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                PageInfo value = (PageInfo) iterator.next();
                if (value.getPageType() == PAGE_TYPE_FENGMIAN || value.getPageType() == PAGE_TYPE_ZHENGWEN)
                    totalBookTime = totalBookTime + value.getReadTime();
            }
            LogUtils.e(TAG, "totalBookTime = " + totalBookTime);
        }
        return totalBookTime;
    }

    //上传翻读记录
    private void jsonDataToServer(final Object obj) {
        // Runs on the work thread; success does nothing more, failure re-posts the same JSON as
        // UPLOADFAILED, which calls back here after 5 seconds.
        VTBaseSDKManagerExt.getInstance().uploadReadRecord(
                getTrackJsonData(obj), new UploadReadRecordCallback() {
                    @Override
                    public void onUploadReadRecordSuccess() {
                    }

                    @Override
                    public void onUploadReadRecordFail(int code, String errMsg) {
                        sendMessage(UPLOADFAILED, 5000, obj);
                    }
                });

    }

    private void newUploadReadRecord(final Object obj) {
        // Success stores the returned trajectoryId for the next batch; failure retries the same
        // payload after 5 seconds via NEW_UPLOADFAILED.
        VTBaseSDKManagerExt.getInstance().uploadReadRecord(getNewTrackJsonData(obj), new UploadReportCallback() {
            @Override
            public void onUploadReportSuccess(String trajectoryId) {
                BehaviorTracker.this.trajectoryId = trajectoryId;
            }

            @Override
            public void onUploadReportFail(int code, String errMsg) {
                sendMessage(NEW_UPLOADFAILED, 5000, obj);
            }
        });

    }

    /**
     * Adds a new index-type-0 bean on every page change, even for a page seen before, and makes it
     * pageBean so page ticks add to its totalTime.
     */
    private void setPageReport(int bookid, int pageId, int type) {
        ReportData.ReportBean bean = new ReportData.ReportBean();
        bean.setEntityId(bookid);
        bean.setEntityType(mCurrentType);
        bean.setIndexId(pageId);
        bean.setIndexType(0);
        bean.setPageType(type);
        bean.setRecordTime(sdf.format(new Date(System.currentTimeMillis())));
        pageBean = bean;
        reportList.add(bean);
    }

    /**
     * Time of the last accepted finger hit, starting at construction.
     */
    private long time = System.currentTimeMillis();

    /**
     * Accepts a positive id that differs from the last one, or any positive id more than 2000 ms
     * after the last acceptance; only acceptance resets the clock. Example: id 7 at 0 ms, id 7 at
     * 1500 ms rejected, id 7 at 2500 ms accepted.
     */
    private boolean isFingerId(int fingerId, int currentFingerId) {
        if (fingerId > 0 && (System.currentTimeMillis() - time > 2000 || currentFingerId != fingerId)) {
            time = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * For an accepted hit, adds an index-type-1 bean for the current book with no page type and
     * starts a new finger tick loop with a fresh PageInfo.
     */
    public synchronized void setFingerReport(int fingerId) {
        if (isFingerId(fingerId, currentFingerId)) {
            ReportData.ReportBean bean = new ReportData.ReportBean();
            bean.setEntityId(mCurrentBook);
            bean.setEntityType(mCurrentType);
            bean.setIndexId(fingerId);
            bean.setIndexType(1);
            bean.setRecordTime(sdf.format(new Date(System.currentTimeMillis())));
            fingerBean = bean;
            reportList.add(bean);
            currentFingerId = fingerId;
            fingerInfo = new PageInfo();
            workHandler.sendEmptyMessage(NEW_FINGERTIMELOOPSTART);
        }
    }

    private String getNewTrackJsonData(Object obj) {
        String jsonData;
        // Parses the Gson string back into ReportData and rebuilds it with org.json, keeping
        // trajectoryId and six fields per bean; pageType is not sent.
        ReportData mR = (new Gson()).fromJson(obj.toString(), ReportData.class);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("trajectoryId", mR.getTrajectoryId());
            List<ReportData.ReportBean> list = mR.getList();
            for (ReportData.ReportBean mRB : list) {
                JSONObject jsobj = new JSONObject();
                jsobj.put("entityId", mRB.getEntityId());
                jsobj.put("entityType", mRB.getEntityType());
                jsobj.put("indexId", mRB.getIndexId());
                jsobj.put("indexType", mRB.getIndexType());
                jsobj.put("totalTime", mRB.getTotalTime());
                jsobj.put("recordTime", mRB.getRecordTime());
                jsonArray.put(jsobj);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonData = jsonObject.toString();
        return jsonData;
    }

    // 本 页 读页信息 类
    public class BookPageReadInfo {
        private int bookId;
        /**
         * Set to 1 by bookCountAdd once the book counts as read.
         */
        private int readCounts;
        private long readTime;
        /**
         * Distinct PAGE_TYPE_ZHENGWEN pages that reached their fifth tick.
         */
        private int pagesHasRead;
        private int pageSize;
        /**
         * Epoch milliseconds, restamped on a new book or a PAGE_TYPE_FENGMIAN page.
         */
        private long recognTimeStamp;
        /**
         * Page records keyed by page id string; Gson writes and reads this map for the book
         * upload.
         */
        private HashMap<String, PageInfo> pageInfo = new HashMap<String, PageInfo>();

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getReadCounts() {
            return readCounts;
        }

        public void setReadCounts(int readCounts) {
            this.readCounts = readCounts;
        }

        public long getReadTime() {
            return readTime;
        }

        public void setReadTime(long readTime) {
            this.readTime = readTime;
        }

        public int getPagesHasRead() {
            return pagesHasRead;
        }

        public void setPagesHasRead(int pagesHasRead) {
            this.pagesHasRead = pagesHasRead;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public HashMap<String, PageInfo> getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(HashMap<String, PageInfo> pageInfo) {
            this.pageInfo = pageInfo;
        }

        public long getRecognTimeStamp() {
            return recognTimeStamp;
        }

        public void setRecognTimeStamp(long recognTimeStamp) {
            this.recognTimeStamp = recognTimeStamp;
        }
    }

    // 页 信息 类
    public class PageInfo {
        private int pageId = 0;
        /**
         * Seconds counted while bit 1 of STATE is set, summed over every visit.
         */
        private int readTime = 0;
        /**
         * Visits that reached the fifth tick.
         */
        private int readCounts = 0;
        private int pageType = 0;
        /**
         * Tick count at the first audio stop; 0 means none recorded yet.
         */
        private int audioTime = 0;

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public int getPageType() {
            return pageType;
        }

        public void setReadCounts(int readCounts) {
            this.readCounts = readCounts;
        }

        public int getReadCounts() {
            return readCounts;
        }

        public void setReadTime(int readTime) {
            this.readTime = readTime;
        }

        public int getReadTime() {
            return readTime;
        }

        public int getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(int audioTime) {
            this.audioTime = audioTime;
        }
    }

    // 根据bookInfo 调整上传JSON
    private String getTrackJsonData(Object obj) {
        String jsonData;
        // Writes bookId, recognTimeStamp and one entry per page with id, type and a readInfo
        // object; readTime goes under both readTime and realreadTotalTime, and audioTime is not
        // sent.
        BookPageReadInfo tBookPageReadInfo = (new Gson()).fromJson(obj.toString(), BookPageReadInfo.class);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("bookId", tBookPageReadInfo.getBookId());
            jsonObject.put("recognTimeStamp", tBookPageReadInfo.getRecognTimeStamp());
            Collection<PageInfo> values = tBookPageReadInfo.getPageInfo().values();
            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                PageInfo value = (PageInfo) iterator.next();
                JSONObject jsobj = new JSONObject();
                jsobj.put("pageId", value.getPageId());
                jsobj.put("pageType", value.getPageType());

                JSONObject jsobj1 = new JSONObject();
                jsobj1.put("readCounts", value.getReadCounts());
                jsobj1.put("readTime", value.getReadTime());
                jsobj1.put("realreadTotalTime", value.getReadTime());
                //readInfo jsonObject
                jsobj.put("readInfo", jsobj1);
                jsonArray.put(jsobj);
            }
            jsonObject.put("pagesReadInfoArray", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonData = jsonObject.toString();
        return jsonData;
    }

}
