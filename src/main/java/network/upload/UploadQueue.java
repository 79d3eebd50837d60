/*
 * Keeps a first-in, first-out list of upload requests that a single background UploadThread works
 * through. enqueue adds a request and starts a thread if none is alive; the thread calls dequeue
 * until it gets null, then calls clearThread and exits. Cancelling either flags the request now
 * running or cancels and removes pending ones. The requests list itself serves as the lock for
 * these changes.
 */
package network.upload;

import java.util.ArrayList;
import java.util.Iterator;

public class UploadQueue {
   /**
    * Used as the monitor for add, remove and cancel, as well as being the list.
    */
   private volatile ArrayList<UploadRequest> requests;
   private UploadThread requestThread;

   public UploadQueue() {
      this.requests = new ArrayList();
   }

   public void enqueue(UploadRequest request) {
      if(null == this.requests) {
         this.requests = new ArrayList();
      }

      synchronized(this.requests) {
         this.requests.add(request);
      }
      this.startRequestThread();
   }

   public UploadRequest dequeue() {
      // The size check outside the lock is a quick exit; it is repeated inside because another
      // thread may take the last item in between.
      if(this.requests != null && this.requests.size() > 0) {
         synchronized(this.requests) {
            if(this.requests.isEmpty()) {
               return null;
            }
            return this.requests.remove(0);
         }
      } else {
         return null;
      }
   }

   public void startRequestThread() {
      // A live thread will pick up the new item in its loop, so a new thread starts only when
      // there is none or it has finished.
      if(null == this.requestThread || !this.requestThread.isAlive()) {
         this.requestThread = new UploadThread(this);
         this.requestThread.start();
      }

   }

   public void cancelRequest(String key) {
      if(this.requests != null && this.requestThread != null) {
         synchronized(this.requests) {
            // The running request is no longer in the list, since dequeue removed it, so it is
            // only flagged. A pending match is cancelled and removed, and the break stops
            // iteration right after the remove. Both paths pass true as the preemption flag, and
            // key must be non-null once the list scan is reached.
            if(this.requestThread.getCurrentRequest() != null && this.requestThread.getCurrentRequest().getKey().equals(key)) {
               this.requestThread.getCurrentRequest().cancel(true);
            } else {
               Iterator<UploadRequest> iterator = this.requests.iterator();

               while(iterator.hasNext()) {
                  UploadRequest request = iterator.next();
                  if(key.equals(request.getKey())) {
                     request.cancel(true);
                     this.requests.remove(request);
                     break;
                  }
               }
            }

         }
      }
   }

   /**
    * Cancels the running request and every pending one with the given flag, then empties the list;
    * nothing happens if no thread was ever started.
    */
   public void cancelAllRequest(boolean isPreemption) {
      if(this.requests != null && this.requestThread != null) {
         synchronized(this.requests) {
            if(this.requestThread.getCurrentRequest() != null) {
               this.requestThread.getCurrentRequest().cancel(isPreemption);
            }

            Iterator<UploadRequest> iterator = this.requests.iterator();

            while(iterator.hasNext()) {
               UploadRequest request = iterator.next();
               request.cancel(isPreemption);
            }

            this.requests.clear();
         }
      }
   }

   /**
    * Called by UploadThread as it exits, so the next enqueue creates a fresh thread.
    */
   public void clearThread() {
      this.requestThread = null;
   }
}
