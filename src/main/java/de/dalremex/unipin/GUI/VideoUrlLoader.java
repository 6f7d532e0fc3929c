/*
 * Asks a video server for a stream URL. It posts the intent's pathinfo extra as the request body,
 * reads a JSON reply and stores its url field as the activity's videoUri, then hands over to
 * VideoSetupTask on the UI thread.
 */
package de.dalremex.unipin.GUI;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoUrlLoader implements Runnable {
    final StreamActivity activity;

    VideoUrlLoader(StreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The server address comes from shared preferences, with a built-in default when none
            // is stored.
            String serverUrl = activity.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).getString("de.dalremex.unipin.VideoServerAddress", "https://map-server.example/video.php");
            HttpPost httpPost = new HttpPost(serverUrl);
            StringEntity content = new StringEntity(activity.getIntent().getStringExtra("pathinfo"));
            httpPost.setEntity(content);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity);
            JSONObject jsonObject = new JSONObject(result);
            String url = jsonObject.getString("url");
            // On an IOException or JSONException this assignment is skipped, and videoUri keeps
            // its prior value.
            activity.videoUri = Uri.parse(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted after success and after either caught failure, so setup and the dialog dismissal
        // still run.
        activity.runOnUiThread(new VideoSetupTask(this));
    }
}
