/*
 * Merges the numbered MP4 segments <name>_1.mp4 to <name>_N.mp4 in the Examplesoft/MP4 folder of
 * external storage into one <name>.mp4 as an AsyncTask, then reports to Unity. The constructor
 * fixes the segment paths, and doInBackground runs CombinationVideos off the UI thread.
 * onPostExecute then sends "success" or "fail" to the Unity object and method given at
 * construction. CombinationVideos joins all audio tracks end to end into one track and all video
 * tracks into another, writes the file and only then deletes the segments.
 */
package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Combination extends AsyncTask<String, Integer, String> {

	private String fileName;
	private String callerName;
	private String functionName;
	private List<String> fileList = new ArrayList<String>();
	private Activity current;

	public Combination(String _fileName,int _fileCount,String _callerName,String _functionName)
	{
		this.fileName = _fileName;
		this.callerName = _callerName;
		this.functionName = _functionName;
		String root = Environment.getExternalStorageDirectory().toString();
		String absolutePath = root + "/Examplesoft/MP4/";
		// Paths run from _1 up to _fileCount, and this is the order in which the segments are
		// appended; with "clip" and 3 the list is clip_1.mp4, clip_2.mp4, clip_3.mp4.
		for(int i=1;i<=_fileCount;i++)
		{
			String fileLocation = absolutePath+_fileName+"_"+i+".mp4";
			fileList.add(fileLocation);
		}
	}

	/**
	 * Returns false, keeping every segment, when a segment cannot be read or the merged file cannot
	 * be built or written.
	 */
	public boolean CombinationVideos()
	{
		List<Movie> moviesList = new LinkedList<Movie>();

		try {
			for(int i = 0;i<=fileList.size()-1;i++)
			{
				String filePath = fileList.get(i);
				File source = new File(filePath);
				// A missing segment is skipped, so a gap in the numbering still merges the rest.
				if(source.exists())
				{
					Movie movie = MovieCreator.build(filePath);
					moviesList.add(movie);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException | RuntimeException e) {
			// mp4parser throws a RuntimeException for a segment that has no movie box.
			e.printStackTrace();
			return false;
		}

		List<Track> videoTracks = new LinkedList<Track>();
		List<Track> audioTracks = new LinkedList<Track>();

		Log.i("unity", "moviesList");

		// Tracks are sorted by handler type; any track whose handler is neither "soun" nor "vide"
		// is left out of the result.
		for(Movie m:moviesList){
			for(Track t:m.getTracks()){
				if(t.getHandler().equals("soun")){
					Log.i("unity", "soun");
					audioTracks.add(t);
				}
				if(t.getHandler().equals("vide")){
					Log.i("unity", "vide");
					videoTracks.add(t);
				}
			}
		}
		Log.i("unity", "moviesList2");
		Movie result = new Movie();
		Log.i("unity", "audioTracks");
		try {
			// When no segment could be read, both lists are empty and no track is added.
			if(audioTracks.size() > 0){
				result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}
			if(videoTracks.size() > 0){
				result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			Log.i("unity", "audioTracks2");
			Container out = new DefaultMp4Builder().build(result);
			Log.i("unity", "audioTracks3");
			String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String path = absolutePath + "/Examplesoft/MP4";

			Log.i("unity", path);

			// FileOutputStream replaces any existing file of the same name.
			FileChannel fc = new FileOutputStream(path+"/"+fileName+".mp4").getChannel();
			try {
				out.writeContainer(fc);
			} finally {
				// The channel is closed even when writing fails.
				fc.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Segments are deleted only once the output is written.
		for(int i = 0;i<=fileList.size()-1;i++)
		{
			String filePath = fileList.get(i);
			File DelFile = new File(filePath);
			DelFile.delete();
		}

		moviesList.clear();
		// With fileList cleared, a later call on this same instance reads no segments.
		fileList.clear();
		return true;
	}
	
	 protected String doInBackground(String... path) { 
         
         // The path arguments passed to execute are ignored.
         boolean written = CombinationVideos();
         
         
    return written ? "success" : "fail"; 
   } 
	 
	 /**
	  * Runs on the UI thread after doInBackground and sends its result, "success" or "fail".
	  */
	 protected void onPostExecute(String result) { 

		 UnityPlayer.UnitySendMessage(callerName, functionName, result);
		 
		
   } 

}
