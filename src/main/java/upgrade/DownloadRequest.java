/*
 * Downloads a URL into the app's download folder on a background AsyncTask and passes the local
 * path to the listener on the main thread. Creating a DownloadRequest starts the download at once.
 * The file is named after the last URL segment, and any old file with that name is deleted first.
 * onResult receives the path on success and an empty string on any failure. Progress strings are
 * published, but onProgressUpdate only hands them to the superclass.
 */
package upgrade;

import android.os.AsyncTask;

import helper.DownloadHelper;
import helper.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {

    public OnListener listener;

    public interface OnListener {
        void onResult(String path);
    }

    public DownloadRequest(String url, OnListener listener) {
        this.listener = listener;

        DownloadTask task = new DownloadTask();
        task.execute(url);
    }

    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {

            String array[] = url[0].split("/");
            String fileName = array[array.length - 1];

            String path = DownloadHelper.DOWNLOAD_PATH + fileName;

            Util.print("DownloadTask", url[0], path);

            File file = new File(path);
            if(file.exists())
                new File(path).delete();

            try {
                URL downloadUrl = new URL(url[0]);
                URLConnection conection = downloadUrl.openConnection();
                conection.connect();

                InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                OutputStream output = new FileOutputStream(path);

                int fileLenth = conection.getContentLength();

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // Percentage of the reported content length; for example 512 of 2048 bytes
                    // gives 512*100/2048 = 25, shown as "app.apk (25%)".
                    publishProgress(fileName + " (" + (int) total * 100 / fileLenth + "%)");
                }

                output.flush();
                output.close();
                input.close();

                return path;

            } catch (Exception e) {
                Util.print("DownloadTask", e.getMessage());
            }

            // An empty string tells the listener that the download failed.
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String path) {
            // Runs on the main thread, so the listener may touch the UI directly.
            listener.onResult(path);
        }
    }
}
