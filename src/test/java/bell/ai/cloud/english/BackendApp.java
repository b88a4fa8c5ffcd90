package bell.ai.cloud.english;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import android.content.Context;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.ModelStore;

import backend.BackendServer;
import sdkcloud.SdkCloudServer;

import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;

import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;

/**
 * The app's own MainApplication, started with its "app_config"/"base_url" setting pointed at the
 * stand-in backend (stubs/backend) on this machine, as a user would have set it.
 */
public class BackendApp extends MainApplication {

    public static BackendServer server;
    /** The picture-book SDK's cloud (stubs/sdkcloud), which the SDK reaches through UrlGenerator's custom host. */
    public static SdkCloudServer cloud;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = BackendServer.start(0, new File("stubs/backend/data"));
            }
            if (cloud == null) {
                cloud = SdkCloudServer.start(0, new File("stubs/sdkcloud/data"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Each test is a new process of the app on a new device (Robolectric keeps static fields
        // between tests, but gives each test new files): nothing in memory is kept, and the
        // LitePal stand-in opens this test's database instead of keeping the last test's open.
        AppHost.forgetProcess();
        // The OkServer stand-in's tasks of the last test: this process restores its own from its database.
        OkDownload.getInstance().getTaskMap().clear();
        try {
            Field helper = ModelStore.class.getDeclaredField("sHelper");
            helper.setAccessible(true);
            helper.set(null, null);
            Field tables = ModelStore.class.getDeclaredField("sCreatedTables");
            tables.setAccessible(true);
            ((Set<?>) tables.get(null)).clear();
            // The OkServer stand-in's task database opens on this device's files, not the last test's.
            Field downloads = Class.forName(DownloadManager.class.getName() + "$SingletonHolder").getDeclaredField("instance");
            downloads.setAccessible(true);
            Constructor<DownloadManager> newDownloads = DownloadManager.class.getDeclaredConstructor(Context.class);
            newDownloads.setAccessible(true);
            downloads.set(null, newDownloads.newInstance(this));
            // The last test's screens, still registered, get none of this test's events.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The network monitor is a singleton of the process: no network type seen yet and no
            // mobile-data warning shown, not the last test's.
            NetworkMonitorHelper monitor = NetworkMonitorHelper.getInstance();
            for (String flag : new String[]{"isShowDialog", "hasChangeNetwork"}) {
                Field field = NetworkMonitorHelper.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.setBoolean(monitor, false);
            }
            Field baseline = NetworkMonitorHelper.class.getDeclaredField("initConnectType");
            baseline.setAccessible(true);
            baseline.setInt(monitor, -1);
            // FileProvider keeps each authority's folders, which were the last test's.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("app_config", MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:" + server.getPort() + "/api/").commit();
        UrlGenerator.setCustomHost(cloud.host());
        super.onCreate();
    }
}
