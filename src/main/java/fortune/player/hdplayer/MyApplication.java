/*
 * Application subclass whose onCreate adds nothing beyond the framework's own startup.
 */
package fortune.player.hdplayer;

import android.app.Application;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
