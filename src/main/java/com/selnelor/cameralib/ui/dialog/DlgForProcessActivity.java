/*
 * A dialog-style activity that runs either a batch delete or a batch download on a background
 * thread, chosen by the "progressType" extra. initViews takes the path list from AppGlobals, sets
 * up the views for the chosen mode and starts the matching worker. The worker posts MSG_* messages
 * that handleMessage turns into text, progress-bar values, toasts, a result Intent and finish().
 * The volatile cancelled flag is shared: cancelTask sets it, and both worker loops and the
 * downloadFile read loop check it. Deletes report failed task ids through AppGlobals.setValues,
 * while downloads save files under cacheDir/download together with a matching ".THM" companion.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelor.cameralib.R;

import app.common.AppGlobals;
import app.common.CameraUtils;
import app.common.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DlgForProcessActivity extends Activity {
    public static final String TAG = "DlgForProcessActivity";

    /**
     * Handler message codes. arg1 holds the 1-based item number for the two PROGRESS codes, the
     * list size for DELETE_DONE, and a 0..100 percent for PROGRESS_BAR. DOWNLOAD_DONE carries the
     * success count in arg1 and the total in arg2.
     */
    public static final int MSG_DELETE_PROGRESS = 0;
    public static final int MSG_DELETE_DONE = 1;
    public static final int MSG_DOWNLOAD_DONE = 2;
    public static final int MSG_DOWNLOAD_CANCEL = 3;
    public static final int MSG_DOWNLOAD_PROGRESS = 4;
    public static final int MSG_PROGRESS_BAR = 5;

    /**
     * Filled from AppGlobals in initViews and cleared by whichever worker thread runs. taskIds,
     * when present, is read by the same index.
     */
    public ArrayList<String> filePaths;
    public ArrayList<Integer> taskIds;
    /**
     * Collects the task ids whose delete returned non-zero or threw. The list is handed to
     * AppGlobals.setValues in setResultWithCount.
     */
    public ArrayList<Integer> failedIds = new ArrayList<Integer>();
    public String ssid;
    /**
     * Set by downloadFile in option 2 to the numeric suffix it chose for the main file, so the
     * ".THM" copy gets the same suffix. It is reset to 0 after each successful item.
     */
    public int renameIndex;
    public int downloadOption;

    public TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public ProgressBar progressBar;

    /**
     * 1 runs a delete and 2 runs a download. The value defaults to 1 when the extra is missing.
     */
    public int progressType;
    public boolean deleteSuccess = false;
    /**
     * Volatile because it is written on the UI thread by cancelTask and read by the worker threads
     * without any other synchronisation.
     */
    public volatile boolean cancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        initViews();

        // Taps outside the dialog do not close it, so only the cancel button or the back key can
        // interrupt the work.
        setFinishOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cancelTask();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In download mode cancelTask has already called finish() and returns true, so default
        // handling continues. In delete mode it returns false, and skipping super.onKeyDown keeps
        // the dialog open until the delete thread reports it is done.
        if (KeyEvent.KEYCODE_BACK == keyCode && !cancelTask()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initViews() {
        titleView = findViewById(R.id.tvDialogTitle);
        messageView = findViewById(R.id.tvDialogMessage);
        cancelButton = findViewById(R.id.btnDialogCancel);
        progressBar = findViewById(R.id.download_progressbar);

        Intent intent = getIntent();
        filePaths = AppGlobals.getNames();
        // Clearing the global hands the list over to this activity, which clears its contents when
        // the worker ends.
        AppGlobals.setNames(null);

        ssid = intent.getStringExtra("SSID");
        progressType = intent.getIntExtra("progressType", 1);

        switch (progressType) {
            case 1: // delete files
                taskIds = intent.getIntegerArrayListExtra("nTaskIDArray");
                titleView.setText(R.string.deletefile_tip);
                failedIds.clear();
                deleteSuccess = false;

                progressBar.setVisibility(View.GONE);
                // Delete mode shows the pbDialogProgress view instead of the percentage bar, which
                // only the download path updates.
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);

                startDeleteTask();
                break;
            case 2: // download files
                findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
                downloadOption = intent.getIntExtra("option", 1);

                progressBar.setVisibility(View.VISIBLE);
                titleView.setText(R.string.download_title);

                startDownloadTask();
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so every view
     * update and finish() posted by the workers runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_PROGRESS:
                    // For example, arg1 3 with 10 paths fills the string's two placeholders with 3
                    // and 10.
                    String prompt = String.format(getString(R.string.deletefile_msg2), msg.arg1, filePaths.size());
                    messageView.setText(prompt);
                    break;
                case MSG_DELETE_DONE:
                    // The result must be set before finish() so the caller receives the count, the
                    // flag and the failed ids.
                    setResultWithCount(msg.arg1);
                    finish();
                    break;
                case MSG_DOWNLOAD_DONE:
                    // arg2 is the total. With a single file, arg1 of 1 means that file succeeded.
                    // Otherwise the toast shows both counts, such as 4 and 5.
                    if(msg.arg2 == 1) {
                        if(msg.arg1 == 1) {
                            ToastUtils.showToast(DlgForProcessActivity.this, R.string.download_finish2);
                        } else {
                            ToastUtils.showToast(DlgForProcessActivity.this, R.string.download_finish_failed);
                        }
                    } else {
                        ToastUtils.showToast(DlgForProcessActivity.this,
                                String.format(getString(R.string.download_finish), msg.arg1, msg.arg2));
                    }
                    finish();
                    break;
                case MSG_DOWNLOAD_CANCEL:
                    ToastUtils.showToast(DlgForProcessActivity.this, R.string.download_cancel);
                    finish();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    String content;
                    // Any count other than one shows the item counter, and a single file shows a
                    // fixed message.
                    if (filePaths.size() != 1) {
                        content = String.format(getString(R.string.download_tip), msg.arg1, filePaths.size());
                    } else {
                        content = getString(R.string.download_message);
                    }
                    messageView.setText(content);
                    break;
                case MSG_PROGRESS_BAR:
                    progressBar.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes each path in turn through AppGlobals.client.applyMode, posting progress before each
     * one. It always ends with MSG_DELETE_DONE, including when it stops early after a cancel.
     */
    private void startDeleteTask() {
        new Thread() {
            public void run() {
                for (int i = 0; i < filePaths.size(); i++) {
                    try {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_DELETE_PROGRESS;
                        msg.arg1 = i + 1;
                        handler.sendMessage(msg);

                        String path = filePaths.get(i);
                        // Drops the last four characters, so "dir/A.LRV" becomes "dir/A.MP4".
                        if (path.endsWith(".LRV"))
                            path = path.substring(0, path.length() - 4) + ".MP4";

                        // Cuts the address by its length, so the address is expected at the start
                        // of the path. For example, "<address>/dir/A.MP4" becomes "/dir/A.MP4".
                        if (path.contains(AppGlobals.client.getAddressUrl()))
                            path = path.substring(AppGlobals.client.getAddressUrl().length());

                        int iDelete = AppGlobals.client.applyMode(path);
                        // taskIds is read by the same index as filePaths, so both lists must line
                        // up. 0 is a delete done: without ids it sets deleteSuccess; with ids, any
                        // other result adds that id to failedIds.
                        if (null == taskIds) {
                            if (0 == iDelete) {
                                deleteSuccess = true;
                            }
                        } else if (0 != iDelete) {
                            failedIds.add(taskIds.get(i));
                        }

                        // This check runs only after the current file has been handled, so a
                        // cancel takes effect between files. An exception skips the check for that
                        // item.
                        if (cancelled) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != taskIds) {
                            failedIds.add(taskIds.get(i));
                        }
                    }
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_DELETE_DONE;
                // arg1 is the full list size, not the number of paths actually processed.
                msg.arg1 = filePaths.size();
                handler.sendMessage(msg);
                filePaths.clear();
            }
        }.start();
    }

    /**
     * Sets the shared flag. Download mode closes the dialog at once and returns true. Delete mode
     * returns false and leaves closing to the delete thread.
     */
    private boolean cancelTask() {
        cancelled = true;
        switch (progressType) {
            case 1:
                break;
            case 2:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * For each path, downloads the main file, then gets its ".THM" companion from the local cache
     * or the network. MSG_DOWNLOAD_DONE is posted only when the loop ran to the end without a
     * cancel.
     */
    private void startDownloadTask() {
        new Thread() {
            public void run() {
                int successCount = 0;
                int downloadCount = 0;

                for (int i = 0; i < filePaths.size(); i++) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DOWNLOAD_PROGRESS;
                    msg.arg1 = i + 1;
                    handler.sendMessage(msg);

                    boolean downloadSuccess = false;
                    String imgPath = filePaths.get(i);

                    // Chooses the thumbnail URL or the original-file URL from the client setting.
                    // A null second argument marks a main download, which enables progress-bar
                    // updates and option-2 renaming in downloadFile.
                    if (!AppGlobals.client.isPhotoStreamBig()) {
                        String fullPath = CameraUtils.toThumbnailPath(imgPath);
                        downloadSuccess = downloadFile(fullPath, null);
                    } else {
                        String fullPath = CameraUtils.toOriginalPath(imgPath);
                        downloadSuccess = downloadFile(fullPath, null);
                    }
                    
                    ++downloadCount;
                    if (downloadSuccess) {
                        ++successCount;
                        String path = imgPath;
                        // Swaps the four-character extension: "/DCIM/IMG1.JPG" becomes
                        // "/DCIM/IMG1.THM", and strDownloadImage becomes "IMG1.THM".
                        path = path.substring(0, path.length() - 4) + ".THM";
                        String strDownloadImage = path.substring(path.lastIndexOf("/") + 1);

                        // A previously cached thumbnail for this SSID lives at
                        // cacheDir/cache/<ssid>/IMG1.THM.
                        String thumbPath = AppGlobals.cacheDir.getAbsolutePath() + "/cache/" + ssid + "/" + strDownloadImage.substring(0, strDownloadImage.length() - 4) + ".THM";
                        String strThumb;
                        // option 2: a name clash is resolved by appending "_<index>"
                        if (downloadOption == 2) {
                            if (renameIndex == 0) {
                                strThumb = AppGlobals.cacheDir.getAbsolutePath() + "/download/" + strDownloadImage;
                            } else {
                                // For example, renameIndex 2 gives download/IMG1_2.THM, which
                                // pairs with the IMG1_2.JPG that downloadFile picked.
                                strThumb = AppGlobals.cacheDir.getAbsolutePath() + "/download/" + strDownloadImage.substring(0, strDownloadImage.length() - 4) + "_" + renameIndex + ".THM";
                            } 
                        } else {
                            strThumb = AppGlobals.cacheDir.getAbsolutePath() + "/download/" + strDownloadImage.substring(0, strDownloadImage.length() - 4) + ".THM";
                        }
                        // When no cached copy exists, the thumbnail is fetched instead. The
                        // non-null second argument only disables the progress bar and renaming,
                        // and the file is saved under download/ by the last segment of its URL.
                        if (!copyFile(thumbPath, strThumb)) {
                            downloadFile(path, strThumb);
                        }
                        renameIndex = 0;
                    }

                    if (cancelled) {
                        break;
                    }
                }

                // On a cancel no done message is sent, because cancelTask has already finished the
                // activity.
                if (downloadCount == filePaths.size() && !cancelled) {
                    Message doneMsg = handler.obtainMessage();
                    doneMsg.what = MSG_DOWNLOAD_DONE;
                    doneMsg.arg1 = successCount;
                    doneMsg.arg2 = filePaths.size();
                    handler.sendMessage(doneMsg);
                }

                filePaths.clear();
            }
        }.start();
    }

    /**
     * dlgType is fixed at 4. The failed ids travel through AppGlobals rather than the Intent.
     */
    private void setResultWithCount(int count) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 4);
        intent.putExtra("imgPathLen", count);
        AppGlobals.setValues(failedIds);
        intent.putExtra("bDeleteSuccess", deleteSuccess);
        setResult(RESULT_OK, intent);
    }

    /**
     * Streams fileURL into cacheDir/download/<last URL segment>.TMP, then renames the temp file to
     * the final name when the byte count matches Content-Length. It returns false if cacheDir is
     * null, if the temp file was never created, or if the count falls short. It returns true once
     * complete, even if the rename fails.
     */
    private boolean downloadFile(String fileURL, String strDownloadImage) {
        int imagelength = 0;
        int nFileLenght = 0;
        int nProcess = 0;

        String s = null;

        s = fileURL.substring(fileURL.lastIndexOf("/") + 1);

        String path = null;
        if (AppGlobals.cacheDir != null)
            path = AppGlobals.cacheDir.getAbsolutePath();
        if (path == null)
            return false;

        path += "/download/";

        File ff = new File(path);
        // mkdirs also returns false when the directory already exists, so its result does not stop
        // the download.
        boolean bFile = ff.mkdirs();
        if (!bFile) {
            String msgerror = "downloadImage: mkdirs" + bFile;
        }
        String fileUrl = path + s;

        if (strDownloadImage == null) {
            // Only main downloads reset the bar to 0.
            Message messageBar = handler.obtainMessage();
            messageBar.what = MSG_PROGRESS_BAR;
            messageBar.arg1 = 0;
            handler.sendMessage(messageBar);
        }

        String msg = "Downloading " + fileURL;

        File imageFile = null;
        URL imageUrl = null;
        HttpURLConnection httpConn = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            imageUrl = new URL(fileURL);
            httpConn = (HttpURLConnection) imageUrl.openConnection();
            // A connect or read timeout surfaces as an IOException caught below. That leaves
            // nProcess short, so the partial temp file is deleted.
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(6000);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(false);

            input = new BufferedInputStream(httpConn.getInputStream());
            String strPath = fileUrl + ".TMP";
            imageFile = new File(strPath);
            output = new BufferedOutputStream(new FileOutputStream(imageFile));

            byte data[] = new byte[1024];
            nFileLenght = httpConn.getContentLength();
            msg = "nFileLenght:" + nFileLenght;
            int lastProgress = 0;
            while ((imagelength = input.read(data)) != -1) {
                output.write(data, 0, imagelength);
                output.flush();
                nProcess += imagelength;
                if (strDownloadImage == null) {
                    // For example, 300000 of 1200000 bytes gives 25. A message is sent only when
                    // the integer percent changes, which limits messages to about one per percent.
                    int progress =(int) (nProcess*1.0f/nFileLenght*100.0f);
                    if(progress != lastProgress) {
                        Message messageBar = handler.obtainMessage();
                        messageBar.what = MSG_PROGRESS_BAR;
                        messageBar.arg1 = progress;
                        handler.sendMessage(messageBar);
                        lastProgress = progress;
                    }
                }
                
                // Reading stops once the advertised length has arrived.
                if (nProcess >= nFileLenght) {
                    msg = "nProcess:" + nProcess;
                    break;
                }

                // A cancel stops the transfer mid-file, and the shortfall leads to deletion of the
                // temp file below.
                if (cancelled) {
                    msg = "bUndoOperate:" + cancelled;
                    break;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();

                if (output != null)
                    output.close();

                if (httpConn != null)
                    httpConn.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // A null file means the failure happened before the temp file was opened, for example on a
        // bad URL or a failed connection.
        if (imageFile == null)
            return false;
        
        // The file counts as complete only when the bytes read equal a non-zero Content-Length.
        if (nProcess == nFileLenght && nFileLenght != 0) {
            if (downloadOption != 2) {
                // The return value of renameTo does not change the result: true is still returned.
                if (!imageFile.renameTo(new File(fileUrl))) {
                    msg = imageFile.getAbsolutePath() + " renameTo() failed";
                }
            } else {
                String fileName;
                String exName;
                int index = fileUrl.lastIndexOf(".");
                exName = fileUrl.substring(index);
                fileName = fileUrl.substring(0, index) + "_";
                // For a main file whose name is taken, the code tries name_1 through name_99 and
                // uses the first free one. For example, if IMG1.JPG and IMG1_1.JPG exist, the
                // result is IMG1_2.JPG with renameIndex 2. If all of them are taken, _99 is used.
                if (strDownloadImage == null) {
                    renameIndex = 0;
                    String destFile = fileUrl;
                    if (new File(fileUrl).exists()) {
                        for (int j = 1; j < 100; j++) {
                            destFile = fileName + j + exName;
                            renameIndex = j;
                            if (!new File(destFile).exists()) {
                                break;
                            }
                        }
                        fileUrl = destFile;
                    }
                }

                if (!imageFile.renameTo(new File(fileUrl))) {
                    msg = imageFile.getAbsolutePath() + " renameTo() failed";
                }
            }
            return true;
        } else {
            // Removes the partial temp file so that no ".TMP" is left behind.
            if (imageFile.exists()) {
                if (!imageFile.delete()) {
                    msg = imageFile.getAbsolutePath() + " delete failed";
                }
            }
            msg = "nFileLenght:" + nFileLenght + ":imageFile.length():" + imageFile.length() + ":nProcess:" + nProcess;
            return false;
        }
    }

    /**
     * Returns false if the source is missing or any exception occurs, and true after copying every
     * byte. FileOutputStream replaces any existing target. A running byte count is printed to
     * standard output.
     */
    private boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;

        File f = new File(oldPath);
        if (!f.exists())
            return false;

        try {
            inStream = new FileInputStream(oldPath);
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            int bytesum = 0;
            while ((length = inStream.read(buffer)) != -1) {
                bytesum += length;
                System.out.println(bytesum);
                fs.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fs) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

}
