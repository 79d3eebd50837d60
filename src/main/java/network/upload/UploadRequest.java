/*
 * Carries the settings and listener for one file upload. It records the logged-in user's seq when
 * it is built. cancel sets a flag that UploadThread checks before starting an upload and after
 * writing the file, and it tells the listener whether the cancel was a preemption.
 */
package network.upload;

import activity.LoginHelper;

import helper.UploadHelper;

public class UploadRequest {
   private UploadHelper.IUploadListener callback;
   private String key;
   private String requestFilePath;
   private String userSeq;
   private UploadHelper.UPLOAD_TYPE uploadType;
   public boolean isCanceled;

   public UploadRequest(String key, String filePath, UploadHelper.UPLOAD_TYPE uploadType, UploadHelper.IUploadListener callback) {
      this.isCanceled = false;
      this.callback = callback;
      this.key = key;
      this.requestFilePath = filePath;
      // Taken once at construction, so a later login change does not alter a queued request.
      this.userSeq = LoginHelper.getSingleInstance().getLoginUserSeq();
      this.uploadType = uploadType;
   }

   public String getKey() {
      return this.key;
   }

   /**
    * Each call notifies the listener again, so cancelling twice sends two onUploadCanceled calls.
    */
   public void cancel(boolean isPreemption) {
      this.isCanceled = true;
      if(this.callback != null) {
         this.callback.onUploadCanceled(this.key, isPreemption);
      }

   }

   public boolean isCanceled() {
      return this.isCanceled;
   }

   public String getRequestFilePath() {
      return this.requestFilePath;
   }

   public String getUserSeq() {
      return this.userSeq;
   }

   public UploadHelper.UPLOAD_TYPE getUploadType() {
      return this.uploadType;
   }

   public UploadHelper.IUploadListener getCallback() {
      return this.callback;
   }
}
