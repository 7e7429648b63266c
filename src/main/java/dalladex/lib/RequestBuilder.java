/*
 * Describes an HTTP request and either hands it to SensorFusion.executeRequest or performs a file
 * upload itself. Setters return the builder for chaining, and the getters expose its state to the
 * executing code and to the CameraPipelineHooks that add headers. uploadFile streams a local file
 * with PUT, reporting progress and the final status through a ContextUploadCallback. sendAsync
 * passes the executed result to a ResponseListener. The hooks object is captured when the builder
 * is constructed.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

final class RequestBuilder {
  /**
   * Shared default for new builders; this anonymous implementation overrides none of the
   * interface's methods.
   */
  private static CameraPipelineHooks defaultCallbacks = new CameraPipelineHooks() {};
  private final String url;
  private final Context context;
  private String method = "GET";
  private String body;
  /**
   * Exposed through getTimeoutMs; uploadFile ignores it and sets its own fixed 30-second timeouts.
   */
  private int timeoutMs = 20000;
  private boolean encrypt = true;
  /**
   * Nothing in this class fills this map; getHeaders hands out this same instance, so callers
   * modify it directly.
   */
  private HashMap<String, String> headers = new HashMap<>();
  private CameraPipelineHooks callbacks;
  @Nullable
  private ContextUploadCallback listener;
  private LMFileInfo fileInfo;

  /**
   * Replaces the shared hooks; only builders created afterwards pick them up, because the
   * constructor copies the current value.
   */
  static void setAuthHeaderPopulator(CameraPipelineHooks callbacks){
    defaultCallbacks = callbacks;
  }

  RequestBuilder(String url, Context context){
    AppLogger.getInstance(context);
    this.url = url;
    this.context = context;
    callbacks = defaultCallbacks;
  }

  RequestBuilder setMethod(String method) {
    this.method = method;
    return this;
  }

  RequestBuilder setBody(String body) {
    this.body = body;
    return this;
  }

  RequestBuilder setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
    return this;
  }
  

  RequestBuilder setFileInfo(LMFileInfo fileInfo){
    this.fileInfo = fileInfo;
    return this;
  }

  void sendAsync(@NonNull ResponseListener listener) {
    // The request runs inside executeRequest, and the listener is then called on the same thread
    // with the returned status and message; nothing here is deferred.
    GenerateVideo video =
            SensorFusion.executeRequest(this);
    listener.onResponse(context,
        video.status,
        video.message);
  }

  void uploadFile(@NonNull ContextUploadCallback callback) {
    this.listener = callback;
    ContextUploadCallback listener = this.listener;
    Context context = this.context;
    LMFileInfo fileInfo = this.fileInfo;

    int statusCode = 0;
    String response = null;
    HttpURLConnection httpConn = null;
    BufferedOutputStream os = null;
    BufferedInputStream bis = null;
    File f = null;
    long dataSent = 0;
    long fileSize = 0;
    long lastInformedState = 0;
    // Progress threshold of 307,200 bytes.
    long UPDATE_FREQ = 300 * 1024;

    // Without file info the callback gets onFileNotFound only, never onResponse.
    if(fileInfo == null) {
      AppLogger.getInstance(context).logErrorToFile("HTTPClient", "uploadFileSync", "No file given for upload");
      if(listener != null) {
        listener.onFileNotFound();
      }
      return;
    }
    String.format("run:UploadFile request:%s url:%s file:%s contentType:%s", hashCode(), url, fileInfo.filePath, fileInfo.contentType);
    try {
      // On API level 19 and below, a TlsSocketFactory becomes the process-wide default for HTTPS;
      // if installing it fails, the error is swallowed and the upload proceeds.
      if (Build.VERSION.SDK_INT <= 19) {
        try {
          HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        } catch (Exception e) {

          new StringBuilder("Error - ").append(e.getMessage());
          SystemUtil.getStackTrace(e);
        }
      }

      URL urlObj = new URL(url);
      httpConn = (HttpURLConnection) urlObj.openConnection();
      httpConn.setConnectTimeout(30000);
      httpConn.setReadTimeout(30000);
      httpConn.setDoOutput(true);
      httpConn.setRequestMethod("PUT");
      if(fileInfo.contentType != null) {
        httpConn.setRequestProperty("Content-Type", fileInfo.contentType);
      }

      f = new File(fileInfo.filePath);
      fileSize = f.length();
      // Fixed-length streaming sends the body without buffering it whole, and the declared length
      // must equal the bytes written, so the file must not change size during the upload.
      httpConn.setFixedLengthStreamingMode(f.length());
      httpConn.setRequestProperty("Content-Length", String.valueOf(f.length()));
      // Hooks add their headers after the content headers and before the output stream opens,
      // because headers can no longer be set once writing begins.
      callbacks.populateAllHeaders(this, httpConn);

      os = new BufferedOutputStream(httpConn.getOutputStream());

      final int BUFFER_SIZE;
      // Uses a 4 KiB buffer under the low-speed preference, otherwise 8 KiB.
      if (PrefsStore.isLowTransferSpeeds(context)) {
        BUFFER_SIZE = 1024 * 4;
      } else {
        BUFFER_SIZE = 1024 * 8;
      }
      final byte[] buffer = new byte[BUFFER_SIZE];
      bis = new BufferedInputStream(new FileInputStream(fileInfo.filePath));
      while (bis.available() > 0) {
        int sent = bis.read(buffer);
        if (sent < 0) {
          break;
        }
        os.write(buffer, 0, sent);
        os.flush();
        dataSent += sent;
        // With 8 KiB reads, dataSent first exceeds 307,200 after 38 reads (311,296 bytes) and
        // triggers a report; the next report comes once more than 300 KiB beyond that has been
        // sent.
        if (dataSent - lastInformedState > UPDATE_FREQ) {
          if (listener != null) {
            listener.dataSent(dataSent);
          }
          lastInformedState = dataSent;
        }
      }

      // A final report with the total is always made, even if the loop just reported the same
      // figure or nothing was sent.
      if (listener != null) {
        listener.dataSent(dataSent);
      }
      // The body must be finished before getResponseCode is read.
      os.close();
      statusCode = httpConn.getResponseCode();
      response = SensorFusion.readResponseBody(httpConn);
      bis.close();
    } catch(FileNotFoundException e) {
      e.printStackTrace();
      new StringBuilder("Error - ").append(e.getMessage());
      SystemUtil.getStackTrace(e);
      // The logged canReadFile value is true when the file is not readable.
      boolean isFileNotPresent = (f != null) && !f.exists();
      boolean canReadFile = (f != null) && !f.canRead();
      AppLogger.getInstance(context).logErrorToFile("HTTPClient", "uploadFileSync",
          "FileNotFoundException : isFileNotPresent: " + isFileNotPresent + ", canReadFile : " + canReadFile
              + ", filePath: " + fileInfo.filePath + ", callstack: " + SystemUtil.getStackTrace(e));
      // A missing file ends with onFileNotFound and no onResponse; a file that exists but could
      // not be opened is reported as status 510.
      if(isFileNotPresent) {
        if(listener != null) {
          listener.onFileNotFound();
        }
        return;
      }
      statusCode = 510;
      response = "File not in filesystem";
    } catch(Exception e){
      e.printStackTrace();
      new StringBuilder("Error - ").append(e.getMessage());
      SystemUtil.getStackTrace(e);
      // statusCode keeps whatever it held when the exception hit: 0 if no response code had been
      // read yet.
      response = e.getMessage();
    } finally {
      // Runs on every path through the try, including the missing-file return, so the connection
      // and the file stream are released.
      if(httpConn!=null) {
        httpConn.disconnect();
      }
      if(bis != null) {
        try {
          bis.close();
        } catch (Exception e) {
          SystemUtil.getStackTrace(e);
        }
      }

      String.format("run:UploadFile request:%s fileSize:%s dataSent:%s", hashCode(), fileSize, dataSent);
    }

    // Reached on every path through the try except the missing-file return.
    if(listener!=null){
      listener.onResponse(context, statusCode, response);
    }
  }

  /**
   * Splitting the URL and rebuilding it with the multi-argument URI constructor percent-encodes
   * characters that are illegal in a URI; for example, a path "/a b" becomes "/a%20b". Malformed
   * input throws.
   */
  URL buildNormalizedUrl() throws Exception {
    URL _url = new URL(url);
    URI uri = new URI(_url.getProtocol(), _url.getUserInfo(),
        _url.getHost(), _url.getPort(), _url.getPath(),
        _url.getQuery(), _url.getRef());
    return uri.toURL();
  }

  String getUrl() {
    return url;
  }

  Context getContext() {
    return context;
  }

  String getMethod() {
    return method;
  }

  String getBody() {
    return body;
  }

  boolean isEncrypt() {
    return encrypt;
  }

  int getTimeoutMs() {
    return timeoutMs;
  }

  HashMap<String, String> getHeaders() {
    return headers;
  }

  CameraPipelineHooks getCallbacks() {
    return callbacks;
  }

  @Override
  public final String toString() {
    return "RequestBuilder{"+ "url='" + url + '\'' +
        ", context=" + context +
        ", method=" + method +
        ", body='" + body + '\'' +
        ", encrypt=" + false +
        ", timeout=" + timeoutMs +
        "}";
  }
}
