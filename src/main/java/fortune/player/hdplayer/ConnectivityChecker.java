/*
 * Reports whether the device has an active network that is both available and connected, through
 * one shared instance. getInstance puts the context it is given in a static field, but isConnected
 * asks the ConnectivityManager of the context passed to that call.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

    private static ConnectivityChecker instance = new ConnectivityChecker();
    static Context appContext;
    ConnectivityManager connectivityManager ;
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context ctx) {
        appContext = ctx ;
        return instance;
    }

    public boolean isConnected(Context context){
        try{
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
            return connected;
        }catch (Exception e){
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // Reached only after an exception. It returns the result of the last check that succeeded,
        // or false if none has.
        return connected ;
    }

}
