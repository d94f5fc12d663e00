/*
 * Records video in numbered segments for one name. start and resume add a SurfaceView over the
 * current activity at the given position and size; when its surface is created, a Record is made
 * for segment <fileName>_<fileCount> and run. pause, stop and surfaceDestroyed end the current
 * Record and drop the surface, and resume raises fileCount before adding the next one.
 * combinationVideos then merges or renames the segments into <fileName>.mp4, stop writes a
 * thumbnail from segment 1, and delete removes the segments, the merged file and the thumbnail.
 */
package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class RecordControl implements SurfaceHolder.Callback
{
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;
	private int posX,posY,width,height;
	private String fileName;
	/**
	 * Set when a Record starts and cleared by pause and stop, so a surface created again in the
	 * meantime does not start a second Record.
	 */
	private boolean isRec = false;
	/**
	 * Number of the current segment, counting from 1; start, pause, resume, pause, resume, stop
	 * leaves 3, meaning segments _1 to _3.
	 */
	private int fileCount = 0;
    private Record record;
	
	public void start(String _fileName,int _posX,int _posY,int _width,int _height)
	{
		Log.i("unity", _fileName+" "+_posX+" "+_posY+" "+_width+" "+_height+" ");
		this.fileName = _fileName;
		this.posX = _posX;
		this.posY = _posY;
		this.width = _width;
		this.height = _height;
		fileCount = 1;
		set();
	}

	
	public void set()
	{
		Activity a = UnityPlayer.currentActivity;
		surfaceview = new SurfaceView(a);
        SurfaceHolder holder = surfaceview.getHolder();
        holder.addCallback(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WindowManager wm = a.getWindowManager();

		// The screen size is only logged; placement uses the given values.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		Log.i("unity", screenWidth+" "+screenHeight);
		params.width = this.width;
		params.height = this.height;
		
		// The left and top margins put the view's top-left corner at posX, posY.
		params.setMargins(this.posX, this.posY, 0, 0);
		
		a.addContentView(surfaceview, params);
		surfaceview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	public void stop()
	{
		isRec = false;
		
		 if(record != null)
         {
         	record.stopRecord();
        	record = null;
        	surfaceview.destroyDrawingCache();
    		// The callback is removed so the dropped surface no longer calls back into this
    		// object.
    		surfaceHolder.removeCallback(this);
    		surfaceview = null;
    		surfaceHolder = null;
         }
		
		 // Saved also when a pause already ended the last segment. The thumbnail is taken from
		 // <name>_1.mp4, which is renamed or deleted by combinationVideos. Stop therefore has to
		 // come before saving.
		 saveVideoThumb();
	}
	
	public void pause()
	{
		isRec = false;
		
		if(record != null)
        {
        	record.stopRecord();
        	record = null;
        	surfaceview.destroyDrawingCache();
    		surfaceHolder.removeCallback(this);
    		surfaceview = null;
    		surfaceHolder = null;
        }
	}
	
	public void resume()
	{
		fileCount ++;
		
		set();
	}
	
	public void combinationVideos(String _callerName,String _functionName)
	{
		// Two or more segments are merged by a background Combination, which reports to Unity when
		// it is done; a single segment is just renamed from _1 to the final name, and "success" is
		// sent at once.
		if(fileCount >= 2)
		{
			Combination mCombination = new Combination(fileName,fileCount,_callerName,_functionName);
			mCombination.execute();
		}
		else
		{
			String root = Environment.getExternalStorageDirectory().toString();
			String oldPath = root + "/Examplesoft/MP4/"+fileName+"_1"+".mp4";
			String newPath = root + "/Examplesoft/MP4/"+fileName+".mp4";
			
			File f1 = new File(oldPath);
			f1.renameTo(new File(newPath));
			
			UnityPlayer.UnitySendMessage(_callerName, _functionName, "success");
			
		}
	}
	
	public void saveVideoThumb()
	{
		String root = Environment.getExternalStorageDirectory().toString();

		Bitmap mBitmap = MyTool.getVideoThumbnail(root + "/Examplesoft/MP4/"+fileName+"_1"+".mp4");
		MyTool.saveMyBitmap(mBitmap,root + "/Examplesoft/MP4/"+fileName+".png");
		
		UnityPlayer.UnitySendMessage("AndroidAndUnityAct", "saveVideoThumbDone", "success");
	}
	
	public void delete()
	{
		String Path = "";
		String root = Environment.getExternalStorageDirectory().toString();
		
		// With fileCount 3, clip_1.mp4 to clip_3.mp4 are removed, then clip.mp4 and clip.png.
		if(fileCount >= 2)
		{
			for(int i = 1;i<=fileCount;i++)
			{
				Path = root + "/Examplesoft/MP4/"+fileName+"_"+ i + ".mp4";
				File fileMp4_N = new File(Path);
				if (fileMp4_N.exists())
				{
					fileMp4_N.delete();
				}
			}
		}
		else
		{
			String oldPath = root + "/Examplesoft/MP4/"+fileName+"_1"+".mp4";
			File f1 = new File(oldPath);
			if (f1.exists())
			{
				f1.delete();
			}
		}
			
		Path = root + "/Examplesoft/MP4/"+fileName+ ".mp4";
			
		File fileMp4 = new File(Path);
		if (fileMp4.exists())
		{
			fileMp4.delete();
		}
			
		Path = root + "/Examplesoft/MP4/"+fileName+ ".png";
			
		File filePng = new File(Path);
		if (filePng.exists())
		{
			filePng.delete();
		}
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("unity", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.i("unity", "surfaceCreated");
		if(!isRec)
		{
			isRec = true;
			surfaceHolder = holder;
			record = new Record(surfaceview,surfaceHolder,fileName+"_"+fileCount);
			// run is called directly on the callback's thread, not in a new Thread.
			record.run();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.i("unity", "surfaceDestroyed");
		
		 if(record != null)
         {
         	record.stopRecord();
        	record = null;
        	surfaceview.destroyDrawingCache();
    		surfaceHolder.removeCallback(this);
    		surfaceview = null;
    		surfaceHolder = null;
         }
	}

}
