/*
 * Copies this process's error-level logcat output into one file per day under a GimbalLog
 * directory. The directory goes on external storage when it is mounted and under the app's files
 * directory otherwise. start builds a LogcatReader thread that filters on the process id and
 * starts it. stop only asks that thread to finish and drops the reference. The reader appends
 * matching lines to the day's file and closes the process and streams when it exits.
 */
package app.data;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GimbalLogger {

    public static GimbalLogger instance;
    public int pid;
    /**
     * Static, so every constructor call overwrites it and all loggers share the last directory
     * chosen.
     */
    public static String logDir;
    public LogcatReader logThread = null;

    public static GimbalLogger getInstance(Context context) {
        if (instance == null) {
            instance = new GimbalLogger(context);
        }

        return instance;
    }

    public GimbalLogger(Context context) {
        initLogDir(context);
        // The process id becomes the reader's filter text, so only lines mentioning this pid are
        // kept.
        pid = android.os.Process.myPid();
    }

    private String todayDate() {
        // A day-only pattern gives one file name per calendar day, so several starts on the same
        // day append to the same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public void initLogDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GimbalLog";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "GimbalLog";
        }
        File dir = new File(logDir);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure only
        // shows up when the file is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void stop() {
        if (logThread != null) {
            // Only clears the flag; the thread ends after its blocking readLine next returns, not
            // at once.
            logThread.stopReading();
            logThread = null;
        }
    }

    public void start() {
        // A reader object that already exists is reused rather than replaced.
        if (logThread == null) {
            logThread = new LogcatReader(String.valueOf(pid), logDir);
        }
        logThread.start();
    }

    public class LogcatReader extends Thread {

        public String filter;
        public Process process;
        public BufferedReader reader = null;
        public boolean running = true;
        public String command = null;
        public FileOutputStream output = null;

        public LogcatReader(String filter, String dir) {
            this.filter = filter;
            try {
                // Opened in append mode; if opening fails, output stays null and run keeps reading
                // lines but writes none.
                output = new FileOutputStream(new File(dir, "log_" + todayDate() + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The filter is wrapped in parentheses and quotes for grep, and run checks the same
            // filter again in Java before writing.
            command = "logcat *:e | grep \"(" + this.filter + ")\"";
        }

        public void stopReading() {
            running = false;
        }

        // Appends logcat error lines containing the filter to the daily log file until stopped.
        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                while (running && (line = reader.readLine()) != null) {
                    // Checked again after the blocking read, so a line that arrives after
                    // stopReading is not written.
                    if (!running) {
                        return;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (output == null) {
                        continue;
                    }
                    // Only lines containing the pid text are written, each followed by a newline.
                    if (line.contains(filter)) {
                        output.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block stops the logcat process and closes the reader and file on
                // every exit path, including errors and stopReading.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }

    }
}
