/*
 * Classifies files by extension and size, and funnels upload requests into one shared UploadQueue
 * while broadcasting their progress, completion and cancellation to registered listeners.
 * requestUpload gives each request a private listener whose callbacks forward into
 * sendUploadProgressEvent, sendUploadComplete and sendUploadCancel, which fan out to every
 * registered IUploadListener. Progress is delivered on the thread the request reports it from,
 * while completion and cancellation are posted to the application's UI handler. Callers reach the
 * helper through getSingleInstance, so they all share the listener list and the queue.
 */
package helper;

import com.velvemex.hubtalk.MyApplication;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import network.upload.UploadQueue;
import network.upload.UploadRequest;

public class UploadHelper {
    /**
     * The lists hold lowercase names only and are matched case-sensitively, so photo.JPG is not
     * recognised as an image.
     */
    private static final String[] image_support_extension = {"png", "jpg", "gif", "bmp", "jpeg"};
    private static final String[] video_support_extension = {"flv", "mov", "avi", "mkv", "mp4"};
    private static final String[] voice_support_extension = {"mp3", "wma", "wav"};
    private static final String[] doc_support_extension = {"ppt", "doc", "xls", "pdf", "xlsx",
            "ai", "psd", "hwp", "txt", "pptx", "docx"};
    private static final String[] zip_support_extension = {"7z", "zip", "alx", "egg", "rar"};
    public final static float ONE_KB_SIZE_IN_BYTE = 1024;
    public final static float ONE_MB_SIZE_IN_BYTE = ONE_KB_SIZE_IN_BYTE * ONE_KB_SIZE_IN_BYTE;
    /**
     * 10 MiB is 10,485,760 bytes; isAvailableSendImageType accepts sizes up to and including this
     * value.
     */
    public final static float FILE_SEND_SIZE_BYTE = ONE_MB_SIZE_IN_BYTE * 10;
    /**
     * 300 MiB is 314,572,800 bytes; isOverMaxFileSize reports true from exactly this size upward.
     */
    public final static float MAX_FILE_SIZE_BYTE = ONE_MB_SIZE_IN_BYTE * 300;

    /**
     * Copy-on-write lets the UI-thread Runnables iterate while listeners are added or removed, and
     * the synchronized blocks make the contains-then-add check atomic.
     */
    private final CopyOnWriteArrayList<IUploadListener> upLoadListeners = new CopyOnWriteArrayList<IUploadListener>();
    public UploadQueue uploadQueue = new UploadQueue();

    private static volatile UploadHelper instance;

    /**
     * Double-checked locking: the volatile field makes a thread that sees a non-null instance also
     * see it fully built, and the second check inside the lock stops two threads from both
     * creating one.
     */
    public static UploadHelper getSingleInstance() {
        if (instance == null) {
            synchronized (UploadHelper.class) {
                if (instance == null) {
                    instance = new UploadHelper();
                }
            }
        }
        return instance;
    }

    public boolean isSupportFile(String filePath) {
        // An extension is supported if it appears in any of the five lists; a path without a dot
        // is tested as a whole.
        return isImageFile(filePath) || isVideoFile(filePath) || isVoiceFile(filePath)
                || isDocFile(filePath) || isZipFile(filePath);
    }

    public boolean isImageFile(String filePath) {
        return containsExtension(image_support_extension, getExtension(filePath));

    }

    public boolean isVideoFile(String filePath) {
        return containsExtension(video_support_extension, getExtension(filePath));
    }

    public boolean isVoiceFile(String filePath) {
        return containsExtension(voice_support_extension, getExtension(filePath));
    }

    public boolean isDocFile(String filePath) {
        return containsExtension(doc_support_extension, getExtension(filePath));
    }

    public boolean isZipFile(String filePath) {
        return containsExtension(zip_support_extension, getExtension(filePath));
    }

    public boolean containsExtension(String[] array, String value) {
        // binarySearch needs sorted input, so the array passed in is sorted in place first. For
        // the static lists this reorders them once, and later sorts leave them unchanged.
        Arrays.sort(array);
        int result = Arrays.binarySearch(array, value);
        return result >= 0;
    }

    public String getFileSizeText(long nSize) {

        // The thresholds are binary: 1023 prints 1023Bytes, 1536 prints 1.50KB and 1,572,864
        // prints 1.50MB.
        if (nSize < ONE_KB_SIZE_IN_BYTE) {
            return nSize + "Bytes";

        } else if (nSize < ONE_MB_SIZE_IN_BYTE) {
            return bytesToKB(nSize) + "KB";

        } else {
            return bytesToMB(nSize) + "MB";
        }
    }

    public String bytesToMB(long nSize) {
        // Output has two fixed decimals with the default locale's separator, computed from a float
        // quotient.
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeMB = nSize / ONE_MB_SIZE_IN_BYTE;
        return df.format(sizeMB);
    }

    public String bytesToKB(long nSize) {
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKB = nSize / ONE_KB_SIZE_IN_BYTE;
        return df.format(sizeKB);
    }

    public String getExtension(String path) {
        // Without a dot, lastIndexOf returns -1 and the whole path is returned. If only a
        // directory name has a dot, the text after that dot is returned.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public String getFileName(String serverFilePath) {
        // Without a slash, the whole string is returned.
        return serverFilePath.substring(serverFilePath.lastIndexOf("/") + 1);
    }

    public void addUpLoadListener(IUploadListener upLoadListener) {
        synchronized (upLoadListeners) {
            // Duplicates are detected by equals, so a listener registered twice is notified once.
            if (upLoadListeners.contains(upLoadListener))
                return;

            upLoadListeners.add(upLoadListener);
        }
    }

    public void removeUploadListener(IUploadListener listener) {
        synchronized (upLoadListeners) {
            if (upLoadListeners.size() == 0)
                return;
            upLoadListeners.remove(listener);
        }
    }

    private void sendUploadProgressEvent(final UploadRequest request,
            final String callbackKey, final long current, final long length) {
        synchronized (upLoadListeners) {
            // Listeners run synchronously on the reporting thread while the list's lock is held.
            // An exception stops delivery to the remaining listeners for that event and does not
            // reach the caller.
            try {
				if (upLoadListeners.size() != 0) {
				    for (final IUploadListener listener : upLoadListeners) {
				        if (listener != null) {
				        	listener.onUploadProcess(request, callbackKey, current, length);
				        }
				    }
				}
			} catch (Exception e) {
			}
        }
    }

    /**
     * Completion is posted to the UI handler. The list is iterated there as it stands when the
     * Runnable runs, not when the event occurred; adding or removing listeners meanwhile is safe.
     */
    private void sendUploadComplete(final UploadRequest request, final String callbackKey, final String result) {
        synchronized (upLoadListeners) {
            try {
				if (upLoadListeners.size() != 0) {
				    // Nothing is posted when the list is empty at event time, even if a listener
				    // registers before the UI thread would have run.
				    MyApplication.getUiHandler().post(new Runnable() {
				        @Override
				        public void run() {
				        	try {
	    				            for (IUploadListener listener : UploadHelper.this.upLoadListeners) {
	    				                if (listener != null) {
	    				                    listener.onUploaded(request, callbackKey, result);
	    				                }
	    				            }
							} catch (Exception e) {
							}
				        }
				    });
				}
			} catch (Exception e) {
			}
        }
    }
    
    
    /**
     * Delivered like completion: posted to the UI handler and iterated there.
     */
    private void sendUploadCancel(final String callbackKey, final boolean canceledByUser) {
    	
        synchronized (upLoadListeners) {
            try {
				if (upLoadListeners.size() != 0) {
				    MyApplication.getUiHandler().post(new Runnable() {
				        @Override
				        public void run() {
				        	try {
								for (IUploadListener listener : UploadHelper.this.upLoadListeners) {
									if (listener != null) {
										listener.onUploadCanceled(callbackKey, canceledByUser);
									}
								}
							} catch (Exception e) {
							}
				        }
				    });
				}
			} catch (Exception e) {
			}
        }
    }
    
    public static enum UPLOAD_TYPE {
        PROFILE("1"), IMAGE("2"), FILE("3"), MEDIA("4");

        private String type;

        UPLOAD_TYPE(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public static UPLOAD_TYPE getUploadType(String type) {
            try {
                // Matching is by constant name, not by the numeric code: 'file' gives FILE, while
                // '3', an unknown name or null falls back to IMAGE.
                return valueOf(type.toUpperCase());

            } catch (Exception ex) {
            }
            return IMAGE;
        }
    }

    public void requestUpload(String localPath, String callbackKey, UPLOAD_TYPE type) {
        
    	// Each request gets its own listener that only forwards to the broadcast methods, so
    	// registered listeners see every request and tell them apart by callbackKey.
    	UploadRequest request = new UploadRequest(localPath, callbackKey, type,
    			new IUploadListener() {
            @Override
            public void onUploadProcess(UploadRequest r, String id, long current, long length) {
                sendUploadProgressEvent(r, id, current, length);
            }

            @Override
            public void onUploaded(UploadRequest r, String id, String path) {
                sendUploadComplete(r, id, path);
            }

			@Override
			public void onUploadCanceled(String id, boolean isClosedByClientLeave) {
				sendUploadCancel(id, isClosedByClientLeave);
			}
        });

        uploadQueue.enqueue(request);
    }
    
    
    public void cancelUpload(String callbackKey) {
    	// Delegates to the queue using the same callbackKey given to requestUpload.
    	uploadQueue.cancelRequest(callbackKey);
    }
    
    
    public void cancelAllUpload(boolean canceledByUser) {
    	uploadQueue.cancelAllRequest(canceledByUser);
    }
    
    
    public boolean isAvailableSendImageType(long fileSize) {
    	return fileSize <= FILE_SEND_SIZE_BYTE;
    }
    
    
    public boolean isOverMaxFileSize (long fileSize) {
    	if (fileSize >= MAX_FILE_SIZE_BYTE) {
    		return true;
    	}
    	return false;
    }

    /**
     * Implemented by callers that register through addUpLoadListener, and by the per-request
     * forwarder built in requestUpload.
     */
    public interface IUploadListener {
        void onUploadProcess(UploadRequest r, String callbackKey, long current, long length);
        void onUploaded(UploadRequest r, String callbackKey, String serverPath);
        void onUploadCanceled(String callbackKey, boolean isClosedByClientLeave);
    }
}
