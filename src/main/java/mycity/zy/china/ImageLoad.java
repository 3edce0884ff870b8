/*
 * Loads images by URL on a new thread per request and returns each result through a Handler to the
 * thread that created the loader. Decoded drawables are kept in a soft-referenced map keyed by
 * URL. On a miss, loadImageFromUrl reads a file cached on external storage or fetches the image,
 * and the outcome goes to OnImageLoadListener. The volatile mAllowLoad flag, set by lock(),
 * unlock() and restore(), gates both the start of a load and the delivery of success callbacks.
 * The lock object is the monitor that blocked threads wait on until unlock() notifies them.
 */
package mycity.zy.china;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoad {
	private  Object lock = new Object();
	private volatile boolean mAllowLoad = true;
	/**
	 * Created with the constructing thread's Looper, so that thread needs one, and every listener
	 * callback runs on it.
	 */
	final Handler handler =new Handler();
	/**
	 * The system may reclaim soft-referenced drawables under memory pressure; an entry whose
	 * drawable is gone counts as a miss and is overwritten.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	 public void restore() {
	        // Only sets the flag; threads already blocked in wait stay blocked until unlock()
	        // notifies them.
	        mAllowLoad = true;
	    }

	    public void lock() {
	        // Requests started after this block before loading, while loads already running still
	        // finish but skip onImageLoad.
	        mAllowLoad = false;
	    }

	    public void unlock() {
	        mAllowLoad = true;
	        synchronized (lock) {
	            lock.notifyAll();
	        }
	    }
	    
	    public void loadImage(final Integer t, final String imageUrl,final
	    		 OnImageLoadListener imageLoadListener) {
	        // Load on a worker thread, waiting while loading is locked
	        new Thread(new Runnable() {
	            public void run() {
	                if (!mAllowLoad) {
	                	DebugUtil.debug("prepare to load");
	                    synchronized (lock) {
	                        try {
	                            // Checked again under the lock, so an unlock() since the first check is not missed.
	                            if (!mAllowLoad) lock.wait();
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }

	                // Checked again after waking, because an interrupted wait can return with the
	                // flag still false, and then the load is dropped with no callback.
	                if (mAllowLoad) {
	                    loadImage(imageUrl, t, imageLoadListener);
	                }
	            }
	        }).start();
	    }

	private void loadImage(final String mImageUrl, final Integer mt, final OnImageLoadListener mListener) {
		if (imageCache.containsKey(mImageUrl)) {
	        SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
	        final Drawable d = softReference.get();
	        if (d != null) {
	           
	        	handler.post(
           			 new Runnable() {
           				public void run() {
           					if (mAllowLoad) {
           						mListener.onImageLoad(mt, d);
                            }
           				}
           			 }
           		);    
	            return;
	        }
	    }
		 
		 try{       
			final Drawable d = loadImageFromUrl(mImageUrl);
	            
            // A null result is not cached but is still passed to onImageLoad.
            if (d != null) {
                imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
            }
            handler.post(
       			 new Runnable() {
       				public void run() {
       					if (mAllowLoad) {
       						mListener.onImageLoad(mt, d);
                        }
       				}
       			 }
       		);    
             
        } catch (IOException e) {
        	// Unlike the success paths, onError is delivered whether or not loading is locked.
        	handler.post(
          			 new Runnable() {
          				public void run() {
          					
          						mListener.onError(mt);
                           
          				}
          			 }
          		); 
        	e.getMessage();
        	e.printStackTrace();
            }

	}
	

		public static Drawable loadImageFromUrl(String url) throws IOException {
	        // Reads the image from the SD card cache when mounted, otherwise straight from the network
			 DebugUtil.debug(url);
			  Drawable drawable;  
				  // With storage mounted, each URL maps to one file named by MD5.getMD5(url) under
				  // icity in the external storage directory.
				  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					 File  file=new File(Environment.getExternalStorageDirectory()+"/icity/"+MD5.getMD5(url));
					  
						  if(!file.exists()){
						 URL imgurl = new URL(url);   
						         
						 InputStream s=(InputStream)imgurl.getContent();
						 DataInputStream in = new DataInputStream(s);    
						    
					     FileOutputStream out = new FileOutputStream(file);    
					     byte[] buffer = new byte[1024];    
					     int byteread = 0;    
					     try {
					     while ((byteread = in.read(buffer)) != -1)    
					     {    
					         out.write(buffer, 0, byteread);    
					     }    
					     } finally {
					     in.close();    
					     out.close(); 
					     // A copy cut short is not kept, so the next load downloads the image again.
					     if (byteread != -1) file.delete();
					     }
					     drawable = Drawable.createFromStream(s, "src");
					       	
					 	// The result comes from this recursive call, which now finds the file and
					 	// decodes it from disk.
					 	return loadImageFromUrl(url);
						  }else{
							  FileInputStream fis=new FileInputStream(file);
							  drawable = Drawable.createFromStream(fis, "src");
							  fis.close();
						  }
					}else{  
						 // Without mounted storage nothing is kept on disk, so every miss in the
						 // memory map fetches the image again.
						 URL m = new URL(url);   
				         InputStream ms = (InputStream)m.getContent();
				         drawable = Drawable.createFromStream(ms, "src");
				         ms.close();
				          
				     	}   
			     return drawable;  
	    }
		
	 /**
	  * Both methods run on the Handler's thread and receive the Integer given to loadImage, which
	  * lets callers match a result to its request.
	  */
	 public interface OnImageLoadListener {
	        public void onImageLoad(Integer t, Drawable drawable);
	        public void onError(Integer t);
	    }
}
