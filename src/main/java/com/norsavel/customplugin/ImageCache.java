/*
 * Stores, looks up, measures and deletes cached images for a Cordova web page, with each action
 * running on the Cordova thread pool so the calling thread returns at once. execute picks a
 * handler by action name; each handler registers a RequestContext in the shared activeRequests map
 * under the caller's object id, does its file work in a background Runnable, answers through that
 * context, and removes the entry in a finally block. The cache actions work inside one folder
 * under external storage, and every path built from a caller-supplied name goes through
 * checkInCacheFolder before it is written, read or deleted. clean_pub deletes a separate folder.
 */
package com.norsavel.customplugin;

import Decoder.BASE64Decoder;

import android.os.Environment;
import android.util.Log;

import com.norsavel.hxyche.util.FileSizeUtil;
import com.norsavel.hxyche.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageCache extends CordovaPlugin{
	private static final String TAG = "ImageCache";
	
	// 本应用的图片缓存地址
	private static final String img_cache_folder_path = Environment.getExternalStorageDirectory()+"/hxyche/";
	
	/**
	 * Pending requests keyed by the object id passed from JavaScript, guarded by locking on the
	 * map itself. A second request with the same id replaces the first entry, and whichever of
	 * them finishes first removes the key.
	 */
	private static HashMap<String, RequestContext> activeRequests = new HashMap<String, ImageCache.RequestContext>();
    /**
     * Argument layout per action: cache takes (JSON list, replace flag, id), read and clean_file
     * take (name, id), and getsize, clean and clean_pub take (id).
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        boolean ret = true;

        if (action.equals("cache")) {

            final String img_64_str = args.getString(0);
            cache(img_64_str, args, callbackContext);
        } else if(action.equals("read")){
        	final String img_md5_name = args.getString(0);
            read(img_md5_name, args, callbackContext);
        } else if(action.equals("getsize")){
            getSize(args, callbackContext);
        } else if(action.equals("clean")){
            clean(args, callbackContext);
        }  else if(action.equals("clean_pub")){
            clean_pub(args, callbackContext);
        }  else if(action.equals("clean_file")){
            clean_file(args, callbackContext);
        } else{
            // Returning false makes Cordova report the action as invalid to the caller.
            ret = false;
        }
        return ret;
    }
    
	/**
	 * Pairs a request's input string with its callback so the background task can answer it; the
	 * aborted flag suppresses both the work and the reply.
	 */
	private static final class RequestContext {
        final String img_64_str;
        final CallbackContext callbackContext;
        boolean aborted;
        RequestContext(String img_64_str, CallbackContext callbackContext) {
            this.img_64_str = img_64_str;
            this.callbackContext = callbackContext;
        }
        
        /**
         * Locking on the context keeps the aborted check and the send together, so no reply goes
         * out once aborted is seen as true.
         */
        void sendPluginResult(PluginResult pluginResult) {
            synchronized (this) {
                if (!aborted) {
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }
    }
    
    /**
     * args[1] is the replace flag and args[2] the request id; args[0] is the JSON list passed in
     * as img_64_str1.
     */
    private void cache(final String img_64_str1, JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	final String is_replace_old = args.getString(1);
        final String objectId = args.getString(2);
        final RequestContext context = new RequestContext(img_64_str1, callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	// Decoding and disk writes run off the calling thread; the result comes back later through
    	// the callback.
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// Checked once before any work starts; a request is not stopped once it has passed
				// this point.
				if (context.aborted) {
                    // Request aborted.
                    return;
                }
				
				if (img_64_str1 == null) {
		            context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err_img_str_is_null"));
		        } else {
		        	BASE64Decoder decoder = new BASE64Decoder();//base64解码 
		        	
		        	//1、判断图片缓存是否存在
		        	File file = new File(img_cache_folder_path);
		        	if(!file.exists()){
		        		file.mkdir();
		        	}

		        	// Any exception ends the loop and the whole request reports ERROR. Files
		        	// already written for earlier entries stay on disk.
		        	try {
		        		  
		        		// Input is a JSON array of objects, each with a "name" used as the file
		        		// name and an "elephant" field holding the base64 image text.
		        		List<Map> mList = JsonUtil.parseJsonToList(img_64_str1);
		        		for(int i =0;i<mList.size();i++){
		        			Map m = mList.get(i);
		        			// A missing name becomes "", so the path is the folder itself; its
		        			// canonical form lacks the trailing separator, so checkInCacheFolder
		        			// throws and the request fails.
		        			String img_md5_name = m.get("name")==null?"":m.get("name").toString();
		        			String img_64_str =  m.get("elephant")==null?"":m.get("elephant").toString();
			        		// Strips only the JPEG and PNG data-URI prefixes; any other prefix is
			        		// left in the text given to the decoder.
			        		img_64_str = img_64_str.replace("data:image/jpeg;base64,", "");
			        		img_64_str = img_64_str.replace("data:image/png;base64,", "");
			            	//MD5来作为缓存图片的名称
			        		String newImgFilePath = img_cache_folder_path +img_md5_name;
			        		// Rejects names that resolve outside the cache folder before the file
			        		// is opened for writing.
			        		checkInCacheFolder(newImgFilePath);
			        		File cache_img_file = new File(newImgFilePath);
			        		// An existing file is rewritten only when the replace flag allows it,
			        		// so repeated calls with the same name normally keep the first image.
			        		if(!cache_img_file.exists()){
			        			Log.e(TAG,newImgFilePath+"保存");
			        			byte[] b = decoder.decodeBuffer(img_64_str);
				            	for(int j=0;j<b.length;++j) {
				    				if(b[j]<0) {
				    					//byte 加 256 后溢出回原值
				    					b[j]+=256;
				    				}
				    			}
				            	OutputStream out = new FileOutputStream(newImgFilePath);
				            	try {
				            		out.write(b);
				            		out.flush();
				            	} finally {
				            		out.close();
				            	}
				            	
			        		}else {
			        			// Only the exact string "yes" replaces the file; any other value,
			        			// including "YES", keeps the old one.
			        			if("yes".equals(is_replace_old)){
			        				Log.e(TAG,newImgFilePath+"替换");
			        				byte[] b = decoder.decodeBuffer(img_64_str);
					            	for(int j=0;j<b.length;++j) {
					    				if(b[j]<0) {
					    					//byte 加 256 后溢出回原值
					    					b[j]+=256;
					    				}
					    			}
					            	OutputStream out = new FileOutputStream(newImgFilePath);
					            	try {
					            		out.write(b);
					            		out.flush();
					            	} finally {
					            		out.close();
					            	}
			        			}else {
			        				Log.e(TAG,newImgFilePath+"已经存在");
			        			}
			        			
			        		}
			            	
						}
		            	
		            	// A single OK with no payload is sent after every entry has been handled.
		            	context.sendPluginResult(new PluginResult(PluginResult.Status.OK));
		        	} catch (Exception e) {
		        		Log.e(TAG,"err:"+e.getMessage());
		        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
		        	} finally{
		        		// Runs on success and on failure so the id never stays in the map.
		        		synchronized (activeRequests) {
		                    activeRequests.remove(objectId);
		                }
		        	}
		        }
			}
		});
    }
    
    /**
     * args[1] is the request id. The reply is the full file path, or an empty string when the
     * image is not cached.
     */
    private void read(final String img_md5_name, JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	Log.d(TAG, "read: "+img_md5_name);
    	final String objectId = args.getString(1);
    	final RequestContext context = new RequestContext(img_md5_name, callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if (context.aborted) {
                    // Request aborted.
                    return;
                }
				
				if (img_md5_name == null) {
		            context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err_img_str_is_null"));
		        } else {
		        	//1、判断图片缓存是否存在
		        	File file = new File(img_cache_folder_path);
		        	if(!file.exists()){
		        		file.mkdir();
		        	}

		        	try {
		        			String img_path = img_cache_folder_path +img_md5_name;
		        			checkInCacheFolder(img_path);
				            File f = new File(img_path);
				            
				            // A missing file is still an OK result; callers tell hit from miss by
				            // checking for the empty string.
				            if(f.exists()){
				            	context.sendPluginResult(new PluginResult(PluginResult.Status.OK, img_path));
				            }else {
				            	context.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
				            }
		        	} catch (Exception e) {
		        		Log.e(TAG,"err:"+e.getMessage());
		        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
		        	}finally{
		        		synchronized (activeRequests) {
		                    activeRequests.remove(objectId);
		                }
		        	}
		        }
			}
		});
    }
    
    /**
     * Throws when the canonical form of path is not inside the cache folder. For example, a name
     * of "../x" resolves to a sibling of the folder under external storage and is rejected.
     */
    private static void checkInCacheFolder(String path) throws IOException {
    	// The appended separator prevents a sibling such as ".../hxyche2/a" from passing the
    	// prefix test against ".../hxyche".
    	String base = new File(img_cache_folder_path).getCanonicalPath() + File.separator;
    	if (!new File(path).getCanonicalPath().startsWith(base)) {
    		throw new IOException("invalid file name: " + path);
    	}
    }
    
    //获取图片缓存文件的大小
    private void getSize(JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	Log.d(TAG,"start to get cache file size! ");
    	// The request id is the only argument.
    	final String objectId = args.getString(0);
    	final RequestContext context = new RequestContext("", callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if (context.aborted) {
                    // Request aborted.
                    return;
                }

	        	try {
	        		String fileSize = "0B";
	        		File dir = new File(img_cache_folder_path);
		        	// A missing folder is created and reported as "0B" without calling
		        	// FileSizeUtil; otherwise the reply is the size text that FileSizeUtil
		        	// returns.
		        	if(!dir.exists()){
		        		dir.mkdir();
		        	}else{
		        		fileSize = FileSizeUtil.getAutoFileOrFilesSize(img_cache_folder_path);
		        	}
		        	Log.d(TAG,"文件夹大小:"+fileSize);
            		context.sendPluginResult(new PluginResult(PluginResult.Status.OK, fileSize));
	        	} catch (Exception e) {
	        		Log.e(TAG,"err:"+e.getMessage());
	        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
	        	} finally{
	        		synchronized (activeRequests) {
	                    activeRequests.remove(objectId);
	                }
	        	}
			}
		});
    }
    
    //图片缓存清理
    private void clean(JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	Log.d(TAG,"start to clean cache folder! ");
    	// The request id is the only argument. The folder contents are handed to
    	// FileSizeUtil.deleteFolderFile with false as its second argument.
    	final String objectId = args.getString(0);
    	final RequestContext context = new RequestContext("", callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if (context.aborted) {
                    // Request aborted.
                    return;
                }

	        	try {
	        		// The reply is this fixed JSON text whenever no exception occurs, including
	        		// when the folder did not exist.
	        		String returnStr = "{\"size\":\"0B\",\"msg\":\"缓存清理成功!\"}";
		        	File file = new File(img_cache_folder_path);
		        	if(file.exists()){
		        		FileSizeUtil.deleteFolderFile(img_cache_folder_path, false);
		        	}
            		context.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnStr));
	        	} catch (Exception e) {
	        		Log.e(TAG,"err:"+e.getMessage());
	        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
	        	} finally{
	        		synchronized (activeRequests) {
	                    activeRequests.remove(objectId);
	                }
	        	}
			}
		});
    }
    
  //单个缓存图片清理
    private void clean_file(JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	Log.d(TAG,"start to clean cache folder! ");
    	// args[0] is the cached file name and args[1] the request id.
    	final String img_md5_name = args.getString(0);
    	final String objectId = args.getString(1);
    	final RequestContext context = new RequestContext("", callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if (context.aborted) {
                    // Request aborted.
                    return;
                }

	        	try {
	        		String returnStr = "{\"size\":\"0B\",\"msg\":\"缓存清理成功!\"}";
		        	File file = new File(img_cache_folder_path);
		        	// When the cache folder is missing, neither the path check nor the delete
		        	// runs, and the request still reports OK.
		        	if(file.exists()){
		        		checkInCacheFolder(img_cache_folder_path+img_md5_name);
		        		FileSizeUtil.deleteFile(img_cache_folder_path+img_md5_name);
		        	}
            		context.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnStr));
	        	} catch (Exception e) {
	        		Log.e(TAG,"err:"+e.getMessage());
	        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
	        	} finally{
	        		synchronized (activeRequests) {
	                    activeRequests.remove(objectId);
	                }
	        	}
			}
		});
    }
    //发布商品的图片缓存清理
    private void clean_pub(JSONArray args, final CallbackContext callbackContext) throws JSONException{
    	Log.d(TAG,"start to clean cache folder! ");
    	// The request id is the only argument; this action targets the folder built below rather
    	// than img_cache_folder_path.
    	final String objectId = args.getString(0);
    	final RequestContext context = new RequestContext("", callbackContext);
        synchronized (activeRequests) {
            activeRequests.put(objectId, context);
        }
    	cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if (context.aborted) {
                    // Request aborted.
                    return;
                }

	        	try {
	        		
	        		// Built from getAbsolutePath() plus "/hyxche" with no trailing separator, so
	        		// it names a different folder from the cache folder used by the other actions.
	        		String img_cache_pub_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hyxche";
	        		String returnStr = "{\"size\":\"0B\",\"msg\":\"缓存清理成功!\"}";
		        	File file = new File(img_cache_pub_path);
		        	if(file.exists()){
		        		FileSizeUtil.deleteFolderFile(img_cache_pub_path, false);
		        	}
		        	Log.e(TAG, "发布商品的图片删除成功!");
            		context.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnStr));
	        	} catch (Exception e) {
	        		Log.e(TAG,"err:"+e.getMessage());
	        		context.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "err:"+e.getMessage()));
	        	} finally{
	        		synchronized (activeRequests) {
	                    activeRequests.remove(objectId);
	                }
	        	}
			}
		});
    }
}
