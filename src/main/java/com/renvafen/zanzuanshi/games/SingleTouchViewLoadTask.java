/*
 * Downloads an image with a plain GET on a background thread, reads the whole body into memory and
 * decodes it into a Bitmap, which onPostExecute gives to the SingleFingerView on the main thread.
 * A non-200 status, an IOException or bytes that do not decode all end in null, and that null is
 * still passed to the view.
 */
package com.renvafen.zanzuanshi.games;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renvafen.zanzuanshi.games.touchview.SingleFingerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at params[0] off the main thread and hands it to the SingleFingerView.
 */
public class SingleTouchViewLoadTask extends AsyncTask<String, Void, Bitmap> {

    private SingleFingerView mSingleTouchView = null;

    public SingleTouchViewLoadTask(SingleFingerView singleTouchView) {
        this.mSingleTouchView = singleTouchView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is read; execute must be given at least one, or this throws.
        String uri = params[0];
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The one-second limit applies to reads only; no connect timeout is set here.
            conn.setReadTimeout(1000);
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] picByte = baos.toByteArray();
                return BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the return above, so streams are closed and the
            // connection dropped on success as well as failure.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // May be null here, and is passed on as is.
        mSingleTouchView.setImageBitmap(bitmap);
    }
}
