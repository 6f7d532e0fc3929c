/*
 * Operations the app uses on the map server: tiles, files, avatars, POST requests, session id and
 * map length.
 */
package de.dalremex.unipin.Network;

public interface MapServerApi {
  void setBaseUrl(String baseUrl);

  String postRequest(String request, String method);

  String getSessionId();
  
  byte[] loadMapTile(int x, int y, int zoom, int type);
  
  byte[] fetchAvatar(String email);

  byte[] fetchBytes(String fileName);

  void setSessionId(String sessionId);

  long fetchContentLength();
}
