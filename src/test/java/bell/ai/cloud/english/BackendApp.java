package bell.ai.cloud.english;

import java.io.File;
import java.io.IOException;

import backend.BackendServer;

/**
 * The app's own MainApplication, started with its "app_config"/"base_url" setting pointed at the
 * stand-in backend (stubs/backend) on this machine, as a user would have set it.
 */
public class BackendApp extends MainApplication {

    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = BackendServer.start(0, new File("stubs/backend/data"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("app_config", MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:" + server.getPort() + "/api/").commit();
        super.onCreate();
    }
}
