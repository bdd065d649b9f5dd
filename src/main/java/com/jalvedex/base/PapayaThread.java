/*
 * Runs the client's network loop on its own thread. It connects to serverHost on port 1237 and
 * sends the login. Then, on each pass, it reconnects when the link is down, reads and dispatches
 * one command packet, and updates the social hub and memory cache, taking about 50 ms per pass.
 * Each packet deserializes to a Vector whose first element is the Integer command id. The
 * ConnectionManager gets the first chance at it, and processCommands handles the rest, posting
 * UI-side work as small Runnable tasks. Setting stopped ends the loop.
 */
package com.jalvedex.base;

import android.graphics.Paint;

import com.jalvedex.AppBridge;
import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.net.Connection;
import com.jalvedex.net.ConnectionStateListener;
import com.jalvedex.social.internal.ConnectionManager;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Serializer;
import com.jalvedex.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class PapayaThread extends Thread implements ConnectionStateListener {
   /**
    * Shared by all instances and only incremented, once per loop pass.
    */
   static int loopCounter = 0;
   /**
    * Reconnect waits in milliseconds: timeout starts at baseTimeout, grows by 1000 after each
    * failed reconnect and is capped at maxTimeout.
    */
   static int baseTimeout = 5000;
   static int maxTimeout = 30000;
   /**
    * Null until connect() first runs; each connect() replaces it with a new Connection.
    */
   public Connection connection;
   public String papayaFact;
   public int lastStatus;
   public String errorMessage;
   /**
    * Starts as AppConstants.host and is replaced by command 201; connect() always uses the current
    * value.
    */
   String serverHost;
   /**
    * Checked at the top of each loop pass and before each receive, so the thread exits after the
    * current pass.
    */
   public boolean stopped;
   /**
    * End time of the previous pass's sleep; its initial zero makes the first sleep 1 ms.
    */
   long lastLoopTime;
   public Paint paint;
   int timeout;
   private ConnectionManager socialClient;

   public PapayaThread(ConnectionManager socialClient) {
      super();
      this.papayaFact = PapayaApp.getString(ResourceHelper.getStringId("base_fpapaya"));
      this.lastStatus = -1;
      this.errorMessage = null;
      this.serverHost = AppConstants.host;
      this.stopped = false;
      this.lastLoopTime = 0L;
      this.paint = new Paint();
      this.timeout = baseTimeout;
      this.socialClient = socialClient;
      // A saved "papayafact" entry replaces the resource default: its first Vector element is
      // used, an unreadable entry gives "", and a null load keeps the default.
      if(Serializer.exists("papayafact")) {
         byte[] saved = Serializer.load("papayafact");
         if(saved != null) {
            try {
               this.papayaFact = (String)((Vector)Serializer.deserialize(saved)).elementAt(0);
            } catch (Exception ex) {
               this.papayaFact = "";
            }
         }
      }

   }

   /**
    * cmds[0] is the Integer command id and the remaining elements are its arguments; command 9999
    * is never logged or acted on. Any Throwable from a handler is logged, so one bad packet does
    * not stop the loop.
    */
   private void processCommands(Vector cmds) {
      int cmd = ((Integer)cmds.elementAt(0)).intValue();
      if(cmd != 9999 && Logger.debugEnabled) {
         Logger.debug("recv %d", new Object[]{Integer.valueOf(cmd)});
      }

      // Commands the ConnectionManager handles skip the switch entirely.
      boolean handled = this.socialClient.dispatchCommand(cmd, cmds);

      try {
         if(!handled) {
            switch(cmd) {
            case 19:
               // Falls through to the shared break after showing cmds[1].
               AppBridge.showToast((String)cmds.elementAt(1));
            case 62:
            case 87:
            case 106:
            case 111:
            case 9999:
            case 10005:
               break;
            case 36:
               this.papayaFact = (String)cmds.elementAt(1);
               break;
            case 63:
               this.onVectorReceived((Vector)cmds.elementAt(1));
               break;
            case 71:
               // A positive compress value picks the task variant that also passes the extra
               // integer from cmds[3], which is 0 when absent.
               int compress = StringUtils.intAt(cmds, 1);
               Object tmpID = StringUtils.itemAt(cmds, 2);
               if(tmpID instanceof Number) {
                  int index = 0;
                  if(cmds.size() > 3) {
                     index = StringUtils.toInt(cmds.get(3));
                  }

                  if(compress > 0) {
                     DensityUtils.runOnUiThread(new WebCallNumberIntTask(this, tmpID, index));
                  } else {
                     DensityUtils.runOnUiThread(new WebCallNumberTask(this, tmpID));
                  }
               } else if(tmpID instanceof String) {
                  // id pair written as "first-second"
                  String[] arr = ((String)tmpID).split("-");
                  int first = StringUtils.toInt(arr[0]);
                  int second = arr.length > 1 ? StringUtils.toInt(arr[1]) : 0;
                  int extra = 0;
                  if(cmds.size() > 3) {
                     extra = StringUtils.toInt(cmds.get(3));
                  }

                  // Example: "12-34" gives first 12 and second 34 and is dispatched; "12" alone
                  // splits into one part and is dropped, as is any id with more than one dash.
                  if(arr.length == 2) {
                     if(compress > 0) {
                        DensityUtils.runOnUiThread(new WebCallThreeIntTask(this, first, second, extra));
                     } else {
                        DensityUtils.runOnUiThread(new WebCallTwoIntTask(this, first, second));
                     }
                  }
               }
               break;
            case 99:
               // Unlike command 19, the toast text here is at index 2.
               AppBridge.showToast((String)cmds.get(2));
               break;
            case 107:
               DensityUtils.runOnUiThread(new CheckDbVersionTask(this, cmds));
               break;
            case 108:
               DensityUtils.runOnUiThread(new ExecuteRequestTask(this, cmds));
               break;
            case 109:
               DensityUtils.runOnUiThread(new SetVisibilityTask(this, cmds));
               break;
            case 201:
               // switch to the given server and reconnect
               this.serverHost = (String)cmds.elementAt(1);

               try {
                  // Any close error is ignored so the reconnect to the new host still runs.
                  this.connection.close();
               } catch (Exception ignored) {
               }

               // The new connection needs its own login; if connect fails, the main loop retries
               // once timeout has passed.
               if(this.connect()) {
                  PapayaApp.getRmsStore().sendLogin();
               }
               break;
            case 602:
               // Stores the string in cmds[2] under the integer key in cmds[1] and commits at
               // once.
               PapayaApp.sequencer.setValue(StringUtils.intAt(cmds, 1), (String)StringUtils.itemAt(cmds, 2));
               PapayaApp.sequencer.commit();
               break;
            case 1000:
               // Type 1 carries a compressed, serialized command Vector in cmds[2], which is
               // decompressed and dispatched recursively; other types are only logged.
               int compressType = StringUtils.toInt(cmds.get(1));
               if(compressType == 1) {
                  byte[] data = (byte[])cmds.get(2);
                  byte[] uncompressed = FileUtils.decompress(new ByteArrayInputStream(data));
                  if(uncompressed != null) {
                     Vector cmdList = (Vector)Serializer.deserialize(uncompressed);
                     this.processCommands(cmdList);
                  } else {
                     Logger.warn("failed to decompress %s", new Object[]{cmds});
                  }
               } else {
                  Logger.warn("unknown compress type %d", new Object[]{Integer.valueOf(compressType)});
               }
               break;
            default:
               if(Logger.debugEnabled) {
                  Logger.debug("unknown POTP cmd: " + cmd);
               }
            }
         }
      } catch (Throwable t) {
         Logger.error(t, "process_commands");
      }

   }

   private void processNextPacket() {
      try {
         if(!this.stopped) {
            // A null result leaves nothing to dispatch this pass.
            byte[] data = this.connection.receive();
            if(data != null) {
               Vector command = (Vector)Serializer.deserialize(data);
               if(command != null) {
                  this.processCommands(command);
               }
            }
         }
      } catch (Exception ex) {
         // Deserialization and cast errors are logged so the loop continues.
         Logger.error(ex, "Error in process_commands");
      }

   }

   /**
    * Example: from 5000 ms, failures give 6000, 7000 and so on, until the 25th failure reaches the
    * 30000 ms cap.
    */
   private void increaseTimeout() {
      this.timeout += 1000;
      this.timeout = Math.min(this.timeout, maxTimeout);
   }

   @Override
   public void onStatusChanged(int oldStatus, int status) {
      // Only real transitions are forwarded, and only LOST and CONNECTED; other states are
      // ignored.
      if(oldStatus != status) {
         if(status == Connection.LOST) {
            this.socialClient.notifyConnectionLost();
         } else if(status == Connection.CONNECTED) {
            this.socialClient.notifyConnectionEstablished();
         }
      }

   }

   /**
    * Wraps cmd and args into a Vector [cmd, args...] and sends it. With no connection the command
    * is dropped, with a log line only when debug logging is on. A non-null connection does not
    * imply CONNECTED.
    */
   public void sendCommand(int cmd, Object ... args) {
      if(this.connection != null) {
         Vector v = new Vector();
         v.add(Integer.valueOf(cmd));

         for(int i = 0; i < args.length; ++i) {
            v.add(args[i]);
         }

         this.connection.send(v);
         if(Logger.debugEnabled) {
            Logger.debug("potp send: " + v);
         }
      } else if(Logger.debugEnabled) {
         Logger.debug("skip send cmd, con is null");
      }

   }

   /**
    * Empty hook called for command 63; a subclass can override it to consume the Vector.
    */
   public void onVectorReceived(Vector result) {
   }

   /**
    * Requires connect() to have run, because connection is null before that.
    */
   public boolean isConnected() {
      return this.connection.getState() == Connection.CONNECTED;
   }

   /**
    * Makes a single attempt, since the loop bound is 1, using a fresh Connection that reports
    * status changes to this thread. Overlay dialog 4 is shown around the attempt unless the
    * ConnectionManager is in thread mode. Success restores the base reconnect wait.
    */
   boolean connect() {
      boolean result = true;
      int retry = 0;
      if(!this.socialClient.isThreadMode()) {
         AppBridge.showOverlayDialog(4);
      }

      while(retry < 1) {
         this.connection = Connection.create(0, this);
         this.connection.connect(this.serverHost, 1237);
         ++retry;
         if(this.connection.getState() == Connection.CONNECTED) {
            break;
         }
      }

      if(!this.socialClient.isThreadMode()) {
         AppBridge.dismissOverlay(4);
      }

      if(this.connection.getState() != Connection.CONNECTED) {
         result = false;
      }

      if(result) {
         this.resetTimeout();
      }

      return result;
   }

   public void resetTimeout() {
      this.timeout = baseTimeout;
   }

   @Override
   public void run() {
      // Runs before the first connect and login.
      PapayaApp.getRmsStore().refresh();

      try {
         if(this.connect()) {
            PapayaApp.getRmsStore().sendLogin();
         } else if(!this.socialClient.isThreadMode()) {
            AppBridge.showOverlayDialog(6);
         }

         while(!this.stopped) {
            if(this.connection.getState() != Connection.CONNECTED) {
               // Reconnects only once timeout ms have passed since the connection's last activity,
               // so a failing server is retried at growing intervals.
               if(System.currentTimeMillis() - this.connection.lastActivity >= (long)this.timeout) {
                  if(this.connect()) {
                     PapayaApp.getRmsStore().sendLogin();
                  } else {
                     this.increaseTimeout();
                     if(!this.socialClient.isThreadMode()) {
                        AppBridge.showOverlayDialog(6);
                     }
                  }
               }
            }

            ++loopCounter;
            this.processNextPacket();
            PapayaApp.socialHub.update();
            TabBadgeCounter memCache = CacheManager.getMemoryCache();
            if(memCache != null) {
               memCache.refresh();
            }

            Thread.yield();
            // keep roughly 50 ms between loop iterations
            StringUtils.sleep(Math.max(1L, this.lastLoopTime + 50L - System.currentTimeMillis()));
            // Measured after the sleep, so the next wait subtracts only the next pass's work: 20
            // ms of work gives a 30 ms sleep, and more than 49 ms gives the 1 ms minimum.
            this.lastLoopTime = System.currentTimeMillis();
         }
      } catch (Exception ex) {
         // An exception escaping the loop is logged and the thread then exits.
         Logger.error(ex, "exception in PapayaThread");
      }

      Logger.info("PapayaThread exits");
   }
}
