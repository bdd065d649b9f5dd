/*
 * Sends HTTP requests over one reused client connection and reads their responses back in order,
 * reporting each outcome to a DispatchCallback. Callers first send one or more request headers
 * through sendRequest, which opens a socket on demand. They then call receiveResponses, which
 * flushes and reads until the connection's response count catches up with its request count. Each
 * 200 response has its body drained and triggers onEventSent; a non-200 status, a reply older than
 * HTTP/1.1 or a Connection: close header ends the round and closes the socket. setListener must be
 * called before receiveResponses reads any response.
 */
package com.jalvedex.analytics.dispatch;

import com.jalvedex.utils.Logger;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.Header;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpUploader {

  /**
   * Created once and rebound to a fresh socket by ensureConnected after each close.
   */
  DefaultHttpClientConnection connection = new DefaultHttpClientConnection();
  HttpHost target;
  SocketFactory socketFactory;
  DispatchCallback listener;
  /**
   * Cleared when a response forbids reuse; ensureConnected sets it back to true for each new
   * socket.
   */
  boolean keepAlive = true;
  int statusCode;
  
  public HttpUploader(HttpHost target) {
    this(target, new PlainSocketFactory());
  }
  
  public HttpUploader(HttpHost target, SocketFactory socketFactory) {
    this.target = target;
    this.socketFactory = socketFactory;
  }

  /**
   * Opens a new socket only when there is no open connection, so requests sent back to back share
   * one socket until it is closed. A new socket may be kept alive again.
   */
  private void ensureConnected() throws IOException {
    if (connection != null && connection.isOpen()) {
      // reuse the connection
    } else {
      HttpParams params = new BasicHttpParams();
      Socket socket = socketFactory.createSocket();
      socket = socketFactory.connectSocket(socket, target.getHostName(),
          target.getPort(), null, 0, params);
      connection.bind(socket, params);
      // A freshly bound socket starts out reusable, whatever the previous socket's last response
      // said.
      keepAlive = true;
    }
  }

  /**
   * Acts only on an open connection, and an IOException from close is swallowed, so callers never
   * see a failure here.
   */
  private void closeConnection() {
    if (connection != null && connection.isOpen()) {
      try {
        connection.close();
      } catch (IOException e) {
      }
    }
  }

  public void receiveResponses() throws IOException, HttpException {
    connection.flush();

    if (Logger.debugEnabled) {
      Logger.debug("Analytics: enter sendRequests");
    }
    HttpConnectionMetrics metrics = connection.getMetrics();
    // Both counts come from the connection's metrics; with three requests sent and none read, the
    // loop reads three responses unless one of them stops it early.
    while (metrics.getResponseCount() < metrics.getRequestCount()) {
      HttpResponse response = connection.receiveResponseHeader();
      ProtocolVersion version = response.getStatusLine().getProtocolVersion();
      // A reply below HTTP/1.1 switches the callback to one request per round and closes the
      // socket after this response.
      if (!version.greaterEquals(HttpVersion.HTTP_1_1)) {
        listener.setPipelining(false);
        keepAlive = false;
      }
      Header[] closeHeaders = response.getHeaders("Connection");
      if (closeHeaders != null) {
          for (Header closeHeader : closeHeaders) {
              if ("close".equalsIgnoreCase(closeHeader.getValue())) {
                  listener.setPipelining(false);
                  keepAlive = false;
              }
          }
      }
      
      statusCode = response.getStatusLine().getStatusCode();
      // A non-200 status stops the loop and closes the connection, so any later pipelined
      // responses are not read; the status code itself is passed to setStatusCode.
      if (statusCode != HttpStatus.SC_OK) {
        listener.setStatusCode(statusCode);
        closeConnection();
        return;
      }

      connection.receiveResponseEntity(response);
      HttpEntity entity = response.getEntity();
      org.apache.http.util.EntityUtils.consume(entity); // httpcore 4.4 consumeContent() reads nothing
      
      // Called once per 200 response, in the order the requests were sent.
      listener.onEventSent();
      // With reuse forbidden, the socket is closed right after this response and the method
      // returns.
      if (!keepAlive) {
          closeConnection();
          return;
      }
    }
    if (Logger.debugEnabled) {
      Logger.debug("Analytics: exit sendRequests");
    }
  }

  public void setListener(DispatchCallback listener) {
    this.listener = listener;
  }

  /**
   * Only the request line and headers are written, and they may stay buffered until the flush in
   * receiveResponses, so sendRequest calls must be followed by receiveResponses.
   */
  public void sendRequest(HttpRequest request) throws IOException, HttpException {
    ensureConnected();
    connection.sendRequestHeader(request);
  }

  public void close() {
    closeConnection();
  }
}
