/*
 * A worker thread that drains an UploadQueue. It sends each request that is not cancelled as a
 * multipart/form-data POST with userSeq and type fields and the file under a generated name.
 * Progress, success and failure go to the request's listener. The thread ends once dequeue returns
 * null, first clearing itself from the queue. prevByte is shared between doProcessRequest and
 * writeFileField to space out progress calls.
 */
package network.upload;

import android.webkit.MimeTypeMap;

import helper.UploadHelper;
import helper.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.DebugLogger;

public class UploadThread extends Thread {
   /**
    * Each part starts with "--" plus this boundary and CRLF; the body ends with "--" boundary
    * "--". The same value goes in the Content-Type header.
    */
   private static String BOUNDARY = "*****b*o*u*n*d*a*r*y*****";
   private static String CRLF = "\r\n";
   private static String HYPHENS = "--";
   private UploadRequest currentRequest;
   public UploadQueue requestQueue;
   /**
    * Byte count at the last progress notice; reset for every request.
    */
   private long prevByte = 0L;

   UploadThread(UploadQueue requestQueue) {
      // This is a JVM-wide system property, so it turns off keep-alive for all HttpURLConnection
      // use in the process, not just this thread.
      System.setProperty("http.keepAlive", "false");
      this.requestQueue = requestQueue;
   }

   public UploadRequest getCurrentRequest() {
      return this.currentRequest;
   }

   public void run() {
      while(true) {
         // currentRequest is read from other threads by UploadQueue's cancel methods.
         this.currentRequest = this.requestQueue.dequeue();
         if(this.currentRequest == null) {
            this.requestQueue.clearThread();
            return;
         }

         // Skips requests that were cancelled while still pending.
         if(!this.currentRequest.isCanceled()) {
            this.doProcessRequest(this.currentRequest);
         }
      }
   }

   private void doProcessRequest(UploadRequest request) {
      DebugLogger.i("test", "uploadRequest doInBackground");

      try {
         this.prevByte = 0L;
         String userSeq = request.getUserSeq();
         UploadHelper.UPLOAD_TYPE type = request.getUploadType();
         String filePath = request.getRequestFilePath();
         DebugLogger.i("uploadRequest userSeq : " + userSeq);
         DebugLogger.i("uploadRequest type : " + type);
         DebugLogger.i("uploadRequest filePath : " + filePath);
         FileInputStream fileInputStream = new FileInputStream(filePath);
         URL url = new URL("http://file.example:7070/");
         HttpURLConnection conn = (HttpURLConnection)url.openConnection();
         conn.setDoInput(true);
         conn.setDoOutput(true);
         conn.setUseCaches(false);
         conn.setRequestMethod("POST");
         conn.setConnectTimeout(30000);
         conn.setReadTimeout(30000);
         conn.setRequestProperty("Connection", "Keep-Alive");
         conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
         conn.connect();
         DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
         writeFormField(dataStream, "userSeq", userSeq);
         writeFormField(dataStream, "type", type.getType());
         // The server gets a name made of a fixed prefix, the current time in milliseconds and the
         // extension from UploadHelper, not the original file name.
         String changedFileName = "HubTalk_" + System.currentTimeMillis() + "." + UploadHelper.getSingleInstance().getExtension(filePath);
         DebugLogger.i("upload writeFileField : changedFileName " + changedFileName);
         writeFileField(dataStream, "file", changedFileName, getMimeType(filePath), fileInputStream);
         // A cancel during the file write returns here without sending the closing boundary or
         // calling onUploaded; the listener was already told by cancel().
         if(request.isCanceled()) {
            return;
         }

         dataStream.writeBytes(HYPHENS + BOUNDARY + HYPHENS + CRLF);
         fileInputStream.close();
         dataStream.flush();
         dataStream.close();
         // The response is read only after the request body is flushed and closed.
         String result = getResponse(conn);
         DebugLogger.i("uploadRequest result : " + result);
         if(request.getCallback() != null) {
            request.getCallback().onUploaded(request, request.getKey(), result);
         }
      } catch (Exception e) {
         if(request.getCallback() != null) {
            request.getCallback().onUploadCanceled(request.getKey(), false);
         }

         e.printStackTrace();
      } catch (OutOfMemoryError e) {
         if(request.getCallback() != null) {
            request.getCallback().onUploadCanceled(request.getKey(), false);
         }
      }

   }

   private void writeFileField(DataOutputStream dataStream, String fieldName, String fieldValue, String type, FileInputStream fis) throws Exception {
      dataStream.writeBytes(HYPHENS + BOUNDARY + CRLF);
      dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fieldValue + "\"" + CRLF);
      dataStream.writeBytes("Content-Type: " + type + CRLF);
      dataStream.writeBytes(CRLF);
      // available() serves as the total for progress and sizes each chunk at up to 1024 bytes. For
      // example, 2500 bytes give chunks of 1024, 1024 and 452. An empty file gives a zero-length
      // read that returns 0, so the loop is skipped.
      long size = fis.available();
      long limit = 1024L;
      int bufferSize = (int)Math.min(size, limit);
      byte[] buffer = new byte[bufferSize];
      int result = fis.read(buffer, 0, bufferSize);
      long totalCount = 0L;

      for(; result > 0; result = fis.read(buffer, 0, bufferSize)) {
         dataStream.write(buffer, 0, bufferSize);
         totalCount += bufferSize;
         // Util.needUpdateNoti decides from the running total, the last reported count and the
         // size whether to notify; prevByte moves forward only when it does.
         boolean isUpdateNoti = Util.needUpdateNoti(totalCount, this.prevByte, size);
         if(isUpdateNoti) {
            this.prevByte = totalCount;
            if(this.currentRequest.getCallback() != null) {
               this.currentRequest.getCallback().onUploadProcess(this.currentRequest, this.currentRequest.getKey(), totalCount, size);
            }
         }

         // The next chunk is sized from the bytes still available, capped at 1024.
         bufferSize = (int)Math.min(fis.available(), limit);
      }

      DebugLogger.i("dataStream writeFileField : changedFileName " + result);
      dataStream.writeBytes(CRLF);
   }

   private void writeFormField(DataOutputStream dataStream, String fieldName, String fieldValue) throws Exception {
      dataStream.writeBytes(HYPHENS + BOUNDARY + CRLF);
      dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + CRLF);
      dataStream.writeBytes(CRLF);
      dataStream.writeBytes(fieldValue);
      dataStream.writeBytes(CRLF);
   }

   // Returns the text between <h2> and </h2> in the first chunk of the response
   private String getResponse(HttpURLConnection conn) throws Exception, OutOfMemoryError {
      // Only a single read of up to 1024 bytes is taken and the stream is closed at once, so later
      // bytes of the response are ignored.
      InputStream in = conn.getInputStream();
      DataInputStream inStream = new DataInputStream(in);
      int BUFF_SIZE = 1024;
      byte[] buff = new byte[BUFF_SIZE];
      int len = inStream.read(buff, 0, BUFF_SIZE);
      inStream.close();
      String result = "";
      if(len > 0) {
         result = new String(buff, 0, len);
         int startIndex = result.indexOf("<h2>");
         int endIndex = result.indexOf("</h2>");
         // The offset of 4 skips the "<h2>" tag itself.
         result = result.substring(startIndex + 4, endIndex);
      }

      return result;
   }

   /**
    * Looks up the MIME type from the path's extension through MimeTypeMap; the result is null when
    * no mapping is known.
    */
   private String getMimeType(String url) {
      String mimeType = null;
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      if(extension != null) {
         MimeTypeMap mime = MimeTypeMap.getSingleton();
         mimeType = mime.getMimeTypeFromExtension(extension);
      }

      return mimeType;
   }
}
