/*
 * Tests the rules the picture-book reading screen follows once login succeeds. It checks that a
 * recognised page plays its audio from the book's unzipped files, that a repeated frame is not
 * sent again, and that fingertip positions are hit-tested against a page's hot spot. It also
 * covers re-recognition after a failed download, when book resources count as updatable, the retry
 * schedule for Range-part downloads, and an unzip that meets a damaged entry. The tests share the
 * `cloud` backend's request logs, so they take counts before an action and compare against them
 * afterwards instead of asserting absolute numbers.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.widget.TextView;

import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.offlinefinger.utils.PathUtils;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.ZipUtils;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.recognize.LocalBookDataHelper;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bell.ai.cloud.english.module.picturebook.PictureBookBaseActivity;

import static bell.ai.cloud.english.BackendApp.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the reading jobs rest on, behind the licence check (the SDK's login reports
 * success in test code, see PictureBookJobsTest.loginReportsSuccess).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBookRulesTest {

    @Test
    public void pagesOfAReadBookPlayFromItsFilesAndTheirHotSpotsAreHitTested() throws Exception {
        // Every reading test starts a fresh SDK process and makes login report success before
        // opening the screen.
        PictureBookJobsTest.newSdkProcess();
        PictureBookJobsTest.loginReportsSuccess();
        // `played` collects the sounds the app plays as strings; the test waits on the entries
        // that showing a page or tapping its hot spot produces.
        List<String> played = PictureBookJobsTest.listenToAudio();
        Activity reading = PictureBookJobsTest.openReading("13800015101", R.id.activity_explore_pictureBook);
        Camera camera = PictureBookJobsTest.previewStarts(reading);
        PictureBookJobsTest.showPage(camera, "book1001/page1.png");
        AppHost.waitFor(() -> played.contains("2:100101"));
        // The zip request count is taken once page 1 is playing, so the assertion after page 2
        // shows that the page turn downloaded nothing.
        int zips = cloud.zipRequests("book_1001.zip");

        // a page turn in the same book: read from the unzipped files, nothing fetched again
        PictureBookJobsTest.showPage(camera, "book1001/page2.png");
        AppHost.waitFor(() -> played.contains("2:100102"));
        assertEquals(zips, cloud.zipRequests("book_1001.zip"));
        assertEquals("《The Little Seed》", ((TextView) reading.findViewById(R.id.activity_picture_book_tv_bookName)).getText().toString());
        // the same frame again is not sent
        int sent = cloud.recognizeRequests().size();
        PictureBookJobsTest.showPage(camera, "book1001/page2.png");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(sent, cloud.recognizeRequests().size());

        // a fingertip located on page 2 (the stand-ins detect none): inside the hot spot, near it, far off
        VTRecognizeMgr recognizer = recognizer(reading);
        // (0.3, 0.3) lies inside the page's hot spot and plays "3:21".
        finger(recognizer, 0.3f, 0.3f);
        waitPlaying(played, "3:21");
        // The list is cleared so each check sees only the sound from the tap that follows.
        played.clear();
        // (0.52, 0.3) also plays "3:21", so a point near the hot spot still counts as a hit.
        finger(recognizer, 0.52f, 0.3f);
        waitPlaying(played, "3:21");
        played.clear();
        // A point in the far corner plays nothing within three idle seconds.
        finger(recognizer, 0.9f, 0.9f);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(played.toString(), played.contains("3:21"));

        // a failed download re-recognises 1 s later: the same frame is sent again
        ((PictureBookBaseActivity) reading).onDownloadFail(1001, true);
        // Idling 1100 ms passes the one-second delay before recognition runs again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        PictureBookJobsTest.showPage(camera, "book1001/page2.png");
        AppHost.waitFor(() -> cloud.recognizeRequests().size() == sent + 1);
        // The re-sent request carries the same book and page as the one before the failure.
        assertEquals("api-brs book:1001:100102", cloud.recognizeRequests().get(sent));
    }

    @Test
    public void aProductWithOcrReadsAtTheFingerWhileThisBuildHasNoOcrService() throws Exception {
        PictureBookJobsTest.newSdkProcess();
        // The product choice changes the shared cloud for every later test, so the finally block
        // restores "picturebook" even when an assertion fails.
        cloud.selectProduct("ocrbook");
        try {
            PictureBookJobsTest.loginReportsSuccess();
            List<String> played = PictureBookJobsTest.listenToAudio();
            Activity reading = PictureBookJobsTest.openReading("13800015102", R.id.activity_explore_pictureBook);
            Camera camera = PictureBookJobsTest.previewStarts(reading);
            PictureBookJobsTest.showPage(camera, "book1001/page2.png");
            AppHost.waitFor(() -> played.contains("2:100102"));
            // This product stores OCR type "100" at index 0, and the fingertip tap below still
            // plays the hot-spot sound.
            assertEquals("100", LoginInfoStore.getOcrType(0));
            finger(recognizer(reading), 0.3f, 0.3f);
            waitPlaying(played, "3:21");
        } finally {
            cloud.selectProduct("picturebook");
        }
    }

    @Test
    public void resourcesAreFetchedWhenMissingUnfinishedOrOlderThanTheServers() throws Exception {
        File files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        // Pointing the SDK's files path at files/books makes book 7 resolve to files/books/7.
        PathUtils.customizeAppFilesPath(files.getPath());
        Context context = RuntimeEnvironment.getApplication();
        // With no book folder at all, the resources count as updatable.
        assertTrue(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 100));
        File book = new File(files, "7");
        assertTrue(book.mkdirs());
        // audio.json alone, with timestamp 100, still counts as updatable because the unzip.txt
        // marker is absent.
        Files.write(new File(book, "audio.json").toPath(), "{\"timestame\":100,\"pages\":[]}".getBytes(StandardCharsets.UTF_8));
        assertTrue(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 100));
        // Once unzip.txt exists, server timestamps 100 and 99 are not newer and need no update,
        // while 101 does.
        assertTrue(new File(book, "unzip.txt").createNewFile());
        assertFalse(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 100));
        assertFalse(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 99));
        assertTrue(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 101));
        // An audio.json that cannot be parsed makes the book updatable again.
        Files.write(new File(book, "audio.json").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        assertTrue(LocalBookDataHelper.checkBookAudioResUpdatable(context, 7, 100));
    }

    @Test
    public void aFailedDownloadIsRetriedWithOneRangePartFewerUntilNoneIsLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PathUtils.customizeAppFilesPath(new File(context.getFilesDir(), "books").getPath());
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The listener is a dynamic proxy that records only onError and onUnzipComplete as
        // "name:firstArgument" and returns null for every callback.
        DownloadMgr downloads = new DownloadMgr(context, (IVTDownloadListener) Proxy.newProxyInstance(
                IVTDownloadListener.class.getClassLoader(), new Class<?>[]{IVTDownloadListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError") || method.getName().equals("onUnzipComplete")) {
                        events.add(method.getName() + ":" + args[0]);
                    }
                    return null;
                }));
        String url = "http://127.0.0.1:" + cloud.getPort() + "/files/book_1001.zip";
        String dir = PathUtils.getDownloadDirPath(context);

        // a book the cloud has no zip for: five tries (5, 4, 3, 2, 1 parts), then no more
        for (int attempt = 1; attempt <= 5; attempt++) {
            downloads.startDownload(url.replace("1001", "1002"), 2, dir, 1002);
            int failures = attempt;
            AppHost.waitFor(() -> events.size() == failures);
        }
        // After five failures, a sixth start sends no Range request at all.
        int asked = cloud.zipRanges().size();
        downloads.startDownload(url.replace("1001", "1002"), 2, dir, 1002);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(asked, cloud.zipRanges().size());
        events.clear();

        // Refusing zips makes four tries of book 1001 fail, and the finally block re-enables zips
        // even if a wait times out.
        cloud.refuseZips(true);
        try {
            for (int attempt = 1; attempt <= 4; attempt++) {
                downloads.startDownload(url, 2, dir, 1001);
                int failures = attempt;
                AppHost.waitFor(() -> events.size() == failures);
            }
        } finally {
            cloud.refuseZips(false);
        }
        assertEquals("onError:1001", events.get(3));
        // the fifth try of the same book fetches it in a single Range part, and it unzips
        int before = cloud.zipRanges().size();
        downloads.startDownload(url, 2, dir, 1001);
        AppHost.waitFor(() -> events.contains("onUnzipComplete:1001"));
        List<String> ranges = cloud.zipRanges().subList(before, cloud.zipRanges().size());
        assertEquals(2, ranges.size());
        // The first logged request shows "-" as its Range value and the second asks from byte 0,
        // which is the single-part fetch.
        assertEquals("-", ranges.get(0));
        assertTrue(ranges.get(1), ranges.get(1).startsWith("bytes=0-"));
        // The unzip.txt marker written after the unzip is the same file the update check treats as
        // a finished unzip.
        assertTrue(new File(PathUtils.getAppFilesDirPath(context), "1001/unzip.txt").exists());
    }

    @Test
    public void aDamagedEntryFailsTheUnzip() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "damaged.zip");
        String name = "1003/page1.wav";
        // The zip has one deflated entry of 20000 zero bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(new byte[20000]);
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            // Offset 28 of a ZIP local file header holds the extra-field length as two
            // little-endian bytes.
            file.seek(28);
            int extra = file.read() | file.read() << 8;
            // The entry's data begins after the 30-byte fixed header, the name and the extra
            // field.
            file.seek(30 + name.length() + extra);
            file.write(0x07); // the entry's first deflate block now has the reserved type
        }
        try {
            new ZipUtils().unzipMultiThread(zip.getPath(), new File(dir, "books").getPath(), null);
            fail("the damaged entry was taken as unzipped");
        } catch (IOException expected) {
            // The IOException must name the zip file that failed.
            assertTrue(expected.getMessage(), expected.getMessage().contains("damaged.zip"));
        }
    }

    private static VTRecognizeMgr recognizer(Activity reading) throws ReflectiveOperationException {
        Field sdk = PictureBookBaseActivity.class.getDeclaredField("mVTBRSDKManager");
        sdk.setAccessible(true);
        Field mgr = VTBRSDKManager.class.getDeclaredField("mVTRecognizeMgr");
        mgr.setAccessible(true);
        return (VTRecognizeMgr) mgr.get(sdk.get(reading));
    }

    /** The fingertip at (x, y) of the page (0..1), as the location service reports it. */
    private static void finger(VTRecognizeMgr recognizer, float x, float y) {
        // Each point is given both in pixels of a 1440×1080 frame and as page fractions, so (0.3,
        // 0.3) becomes (432, 324) and (0.3, 0.3).
        recognizer.onFingerDetectSuccess(new Point2f[]{new Point2f(x * 1440, y * 1080)}, new Point2f[]{new Point2f(x, y)});
    }

    private static void waitPlaying(List<String> played, String sound) {
        // The loop idles up to 20 times half a second, so it waits at most ten seconds for the
        // sound.
        for (int i = 0; i < 20 && !played.contains(sound); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(played.toString(), played.contains(sound));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // it plays to its end
    }
}
