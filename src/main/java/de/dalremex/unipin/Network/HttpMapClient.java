/*
 * Talks to the map server over HTTP and HTTPS: it downloads map tiles, files and avatars, probes
 * the map file's length and sends form-encoded POST requests. The base URL and session id are
 * plain mutable fields, and the session id is only stored and handed back, never sent by these
 * methods. Every network failure ends in a null result, or -1 for the length probe, so callers
 * must check for these. Position estimate posts are merged with the previous estimate if it is
 * recent enough, using the two parallel history vectors.
 */
package de.dalremex.unipin.Network;

import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

public final class HttpMapClient implements MapServerApi {
    private String sessionId = null;
    private String baseUrl = null;
    /**
     * positionHistory and timestamps are parallel lists: index i of each belongs to the same
     * position estimate, so they are always added to and removed from together.
     */
    private Vector positionHistory;
    private Vector timestamps;
    
    public HttpMapClient(String baseUrl) {
        this.baseUrl = baseUrl;
        positionHistory = new Vector();
        timestamps = new Vector();
        //disables HTTP keep-alive and prefers IPv4
        System.setProperty("http.keepAlive", "false");
        System.setProperty("java.net.preferIPv4Stack", "true");
    }
    
    @Override
    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public final String getSessionId() {
        return sessionId;
    }

    //Loads the image data of a map tile from server.
    @Override
    public final byte[] loadMapTile(int x, int y, int zoom, int layer) {
        byte[] fileContent = null;
        
            String zoomFactor = String.valueOf(zoom);
            String row = String.valueOf(y);
            String col = String.valueOf(x);
            // Row is y and column is x, and the layer directory is offset by two; for example x=3,
            // y=5, zoom=2, layer=0 gives "/mapdata/Layer2/2/5/3.png".
            fileContent = fetchBytes("/mapdata/" + "Layer" + String.valueOf(layer+2) + "/" + zoomFactor + "/" + row + "/" + col + ".png");
        	if(fileContent == null) {
        		Log.d("MAPTILE", "Not Found: /mapdata/" + "Layer" + String.valueOf(layer+2) + "/" + zoomFactor + "/" + row + "/" + col + ".png");
    		}
        
        return fileContent;
    }

    //Retrieves complete file content from server.
    @Override
    public final synchronized byte[] fetchBytes(String path) {
        URL connectURL = null;
        HttpsURLConnection conn = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream buffer = null;

        try {
            connectURL = new URL(baseUrl + path);
            // baseUrl must use https here: for any other scheme this cast throws a
            // ClassCastException, which none of the catch blocks handles.
            conn = (HttpsURLConnection) connectURL.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Retrieve the response body as an InputStream.
                bis = new BufferedInputStream(conn.getInputStream());
                buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int ch;
                // Reads 1024-byte chunks until read returns -1, which collects the whole body in
                // memory.
                while ((ch = bis.read(bytes)) != -1) {
                    buffer.write(bytes, 0, ch);
                }
                buffer.close();
                bis.close();

                return buffer.toByteArray();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    //Retrieves the content length of the map file from server.
    @Override
    public final long fetchContentLength() {
        URL connectURL = null;
        long contentLength = -1;

        try {
            connectURL = new URL(baseUrl + "/files/navmap.cmf");
            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            conn.setConnectTimeout(10000);
            contentLength = conn.getContentLength();

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        }

        return contentLength;
    }

    @Override
    public final String postRequest(String xml, String targetMethod) {
    	// In update-check-only mode, every target except "/updatecheck" returns null without any
    	// network access.
    	if(MapScrollApplication.updateCheckOnly == true && targetMethod.compareTo("/updatecheck") != 0) {
    		return null;
    	}
        URL connectURL = null;
        String responseMessage = null;
        int totalCount = 0;

        try {
            // Worked example with D = Constants.defaultDelayMs: A posted at t=0 sends "A". B
            // posted at t=1000 sends "AB" if 1000 < D. C posted at t=5000 drops A, and sends "BC"
            // if 4000 < D, otherwise only "C".
            if (targetMethod.compareTo("/positionestimate") == 0) {
                long timestampNow = new Date().getTime();
                // Removing one entry when two are stored, before adding the new one, keeps the
                // history at most two entries long.
                if (positionHistory.size() > 1) {
                    positionHistory.remove(0);
                    timestamps.remove(0);
                }

                timestamps.add(timestampNow);
                positionHistory.add(xml);

                String data = "";
                for (int i = 0; i < positionHistory.size(); i++) {
                    // The age test is strict, so an entry exactly defaultDelayMs old is left out.
                    // The new entry has age 0 and is always included.
                    if (timestampNow - ((Long) timestamps.elementAt(i)).longValue() < Constants.defaultDelayMs) {
                        data += (String) positionHistory.elementAt(i);
                    }
                }

                // The merged payload is the raw XML strings joined with no separator.
                xml = data;
            }

            connectURL = new URL(baseUrl + targetMethod);
            HttpsURLConnection conn = (HttpsURLConnection) connectURL.openConnection();

            try {

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Short 2-second connect and read timeouts; a timeout lands in the inner catch and
                // the method returns null.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The whole payload is URL-encoded as one string, not as key=value pairs.
                // URL-encoded text is ASCII, so the byte count used for Content-Length matches
                // what the default-charset writer sends.
                String data = URLEncoder.encode(xml, "UTF-8");
                conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Retrieve the response body as an InputStream.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int ch;

                byte[] bytes = new byte[1024];

                while ((ch = bis.read(bytes)) != -1) {
                    buffer.write(bytes, 0, ch);
                    totalCount += ch;
                }

                buffer.close();
                bis.close();


                // An empty body leaves the result null. A non-empty body is URL-decoded, which
                // also turns '+' into a space.
                if (totalCount > 0) {
                    responseMessage = URLDecoder.decode(buffer.toString(), "UTF-8");
                }

            } catch (Exception e) {
                Log.v("Error", "First Error in post method\n" + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            Log.v("Error", "Second Error in post method");
            e.printStackTrace();
        }

        return responseMessage;
    }

    @Override
    public final byte[] fetchAvatar(String url) {
        URL connectURL = null;
        HttpURLConnection conn = null;

        try {
            String gravatarUrl = baseUrl + "/avatar/";
            connectURL = new URL(gravatarUrl + url);

            conn = (HttpURLConnection) connectURL.openConnection();
            conn.setConnectTimeout(2000);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Retrieve the response body as an InputStream.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int ch;

                byte[] bytes = new byte[1024];

                while ((ch = bis.read(bytes)) != -1) {
                    buffer.write(bytes, 0, ch);
                }

                buffer.close();
                bis.close();

                return buffer.toByteArray();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }


        return null;
    }

    @Override
    public final void setSessionId(String session) {
        sessionId = session;
    }
}
