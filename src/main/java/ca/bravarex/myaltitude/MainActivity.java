/*
 * Drives the main screen, which finds the device's position and shows altitude, coordinates and
 * pressure readings. onCreate builds the wait, error, toolbar and three data fragments and the
 * banner. onStart, the refresh button and the source toggle all call refreshLocation, which shows
 * the wait view, clears the shared current location and broadcasts that, then half a second later
 * checks location permission. Once permission holds, getLastLocation fills the shared FALocation
 * from the fused fix or from the data file, stores it in the application settings, broadcasts
 * again and switches to the data or error view.
 */
package ca.bravarex.myaltitude;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Serves as the interaction listener for every hosted fragment, and the empty
 * onFragmentInteraction(Uri) below is the only callback the class defines for them.
 */
public class MainActivity extends AppCompatActivity implements
        WaitFragment.OnFragmentInteractionListener,
        FAAltitudeFragment.OnFragmentInteractionListener,
        FALocationFragment.OnFragmentInteractionListener,
        FAPressureFragment.OnFragmentInteractionListener,
        FAErrorFragment.OnFragmentInteractionListener,
        FAMainToolbarFragment.OnFragmentInteractionListener
{
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The fragment instances are created in onCreate and kept here so that updateValues, showError
     * and onStart can reach their views directly.
     */
    private FragmentManager mFragmentManager;
    private WaitFragment mWaitFragment;
    private FAAltitudeFragment mAltitudeFragment;
    private FALocationFragment mLocationFragment;
    private FAPressureFragment mPressureFragment;
    private FAErrorFragment mErrorFragment;
    private FAMainToolbarFragment mMainToolbarFragment;
    /**
     * Stays null until refreshBanner first runs, and is replaced by a new AdView on each
     * configuration change.
     */
    private AdView mAdView = null;
    /**
     * Created with the activity on the main thread, so the delayed fetch posted by refreshLocation
     * runs on the UI thread; onStop clears it.
     */
    private final Handler mHandler = new Handler();

    private ConstraintLayout mWaitViewHolderLayout;
    private ConstraintLayout mDataLayout;
    private ConstraintLayout mErrorLayout;
    private ConstraintLayout mToolbarHolderLayout;
    private FrameLayout mBannerContainerLayout;
    private ImageButton mRefreshButton;
    private ImageButton mWorldDataButton;

    private SegmentedGroup mDataSourceSegment;
    private RadioButton mDataSourceSegment_T1, mDataSourceSegment_T2;
    /**
     * One FALocation object is reused for every fix: getLastLocation overwrites its fields, and
     * the same reference is stored in settings.mCurrentLocation.
     */
    public FALocation mLocation;

    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    /**
     * Passed to requestPermissions and compared again in onRequestPermissionsResult, so the two
     * must stay equal.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView so that the inflated layout is styled
        // with AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "CREATE");

        Fabric.with(this, new Crashlytics(), new Answers());

        //-------- SET UP GENERAL VIEW --------
        mLocation = new FALocation();

        // Find views
        mWaitViewHolderLayout = findViewById(R.id.mWaitViewHolderLayout);
        mDataLayout = findViewById(R.id.mDataLayout);
        mErrorLayout = findViewById(R.id.mErrorLayout);
        mDataSourceSegment_T1 = findViewById(R.id.mDataTypeSegment_T1);
        mDataSourceSegment_T2 = findViewById(R.id.mDataTypeSegment_T2);
        mRefreshButton = findViewById(R.id.mRefreshButton);
        mWorldDataButton = findViewById(R.id.mWorldDataButton);
        mBannerContainerLayout = findViewById(R.id.mBannerContainerLayout);
        mToolbarHolderLayout = findViewById(R.id.mToolbarHolderLayout);

        // Fragments
        mFragmentManager = getSupportFragmentManager();
        mWaitFragment = new WaitFragment();
        mAltitudeFragment = new FAAltitudeFragment();
        mLocationFragment = new FALocationFragment();
        mPressureFragment = new FAPressureFragment();
        mErrorFragment = new FAErrorFragment();
        mMainToolbarFragment = new FAMainToolbarFragment();

        // Set icons on Refresh and Globe buttons
        mRefreshButton.setImageDrawable(
                new IconDrawable(this, MaterialCommunityIcons.mdi_refresh)
                        .colorRes(R.color.fm_toolbar_btn_color)
                        .actionBarSize()
        );

        mWorldDataButton.setImageDrawable(
                new IconDrawable(this, MaterialCommunityIcons.mdi_earth)
                        .colorRes(R.color.fm_toolbar_btn_color)
                        .actionBarSize()
        );

        // Place Fragment in ViewHolder
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.mWaitViewHolderLayout, mWaitFragment, "wait_fragment_tag");
        ft.replace(R.id.mErrorLayout, mErrorFragment, "error_fragment_tag");
        ft.replace(R.id.mToolbarHolderLayout, mMainToolbarFragment);
        ft.replace(R.id.mDataListPlaceholder1, mAltitudeFragment, "fm_fg_1");
        ft.replace(R.id.mDataListPlaceholder2, mLocationFragment, "fm_fg_2");
        ft.replace(R.id.mDataListPlaceholder3, mPressureFragment, "fm_fg_3");

        // commit only schedules the transaction; the fragment views are looked up later, after
        // super.onStart has run the pending transactions.
        ft.commit();

        // SEGMENTED CONTROL
        // make your segmented group
        mDataSourceSegment = findViewById(R.id.mDataTypeSegment);

        // The saved selection is restored before the listener is attached, so this check neither
        // rewrites the flag nor triggers a refresh.
        if (MyAltitudeApplication.settings.getBoolianValueForKey("mUsingDataFiles")){
            mDataSourceSegment.check(R.id.mDataTypeSegment_T2);
        } else {
            mDataSourceSegment.check(R.id.mDataTypeSegment_T1);
        }

        mDataSourceSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // T1 means the device's own fix and any other choice means the data files; each
                // change saves the flag and fetches a new reading under the new source.
                if (checkedId==R.id.mDataTypeSegment_T1){
                    Log.i(TAG, "DEVICE-SENSOR");
                    MyAltitudeApplication.settings.setBoolianValue("mUsingDataFiles", false);
                } else {
                    Log.i(TAG, "DATA-FILES");
                    MyAltitudeApplication.settings.setBoolianValue("mUsingDataFiles", true);
                }
                refreshLocation();
            }
        });



        // Initializes the ads SDK with the app identifier before refreshBanner requests the first
        // banner.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        refreshBanner();


        // The wait view is shown and the toolbar disabled until the first result arrives.
        showWait();
        // The client must exist before the delayed fetch from onStart's refreshLocation reaches
        // getLastLocation.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "------------------> CONFIG CHANGED");
        // SMART_BANNER sizes itself to the screen width when it loads, so a rotation gets a
        // freshly loaded banner.
        refreshBanner();

    }






    @Override
    public void onStart() {  // executed when app started
        // super.onStart runs first so the fragments' pending transactions have completed and
        // getView below returns their inflated views.
        super.onStart();


        // ADD CLICK LISTENERS HERE


        refreshLocation();



        TextView altitudeLabel = mAltitudeFragment.getView().findViewById(R.id.mAltitudeLabel);

        // Tapping the altitude switches between metric and feet units without fetching a new fix.
        altitudeLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleMetrics();
            }
        });


        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "REFRESH BUTTON CLICKED");
                refreshLocation();
            }
        });


        mWorldDataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "WORLD DATA BUTTON CLICKED");
                // Opens the data sections screen with no extras, unlike the download offer, which
                // passes a startup mode and a region.
                Intent myIntent = new Intent(MainActivity.this, FADataSectionsActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });


    }


    @Override
    public void onStop() {
        super.onStop();
        // The pending fetch is dropped; onStart refreshes again.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Each call restarts the cycle: the wait view and disabled toolbar, then a cleared shared
     * location, then a broadcast so receivers drop the old reading. Only after that is the 500 ms
     * fetch posted. Calls made within that window each post their own fetch.
     */
    void refreshLocation() {
        showWait();

        // Post location to clear old location
        MyAltitudeApplication.settings.mCurrentLocation = null;
        // The broadcast here carries a null current location, so listeners see that no reading is
        // available yet.
        postNewLocation();

        // After half a second, calculate new location
        mHandler.postDelayed(new Runnable() {
                          public void run() {
                              refreshLocation_DL();
                          }
                      }, 500); //millisecond
    }


    /**
     * The old banner view is removed and its AdView destroyed before a new one is made, so at most
     * one banner lives in the container.
     */
    void refreshBanner() {
        // Create the adView.
        mBannerContainerLayout.removeAllViews();
        if (mAdView!=null) {
            mAdView.destroy();
        }
        mAdView = new AdView(this);
        mBannerContainerLayout.addView(mAdView);

        // Size and unit id are set once on the fresh AdView, before loadAd.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Now replace the banner loaded in main activity with a new one.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * When permission is missing, the fix is fetched later from onRequestPermissionsResult on a
     * grant rather than here.
     */
    void refreshLocation_DL() {


        if (!checkPermissions()) {
            myRequestPermissions();
        } else {
            getLastLocation();
        }


    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }






    public void offerToDownloadForLatLng(final double lat, final double lng) {

        final int region_id = MyAltitudeApplication.dataFile.regionIdForLatLng(lat, lng);
        // A region id of 0 means no downloadable region covers the point, so no dialog appears and
        // the caller's error view stays on screen.
        if (region_id==0) {
            // NO NEED FOR THE DOWNLOAD - REGION OUT OF BOUNDS
            return;
        }


        AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Download");

        // setCancelable(false) forces an explicit YES or NO. YES opens the data sections screen in
        // instant-download mode for that region id.
        alertDialogBuilder
                .setMessage(String.format(Locale.US, "Would you like to download NOAA data file for region %d?", region_id))
                .setCancelable(false)
                .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Log.i("---TAG---", "OK");
                        Intent myIntent = new Intent(MainActivity.this, FADataSectionsActivity.class);
                        myIntent.putExtra("STARTUP-MODE", "INSTANT-DOWNLOAD");
                        myIntent.putExtra("INSTANT-DOWNLOAD-REGION", region_id);
                        MainActivity.this.startActivity(myIntent);
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Log.i("---TAG---", "CANCEL");
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }




    private void postNewLocation() {
        // The intent has no extras. Receivers read the location from
        // MyAltitudeApplication.settings.mCurrentLocation, so that field must be set before each
        // broadcast.
        Intent intent = new Intent("FA_NC_NEW_LOCATION");
        // A local broadcast is delivered only within this app's process.
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).sendBroadcast(intent);
    }






    /**
     * Asks for the cached last fix. A failed task or a null result, which happens when no fix is
     * cached, takes the error branch. Binding the listener to this activity detaches it when the
     * activity stops.
     */
    private void getLastLocation() {

        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.i(TAG, "WE HAVE THE LOCATION!!!");
                            mLastLocation = task.getResult();
                            mLocation.mLatitude = mLastLocation.getLatitude();
                            mLocation.mLongitude = mLastLocation.getLongitude();

                            // In data-file mode, only the latitude and longitude come from the
                            // fix. Altitude is looked up in the data file and accuracy is set to a
                            // fixed 3.0.
                            if (MyAltitudeApplication.settings.getBoolianValueForKey("mUsingDataFiles")) {
                                mLocation.mAltitude = MyAltitudeApplication.dataFile.getAltitudeForLatLng(mLocation.mLatitude, mLocation.mLongitude);
                                mLocation.mAccuracy = 3.0;



                                // HANDLE DOWNLOADINING DATA FILE AUTOMATICALLY
                                if (mLocation.mAltitude==-1) {

                                    showError("Unable to get NOAA data file for this location.");
                                    activateRefreshButton();
                                    // Post location to clear old location
                                    MyAltitudeApplication.settings.mCurrentLocation = null;
                                    postNewLocation();
                                    return;
                                }

                                // A result of -2 means the file for this spot is missing. The
                                // whole toolbar is re-enabled so the user can switch source or
                                // open the data screen, and a download is offered for the point.
                                if (mLocation.mAltitude==-2) {

                                    showError("Missing NOAA data file for this location.");
                                    toolbarEnable(true);
                                    offerToDownloadForLatLng(mLocation.mLatitude, mLocation.mLongitude);
                                    // Post location to clear old location
                                    MyAltitudeApplication.settings.mCurrentLocation = null;
                                    postNewLocation();
                                    return;
                                }


                            } else {
                                // In device mode, altitude and accuracy come straight from the
                                // fix; Location.getAltitude returns 0.0 when the fix has no
                                // altitude.
                                mLocation.mAltitude = mLastLocation.getAltitude();
                                mLocation.mAccuracy = mLastLocation.getAccuracy();
                            }

                            // calculateAll fills the text fields that updateValues reads, so it
                            // must run before the object is shared, broadcast or shown.
                            mLocation.calculateAll();
                            MyAltitudeApplication.settings.mCurrentLocation = mLocation;
                            postNewLocation();



                            // The labels are filled before the data layout becomes visible, and
                            // showData re-enables the toolbar.
                            updateValues();
                            showData();

                            Log.i(TAG, String.format("LAT: %f",mLastLocation.getLatitude()));
                            Log.i(TAG, String.format("LNG: %f",mLastLocation.getLongitude()));
                            Log.i(TAG, String.format("ALT: %f",mLastLocation.getAltitude()));
                            Log.i(TAG, String.format("ACU: %f", mLastLocation.getAccuracy()));

                        } else {
                            // This branch also covers a successful task with a null result, so
                            // task.getException() may be null here.
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                            showError("Unable to detect location.");
                            activateRefreshButton();
                            // Post location to clear old location
                            MyAltitudeApplication.settings.mCurrentLocation = null;
                            postNewLocation();
                        }
                    }
                });
    }


    /**
     * Disables the toolbar as well. showWait leaves it disabled, showData re-enables it, and
     * callers of showError re-enable what they choose.
     */
    void hideAll() {
        mWaitViewHolderLayout.setVisibility(View.INVISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        mDataLayout.setVisibility(View.INVISIBLE);
        toolbarEnable(false);
    }

    void showWait() {
        hideAll();
        mWaitViewHolderLayout.setVisibility(View.VISIBLE);

    }

    void showData() {
        hideAll();
        mDataLayout.setVisibility(View.VISIBLE);
        toolbarEnable(true);
    }

    void showError(String text) {
        hideAll();

        // The error fragment's view must already exist, which holds once its transaction from
        // onCreate has run.
        TextView tx = mErrorFragment.getView().findViewById(R.id.mErrorTextView);
        tx.setText(text);


        mErrorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * The group and both radio buttons are disabled separately because disabling a ViewGroup does
     * not disable its children. The alpha of 0.5 dims the segment visibly while it is off.
     */
    void toolbarEnable(boolean enable) {
        mRefreshButton.setEnabled(enable);
        mWorldDataButton.setEnabled(enable);
        mDataSourceSegment.setEnabled(enable);
        mDataSourceSegment_T1.setEnabled(enable);
        mDataSourceSegment_T2.setEnabled(enable);

        mDataSourceSegment.setAlpha(enable ? 1f : 0.5f);
    }


    /**
     * Re-enables only the refresh button; the world data button and source segment stay disabled
     * after hideAll.
     */
    void activateRefreshButton() {
        mRefreshButton.setEnabled(true);
    }

    /**
     * mIsMetric chooses meter or feet text for altitude and accuracy only. Coordinates and
     * pressure are set the same way in both modes. All values come from the shared mLocation.
     */
    void updateValues() {
        if (MyAltitudeApplication.settings.getBoolianValueForKey("mIsMetric")) {
            ((TextView)mAltitudeFragment.getView().findViewById(R.id.mAltitudeLabel)).setText(mLocation.mAltitudeMeterText);
            ((TextView)mLocationFragment.getView().findViewById(R.id.mLocationAccuracyLabel)).setText(mLocation.mLocationAccuracyMeterText);
        } else {
            ((TextView)mAltitudeFragment.getView().findViewById(R.id.mAltitudeLabel)).setText(mLocation.mAltitudeFeetText);
            ((TextView)mLocationFragment.getView().findViewById(R.id.mLocationAccuracyLabel)).setText(mLocation.mLocationAccuracyFeetText);
        }

        ((TextView)mLocationFragment.getView().findViewById(R.id.mLatDDDLabel)).setText(mLocation.mLatitudeDDDText);
        ((TextView)mLocationFragment.getView().findViewById(R.id.mLngDDDLabel)).setText(mLocation.mLongitudeDDDText);
        ((TextView)mLocationFragment.getView().findViewById(R.id.mLatDMSLabel)).setText(mLocation.mLatitudeDMSText);
        ((TextView)mLocationFragment.getView().findViewById(R.id.mLngDMSLabel)).setText(mLocation.mLongitudeDMSText);

        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressurePSI)).setText(mLocation.mPressurePSIText);
        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressureP)).setText(mLocation.mPressurePText);
        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressureKP)).setText(mLocation.mPressureKPText);
        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressureHP)).setText(mLocation.mPressureHPText);
        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressureIOM)).setText(mLocation.mPressureIOMText);
        ((TextView)mPressureFragment.getView().findViewById(R.id.mPressureMOM)).setText(mLocation.mPressureMOMText);
    }





    /**
     * Flips the saved unit flag and redraws from the current mLocation, with no new fix.
     */
    void toggleMetrics() {

        if (MyAltitudeApplication.settings.getBoolianValueForKey("mIsMetric")) {
            MyAltitudeApplication.settings.setBoolianValue("mIsMetric", false);
        } else {
            MyAltitudeApplication.settings.setBoolianValue("mIsMetric", true);
        }

        updateValues();
    }



    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE
        );
    }

    /**
     * Both branches request the permission. The rationale branch first shows an explanatory error
     * with refresh enabled, so the message stays behind the system prompt.
     */
    private void myRequestPermissions() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        );

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");

            // The user sees the message behind the request, and refresh asks again.
            showError("Location permission is needed for core functionality.");
            activateRefreshButton();
            startLocationPermissionRequest();

        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }



    /**
     * Only grantResults[0] is read because a single permission is requested. On a cancelled
     * request, no view changes and no fetch is made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                Log.i(TAG, "User has permission.");
                // The grant goes straight to the fix, skipping the 500 ms delay that
                // refreshLocation adds.
                getLastLocation();

            } else {
                // Permission denied.
                Log.e(TAG, "User denied permission.");
                showError("Permission was denied, but is needed for core functionality.");
                activateRefreshButton();

            }
        }
    }





}
