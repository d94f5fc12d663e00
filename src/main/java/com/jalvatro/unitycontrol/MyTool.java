/*
 * Static file helpers for the recordings: taking a frame from a video, saving a bitmap as PNG, and
 * listing files by extension as JSON. RecordControl chains the first two to make a thumbnail.
 * GetFilesName also deletes matching files that have an underscore in the name while it lists.
 */
package com.jalvatro.unitycontrol;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTool {
	
	public static void saveMyBitmap(Bitmap mBitmap,String bitNamePath){
        // No file is written when no frame could be taken.
        if (mBitmap == null) {
            return;
        }
        File f = new File(bitNamePath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // PNG is lossless, so the quality value 100 has no effect on it.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closed in its own try, so a failed flush still reaches close.
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }   
    } 
	
	/**   
	 * 获取视频文件截图   
	 *    
	 * @param filePath 视频文件的路径   
	 * @return Bitmap 返回获取的Bitmap   
	 */   
	public static Bitmap getVideoThumbnail(String filePath) { 
	    Bitmap bitmap = null; 
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever(); 
	         
	    try { 
	        retriever.setDataSource(filePath); 
	        // Any failure leaves bitmap null, which saveMyBitmap treats as nothing to write.
	        bitmap = retriever.getFrameAtTime(); 
	    }  
	    catch(IllegalArgumentException e) { 
	        e.printStackTrace(); 
	    }  
	    catch (RuntimeException e) { 
	        e.printStackTrace(); 
	    }  
	    finally { 
	        try { 
	            retriever.release(); 
	        }  
	        catch (RuntimeException | IOException e) { 
	            e.printStackTrace(); 
	        } 
	    } 
	     
	    return bitmap; 
	} 
	
	public static String GetFilesName(String Path,String Extension) {

		File[] files = new File(Path).listFiles();
		// Null when the path is not a readable folder.
		if (files == null)
			return "";

		JSONObject msg = new JSONObject();
		int j = 0;
		// Walks the array from its last entry to its first.
		for (int i = files.length; i >= 1; i--) {
			
			File f = files[i - 1];
			if (f.isFile()) {
				if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))
				{ 
					// Segment files such as clip_1.mp4 are deleted here rather than listed.
					if(f.getName().contains("_"))
					{
						f.delete();
					}
					else
					{
						j++;
						try {
							// Keys count up from "1", giving {"1":"b.mp4","2":"a.mp4"} for two
							// listed files.
							msg.put(""+j, f.getName());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		String str;
		if(j == 0)
			str = "";
		else
			str = msg.toString();
		
		return str;
	    }
}
