package ca.bravarex.myaltitude;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;

import com.chilkatsoft.CkZip;
import com.chilkatsoft.CkZipEntry;

import eu.quavevik.JSON;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the region list read from the "files" array of the asset data_files.json, tracks which
 * regions have an extracted "<id>.noaa" file in the app files directory, and downloads, unzips,
 * deletes and reads those files.
 */
public class FADataFile {
    public static final int progress_bar_type = 0;

    // JSON Object holds list of files for different regions, it is read as application start from a local json file
    private JSON mDataFileInfo = null;
    private Context mAppContext;
    private Map<String, String> mDataFileExist;

    // When user request file download we need a reference to the calling activity for UI interaction and to show status
    // Dialogs...
    private Activity mActivity;
    private AlertDialog mDialog;

    /**
     * The asset is read and the existence map filled here. If the read fails, mDataFileInfo stays
     * null and the map stays empty.
     */
    FADataFile(Context context) {
        mAppContext = context;
        mDataFileExist = new HashMap<String, String>();
        // Reading JSON file and updating data file info
        readDataFile(context);
    }

    /**
     * The activity is kept for the dialogs shown during download and unzip. The random query value
     * makes each request URL distinct, so a cache cannot answer with an earlier copy. The zip is
     * saved as "<id>.noaa.zip" in the files directory. The server address is the system property
     * "myaltitude.data.url", by default https://static.example.
     */
    public void downloadFileForRegion(int region_id, Activity activity) {
        mActivity = activity;

        String fileDir = mActivity.getApplicationContext().getFilesDir().toString();
        String targetName = String.format(Locale.US, "%d.noaa.zip",region_id);

        new DownloadFileFromURL().execute(String.format(Locale.US,"%s/noaa/%d.noaa.zip?%f",System.getProperty("myaltitude.data.url", "https://static.example"),region_id, Math.random()),fileDir, targetName);
    }

    /**
     * Removes both the zip and the extracted file. A file that is already missing is ignored
     * because the delete results are not checked. Afterwards the map is refreshed and receivers
     * are told.
     */
    public void deleteFileForRegion(int region_id, Activity activity) {
        mActivity = activity;

        String fileDir = mActivity.getApplicationContext().getFilesDir().toString();
        String targetName1 = String.format(Locale.US, "%d.noaa.zip",region_id);
        String targetName2 = String.format(Locale.US, "%d.noaa",region_id);

        File file1 = new File(fileDir + "/" + targetName1);
        file1.delete();

        File file2 = new File(fileDir + "/" + targetName2);
        file2.delete();

        updateDataFileInfo();
        postNotification();
    }

    /**
     * Keys are decimal region ids. An id that is not listed in the JSON is not in the map and
     * reports false.
     */
    public boolean hasDataFileForRegion(int region_id) {
        String key = String.format(Locale.US,"%d",region_id);
        if (mDataFileExist.containsKey(key)) {
            if (mDataFileExist.get(key).equals("y")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first entry whose box holds the point wins, with inclusive bounds. Where boxes overlap,
     * the earlier entry in the file is used. Returns null when no box holds the point.
     */
    public JSON dataDicForLatLng(double lat, double lng) {
        int count = mDataFileInfo.count();
        JSON dataDic = null;

        for (int i = 0; i < count; i++) {
            double latMin = mDataFileInfo.index(i).key("lat_min").doubleValue();
            double latMax = mDataFileInfo.index(i).key("lat_max").doubleValue();
            double lngMin = mDataFileInfo.index(i).key("lng_min").doubleValue();
            double lngMax = mDataFileInfo.index(i).key("lng_max").doubleValue();

            if (lat >= latMin && lat <= latMax && lng >= lngMin && lng <= lngMax) {
                dataDic = mDataFileInfo.index(i);
                break;
            }
        }

        return dataDic;
    }

    /**
     * 0 means no region covers the point. FADataSectionsActivity also treats 0 as "no region".
     */
    public int regionIdForLatLng(double lat, double lng) {
        JSON dataDic = dataDicForLatLng(lat, lng);
        if (dataDic == null) {
            return 0;
        } else {
            return dataDic.key("id").intValue();
        }
    }

    private void readDataFile(Context context) {
        AssetManager assets = context.getAssets();

        try {
            InputStream is = assets.open("data_files.json");
            int sizeOfJSONFile = is.available();

            byte[] bytes = new byte[sizeOfJSONFile];
            is.read(bytes);
            is.close();

            String JSONString = new String(bytes, "UTF-8");
            // Each entry must have id, lat_min, lat_max, lng_min, lng_max, cols and rows; the
            // lookups below read all of them.
            mDataFileInfo = new JSON(JSONString).key("files");

            // --
            // Reading files in files directory to make sure which file has been downloaded and which one does not
            // and save their existance in mDataFileExist
            // --
            updateDataFileInfo();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts that the set of downloaded data files has changed
     */
    private void postNotification() {
        // Receivers must register for this exact action string. The broadcast stays inside the app
        // process.
        Intent intent = new Intent("FA_NC_DATA_FILE_CHANGED");
        LocalBroadcastManager.getInstance(MyAltitudeApplication.context).sendBroadcast(intent);
    }

    /**
     * updateDataFileInfo is responsible to look at data directory and finds out which regions has been downloaded
     */
    private void updateDataFileInfo() {
        Log.i(Calendar.getInstance().getTime().toString(), "Start Update");
        String fileDir = mAppContext.getFilesDir().toString();
        int count = mDataFileInfo.count();

        // Only regions listed in the JSON are checked. Entries are overwritten on each pass and
        // never removed.
        for (int i = 0; i < count; i++) {
            int region_id = mDataFileInfo.index(i).key("id").intValue();
            String fileName = String.format(Locale.US, "%d.noaa", region_id);

            File file = new File(fileDir + "/" + fileName);
            if (file.exists()) {
                mDataFileExist.put(String.format(Locale.US,"%d",region_id), "y");
            } else {
                mDataFileExist.put(String.format(Locale.US,"%d",region_id), "n");
            }
        }
        Log.i(Calendar.getInstance().getTime().toString(), "End Update");
    }

    /**
     * getAltitudeForLatLng - find the DataFile for LatLng and search in the data file
     * @param lat - Latitude
     * @param lng - Longitude
     * @return - Altitude for given LatLng
     */
    public double getAltitudeForLatLng(double lat, double lng) {
        // Result codes: -1 means no region covers the point, -2 means the region's file is not
        // downloaded, and 0 is returned when reading the file fails. Any other value is the stored
        // height.
        double RV = 0;

        // --
        // getAltitudeForLatLng - First checks if we have data available for it and then all functionality is implemented here.
        // --
        JSON dataDic = dataDicForLatLng(lat, lng);
        if (dataDic == null) {
            RV = -1;
        } else {
            if (hasDataFileForRegion(dataDic.key("id").intValue()) == false) {
                RV = -2;
            } else {
                // Now that we know which NOAA file is for us reading the file for LATLNG specified
                String fileDir = mAppContext.getFilesDir().toString();
                String fileName = String.format(Locale.US, "%d.noaa", dataDic.key("id").intValue());

                try {
                    double latMin = dataDic.key("lat_min").doubleValue();
                    double latMax = dataDic.key("lat_max").doubleValue();
                    double lngMin = dataDic.key("lng_min").doubleValue();
                    double lngMax = dataDic.key("lng_max").doubleValue();
                    long cols = dataDic.key("cols").longValue();
                    long rows = dataDic.key("rows").longValue();

                    // --
                    // Basically all the calculation here is for finding which Column and Which Row the Altitude value you are
                    // looking is stored. Because we have number of rows and columns it is easy to FIND column and row
                    // as length of each cell is (latMax-latMin) / rowCount
                    // --
                    long row = (long) Math.ceil(((lat - latMin) / (latMax - latMin)) * rows);
                    long col = (long) Math.floor(((lng - lngMin) / (lngMax - lngMin)) * cols);

                    // --
                    // Moving Row from bottom to Top
                    // --
                    int offset = (int) (((rows - row) * cols) + col) * 2;

                    FileChannel in = new FileInputStream(fileDir + "/" + fileName).getChannel();
                    try {
                        // Only the two bytes of the value are mapped, so the file's last value can be read.
                        MappedByteBuffer mbb = in.map(FileChannel.MapMode.READ_ONLY, offset, 2);
                        short b = mbb.getShort(0);
                        // A MappedByteBuffer reads big-endian by default. Reversing the bytes means
                        // the file holds little-endian signed 16-bit values.
                        b = Short.reverseBytes(b);
                        RV = b;
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // Altitude stays 0 when the data file cannot be read
                }
            }
        }
        return RV;
    }

    /**
     * unzipDownloadedFile execute AsyncTask for
     * @param targetFolder target folder contains zip file
     * @param targetFileName target file name
     */
    void unzipDownloadedFile(String targetFolder, String targetFileName) {
        // Runs extraction on an AsyncTask. unzipDownloadedFile_BKG itself runs on the calling
        // thread.
        new UnzipFile().execute(targetFolder, targetFileName);
    }

    /**
     * unzipDownloadedFile_BKG
     * @param targetFolder target folder contains zip file
     * @param targetFileName target file name
     */
    void unzipDownloadedFile_BKG(String targetFolder, String targetFileName) throws IOException {

        String zipFilePath = targetFolder + "/" + targetFileName;
        Log.i(MainActivity.TAG, String.format("downloadFilePath: %s", zipFilePath));

        // List Files In Folder Before Extraction
        listFilesInFolder(targetFolder);

        CkZip zip = new CkZip();

        // Opening and extracting only happen after a successful unlock. A failed unlock, open,
        // entry check or extraction is logged and thrown, so the caller shows it as an error.
        boolean success = zip.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");

        if (!success) {
            Log.i(MainActivity.TAG, zip.lastErrorText());
            throw new IOException(zip.lastErrorText());
        } else {
            Log.i(MainActivity.TAG, "CHK Unlocked successfully");

            if (!zip.OpenZip(zipFilePath)) {
                Log.i(MainActivity.TAG, zip.lastErrorText());
                throw new IOException(zip.lastErrorText());
            } else if (!entriesStayInFolder(zip, targetFolder)) {
                Log.i(MainActivity.TAG, "Zip contains entries outside the target folder");
                throw new IOException("Zip contains entries outside the target folder");
            } else {
                // Extract all entries into the target folder
                int unzipCount = zip.Unzip(targetFolder);
                if (unzipCount < 0) {
                    Log.i(MainActivity.TAG, zip.lastErrorText());
                    throw new IOException(zip.lastErrorText());
                } else {
                    Log.i(MainActivity.TAG, "Success!");
                }

                Log.i(MainActivity.TAG, "Zip operation Finished");

                listFilesInFolder(targetFolder);
            }
        }
    }

    /**
     * Returns true only if every entry's canonical path lies strictly inside targetFolder; an
     * empty zip passes. A null entry or an IOException gives false. The separator is appended so a
     * sibling such as "files2" does not pass the prefix test, and neither does an entry that
     * resolves to the folder itself.
     */
    private static boolean entriesStayInFolder(CkZip zip, String targetFolder) {
        try {
            String basePath = new File(targetFolder).getCanonicalPath();
            int numEntries = zip.get_NumEntries();
            for (int i = 0; i < numEntries; i++) {
                CkZipEntry entry = zip.GetEntryByIndex(i);
                if (entry == null) {
                    return false;
                }
                String entryPath = new File(basePath, entry.get_FileName()).getCanonicalPath();
                if (!entryPath.startsWith(basePath + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * showWaitDialog shows the progress dialog on UI thread
     */
    void showWaitDialog(boolean withProgressBar, String mMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        alertDialogBuilder.setTitle("Download");

        alertDialogBuilder.setCancelable(false)
                .setMessage(mMessage);

        if (withProgressBar) {
            alertDialogBuilder.setView(R.layout.fa_progress_bar);
        }

        mDialog = alertDialogBuilder.create();
        mDialog.show();
    }

    /**
     * showErrorDialog shows the error dialog on UI thread
     */
    void showErrorDialog(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                alertDialogBuilder.setTitle("Error");

                alertDialogBuilder
                        .setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Log.i("---TAG---", "OK");
                                    }
                                });

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });
    }

    /**
     * showFileDownloadComplete shows the download complete dialog on UI thread
     */
    void showFileDownloadComplete() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        alertDialogBuilder.setTitle("Download");

        alertDialogBuilder
                .setMessage("NOAA file downloaded and extracted.")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * path must be an existing directory. File.listFiles returns null otherwise, and file.length
     * would then throw.
     */
    public void listFilesInFolder(String path) {
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        File file[] = f.listFiles();
        Log.d("Files", "Size: " + file.length);
        for (int i=0; i < file.length; i++)
        {
            Log.d("Files", String.format(Locale.US, "FileName: %s, size: %d", file[i].getName(), file[i].length()));
        }
    }

    /**
     * DownloadFileFromURL
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String mTargetFolder;
        private String mTargetFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(true, "Downloading...");
            ProgressBar pb = mDialog.findViewById(R.id.mFAProgressBar);
            pb.setProgress(0);
        }

        /**
         * Parameters, in order: URL, target folder, target file name.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                mTargetFolder = f_url[1];
                mTargetFileName = f_url[2];

                // This connection only supplies the length. openStream below opens a second
                // connection for the data.
                URLConnection conection = url.openConnection();
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(mTargetFolder + "/" + mTargetFileName);

                byte data[] = new byte[1024];

                // total is a long so total*100 cannot overflow an int. Example: 512,000 of
                // 2,048,000 bytes gives 25.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                mDialog.dismiss();
                showErrorDialog(e.getMessage());
            }

            // Returns null whether or not the download failed, so onPostExecute always starts the
            // unzip.
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            ProgressBar pb = mDialog.findViewById(R.id.mFAProgressBar);
            pb.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            mDialog.dismiss();

            // call unzip process
            unzipDownloadedFile(mTargetFolder, mTargetFileName);
        }
    }

    /**
     * UnzipFile
     */
    class UnzipFile extends AsyncTask<String, String, String> {

        private String mTargetFolder;
        private String mTargetFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(false, "Extracting...");
        }


        @Override
        protected String doInBackground(String... folderAndFileName) {

            try {
                mTargetFolder = folderAndFileName[0];
                mTargetFileName = folderAndFileName[1];

                unzipDownloadedFile_BKG(mTargetFolder, mTargetFileName);

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                mDialog.dismiss();
                showErrorDialog(e.getMessage());
                // A failed extraction returns its error, so onPostExecute shows no completion.
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // dismiss the dialog after the file was extracted
            mDialog.dismiss();

            // Update Data File
            updateDataFileInfo();

            // Delete Zip File Here
            File file = new File(mTargetFolder + "/" + mTargetFileName);
            file.delete();

            // Post Notification to InterFace
            postNotification();

            // Show Download Complete Dialog
            if (error == null) {
                showFileDownloadComplete();
            }
        }
    }

}
