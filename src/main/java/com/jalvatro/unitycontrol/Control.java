/*
 * Bridges calls from Unity scripts to Android: toasts, a progress dialog, a confirm dialog,
 * database counts and rows, paths in the Examplesoft/MP4 folder, and segmented video recording. UI
 * work is posted to UnityPlayer.currentActivity with runOnUiThread, and later answers go back
 * through UnityPlayer.UnitySendMessage to the object and method Unity passed in. The static fields
 * are shared by all Control instances: mRecordControl is made by the first startVideo and used by
 * stop, pause, resume, delete and save, which do nothing before it exists; mSQLiteHelper is made
 * by the first database read and then reused.
 */
package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class Control
{
    public static RecordControl mRecordControl;
    public static MySQLiteHelper mSQLiteHelper;
    /**
     * Holds the dialog opened by showProgress(true); showProgress(false) dismisses it, so each
     * false call needs an earlier true call.
     */
    public static ProgressDialog proDialog;

    public void showToast(String text)
    {
        // Copied into finals so the anonymous Runnable can capture them.
        final String message = text;
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(a.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void showProgress(boolean isShow)
    {
        final Activity a = UnityPlayer.currentActivity;
        final boolean _isShow = isShow;
        
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (_isShow)
                {
                	proDialog = ProgressDialog.show(a, "", "保存中");
                }
                else
                {
                	proDialog.dismiss();
                	proDialog = null;
                }

            }
        });
    }
    
    public void showDialog(String _callerName,String _functionName)
    {
        final Activity a = UnityPlayer.currentActivity;
        final String callerNameF = _callerName;
        final String functionNameF = _functionName;
        
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	AlertDialog.Builder builder =new AlertDialog.Builder(a);
            	 builder.setMessage("确定删除");
                 builder.setTitle("删除此视频");
                 // The confirm button sends "ok" and the cancel button sends "quit" to the object
                 // and method Unity passed in.
                 builder.setPositiveButton("确定",  new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which) {
                	   dialog.dismiss();
                	   UnityPlayer.UnitySendMessage(callerNameF, functionNameF, "ok");
                   }
                 });
                 builder.setNegativeButton("取消",  new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which) {
                   	dialog.dismiss();
                   	UnityPlayer.UnitySendMessage(callerNameF, functionNameF, "quit");
                   }
                 });
                 builder.create().show();

            }
        });
    }
    
    public void setDBName(String name)
    {
    	// Only sets the static name on MySQLiteHelper; an mSQLiteHelper that already exists is
    	// kept and reused.
    	MySQLiteHelper.DATABASE_NAME = name;
    }
    
    public int getSingleItemCount(String tableName)
    {
    	Activity a = UnityPlayer.currentActivity;
    	// The helper is made once on first use and is shared by all three read methods.
    	if(mSQLiteHelper == null)
    	{
    		 mSQLiteHelper = new MySQLiteHelper(a);
    	}
    	// Each call wraps the helper's database in a new MyDBControl.
    	MyDBControl myDB = new MyDBControl(mSQLiteHelper.getWritableDatabase());
    	
    	return myDB.getSingleItemCount(tableName);
    }
    
    public String getMultiItemCount(String multiTableName)
    {
    	Activity a = UnityPlayer.currentActivity;
    	if(mSQLiteHelper == null)
    	{
    		 mSQLiteHelper = new MySQLiteHelper(a);
    	}
    	MyDBControl myDB = new MyDBControl(mSQLiteHelper.getWritableDatabase());
    	
    	return myDB.getMultiItemCount(multiTableName);
    }
    
    public String getItem(String tableName,int id)
    {
    	Activity a = UnityPlayer.currentActivity;
    	if(mSQLiteHelper == null)
    	{
    		 mSQLiteHelper = new MySQLiteHelper(a);
    	}
    	MyDBControl myDB = new MyDBControl(mSQLiteHelper.getWritableDatabase());
    	
    	return myDB.getItem(tableName, id);
    }
    
    public String GetFilesName(String extensionName)
    {
    	String root = Environment.getExternalStorageDirectory().toString();
		String absolutePath = root + "/Examplesoft/MP4/";
		String result = "";

		File source = new File(absolutePath);
		// An absent folder gives an empty string; otherwise MyTool.GetFilesName lists the matching
		// files as JSON and also deletes every matching file whose name contains an underscore,
		// such as leftover segments.
		if(source.exists())
		{
			result = MyTool.GetFilesName(absolutePath, extensionName);
		}
		
		return result;
    }
    
    public String GetThumb(String extensionName)
    {
    	String root = Environment.getExternalStorageDirectory().toString();
		// The argument is appended as is, with no check that the file exists.
		String absolutePath = root + "/Examplesoft/MP4/"+ extensionName;
		
		return absolutePath;
    }
    
    public String getDBPath(String DBName)
    {
    	Activity a = UnityPlayer.currentActivity;
    	String path = a.getDatabasePath(DBName).getAbsolutePath();
    	
    	return path;
    }
    
    public String getExternalStorageDirectory()
    {
    	String root = Environment.getExternalStorageDirectory().toString();
		// Unlike the other paths, this one has no trailing slash.
		String absolutePath = root + "/Examplesoft/MP4";
    	
    	return absolutePath;
    }
    
    public void playVideo(String videoName)
    {
    	Activity a = UnityPlayer.currentActivity;
    	String root = Environment.getExternalStorageDirectory().toString();
		// videoName is given without an extension; ".mp4" is added here.
		String absolutePath = root + "/Examplesoft/MP4/" + videoName+".mp4";
		
		Uri uri = Uri.fromFile(new File(absolutePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The view intent lets the system pick an app that plays video/mp4.
		intent.setDataAndType(uri, "video/mp4");
		a.startActivity(intent);
    }

    public void startVideo(String fileName,int posX,int posY,int width ,int height)
    {
    	final Activity a = UnityPlayer.currentActivity;
    	final int _width = width;
    	final int _height = height;
    	final int _posX = posX;
    	final int _posY = posY;
    	final String _fileName = fileName;
        
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Both branches call start, which sets the segment count back to 1 and adds a new
            	// preview surface; the first call also creates the shared RecordControl.
            	if(mRecordControl == null)
            	{
            		mRecordControl = new RecordControl();
            		mRecordControl.start(_fileName,_posX,_posY,_width,_height);
            	}
            	else
            	{
            		mRecordControl.start(_fileName,_posX,_posY,_width,_height);
            	}
            }
        });
    }

    public void stopVideo()
    {
    	Log.i("unity", "stopVideo");
        if(mRecordControl != null)
        {
        	mRecordControl.stop();
        }
    }
    
    public void pauseVideo()
    {
        if(mRecordControl != null)
        {
        	Log.i("unity", "pauseVideo");
        	mRecordControl.pause();
        }
    }
    
    public void deleteVideo()
    {
    	if(mRecordControl != null)
        {
    		Log.i("unity", "deleteVideo");
			mRecordControl.delete();
		}
    }
    
    public void resumeVideo()
    {
    	if(mRecordControl != null)
        {
    		Log.i("unity", "resumeVideo");
    		final Activity a = UnityPlayer.currentActivity;
    		a.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	// Checked again because the Runnable runs later on the UI thread.
                	if(mRecordControl != null)
                    {
                		mRecordControl.resume();
                	}
                }
            });
    	}
    }

    public void saveVideo(String _callerName,String _functionName)
    {
    	if(mRecordControl != null)
        {
    		// The merged or renamed file is ready only when Unity gets the message sent to
    		// _callerName and _functionName, which may come from a background task.
    		mRecordControl.combinationVideos(_callerName, _functionName);
    	}
    }
    
    public void resizeVideo()
    {
    	
    }
    
    public void selectRolePic()
    {
        final Activity a = UnityPlayer.currentActivity;
        
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        // The chosen image returns to the current activity's onActivityResult with request code
        // 10086.
        a.startActivityForResult(intent, 10086);
    }
}
