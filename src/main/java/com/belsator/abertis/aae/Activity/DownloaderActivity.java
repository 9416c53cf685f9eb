/*
 * Downloads the app's expansion file through the Play expansion downloader service, checks it, and
 * unpacks it into the external cache folder before starting the game. onCreate either asks the
 * service to download or goes straight to validateXAPKZipFiles. Service callbacks (connected,
 * progress, state) arrive through the client stub while the activity is between onStart and
 * onStop. A completed download also triggers validation. Validation runs in an AsyncTask: it
 * checks each zip entry's CRC32, copies entries under DIR_CONTAINER to disk, and records the game
 * state in AppPreferences. initGame then re-reads that state through canInitGame before launching
 * GameActivity.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.crashlytics.android.Crashlytics;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.services.DownloaderService;

import io.fabric.sdk.android.Fabric;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class DownloaderActivity extends Activity implements IDownloaderClient {

    /**
     * Values stored as the game state through AppPreferences.setGameState; canInitGame accepts
     * only STATE_DOWNLOADED.
     */
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_NOT_DOWNLOADED = 0;
    /**
     * Zip entry prefix that selects which entries are copied out, and also the folder under the
     * cache directory that canInitGame checks and getPathGame points into.
     */
    public static final String DIR_CONTAINER = "game/";
    /**
     * used to decide on the download progress and it's speed.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;
    private static final String TAG = "DownloaderActivity";
    /**
     * The static definition for all XAPK files.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    43,
                    56186994L
            )
    };
    /**
     * Indicates whether the game has already been started
     */
    private boolean isInitGame = false;
    /**
     * a variable to ensure the state of the downloading
     */
    private int mState;
    /**
     * Stays null until onServiceConnected builds the proxy.
     */
    private IDownloaderService mRemoteService;
    /**
     * Created in onCreate, then connected in onStart and disconnected in onStop, so service
     * callbacks reach this activity only while it is started.
     */
    private IStub mDownloaderClientStub;
    /**
     * The download progress bar
     */
    private ProgressBar mDownloadProgressBar;
    /**
     * The download views group
     */
    private View mDownloadViewGroup;
    /**
     * The download percents
     */
    private TextView mProgressPercentTextView;
    /**
     * This flag is for validate cancel files
     */
    private boolean mCancelValidation;
    /**
     * Firebase Analytics
     */
    private FirebaseAnalytics fbAnalytics;

    /**
     * Description of an expansion file
     */
    private static class XAPKFile {
        /**
         * Selects main or patch naming in Helpers.getExpansionAPKFileName, and the label written
         * to the error log.
         */
        public final boolean mIsMain;
        public final int mFileVersion;
        /**
         * Expected byte size passed to Helpers.doesFileExist, both here in expansionFilesDelivered
         * and in the validation task.
         */
        public final long mFileSize;

        /**
         * @param isMain      true if its the main file
         * @param fileVersion the versionCode of the download file
         * @param fileSize    the filesize of the expansion file
         */
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Start activity
     *
     * @param activity is the parent activity
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, DownloaderActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Check the files downloaded exist
     *
     * @param context   the parent context
     * @return          if the files exist
     */
    public static boolean canInitGame(Context context) {
        // Stays false if anything in the try block throws, so a failed check blocks the game from
        // starting.
        boolean isFiles = false;
        try {
            File directory = new File(getPathDir(context) + "/" + DIR_CONTAINER);
            // The loop overwrites this starting value with each entry's version, so with a
            // non-empty xAPKS the comparison uses the last entry's version.
            int xapkFileVersion = 46;
            if (xAPKS != null)
                for (XAPKFile xf : xAPKS)
                    xapkFileVersion = xf.mFileVersion;

            // All three must hold: the extracted folder exists, the stored state is
            // STATE_DOWNLOADED, and the stored version equals the expected one.
            if (directory.exists() && AppPreferences.getGameState(context) == STATE_DOWNLOADED
                    && AppPreferences.getGameVersion(context) == xapkFileVersion) { //filter version
                isFiles = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFiles;
    }

    /**
     * Gets the local path of the html file
     *
     * @param context   the parent context
     * @return          a {@link String} with the path of file html
     */
    public static String getPathGame(Context context) {
        String pathDir = getPathDir(context);
        pathDir += "/" + DIR_CONTAINER + "index.html";
        return "file://" + pathDir;
    }

    /**
     * Get the path folder container the assets files
     */
    private static String getPathDir(Context context) {
        // Extraction target and base folder for every path built in this class.
        return context.getExternalCacheDir().getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the three views looked up below; the state and progress handlers
        // use them without null checks.
        setContentView(R.layout.activity_downloader);

        // Firebase Analytics events
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        // The stub must exist before onStart, which connects it.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);

        mDownloadViewGroup = findViewById(R.id.downloadViewGroup);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        mProgressPercentTextView = (TextView) findViewById(R.id.downloadProgressPercentTextView);

        // If any expected expansion file is absent or has the wrong size, a download is attempted;
        // otherwise the existing file is validated and unpacked at once.
        if (!expansionFilesDelivered()) {
            try {
                Bundle paramsGetItem = new Bundle();
                paramsGetItem.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "car trip adventure");
                paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_ID, "descargas");
                paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "descarga iniciada");
                fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsGetItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Intent launchIntent = DownloaderActivity.this.getIntent();
                // Intent that reopens this activity from the download notification, with the
                // original launch action and categories copied over.
                Intent intentToLaunchThisActivityFromNotification = new Intent(DownloaderActivity.this,
                        DownloaderActivity.this.getClass());
                // CLEAR_TOP reuses an existing instance instead of stacking a second one when the
                // notification is tapped.
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(DownloaderActivity.this,
                                0, intentToLaunchThisActivityFromNotification,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, DownloaderService.class);

                // When no download is needed, validation starts after this block.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files, show progress
                    initializeDownloadUI();
                    // The download is running, so validation must wait; it starts later from
                    // onDownloadStateChanged when STATE_COMPLETED arrives.
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // When the package lookup fails, control falls through and validation runs on
                // whatever file is already present.
                Log.e(TAG, "Cannot find package!", e);
            }
            // Reached when the service reports no download is needed, or after the package lookup
            // failed.
            validateXAPKZipFiles();
        } else {
            validateXAPKZipFiles();
        }

    }

    private void initializeDownloadUI() {

    }

    @Override
    protected void onStart() {
        // Connecting here lets the service deliver progress and state callbacks while the activity
        // is visible.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting stops the service's callbacks to this instance once it is no longer
        // started.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The DownloaderClient is now connected to the DownloaderService so
        // we can create the proxy now. This proxy class gives us the easiest
        // access to communicate with the DownloaderService
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Passes this client's messenger to the service so its progress and state messages are
        // sent back here.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Only the overall total and overall progress are used; the other fields of the progress
        // info are ignored.
        onDownloadProgress(progress.mOverallTotal, progress.mOverallProgress);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);

        // States not listed in the switch keep both defaults: an indeterminate bar in a visible
        // group.
        boolean showProgress = true; // by default, show download indeterminate progress bar
        boolean showViews = true; // by default, show the download views

        switch (newState) {
            case IDownloaderClient.STATE_DOWNLOADING:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                // These states show a determinate bar that onDownloadProgress fills.
                showProgress = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                try {
                    Bundle paramsGetItem = new Bundle();
                    paramsGetItem.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "car trip adventure");
                    paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_ID, "descargas");
                    paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "descarga finalizada");
                    fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsGetItem);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Validation takes over the UI from here, so the return skips the view update
                // below.
                validateXAPKZipFiles();
                return;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                // Both cellular-permission pauses hide the download views and only show a toast.
                Toast.makeText(getApplicationContext(), getString(R.string.state_paused_wifi_disabled), Toast.LENGTH_LONG).show();
                showProgress = false;
                showViews = false;
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                // Every failure state shows the same toast and hides the download views.
                Toast.makeText(getApplicationContext(), getString(R.string.state_failed_unlicensed), Toast.LENGTH_LONG).show();
                // Failed states do not show progress
                showProgress = false;
                showViews = false;
                break;
        }

        // Update views
        if (showViews) mDownloadViewGroup.setVisibility(View.VISIBLE);
        else mDownloadViewGroup.setVisibility(View.GONE);
        // The bar is indeterminate only for states that fell through with showProgress still true.
        mDownloadProgressBar.setIndeterminate(showProgress);
    }

    /**
     * A task to extract the files downloaded
     */
    void validateXAPKZipFiles() {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread. Progress is relayed through publishProgress to onProgressUpdate, then to
        // onDownloadProgress.
        new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                // Reuses the download views to show the installing message during validation.
                mDownloadViewGroup.setVisibility(View.VISIBLE);

                TextView paused = (TextView) findViewById(R.id.downloadTextView);
                paused.setText(getString(R.string.installing));

                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // fileNotFound is set when copying an entry throws; it only decides the final
                // state after all entries are processed and does not stop the loop.
                boolean fileNotFound = false, copyFile = false;
                String logResume = "Error installing", errorCopy = "";
                // Holds the version of the last entry processed, which is stored with the final
                // game state.
                int xVersion = -1;

                try {
                    String pathDir = getPathDir(DownloaderActivity.this);

                    // Each listed expansion file is checked and unpacked in turn.
                    for (XAPKFile xf : xAPKS) {
                        logResume += "\nxf: [" + (xf.mIsMain ? "main" : "patch") + "] " + xf.mFileVersion + " (" + xf.mFileSize + ")";
                        xVersion = xf.mFileVersion;
                        String fileName = Helpers.getExpansionAPKFileName(DownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
                        // A missing or wrongly sized file resets the game state and ends the task
                        // with false.
                        if (!Helpers.doesFileExist(DownloaderActivity.this, fileName, xf.mFileSize, false)) {
                            AppPreferences.setGameState(DownloaderActivity.this, STATE_NOT_DOWNLOADED, -1);
                            putErrorCrashlitycs(logResume + "\n doesFileExist.... ");
                            return false;
                        }

                        // Turns the bare expansion file name into the full on-disk path that
                        // ZipResourceFile opens.
                        fileName = Helpers.generateSaveFileName(DownloaderActivity.this, fileName);
                        ZipResourceFile zrf;
                        // 256 KiB read buffer (262144 bytes) used for CRC checking.
                        byte[] buf = new byte[1024 * 256];

                        try {
                            zrf = new ZipResourceFile(fileName);
                            ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                            /**
                             * First calculate the total compressed length
                             */
                            long totalCompressedLength = 0;
                            // The sum of compressed lengths is the total that progress and
                            // remaining time are measured against.
                            for (ZipResourceFile.ZipEntryRO entry : entries) {
                                totalCompressedLength += entry.mCompressedLength;
                            }
                            float averageVerifySpeed = 0;
                            long totalBytesRemaining = totalCompressedLength;
                            long timeRemaining;
                            /**
                             * Then iterate through all the entries and check their CRC. If the
                             * entry has no CRC32, then skip it.
                             */
                            for (ZipResourceFile.ZipEntryRO entry : entries) {

                                // An entry whose CRC32 is -1 is neither checked nor copied.
                                if (-1 != entry.mCRC32) {
                                    long length = entry.mUncompressedLength;
                                    CRC32 crc = new CRC32();
                                    DataInputStream dis = null;
                                    try {
                                        dis = new DataInputStream(
                                                zrf.getInputStream(entry.mFileName));

                                        // Only entries whose path starts with "game/" are copied
                                        // to disk; all others are CRC-checked only.
                                        boolean isGameFile = entry.mFileName.startsWith(DIR_CONTAINER);

                                        /** copy files*/
                                        if (isGameFile) {
                                            try {

                                                // createFile opens its own stream on the entry, so
                                                // the stream in dis remains unread for the CRC pass
                                                // below.
                                                copyFile = createFile(zrf, entry, pathDir);
                                                if (!copyFile) {
                                                    AppPreferences.setGameState(DownloaderActivity.this, STATE_NOT_DOWNLOADED, -1);
                                                    logResume += "\n file: " + entry.mFileName;
                                                    putErrorCrashlitycs(logResume);
                                                    // A copy that returns false resets the state and
                                                    // ends the task with true.
                                                    return true;
                                                }

                                            } catch (Exception e) {
                                                errorCopy = e.getMessage();
                                                logResume += "\n file: " + entry.mFileName + " -> " + errorCopy;
                                                Log.e(TAG, "Error to copy file " + entry.mFileName, e);
                                                // A thrown copy error is logged and recorded, but
                                                // the loop continues with the CRC check and the
                                                // remaining entries.
                                                fileNotFound = true;
                                            }

                                        } else {
                                            Log.w(TAG, "File no copy " + entry.mFileName);
                                        }

                                        long startTime = SystemClock.uptimeMillis();
                                        while (length > 0) {
                                            // Reads at most one buffer per pass; for example,
                                            // 600000 bytes are read as 262144, 262144 and 75712.
                                            int seek = (int) (length > buf.length ? buf.length
                                                    : length);
                                            // readFully either fills exactly seek bytes or throws,
                                            // and the IOException handler below treats that as a
                                            // failed validation.
                                            dis.readFully(buf, 0, seek);
                                            crc.update(buf, 0, seek);
                                            length -= seek;
                                            long currentTime = SystemClock.uptimeMillis();
                                            long timePassed = currentTime - startTime;
                                            // This guard avoids dividing by zero when a chunk is
                                            // read within the same millisecond as the previous
                                            // one.
                                            if (timePassed > 0) {
                                                float currentSpeedSample = (float) seek
                                                        / (float) timePassed;
                                                // Exponential smoothing in bytes per millisecond;
                                                // with an average of 100 and a sample of 300 the new
                                                // value is 0.005*300 + 0.995*100 = 101. The first
                                                // sample is used as is.
                                                if (0 != averageVerifySpeed) {
                                                    averageVerifySpeed =
                                                            SMOOTHING_FACTOR * currentSpeedSample
                                                                    + (1 - SMOOTHING_FACTOR)
                                                                    * averageVerifySpeed;
                                                } else {
                                                    averageVerifySpeed = currentSpeedSample;
                                                }
                                                totalBytesRemaining -= seek;
                                                // Remaining bytes divided by bytes per millisecond
                                                // gives the remaining time in milliseconds.
                                                timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                                this.publishProgress(
                                                        new DownloadProgressInfo(
                                                                totalCompressedLength,
                                                                totalCompressedLength
                                                                        - totalBytesRemaining,
                                                                timeRemaining,
                                                                averageVerifySpeed)
                                                );
                                            }
                                            // onDestroy sets this flag; it is checked once per
                                            // chunk so validation stops soon after the activity is
                                            // destroyed.
                                            if (mCancelValidation) {
                                                putErrorCrashlitycs(logResume);
                                                return true;
                                            }
                                            // Each speed sample measures only the time spent on
                                            // the latest chunk.
                                            startTime = currentTime;
                                        }
                                        // A mismatch resets the game state and ends the task with
                                        // false; the finally block still closes the stream.
                                        if (crc.getValue() != entry.mCRC32) {
                                            Log.e("LVLDL",
                                                    "CRC does not match for entry: " + entry.mFileName);
                                            Log.e("LVLDL",
                                                    "In file: " + entry.getZipFileName());
                                            AppPreferences.setGameState(DownloaderActivity.this, STATE_NOT_DOWNLOADED, -1);
                                            putErrorCrashlitycs("CRC does not match for entry: " + entry.mFileName + "   " + logResume);
                                            return false;
                                        }
                                    } finally {
                                        if (null != dis) {
                                            dis.close();
                                        }
                                    }
                                }
                            }


                        } catch (IOException e) {
                            // Any I/O failure while opening or reading the zip resets the game
                            // state and ends the task with false.
                            e.printStackTrace();
                            AppPreferences.setGameState(DownloaderActivity.this, STATE_NOT_DOWNLOADED, -1);
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // Any other exception ends the task with true without changing the stored game
                    // state.
                    e.printStackTrace();
                    return true;
                }

                if (fileNotFound) {
                    putErrorCrashlitycs(logResume);
                }

                // Reached only after every file and entry passed its checks. It records
                // STATE_DOWNLOADED with xVersion, or STATE_NOT_DOWNLOADED when a copy threw.
                AppPreferences.setGameState(DownloaderActivity.this, (fileNotFound) ? STATE_NOT_DOWNLOADED : STATE_DOWNLOADED, xVersion);


                // For example, one copy exception yields false even though every CRC matched.
                return !fileNotFound;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Shows validation progress on the same bar and percent text used for the
                // download.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {

                try {
                    Bundle paramsGetItem = new Bundle();
                    paramsGetItem.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "car trip adventure");
                    paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_ID, "descargas");
                    paramsGetItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "descarga instalada");
                    fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsGetItem);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // True hides the download views and false keeps them visible; either way initGame
                // decides from the stored state.
                if (result) {
                    mDownloadViewGroup.setVisibility(View.GONE);
                } else {
                    mDownloadViewGroup.setVisibility(View.VISIBLE);
                }

                // isInitGame keeps a second finished validation from launching the game again.
                if (!isInitGame)
                    initGame();
                super.onPostExecute(result);
            }
        }.execute(new Object());
    }

    /**
     * If every is ok we can call go to GameActivity
     */
    private void initGame() {
        // The check reads the stored state and folder again, so a failed validation leads to the
        // error toast and not to the game.
        if (canInitGame(this)) {
            GameActivity.startActivity(DownloaderActivity.this, getPathGame(this));
            finish();
            isInitGame = true;
        } else {
            // The activity closes whether or not the game could start.
            Toast.makeText(this, getString(R.string.err_cant_install_game), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Copy a specific file of the zip file
     *
     * @param zrf           specific zip file
     * @param entry         the file container
     * @param pathContainer the folder of the files
     */
    private boolean createFile(ZipResourceFile zrf, ZipResourceFile.ZipEntryRO entry, String pathContainer) throws IOException {
        // Stays true for directory entries, which copy no bytes.
        boolean copyFile = true;
        String pathFile = entry.mFileName;
        InputStream iStream = zrf.getInputStream(entry.mFileName);
        try {

        // Builds the parent folders of the entry; for "game/css/a.css" that is P/game and
        // P/game/css, and the last one is returned.
        File fpath = createDirectories(pathContainer, pathFile);

        if (fpath != null)
            fpath.mkdirs();
        if (entry.mFileName.endsWith("/"))
            Log.d("createFile", "isDir " + entry.mFileName);
        else
            Log.d("createFile", "isFile " + entry.mFileName);

        // Entries ending in "/" are directories and take the else branch.
        if (!entry.mFileName.endsWith("/")) {
            String[] parts = pathFile.split("/");
            // The last path segment is the file name, e.g. "a.css", placed inside the folder
            // returned above.
            String mFileName = parts[parts.length - 1];
            File oFile = new File(fpath, mFileName);
            // Deleting an existing file means a re-run writes fresh content instead of keeping a
            // previous copy.
            if (oFile.exists())
                oFile.delete();
            oFile.createNewFile();

            OutputStream oStream = new FileOutputStream(oFile);
            try {
            // A false result is passed back to doInBackground, which resets the game state and
            // stops.
            copyFile = copyFile(iStream, oStream);
            if (!copyFile)
                Log.e("createFile", "no continue" + entry.mFileName);


            oStream.flush();
            } finally {
            oStream.close();
            }
        } else {
            // For the "game/" entry itself createDirectories returns null, which this check allows
            // for.
            if (null != fpath) {
                if (fpath.exists()) {
                    fpath.mkdirs();
                }
            }
        }

        } finally {
        // The entry stream is closed even when writing the file throws.
        if (null != iStream) {
            iStream.close();
        }
        }

        return copyFile;
    }

    /**
     * Create folder structure necessary to
     * copy all the files of the zip
     *
     * @param pathContainer the folder of the files
     * @param pathFile      the path container
     * @return the parent folder
     */
    private File createDirectories(String pathContainer, String pathFile) {
        // String.split drops a trailing empty segment, so "game/css/" gives ["game","css"].
        String folders[] = pathFile.split("/");
        String cPath = "";
        File fo = null;
        // The last segment is skipped because it is the file name, or for a directory entry its
        // own name.
        for (int ii = 0; ii < folders.length - 1; ii++) {

            String name = folders[ii];
            if (name == "assets") continue; // solo archivos en cache
            cPath += "/" + name;
            fo = new File(pathContainer + cPath + "/");
            fo.mkdirs();
            try {
                fo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // Null when the path has a single segment, since the loop then never runs.
        return fo;
    }

    /**
     * Copy a file
     *
     * @param iStream the input stream to the destination folder
     * @param oStream the output stream to the Destination folder
     */
    private boolean copyFile(InputStream iStream, OutputStream oStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while (true) {
            // Copies in 1 KiB chunks until read returns -1; read errors propagate as IOException
            // to the caller.
            if ((length = iStream.read(buffer)) == -1) break;
            try {
                oStream.write(buffer, 0, length);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write stops the copy and returns false instead of throwing.
                return false;
            }
        }

        return true;

    }

    /**
     * Put error to Crashlytics
     */
    private void putErrorCrashlitycs(String message) {
        try {
            // Any exception from these logging calls is caught and printed, so error reporting
            // never interrupts validation.
            Crashlytics.getInstance().getFabric();
            Fabric.getLogger().e(TAG, message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when every entry in xAPKS exists on disk with its expected size; the first failing
     * entry returns false.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(DownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(DownloaderActivity.this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    private void setState(int newState) {

        // mState is only written here and is not read elsewhere in this class.
        if (mState != newState) {
            mState = newState;
        }
    }

    private void onDownloadProgress(long totalProgress, long overallDownloadSoFar) {

        // Shifting both values right by 8 bits divides them by 256 so they fit in an int; for
        // example, 56186994 becomes 219480.
        mDownloadProgressBar.setMax((int) (totalProgress >> 8));
        mDownloadProgressBar.setProgress((int) (overallDownloadSoFar >> 8));

        // totalProgress must be non-zero, since long division by zero throws. For example,
        // 28093497 * 100 / 56186994 = 50.
        long progressPercent = overallDownloadSoFar * 100 / totalProgress;

        // Caps the shown value at 100 when reported progress exceeds the total.
        progressPercent = progressPercent > 100 ? 100 : progressPercent;
        mProgressPercentTextView.setText(Long.toString(progressPercent) + "%");
    }

    @Override
    protected void onDestroy() {
        // Stops a running validation task at its next chunk check, so it does not keep reading
        // after the activity is gone.
        mCancelValidation = true;
        super.onDestroy();
    }
}
