/*
 * Routes each launch through a version check. An AsyncTask runs getIsLatestVersion in the
 * background, and onPostExecute acts on the result on the main thread. If the result is false, a
 * dialog offers the store page, and declining falls through to startAppNormally. If it is true,
 * startAppNormally runs directly, and the launcher finishes right after. startAppNormally chooses
 * between the tutorial and the settings screen by whether first_launch.txt can be read.
 */
package com.mitabex.alarm.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mitabex.alarm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Entry screen. It checks the version server, offers the update when this version is outdated,
 * and otherwise opens the tutorial on first launch and the settings screen after that.
 */
public class DingLauncher extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new versionCheckTask().execute();
    }


    /**
     * Compares this app's versionName with the first line of the server's reply, both parsed as
     * doubles. For example, 1.2 against 1.3 returns false.
     */
    public boolean getIsLatestVersion() {
        HttpClient client = new DefaultHttpClient();
        // The system property ding.versionServer points the check at another server, such as the
        // stand-in in stubs/.
        HttpPost post = new HttpPost(System.getProperty("ding.versionServer", "http://appserver.example") + "/alarm/version.php");
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            // Only the first line of the reply is read.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf8"), 8);

            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;

            return Double.valueOf(versionName) >= Double.valueOf(bufferedReader.readLine());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    private void showUpdateDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.alarm_newversion_title));
        dialog.setMessage(getString(R.string.alarm_newversion_dsc));

        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.alarm_dialog_positive), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*
                 * Go to Google Play store.
                 */

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI opens this package's store page; the chooser lets the user pick
                // the app that handles it.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(Intent.createChooser(intent, "Dialog"));

            }
        });

        dialog.setNegativeButton(getString(R.string.alarm_dialog_negative), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining still opens the app as usual and then closes the launcher.
                dialog.cancel();

                startAppNormally();
                DingLauncher.this.finish();
            }
        });

        dialog.show();
    }

    private void startAppNormally() {
        try {
            // The file can be read only if the app has been launched before.
            File file = new File(getFilesDir() + "first_launch.txt");

            // Any exception from here on lands in the tutorial branch, not only a missing file.
            FileInputStream inputStream = new FileInputStream(file);
            StringWriter writer = new StringWriter();

            IOUtils.copy(inputStream, writer, "UTF-8");
            inputStream.close();
            Intent intent = new Intent(DingLauncher.this, AlarmSettingActivity.class);

            // Both branches start the next screen as the root of a fresh task, with the same three
            // flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // This file doesn't exist, which means the app is not launched before.=> Go to Tutorial
            Intent intent = new Intent(DingLauncher.this, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private class versionCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Android does not allow network calls on the main thread, so the check runs here.
            return getIsLatestVersion();
        }

        @Override
        protected void onPostExecute(Boolean p) {
            // Runs on the main thread with the check's result. getIsLatestVersion returns a
            // primitive, so p is never null here.
            super.onPostExecute(p);
            if (!p) {
                showUpdateDialog();
            } else {
                startAppNormally();
                DingLauncher.this.finish();
            }

        }
    }
}
