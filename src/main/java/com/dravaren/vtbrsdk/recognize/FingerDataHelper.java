/*
 * Keeps finger-reading frame data for a book or a card in one map keyed by page or image id, and
 * passes a page's frame shapes to VTBaseSDKManager for hit testing. Each load, whether local book,
 * local card or online book, clears the map and at once registers the requested page's shapes
 * through getHitFrames(int). getHitFrames(float, float, int) registers the page's shapes again,
 * then asks the SDK for a hit result using detectMode, thre and multiFramesFlag. A direct hit
 * yields one frame; otherwise the neighbour candidates are sorted by distance. The returned beans
 * come from the page list and are tagged with their list positions.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.base.book.CardFingerData;
import com.dravaren.basesdk.service.base.book.FramesBean;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.common.utils.LogUtils;

import java.util.List;

/**
 *    指读数据辅助工具类
 */
public class FingerDataHelper {
    private final static String TAG = FingerDataHelper.class.getSimpleName();

    /**
     * Keyed by page id for books and image id for cards; each load clears it, so only one source
     * is held at a time.
     */
    private @Nullable
    SparseArray<List<FramesBean>> mFingerFrames;

    /**
     * Mode code passed to getAvailableFDHitResult. It decides whether neighbour candidates are
     * sorted when there is no direct hit.
     */
    private int detectMode;
    /**
     * Threshold passed unchanged to the SDK hit query; 0.04 by default.
     */
    private float thre;
    private boolean multiFramesFlag = false;

    public FingerDataHelper(){
        detectMode = FingerDetectMode.NearByAbove.getCode();
        thre = (float) 0.04;
    }

    public FingerDataHelper(int detectMode, float thre) {
        this.detectMode = detectMode;
        this.thre = thre;
    }

    public void setThre(float thre) {
        this.thre = thre;
    }

    public void setMultiFramesFlag(boolean multiFramesFlag) {
        this.multiFramesFlag = multiFramesFlag;
    }

    public void setDetectMode(int detectMode) {
        this.detectMode = detectMode;
    }

    /**
     * The result shows only whether the book JSON loaded, not whether pageId has frames.
     */
    public boolean loadLocalFingerData(Context context, int bookId, int pageId) {
        BookFingerData fingerDataBean = LocalBookDataHelper.loadBookFingerJson(context, bookId);
        return loadFingerFrames(fingerDataBean, pageId);
    }

    public boolean loadLocalCardFingerData(Context context, int bookId, int pageId){
        CardFingerData cardFingerDataBean = LocalCardDataHelper.loadCardFingerJson(context, bookId);
        return loadCardFingerFrames(cardFingerDataBean, pageId);
    }

    /**
     * Returns true as soon as the request is issued. The frames arrive later in the callback, so
     * the map may still hold old data when this returns.
     */
    boolean loadOnlineFingerData(final @Nullable RecognizeEntity.BrsBean.DataBean.BookBean bookBean, final int pageId) {
        if (bookBean == null)
            return false;
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        baseCloudService.getBookFingerData(bookBean.getBookId(),
                bookBean.getSecurityId(),
                new GetBookFingerDataCallback() {
                    @Override
                    public void onGetBookFingerDataSuccess(BookFingerData bookFingerData) {
                        // 加载指读帧数据
                        loadFingerFrames(bookFingerData, pageId);
                    }

                    @Override
                    public void onGetBookFingerDataFail(int code, String msg) {
                        // On failure only a log is written, and the earlier map and SDK hot spots
                        // stay as they were.
                        LogUtils.w(TAG, "code=" + code + ", msg=" + msg);
                    }
                });
        return true;
    }

    private boolean loadCardFingerFrames(CardFingerData cardFingerDataBean, int pageId){
        if (cardFingerDataBean == null) {
            return false;
        }
        // The map is cleared so that pages from a previous book or card do not mix with the new
        // ones.
        if (mFingerFrames != null) {
            mFingerFrames.clear();
        } else {
            mFingerFrames = new SparseArray<>(); // 定义为一个 pageId 数组
        }
        // Card image ids share the map with book page ids. For a repeated id, the later frames
        // win.
        for (CardFingerData.ImagesBean page : cardFingerDataBean.getImages()) {
            mFingerFrames.put(page.getImageId(), page.getFrames());
        }
        getHitFrames(pageId);
        return true;
    }

    private boolean loadFingerFrames(BookFingerData bookFingerData, int pageId) {
        if (bookFingerData == null) {
            return false;
        }
        if (mFingerFrames != null) {
            mFingerFrames.clear();
        } else {
            mFingerFrames = new SparseArray<>(); // 定义为一个 pageId 数组
        }
        for (BookFingerData.PagesBean page : bookFingerData.getPages()) {
            mFingerFrames.put(page.getPageId(), page.getFrames());
        }
        getHitFrames(pageId);
        return true;
    }

    /**
     * Sends the page's shapes to the SDK without a hit query. On missing data it returns silently,
     * and the SDK keeps whatever hot spots were set before.
     */
    public void getHitFrames(int pageId) {
        if (mFingerFrames == null) {
            return;
        }
        List<FramesBean> frameBeans = mFingerFrames.get(pageId);
        if (frameBeans == null) {
            return;
        }
        PointFrame pointFrame = getPointFrame(frameBeans);
        if (pointFrame == null) {
            return;
        }
        float[][] shapes = pointFrame.getShapes();
        if (shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return;
        }
        LogUtils.e(TAG, "setLocHotSpotshapesize = "+shapes.length+"typesize = "+pointFrame.getTypes().length);
        VTBaseSDKManager.getInstance().setLocHotSpot(
                shapes,
                pointFrame.getTypes());
        LogUtils.e(TAG, "setLocHotSpotEnd");
    }

    public List<FramesBean> getFrames(int pageId) {
        if (mFingerFrames == null) {
            return null;
        }
        return mFingerFrames.get(pageId);
    }

    /**
     * Returns null when no frames are loaded for the page, a shape is missing, or the SDK finds no
     * candidate.
     */
    @Nullable
    FramesBean[] getHitFrames(float x, float y, int pageId) {
        LogUtils.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        if (mFingerFrames == null || mFingerFrames.size() == 0) {
            return null;
        }

        List<FramesBean> frameBeans = mFingerFrames.get(pageId);
        if (frameBeans == null || frameBeans.size() == 0) {
            return null;
        }

        PointFrame pointFrame = getPointFrame(frameBeans);
        if (pointFrame == null) {
            return null;
        }
        // Shapes are registered on every call, so the hit query below tests this page even if
        // another page was registered last.
        VTBaseSDKManager.getInstance().setLocHotSpot(
                pointFrame.getShapes(),
                pointFrame.getTypes());

        // This overload queries the SDK against the hot spots set just above.
        int[] index = getAvailableFDFrameIDs(x, y);
        if (index == null || index.length == 0) {
            return null;
        }
        LogUtils.d(TAG, "index.length=" + index.length);
        // For example, index {3} returns the bean at list position 3, tagged with setIndex(3).
        FramesBean[] data = new FramesBean[index.length];
        for (int i = 0; i < index.length; i++) {
            data[i] = frameBeans.get(index[i]);
            data[i].setIndex(index[i]);
        }
        return data;
    }

    /**
     * 获取当前页所有帧的点集数据
     */
    @Nullable
    private PointFrame getPointFrame(List<FramesBean> framesBeans) {
        if (framesBeans == null || framesBeans.size() == 0) {
            return null;
        }
        PointFrame pointFrame = new PointFrame();
        float[][] shapes = new float[framesBeans.size()][];
        int[] types = new int[framesBeans.size()];
        for (int i = 0; i < framesBeans.size(); i++) {
            FramesBean.PositionBean positionBean = framesBeans.get(i).getPosition();
            if (positionBean == null) {
                return null;
            }
            List<FramesBean.Shape> shapeBeans = positionBean.getShape();
            if (shapeBeans == null || shapeBeans.size() == 0) {
                return null;
            }
            // Points are interleaved as x,y pairs, so a frame with n points gives 2n floats.
            shapes[i] = new float[shapeBeans.size() * 2]; // 注意：shapes[i] 必须定义，否则指针为空
            for (int j = 0; j < shapeBeans.size(); j++) {
                shapes[i][j * 2] = shapeBeans.get(j).getX();
                shapes[i][j * 2 + 1] = shapeBeans.get(j).getY();
            }
            types[i] = positionBean.getShapeType();
        }
        pointFrame.setShapes(shapes);
        pointFrame.setTypes(types);
        return pointFrame;
    }

    /**
     * 获取当前点可用的指读帧序号
     */
    private int[] getAvailableFDFrameIDs(PointFrame pointFrame, float x, float y) {
        // Returns an empty array for null or empty shapes; otherwise the SDK's indexes for the
        // point against the given shapes.
        int[] index = new int[0];
        if (pointFrame == null) {
            return index;
        }
        float[][] shapes = pointFrame.getShapes();
        if (shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return index;
        }
        index = VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(
                shapes,
                pointFrame.getTypes(),
                x, y);
        return index;
    }

    /**
     * 获取当前点可用的指读帧序号
     */
    private int[] getAvailableFDFrameIDs(float x, float y) {

        // The query runs against the hot spots last passed to setLocHotSpot.
        HitResult result = VTBaseSDKManager.getInstance().getAvailableFDHitResult(
                x, y, detectMode,
                thre, multiFramesFlag);

        int HitId = result.HitId;
        // A non-negative HitId is a direct hit and is returned alone; for example, HitId 2 gives
        // {2}.
        if(HitId >= 0) {
            int[] ids = {HitId};
            return ids;
        }

        // In Hit mode the neighbour arrays are left as they are, and the method goes straight to
        // returning HitIdseq.
        if(detectMode != FingerDetectMode.Hit.getCode()) {
            int[] HitIdseq = result.HitIdseq;
            int[] HitInnb = result.HitInnb;
            float[] HitNbdist = result.HitNbdist;

            if (HitIdseq == null || HitInnb == null || HitNbdist == null)
                return null;

            int LenHitNbdist = HitNbdist.length;

            // 按距离从小到大排序，同时调整对应的帧序号
            for (int i = 0; i < LenHitNbdist - 1; i++) {
                // Bubble sort by ascending distance that swaps HitIdseq and HitInnb along with it,
                // so each id stays with its distance. For example, distances {0.3, 0.1} with ids
                // {5, 7} become {0.1, 0.3} and {7, 5}. Swaps are skipped where an id array is
                // shorter.
                for (int j = 0; j < LenHitNbdist - i - 1; j++) {
                    if (HitNbdist[j] > HitNbdist[j + 1]) {
                        float tempdist = HitNbdist[j];
                        HitNbdist[j] = HitNbdist[j + 1];
                        HitNbdist[j + 1] = tempdist;
                        if (j + 1 < HitIdseq.length) {
                            int tempIdseq = HitIdseq[j];
                            HitIdseq[j] = HitIdseq[j + 1];
                            HitIdseq[j + 1] = tempIdseq;
                        }
                        if (j + 1 < HitInnb.length) {
                            int tempInnb = HitInnb[j];
                            HitInnb[j] = HitInnb[j + 1];
                            HitInnb[j + 1] = tempInnb;
                        }
                    }
                }
            }
            for (int i = 0; i < HitIdseq.length; ++i) {
                LogUtils.d(TAG, "i：" + i + " hitIdseq = " + HitIdseq[i] + "  hitInnb = " + HitInnb[i] + "  hitNbdist = " + HitNbdist[i] + "\n");
            }
        }

        if(result == null) return null;
        // The result object's own array is returned, sorted in place in non-Hit modes, so the
        // nearest candidate comes first.
        return result.HitIdseq;
    }

    /**
     * Parallel arrays: shapes[i] is frame i's flattened point list and types[i] is its shape type.
     */
    private static class PointFrame {
        private float[][] shapes;
        private int[] types;

        public float[][] getShapes() {
            return shapes;
        }

        public void setShapes(float[][] shapes) {
            this.shapes = shapes;
        }

        public int[] getTypes() {
            return types;
        }

        public void setTypes(int[] types) {
            this.types = types;
        }
    }
}
