/*
 * Copies every asset file found under the folder named by Build.CPU_ABI into a same-named plugins
 * subfolder on external storage, showing an animated progress bar and then a result message. The
 * work runs on a static CopyThread so that it outlives an activity that is recreated, for example
 * on rotation. Each onResume gives the thread the current AssetManager and Handler, and starts the
 * thread if it is new. The thread posts MSG_SUCCESS or MSG_FAILURE to the handler, which records
 * the result state and drops the thread. mState is saved in the Bundle so that a recreated
 * activity shows the right screen, and on one matching hardware string no copy is started at all.
 */
package com.raltatro.mpeg2plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled plugin libraries for the device ABI into the video player's plugin folder
 */
public class Mpeg2Installer extends Activity {

    private static final String TAG = "Mpeg2Installer";

    /**
     * This is the minimum time from the start of run() to the result message, so a short copy is
     * padded with a sleep.
     */
    public static final long MINIMAL_DURATION_MS = 3000; // 3 second minimal waiting

    /**
     * INIT and RUNNING both show the animation and let onResume create a thread; SUCCESS and
     * FAILURE are end states that never start another copy.
     */
    static final int STATE_INIT = 0, STATE_RUNNING = 1, STATE_SUCCESS = 2, STATE_FAILURE = 3;

    static final int MSG_SUCCESS = 12;
    static final int MSG_FAILURE = 666;

    /**
     * The handler sets this back to null once a result arrives, so a later activity in an end
     * state does not copy again.
     */
    static CopyThread sCopyThread;

    int mState = STATE_INIT;

    TextView mMessage;

    ImageView mProgressBar;

    AnimationDrawable mProgressAnimation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installer);
        mMessage = findViewById(R.id.progress);
        mProgressBar = findViewById(R.id.title_bar);
        mProgressAnimation = (AnimationDrawable) mProgressBar.getDrawable();

        // Without a saved key the state falls back to INIT, which triggers a fresh copy.
        if (savedInstanceState != null)
            mState = savedInstanceState.getInt("state", STATE_INIT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", mState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume sCopyThread="+sCopyThread);
        // The screen is redrawn for the current state first, so resuming in SUCCESS sends the
        // discovery broadcast again.
        updateState(mState);
        // The hardware string is lowercased before it is compared; on a match the not-supported
        // text with web links replaces the message and no thread is created.
        if(Build.HARDWARE != null && Build.HARDWARE.toLowerCase().equals("raltatro")) {
            mMessage.setTextSize(24);
            mMessage.setTextColor(Color.RED);
            mMessage.setLinkTextColor(0xFFC00000);
            mMessage.setAutoLinkMask(Linkify.WEB_URLS);
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.raltatro_ti_device_not_supported));
            sb.append(" (").append(Build.MODEL).append(")\n");
            sb.append(getResources().getString(R.string.go_to_raltatro_dot_com_instead));
            mMessage.setText(sb);
        } else {
            if ((mState == STATE_INIT || mState == STATE_RUNNING) && sCopyThread == null) {
                sCopyThread = new CopyThread();
            }
            // This points a thread that survived recreation at this instance's assets and handler,
            // so its result reaches the live activity.
            if (sCopyThread != null) {
                sCopyThread.setAssets(getAssets());
                sCopyThread.setHandler(mHandler);
            }
            // A Thread can be started only once, so this check keeps a resumed activity from
            // starting a thread that is already running.
            if (sCopyThread != null && sCopyThread.getState() == Thread.State.NEW) {
                sCopyThread.start();
                mState = STATE_RUNNING;
            }
        }
    }

    /**
     * It is created during construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
    final Handler mHandler = new Handler(){
        @Override public void handleMessage(Message msg){
            mProgressAnimation.stop();
            mProgressBar.setImageResource(R.drawable.line);

            if (msg.what == MSG_SUCCESS) {
                updateState(STATE_SUCCESS);
                sCopyThread = null;
            } else if (msg.what == MSG_FAILURE) {
                updateState(STATE_FAILURE);
                sCopyThread = null;
            }
        }
    };

    private void updateState(int state) {
        Log.d(TAG, "updateState " + state);
        mState = state;
        switch (mState) {
        case STATE_INIT:
        case STATE_RUNNING:
            mProgressBar.setImageResource(R.drawable.progress_indeterminate_horizontal_holo);
            // The drawable is fetched again because setImageResource replaces it, and the old
            // reference would animate nothing.
            mProgressAnimation = (AnimationDrawable) mProgressBar.getDrawable();
            mProgressAnimation.start();
            break;
        case STATE_SUCCESS:
            mProgressAnimation.stop();
            mProgressBar.setImageResource(R.drawable.line);
            mMessage.setText(R.string.copy_finished);
            //Send broadcast to Raltatro to make sure they discover the new plugins
            Log.d(TAG, "sending com.raltatro.mediacenter.NEW_PLUGINS intent");
            sendBroadcast(new Intent("com.raltatro.mediacenter.NEW_PLUGINS"));
            break;
        case STATE_FAILURE:
            mProgressAnimation.stop();
            mProgressBar.setImageResource(R.drawable.line);
            mMessage.setText(R.string.copy_failure);
            break;
        }
    }

    private static class CopyThread extends Thread {
        final File targetFolder = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.raltatro.mediacenter.video/files/plugins/" + Build.CPU_ABI);


        /**
         * It is volatile because setHandler writes it on the main thread while run() reads it on
         * the worker.
         */
        private volatile Handler mHandler;

        void setAssets(AssetManager assetManager) {
            mAssetManager = assetManager;
        }

        void setHandler(Handler handler) {
            mHandler = handler;
        }

        AssetManager mAssetManager;
        InputStream in;
        FileOutputStream out;

        public void run() {
            boolean success = true;
            long startTime = SystemClock.elapsedRealtime();
            targetFolder.mkdirs();
            try {
                // An empty or missing listing counts as failure.
                String files[] = mAssetManager.list(Build.CPU_ABI);
                success = files.length > 0;
                for (String filename: files) {
                    // &= does not short-circuit, so every file is attempted even after one fails,
                    // and the result stays true only if all succeed.
                    success &= copy(filename);
                }
            } catch (IOException e) {
                success = false;
            }

            // in case that the copy was too short, we let the user read the message, waiting 3 s
            long duration = SystemClock.elapsedRealtime() - startTime;
            // For example, a copy that took 1200 ms sleeps 1800 ms; one that took 3500 ms gives a
            // negative value and does not sleep.
            if ((duration = MINIMAL_DURATION_MS - duration) > 0) {
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                }
            }

            // Posting through the handler moves the UI update from this worker onto the main
            // thread.
            mHandler.sendEmptyMessage(success ? MSG_SUCCESS : MSG_FAILURE);
        }

        /**
         * Streams one asset to a file of the same name, overwriting any existing file. It returns
         * true only if the whole stream was written without an IOException; errors on close are
         * logged but do not change the result.
         */
        private boolean copy(String filename) {
            boolean ret = false;
            in = null;
            out = null;
            byte buff[] = new byte[1024];

            try {
                File targetFile = new File(targetFolder, filename);
                in = mAssetManager.open(Build.CPU_ABI + "/" + filename);
                out = new FileOutputStream(targetFile);
                int nread;
                // read returns -1 at end of stream, which ends the loop.
                while ((nread = in.read(buff)) > 0) {
                    out.write(buff, 0, nread);
                }
                ret = true;
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }
}
