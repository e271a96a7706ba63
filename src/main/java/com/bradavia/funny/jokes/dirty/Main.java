/*
 * Home screen that checks network status in the background on start. When the network is
 * available, it ensures the asset ox.mp3 is copied into the app's databases directory, copying it
 * again when the existing file is under 20480 bytes. Each of the three home buttons checks the
 * network again and repeats the copy if the start-up check failed. It then opens the jokes,
 * favourites or apps screen, or shows a custom network toast when the network is unavailable. The
 * back key asks for confirmation before exiting.
 */
package com.bradavia.funny.jokes.dirty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Main extends BaseACT {
    ImageView btnJokes;
    ImageView btnApps;
    ImageView btnFavorites;

    static final int SHOW_ALERT_DIALOG = 1;

    ProgressDialog progressDialog;

    /**
     * Outcome of the start-up check; onPostExecute uses it to decide whether to show the network
     * toast.
     */
    boolean networkEnable = false;
    /**
     * Set when the start-up check found no network and skipped the copy. The first button press
     * that finds the network does the copy and clears the flag.
     */
    boolean hasCheckNetworkFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.main);
        initView();
        new CheckNetworkAndDBFileTask().execute();
    }

    public void initView() {
        btnJokes = (ImageView) findViewById(R.id.btn_jokes);
        btnJokes.setOnClickListener(onClickListener);

        btnFavorites = (ImageView) findViewById(R.id.btn_favorite);
        btnFavorites.setOnClickListener(onClickListener);

        btnApps = (ImageView) findViewById(R.id.btn_apps);
        btnApps.setOnClickListener(onClickListener);

    }

    /**
     * Back is consumed by returning true and opens the exit confirmation instead of closing the
     * screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog(SHOW_ALERT_DIALOG);
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * Uses the managed-dialog mechanism, so showDialog creates this dialog once and reuses the
     * same instance on later back presses.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SHOW_ALERT_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(
                                "Do you want to exit " + getString(R.string.app_name) + "?")
                        .setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Ends the whole process, not just this activity.
                                        System.exit(0);
                                    }
                                })
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {

                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * All three buttons share one gate: a network check, the deferred copy if needed, then the
     * target activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_favorite:
                    if (NetWorkStatus()) {
                        if(hasCheckNetworkFailed) {
                            copyFileLocal();
                            hasCheckNetworkFailed = false;
                        }
                        Intent intentFavorites = new Intent(Main.this,FavoriteJokeACT.class);
                        startActivity(intentFavorites);
                    }else{
                        showNetworkToast();
                    }
                    break;
                case R.id.btn_jokes:
                    if (NetWorkStatus()) {
                        if(hasCheckNetworkFailed) {
                            copyFileLocal();
                            hasCheckNetworkFailed = false;
                        }
                        Intent intentJokes = new Intent(Main.this,JokeACT.class);
                        startActivity(intentJokes);

                    }else{
                        showNetworkToast();
                    }
                    break;
                case R.id.btn_apps:
                    if (NetWorkStatus()) {
                        if(hasCheckNetworkFailed) {
                            copyFileLocal();
                            hasCheckNetworkFailed = false;
                        }
                        Intent intentApps = new Intent(Main.this,
                                AppsListACT.class);
                        startActivity(intentApps);
                    }else{
                        showNetworkToast();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs the network check and the file copy off the UI thread behind a progress dialog, then
     * reports a missing network on the UI thread.
     */
    class CheckNetworkAndDBFileTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(Main.this, "Loading",
                    "Check network status,Please wait...");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean requestStatus = NetWorkStatus();
            if(requestStatus){
                networkEnable = true;
                hasCheckNetworkFailed = false;
                // The target is dataDir/databases/ox.mp3. The directory is created first because
                // FileOutputStream cannot open a file whose parent does not exist.
                String dbFilePathStr = getApplicationInfo().dataDir
                        + "/databases/";
                File dbFilePath = new File(dbFilePathStr);
                if (!dbFilePath.exists()) {
                    dbFilePath.mkdir();
                }
                String dbFileStr = dbFilePathStr + "ox.mp3";

                File dbFile = new File(dbFileStr);
                // A missing file is created and filled from the asset; an existing file is left
                // alone unless it is shorter than 20480 bytes.
                if (dbFile.exists() == false) {
                    try {
                        dbFile.createNewFile();
                        InputStream is = Main.this.getAssets().open("ox.mp3");
                        if (is != null) {
                            FileOutputStream fos = new FileOutputStream(dbFile);
                            // Streams the asset in 1024-byte chunks, writing only the bytes each
                            // read returned, until read returns -1.
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            is.close();
                            fos.close();
                        }

                    } catch (Exception e) {
                        // Copy failures are only logged, and the task still returns true.
                        e.printStackTrace();
                    }

                } else if (dbFile.length() < 20480) {
                    // A file under 20480 bytes is overwritten from the start, since a new
                    // FileOutputStream truncates it.
                    try {
                        dbFile.createNewFile();
                        InputStream is = Main.this.getAssets().open("ox.mp3");
                        if (is != null) {
                            FileOutputStream fos = new FileOutputStream(dbFile);
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            is.close();
                            fos.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }else{
                // Records the failure so a later button press retries the copy.
                networkEnable = false;
                hasCheckNetworkFailed = true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The toast is shown here on the UI thread, after the progress dialog is gone.
            if(!networkEnable){
                showNetworkToast();
            }
            super.onPostExecute(result);
        }

    }
    /**
     * Applies the same copy rule as the start-up task on the UI thread: copy when the file is
     * missing or under 20480 bytes. The buttons call it only after a failed start-up check.
     */
    public void copyFileLocal(){
        String dbFilePathStr = getApplicationInfo().dataDir
                + "/databases/";
        File dbFilePath = new File(dbFilePathStr);
        if (!dbFilePath.exists()) {
            dbFilePath.mkdir();
        }
        String dbFileStr = dbFilePathStr + "ox.mp3";

        File dbFile = new File(dbFileStr);
        if (dbFile.exists() == false) {
            try {
                dbFile.createNewFile();
                InputStream is = Main.this.getAssets().open("ox.mp3");
                if (is != null) {
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    is.close();
                    fos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (dbFile.length() < 20480) {
            try {
                dbFile.createNewFile();
                InputStream is = Main.this.getAssets().open("ox.mp3");
                if (is != null) {
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    is.close();
                    fos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Inflates R.layout.toast with the network icon and message and shows it centred for the long
     * duration.
     */
    public void showNetworkToast(){
        LayoutInflater inflater = LayoutInflater.from(Main.this);
        View toastLayout = inflater.inflate(
                R.layout.toast, null);
        ImageView toastImg = (ImageView) toastLayout
                .findViewById(R.id.toast_img);
        toastImg.setImageResource(R.drawable.network);
        TextView toastTxt = (TextView) toastLayout
                .findViewById(R.id.toast_txt);
        toastTxt.setText("Please Enable the Network!");
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.show();
    }
}
