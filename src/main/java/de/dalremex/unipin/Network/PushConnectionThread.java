/*
 * Runs one push connection per thread instance. It connects a socket created in the constructor,
 * logs in, then reads fixed 192-byte frames and hands each one to a PushMessageTask on its own
 * thread. When reading ends, the finally block stops keep-alives and tells PushService. What
 * happens next depends on stopRequested: an abort through abortConnection just shuts down, while a
 * lost connection closes the socket, clears the service's connection and may schedule a reconnect.
 * Because the socket is created once, each instance can connect only once.
 */
package de.dalremex.unipin.Network;

import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * A thread to run the client socket in the background, and talk with the PushService server.
 * 
 * @see PushService
 */
final class PushConnectionThread extends Thread {

  final PushService service;

  private final String host;
  private final int port;
  private final Socket socket;
  /**
   * Volatile because the thread calling abortConnection writes it and the run thread reads it.
   */
  private volatile boolean stopRequested = false;

  /**
   * Public constructor.
   */
  public PushConnectionThread(PushService service, String host, int port) {
    this.service = service;
    this.host = host;
    this.port = port;
    socket = new Socket();
  }

  /**
   * Checks whether the network is connected.
   * 
   * @return true if network is connected, false otherwise.
   */
  private boolean isNetworkConnected() {
    NetworkInfo networkInfo = service.cm.getActiveNetworkInfo();
    return networkInfo == null ? false : networkInfo.isConnected();
  }
  
  public final void sendKeepAlive() throws IOException {
	  // The keep-alive is a 4-byte big-endian zero. It can be written from another thread while
	  // run is blocked reading.
	  byte[] keepAlive = ByteBuffer.allocate(4).putInt(0).array();
	  socket.getOutputStream().write(keepAlive);
	  PushService.log("Keep-alive sent.");
  }

  /**
   * Requests to close the connection.
   */
  public final void abortConnection() {
    PushService.log("Connection aborting.");
    // Set before the socket is closed, so the resulting read failure or end of stream in run takes
    // the abort path and schedules no reconnect.
    stopRequested = true;
    try {
      socket.shutdownOutput();
    } catch (IOException ignore) {
    }
    try {
      socket.shutdownInput();
    } catch (IOException ignore) {
    }
    try {
      socket.close();
    } catch (IOException ignore) {
    }
    // Waits until run has finished, retrying join after interrupts. It must not be called from
    // this thread itself, since join would then wait forever.
    while (true) {
      try {
        join();
        break;
      } catch (InterruptedException ignore) {
      }
    }
  }

  /**
   * Tries to establish a connection to the server and reads messages in from the server.
   */
  @Override
  public final void run() {
    Socket socket = this.socket;
    Log.v("PushService", "PushServiceThread started, ID=" + Thread.currentThread().getId());
    long connTimestamp = System.currentTimeMillis();
    try {
      socket.connect(new InetSocketAddress(host, port), 20000);
      PushService.log("Connection established to " + socket.getInetAddress() + ":" + port);
      // After each successful connect, 10 seconds is stored as the retry interval in the service
      // settings.
      long retryInterval = 10000L;
      // set current retry interval
      service.settings.edit().putLong("de.dalremex.unipin.PushService.RetryInterval", retryInterval).commit();

      service.startKeepAlives();

      InputStream dIn = socket.getInputStream();
      OutputStream dOut = socket.getOutputStream();
      ByteBuffer nr = ByteBuffer.allocate(4);
      // login command
      nr.putInt(1);
      byte[] loginPayload = service.username.getBytes();
      byte[] loginMsg = new byte[nr.array().length + loginPayload.length];
      for (int i = 0; i < nr.array().length; i++)
    	  loginMsg[i] = nr.array()[i];
      for (int i = nr.array().length; i < nr.array().length + loginPayload.length; i++)
    	  loginMsg[i] = loginPayload[i - nr.array().length];
      dOut.write(loginMsg);
      Log.v("PushService", "Login as " + service.username);
      byte[] block = new byte[192];
      // read incoming messages
      while (true) {
          // a frame is 192 bytes, which may arrive in pieces
          int filled = 0;
          // Keeps reading into the rest of the block until 192 bytes are filled or read returns
          // -1.
          for (int n = 0; filled < block.length && (n = dIn.read(block, filled, block.length - filled)) >= 0; filled += n)
            ;
          // Fewer than 192 bytes means the stream ended mid-frame or before a frame, so the read
          // loop stops.
          if (filled == block.length) {
        	  byte[] frame = new byte[4];
        	  for (int i = 0; i < frame.length; i++)
        		  frame[i] = block[i];
        	  // The first four bytes, read as a big-endian int, are passed to PushMessageTask as
        	  // its message type.
        	  int length = ByteBuffer.wrap(frame).getInt();
        	  byte[] data = new byte[188];
        	  for (int i = 4; i < data.length; i++)
        		  data[i] = block[i];
        	  String message = new String(data, "UTF-8");
        	  
          
              // A separate thread per frame keeps slow HTTP work from blocking the socket read, so
              // frames may be handled out of order.
              Thread t = new Thread(new PushMessageTask(this, length, message));
              t.start();
          } else {
            if (!stopRequested) {
              PushService.log("Server closed connection unexpectedly.");
            }
            break;
          }
      }
    } catch (IOException e) {
        PushService.log("Unexpected I/O error: " + e.toString());
    } catch (Exception e) {
        PushService.log("Unknown error in PushService connect: " + e.toString());
    } finally {
      service.cancelKeepAlive();
      PushService.connectionClosed();
      if (stopRequested) {
        PushService.log("Connection aborted, shutting down.");
      } else {
        PushService.log("Connection lost, closing socket.");
        try {
          // On a lost connection this thread closes the socket itself, then clears the connection
          // while holding the service's lock.
          socket.close();
        } catch (IOException ignore) {
        }
        synchronized (service) {
          service.clearConnection();
        }
        // A reconnect is scheduled only while a network is up; otherwise ConnectivityReceiver
        // starts one when connectivity returns.
        if (isNetworkConnected()) {
          PushService.log("Scheduling reconnect.");
          service.scheduleReconnect(connTimestamp);
        }
      }
    }
  }

}
