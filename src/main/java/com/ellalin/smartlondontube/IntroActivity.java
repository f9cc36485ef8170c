/*
 * Runs the launch screen and waits for two independent jobs before opening MainActivity. One job
 * finds the last known location through a Google API client. The other runs after a remote-config
 * version check: it copies the bundled read-only database into place when the stored version is
 * older, then downloads a notice. Each job ends by calling the private startActivity(), and the
 * two flags it checks decide when both are done. If the remote version is newer, an update dialog
 * appears first, and the database job starts only after the user cancels or comes back from the
 * store.
 */
package com.ellalin.smartlondontube;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.item.NotifyItem;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntroActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in setFirebase during onCreate and connected and disconnected in onStart and onStop.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Stays null if no location permission is granted or no fix is known; the extra for
     * MainActivity is then left out.
     */
    Location mLastLocation;
    /**
     * Filled by the background task from the downloaded notice; left null if the download fails,
     * and passed on either way.
     */
    NotifyItem mNotifyItem;
    SharedPreferences mPref;
    String mReadOnlyDbPath;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * mIsBackGroundFinish records that one of the two jobs has already finished; mIsDbInstalled
     * records that the database task has finished.
     */
    private boolean mIsBackGroundFinish;
    private boolean mIsDbInstalled;
    /**
     * Set when the user goes to the store from the update dialog, so that onResume starts the
     * database task on return.
     */
    boolean mIsStoreCanceled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        setFirebase();
        mReadOnlyDbPath = getApplicationContext().getDatabasePath(Constants.READ_ONLY_DB_NAME).getPath();
        // Caches the status bar height on App for other screens to use.
        App.systemBarHeight = getStatusBarHeight();

        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Counts launches: the stored count, 0 when absent, is incremented and committed
        // synchronously.
        int visitCnt = mPref.getInt(Constants.PREF_VISIT_CNT, 0);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(Constants.PREF_VISIT_CNT, ++visitCnt);
        editor.commit();
    }

    @Override
    protected void onStart() {
        // Connecting leads to exactly one of the connection callbacks, and each of them counts as
        // the location job finishing.
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mIsStoreCanceled) {
            new InstallLocalDatabase().execute();
        }
    }

    @Override
    protected void onStop() {
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Debug.HooLog(getClass(), "onConnected", bundle);
        // Either fine or coarse permission is enough; without both, the location is skipped but
        // start-up still goes on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        startActivity();
    }
    @Override
    public void onConnectionSuspended(int cause) {
        Debug.HooLog(getClass(), "onConnected", cause);
        startActivity();
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Debug.HooLog(getClass(), "onConnected", connectionResult);
        startActivity();
    }

    /**
     * Background work run after the version check: it updates the local database if needed, then
     * fetches the notice. onPostExecute runs on the UI thread.
     */
    class InstallLocalDatabase extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            InputStream is;
            int size, len;

            // Copies only when the stored version, 0 if never installed, is below the bundled
            // version, so a matching install skips straight to the notice download.
            int dbVersion = mPref.getInt(Constants.PREF_DB_VER, 0);
            if(dbVersion < Constants.READ_ONLY_DB_VER) {

                // Creates the parent directory of the database path first, since FileOutputStream
                // will not create missing directories.
                String sepDbPath = mReadOnlyDbPath.substring(0, mReadOnlyDbPath.lastIndexOf(File.separator));
                File outDir = new File(sepDbPath);
                outDir.mkdirs();
                try {
                    is = getAssets().open(Constants.READ_ONLY_DB_NAME);
                    // The buffer is sized from available(), and the loop writes each chunk read
                    // until read() returns -1.
                    size = is.available();
                    File outfile = new File(mReadOnlyDbPath);
                    FileOutputStream fos = new FileOutputStream(outfile);
                    byte[] buffer = new byte[size];
                    len = is.read(buffer);
                    while (len != -1) {
                        fos.write(buffer, 0, len);
                        len = is.read(buffer);
                    }
                    is.close();
                    fos.close();

                    // The name and version are recorded only after both streams close without an
                    // IOException; a failed copy leaves the old version, so it is tried again on
                    // the next launch.
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString(Constants.PREF_DB_NAME, Constants.READ_ONLY_DB_NAME);
                    editor.putInt(Constants.PREF_DB_VER, Constants.READ_ONLY_DB_VER);
                    editor.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                    Debug.HooLog(getClass(), "IOException", e);
                }
            }
            try {
                // Downloads the notice body as raw text, ignoring its content type, and hands it
                // to NotifyItem; network errors are only logged.
                mNotifyItem = new NotifyItem(Jsoup.connect(Constants.NOTIFY_URL).ignoreContentType(true).execute().body());
            } catch (IOException e) {
                Debug.HooLog(getClass(), "notify", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Debug.HooLog(getClass(), "onPostExecute", aVoid);
            // Counts as the other completion for startActivity, the one it cannot go on without.
            mIsDbInstalled = true;
            startActivity();
        }
    }

    void setFirebase() {
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The completion listener runs whether or not the fetch succeeded; new values are
        // activated only on success, so a failure reads values that were already active.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) mFirebaseRemoteConfig.activateFetched();
                firebaseComplete();
            }
        });
    }

    public void firebaseComplete() {
        // A remote "app_version_android" larger than the built-in APP_VERSION shows the update
        // dialog; an equal or smaller value, for example 5 against 5, goes straight to the
        // database task.
        final long appVersion = mFirebaseRemoteConfig.getLong("app_version_android");
        Debug.HooLog(getClass(), "appVersion", appVersion);
        Debug.HooLog(getClass(), "defaultAppVersion", Constants.APP_VERSION);
        if(appVersion > Constants.APP_VERSION) {
            final RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.update_dialog);
            dialogLayout.setVisibility(View.VISIBLE);
            TextView dialogMsg = (TextView) findViewById(R.id.dialog_del_txt_msg);
            dialogMsg.setText(getString(R.string.dialog_msg_app_update));
            ImageView btnPositive = (ImageView) findViewById(R.id.dialog_del_btn_ok);
            ImageView btnNegative = (ImageView) findViewById(R.id.dialog_del_btn_cancel);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    // The database task is not started here; it runs from onResume when the user
                    // comes back.
                    mIsStoreCanceled = true;
                    dialogLayout.setVisibility(View.GONE);
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogLayout.setVisibility(View.GONE);
                    // Cancelling the update continues start-up normally.
                    new InstallLocalDatabase().execute();
                }
            });
        } else {
            new InstallLocalDatabase().execute();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; an id of 0 means it was
        // not found, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    // Proceeds to MainActivity only on the second call, once both the database install and the location lookup are done;
    // a location callback repeated on a reconnect does not stand in for the install.
    private void startActivity() {
        if (!mIsBackGroundFinish || !mIsDbInstalled) {
            mIsBackGroundFinish = true;
        } else {
            // The one-argument startActivity(intent) below is the platform method, not this
            // no-argument helper.
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            if (mLastLocation != null) {
                double[] lastLocation = {mLastLocation.getLatitude(), mLastLocation.getLongitude()};
                intent.putExtra(Constants.EXTRA_LAST_LOCATION, lastLocation);
            }
            intent.putExtra(Constants.EXTRA_NOTIFY_ITEM, mNotifyItem);
            // Clears the flag before leaving so a later callback starts counting again instead of
            // launching a second MainActivity.
            mIsBackGroundFinish = false;
            startActivity(intent);
            finish();
        }
    }
}
