/*
 * Runs camera-frame recognition: detectFrame passes each frame to the state-detect service, whose
 * upload destination sends it to the cloud for book recognition (1), finger detection (2) or both
 * (3). uploadInfo and recognizeImage2 build the request from the current book, repo and finger
 * flag, and the asynchronous result splits into a book part and a finger part. The book part
 * updates book, repo and similar-book state, unpacks the page's location map and reports state
 * back; the finger part is mapped through that map, offset and passed on. initServices must
 * precede initDetector and detectFrame.
 */
package com.dravaren.basesdk.recognize;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.recognize.alg.AlgContext;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;
import com.dravaren.basesdk.utils.DeviceUtils;

import io.reactivex.annotations.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class RecognizeControllerImpl implements RecognizeController {
    private static final String TAG = "RecognizeControllerImpl";
    private static final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/ocr-debug";
    // 状态检测服务
    @Nullable
    private IAlgStateDetectService stateDetectService;
    // 匹配服务
    @Nullable
    private IAlgLocNativeService locService;
    /**
     * Guards detectFrame; because of the isLocked check before lock, a frame arriving while
     * another is processed is dropped, not queued.
     */
    private final ReentrantLock lock = new ReentrantLock();
    // 上次识别到的手指坐标
    private float lastX;
    /**
     * Both coordinates are set only by a successful finger result and are sent with every
     * following recognition request.
     */
    private float lastY;

    // 最近一次绘本识别请求的时间
    private long lastRequestTime = 0;
    // 图像偏移
    private int offsetX = 0;
    /**
     * Added to each point the location map returns before it reaches the finger callback; the raw
     * detected point is not shifted.
     */
    private int offsetY = 0;

    // 绘本识别回调
    private BrsRecognizeCallback brsCallback;
    // 手指指读回调
    private FingerDetectCallback fingerCallback;
    // 绘本状态回调
    private IStateDetectListenner stateListener;
    // 这边是否支持指读
    private boolean fingerEnabled = true;
    //　设备是否支持指读
    private boolean supportFinger = false;
    // 当前绘本是否支持指读
    private boolean fingerAllowed = true;
    private FingerDebugCallback fingerDebugCallback;
    // 相似绘本
    private List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> similarBooks;
    // 仓库列表
    private List<BookResourceLibraryInfoEntity> repoList;
    // 仓库id
    private int repoId = -1;
    // 当前绘本id
    private int pageBookId = -1;
    // 跳转的绘本
    private int selectedBookId = -1;
    // 解析json
    private Gson gson = new Gson();

    // 设置卡片模式
    private void applyCardMode() {
        // 卡片独立模式
        if (LoginInfoStore.isCardRecognize()) {
            // In card-only mode both book ids are forced to the card group, so uploadInfo sends
            // the group id as the chosen book.
            pageBookId = LoginInfoStore.getCardGroupId();
            selectedBookId = LoginInfoStore.getCardGroupId();
            // stateDetectService is used without a null check; this is reached only through
            // uploadInfo, which detectFrame calls after its own null test.
            stateDetectService.setCardMode(1);
        } else {
            stateDetectService.setCardMode(0);
        }
    }

    @Override
    public void resetDetector() {
        // Does nothing before initServices has run or after release.
        if (null != stateDetectService) {
            stateDetectService.reInit();
        }
    }

    @Override
    public void initServices() {
        // Must run before initDetector and detectFrame; until then both services are null and
        // those calls do nothing.
        stateDetectService = VTServiceManager.getService(IAlgStateDetectService.class);
        locService = VTServiceManager.getService(IAlgLocNativeService.class);
    }

    @Override
    public int[] getAvailableFDFrameIndexes(float[][] inLocData, int[] inLocFrameIndexes, float inScreenW, float inScreenH) {
        // Returns null when no location service is loaded, as does the hit-result query below.
        if (null != locService) {
            return locService.getAvailableFDFrameIndexes(inLocData, inLocFrameIndexes, inScreenW, inScreenH);
        }
        return null;
    }

    @Override
    public HitResult getAvailableFDHitResult(float x, float y, int mode, float thre, boolean multiFrames) {
        if (null != locService) {
            return locService.getAvailableFDHitResult(x, y, mode, thre, multiFrames);
        }
        return null;
    }

    @Override
    public void getBookInfo(String bookId, BookInfoCallback cb) {
        VTServiceManager.getService(IBaseCloudService.class).getBookInfo(bookId,cb);
    }

    @Override
    public void getCardInfo(String libId, int isLibId, CardInfoCallback cb) {
        VTServiceManager.getService(IBaseCloudService.class).getCardInfo(libId,isLibId,cb);
    }

    @Override
    public void setLocHotSpot(float[][] locData, int[] locFrameIndexes) {
        if (null != locService) {
            locService.setLocHotSpot(locData,locFrameIndexes);
        }
    }

    // 一页绘本会输出多个仓库，但是我们会下载一个仓库，这个仓库就会是其中一个。
    // 下载成功后为这个仓库赋值，然后识别的时候跟识别出来的仓库id一比较，匹配到这个仓库
    @Override
    public void setRepoId(int repoId) {
        this.repoId = repoId;
    }

    // 选中了跳转页面
    @Override
    public void selectBook(int bookId) {
        selectedBookId = bookId;
        // The repo follows the chosen book when it is in the last received repo list; otherwise
        // the previous repoId is kept.
        repoId = findRepoId(selectedBookId);
        // 自动触发重置
        resetDetector();
    }

    /**
     * Returns the id of the first repo whose book id matches, e.g. repos (book 5, id 11) and (book
     * 7, id 12) with bookId 7 give 12. With no list or no match it returns the current repoId, so
     * this never resets it to -1.
     */
    private int findRepoId(int bookId) {
        if (null != repoList) {
            for (BookResourceLibraryInfoEntity res : repoList) {
                if (res.getBookId() == bookId) {
                    return res.getId();
                }
            }
        }
        return repoId;
    }

    @Override
    public void initDetector() {
        if (stateDetectService != null) {
            // 更新指读支持标志
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }
        // 初始化相机参数
        int width = DeviceConfig.get().getPreviewWidth();
        int height = DeviceConfig.get().getPreviewHeight();
        //统一行列
        if (stateDetectService != null) {
            // Booleans are passed as 1 or 0, and isFingerEnabled is evaluated again here; ROI,
            // gaps and finger delay come from DeviceConfig unchanged.
            stateDetectService.initParams(width, height,
                    DeviceConfig.get().getRoiX(),
                    DeviceConfig.get().getRoiY(),
                    DeviceConfig.get().getRoiWidth(),
                    DeviceConfig.get().getRoiHeight(),
                    isFingerEnabled() ? 1 : 0,
                    DeviceConfig.get().isHandleEdge() ? 1 : 0,
                    DeviceConfig.get().isProposeHand() ? 1 : 0,
                    DeviceConfig.get().getFingerDelay(),
                    DeviceConfig.get().getFrontGap(),
                    DeviceConfig.get().getCoverGap(),
                    DeviceConfig.get().getUploadGap());
        }
        if (locService != null) {
            // Receives the same preview width and height as the state detector above.
            locService.initParams(DeviceConfig.get()
                            .getCloudParams(),
                    DeviceConfig.get().getNormalImageParams(),
                    DeviceConfig.get().getHighImageParams(), width, height);
        }
    }

    @Override
    public boolean isFingerEnabled() {
        // Recomputes both fields on every call as a side effect. Finger reading is on only when
        // the account allows normal or high finger reading, the device supports it, the current
        // book allows it and the global switch is set.
        fingerEnabled = LoginInfoStore.isFingerReadEnable() || LoginInfoStore.isHighFingerEnable();
        supportFinger = DeviceConfig.get().isSupportFinger();
        return fingerEnabled && supportFinger && fingerAllowed && VTBaseConfigure.fingerDdEnable;
    }

    @Override
    public void release() {
        // Only drops the references; afterwards detectFrame, initDetector and the loc queries do
        // nothing until initServices runs again.
        stateDetectService = null;
        locService = null;
    }

    // 解析本地地图
    private void unpackLocation(RecognizeEntity.BrsBean rec) {
        // Without data no locUnpack call is made.
        if (rec.getData() == null) return;
        String locationData = rec.getData().getLocationData();
        if (locService != null) {
            locService.locUnpack(locationData);
        }
    }

    @Override
    public void setBookId(int bookId) {
        // Sets the page book and re-derives the repo from it; selectedBookId is untouched, so a
        // chosen book still wins in uploads.
        pageBookId = bookId;
        repoId = findRepoId(pageBookId);
    }

    @Override
    public void setBrsCallback(BrsRecognizeCallback callback) {
        this.brsCallback = callback;
    }

    @Override
    public void setFingerCallback(FingerDetectCallback callback) {
        this.fingerCallback = callback;
    }

    @Override
    public void setStateListener(IStateDetectListenner listench) {
        this.stateListener = listench;
    }

    @Override
    public void detectFrame(byte[] frame) {
        if (lock.isLocked()) return;
        lock.lock();
        if (stateDetectService != null) {
            UploadInfo uploadInfo = stateDetectService.detectFrame(frame);
            if (stateListener != null) {
                // Destinations 1 and 3 include book recognition and report state 1 to the
                // listener; 0, 2 and any other value report 0.
                switch (uploadInfo.uploadDst) {
                    case 1:
                    case 3:
                        stateListener.onStateDetectResult(1);
                        break;
                    default:
                        stateListener.onStateDetectResult(0);
                }
            }
            // Only non-zero destinations are uploaded; the value becomes the index parameter that
            // decides which callbacks see the result.
            if (uploadInfo.uploadDst != 0) {
                // 上传图像进行识别
                uploadInfo(uploadInfo);
            }
        }
        lock.unlock();
    }

    @Override
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    // 上传识别信息
    private void uploadInfo(UploadInfo uploadOb) {
        // 每次上传前更新卡片模式
        applyCardMode();
        // uploadDst is sent as index: 1 book, 2 finger, 3 both, matching the failure branches in
        // recognizeImage2.
        int size = uploadOb.uploadDst;
        HashMap<String, String> upload = new HashMap<>();
        upload.put("algContext", uploadOb.algContextJson);
        upload.put("dstate", "" + uploadOb.dState);
        // Sent as "true" or "false" from the current combined finger flag.
        upload.put("doLocation", String.valueOf(isFingerEnabled()));
        upload.put("device", DeviceUtils.getDeviceBrand());
        upload.put("index", "" + size);
        upload.put("imageRows", "" + uploadOb.height);
        upload.put("imageCols", "" + uploadOb.width);
        // A selectedBookId of -1 means no book is chosen, so the page book is sent without
        // bookIdFrom. E.g. selectedBookId 42 sends bookId 42 and bookIdFrom 1, while -1 with
        // pageBookId 9 sends only bookId 9, or -1 if no page is known.
        if (selectedBookId != -1) {
            upload.put("bookId", "" + selectedBookId);
            upload.put("bookIdFrom", "" + 1);
        } else {
            upload.put("bookId", "" + pageBookId);
        }
        // repoId is sent only in mixed-image mode and may still be -1 if no repo has been set.
        if (LoginInfoStore.isMixImage()) {
            upload.put("repoId", "" + repoId);
        }
        recognizeImage2(uploadOb.imgData, upload);
    }

    // 上报绘本状态
    private void reportBrsState(int bookId, int pageId) {
        if (stateDetectService == null) return;
        // Ids go as strings; the failure paths pass -1, -1 here.
        stateDetectService.updateBrsState("" + bookId, "" + pageId);
    }


    // 更新这书是否支持指读
    private void updateFingerSupport(RecognizeEntity.BrsBean goodEntity) {
        // Without book data fingerAllowed keeps its previous value.
        if (goodEntity.getData() == null) return;
        if (goodEntity.getData().getBook() == null) return;
        int resourceType = goodEntity.getData().getBook().getResourceType();
        if (!LoginInfoStore.isCardRecognize()) {
            // Resource type 1 turns finger reading off for this book; in card mode the flag is
            // left unchanged.
            fingerAllowed = resourceType != 1;
        }
        if (null != stateDetectService) {
            // The combined flag from isFingerEnabled is pushed, not fingerAllowed alone.
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }
    }

    // 打印日志
    private void logParams(HashMap<String, String> params) {
        Iterator i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            LogUtils.d(TAG, ((String) e.getKey()) + ":" + ((String) e.getValue()));
        }
    }

    // 查询远场、近场
    private void recognizeImage2(final byte[] imgData, final HashMap<String, String> parameters) {
        // index is read back from the map built in uploadInfo; requireNonNull throws if it is
        // absent.
        final int index = Integer.parseInt(Objects.requireNonNull(parameters.get("index")));
        if (index == 1 || index == 3) {
            // Only requests that include book recognition move lastRequestTime, so handleBrsResult
            // drops book results of older requests; finger results are never discarded by this
            // check.
            lastRequestTime = System.currentTimeMillis();
        }
        logParams(parameters);
        VTServiceManager.getService(IBaseCloudService.class)
                .recognizeImage(imgData, parameters, lastX, lastY, new RecognizeCallback() {
                    @Override
                    public void onRecognizeFail(int code, String message) {

                        // Failure is routed by request type; an index other than 1 to 3 reaches no
                        // callback.
                        switch (index) {
                            case 1:
                                if (brsCallback != null) {
                                    brsCallback.onBrsRecognizeFail(code, message);
                                }

                                reportBrsState(-1, -1);
                                break;
                            case 2:
                                if (fingerCallback != null) {
                                    fingerCallback.onFingerDetectFail(code, message);
                                }
                                reportFdsState(-1F, -1F);
                                break;
                            case 3:
                                if (brsCallback != null) {
                                    brsCallback.onBrsRecognizeFail(code, message);
                                }
                                if (fingerCallback != null) {
                                    fingerCallback.onFingerDetectFail(code, message);
                                }
                                reportFdsState(-1F, -1F);
                                reportBrsState(-1, -1);
                                break;
                        }
                    }
                    @Override
                    public void onRecognizeSuccess(RecognizeEntity recognizeEntity, long requestTime, long responseTime) {
                        // Both parts are handled on every success whatever the index; each handler
                        // returns early when its part is null.
                        handleBrsResult(recognizeEntity.getBrs(), requestTime, responseTime);
                        if (recognizeEntity.getBrs() != null) {
                            RecognizeEntity.BrsBean brs = recognizeEntity.getBrs();
                            if (brs.getCode() != 0) {
                                FingerDebugCallback debug = fingerDebugCallback;
                            }
                        }
                        if (index == 1) {
                            FingerDebugCallback debug = fingerDebugCallback;
                        }
                        handleFdsResult(recognizeEntity.getFds(), responseTime, imgData, index);
                    }
                });
    }

    private void handleBrsResult(RecognizeEntity.BrsBean brs, long requestTime, long responseTime) {
        // 早于最近一次请求发出的结果直接丢弃
        if (requestTime < lastRequestTime) {
            return;
        }
        if (brs == null) {
            return;
        }
        // A non-zero code is a failure. When the predict part succeeded, its category is first
        // sent as a -1001 failure and the server code and message follow, so one response can give
        // two failure callbacks.
        if (brs.getCode() != 0) {
            String bean = getPredictCategory(brs);
            if (bean != null) {
                if (brsCallback != null) {
                    brsCallback.onBrsRecognizeFail(-1001, bean);
                }
            }
            if (brsCallback != null) {
                brsCallback.onBrsRecognizeFail(brs.getCode(), brs.getMsg());
            }
            reportBrsState(-1, -1);
            return;
        }
        // When the book part is accepted, its location map is unpacked before the finger part of
        // the same response is mapped in handleFdsResult.
        unpackLocation(brs);
        // 更新指读支持逻辑
        updateFingerSupport(brs);
        if (brs.getData() == null) {
            // 未识别成功
        } else if (brs.getData().getPage() == null) {
            // 未识别成功
        } else {
            // 获得绘本信息，判断跳转逻辑
            pageBookId = brs.getData().getPage().getBookId();
            if (brs.getData().getBook() != null) {
                // 获得绘本仓库ids
                repoList = brs.getData().getBook().getRepos();
                if (brs.getData().getBook().getCurrentRepo() != null) {
                    // repoId follows the server's current repo only when one is given; otherwise
                    // the last value stays.
                    repoId = brs.getData().getBook().getCurrentRepo().getId();
                }
            }
        }
        if (brs.getData() == null) {

        } else if (brs.getData().getSimilarBooks() == null) {
        } else {
            similarBooks = brs.getData().getSimilarBooks();
            // Exactly one similar book becomes both the chosen and the page book; none or several
            // clear the choice, so later uploads fall back to pageBookId.
            if (similarBooks.size() == 1) {
                selectedBookId = similarBooks.get(0).getBookId();
                pageBookId = similarBooks.get(0).getBookId();
            } else {
                selectedBookId = -1;
            }
        }
        try {
            // Reports no page when there is none, the plain page when algContext is empty, and the
            // page with its parsed state otherwise.
            if (brs.getData() == null || brs.getData().getPage() == null) {
                reportBrsState(-1, -1);
            } else if (TextUtils.isEmpty(brs.getData().getAlgContext())) {
                reportBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
            } else {
                String algContextJson = brs.getData().getAlgContext();
                // A malformed JSON string throws here and lands in the catch, which still reports
                // the page without a state.
                AlgContext algContext = gson.fromJson(algContextJson, AlgContext.class);
                if (algContext != null) {
                    reportBrsStateWithContext(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId(), algContext.getState());
                } else {
                    reportBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
                }
            }
        } catch (Exception e) {
            reportBrsState(brs.getData().getPage().getBookId(), brs.getData().getPage().getPageId());
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        if (brsCallback != null && brs.getData() != null) {
            // Passes the server-side total recognition time from the response, not a locally
            // measured one. A result with no data is dropped by the listener anyway.
            brsCallback.onBrsRecognizeSuccess(brs, brs.getData().getPerformance().getRecognitionTotal(), responseTime);
        }
    }

    private void handleFdsResult(RecognizeEntity.FdsBean recognizeEntity, long responseTime, byte[] imgData, int index) {
        if (recognizeEntity == null) {
            return;
        }
        // The finger part treats 200 as success, unlike the book part, which uses 0.
        if (recognizeEntity.getCode() != 200) {
            reportFdsState(-1F, -1F);
            if (fingerCallback != null) {
                fingerCallback.onFingerDetectFail(recognizeEntity.getCode(), recognizeEntity.getMsg());
            }
            return;
        }

        recognizeEntity.getState();
        // State 2 fails with code 2 and any state other than 1 fails with code -1; only state 1
        // goes on.
        if (recognizeEntity.getState() == 2) {
            reportFdsState(-1F, -1F);
            if (fingerCallback != null) {
                fingerCallback.onFingerDetectFail(2, "multiple fingers");
            }
            return;
        }
        if (recognizeEntity.getState() != 1) {
            reportFdsState(-1F, -1F);
            if (fingerCallback != null) {
                fingerCallback.onFingerDetectFail(-1, "detect error");
            }
            return;
        }
        RecognizeEntity.FdsBean.PredictionBean predictionBean = recognizeEntity.getPrediction();
        // Without a prediction nothing is reported and no callback fires.
        if (predictionBean != null) {
            lastX = predictionBean.getX();
            lastY = predictionBean.getY();

            reportFdsState(lastX, lastY);

            Point2f[] tests = new Point2f[1];
            Point2f point2f = new Point2f(predictionBean.getX(), predictionBean.getY());
            tests[0] = point2f;
            // 地图匹配
            if (locService != null) {
                // The point is mapped through the location map from the latest accepted book
                // result; result may be null or empty and is passed on as is.
                Point2f[] result = locService.locPoint(tests);
                if (result != null && result.length != 0) {
                    for (Point2f p : result) {
                        LogUtils.v("lyx", "offset=" + offsetX + ", " + offsetY);
                        // Offsets shift the mapped points in place; tests keeps the raw detected
                        // point.
                        p.x += offsetX;
                        p.y += offsetY;
                    }
                }
                // The callback fires only when a loc service exists, so after release a successful
                // finger result reaches no callback.
                if (fingerCallback != null) {
                    fingerCallback.onFingerDetectSuccess(tests, result);
                }
            }
        }
    }

    @Nullable
    private String getPredictCategory(RecognizeEntity.BrsBean goodEntity) {
        if (goodEntity.getData() == null) return null;
        RecognizeEntity.BrsBean.DataBean.PredictBean predict = goodEntity.getData().getPredict();
        if (predict == null) return null;
        if (!predict.isSuccess()) return null;
        return predict.getCategory();
    }

    // 上报绘本状态
    private void reportBrsStateWithContext(int bookId, int pageId, int state) {
        if (stateDetectService == null) return;
        LogUtils.d(TAG, "" + state);
        // Same as reportBrsState but with the state parsed from algContext as a third value.
        stateDetectService.updateBrsState("" + bookId, "" + pageId, state);
    }

    // 上报手指坐标
    private void reportFdsState(float x, float y) {
        if (stateDetectService == null) return;
        // Casting truncates toward zero: 12.7 gives 12, and -1F, used for no finger, stays -1.
        stateDetectService.updateFdsState((int) x, (int) y);
    }
}
