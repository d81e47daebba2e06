/*
 * Sets up process-wide state at app start: crash reporting, icon fonts, and the static context,
 * settings and data-file objects that the activity reads through this class. Because an
 * Application's onCreate runs before any activity is created, MainActivity can use settings and
 * dataFile directly.
 */
package ca.bravarex.myaltitude;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.chilkatsoft.CkCrypt2;
import com.crashlytics.android.Crashlytics;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import io.fabric.sdk.android.Fabric;

public class MyAltitudeApplication extends Application  {
    static {
        // The static block loads the native chilkat library when the class first loads, before
        // onCreate constructs CkCrypt2.
        System.loadLibrary("chilkat");
    }

    public static Context context;
    public static FASettings settings;
    public static FADataFile dataFile;

    // Override the onCreate method.
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Fabric with the Crashlytics Kit.
        Fabric.with(this, new Crashlytics());

        MyAltitudeApplication.context = getApplicationContext();




        //-------- INITIALIZE ICONIFY ---------
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new IoniconsModule());



        // context is assigned first because both objects are built with it.
        MyAltitudeApplication.settings = new FASettings(context);
        MyAltitudeApplication.dataFile = new FADataFile(context);

        new CkCrypt2();




        Log.i("------- INFO --------", "Application Created");
    }
}
