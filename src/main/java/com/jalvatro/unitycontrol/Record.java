/*
 * Records one segment of camera video with sound while the camera's preview shows on the given
 * holder's surface. run opens the camera, hands it to a MediaRecorder and starts recording;
 * stopRecord stops and frees both. The recorder and camera live in fields between the two calls,
 * so stopRecord must follow run for them to be released.
 */
package com.jalvatro.unitycontrol;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Records one segment, video from the camera with sound, into Examplesoft/MP4/<name>.mp4 while
 * the camera's preview shows on the given surface.
 */
public class Record
{
	private SurfaceHolder surfaceHolder;
	private String name;
	private Camera camera;
	private MediaRecorder recorder;

	public Record(SurfaceView _surfaceview,SurfaceHolder _surfaceHolder,String _name)
	{
		this.surfaceHolder = _surfaceHolder;
		this.name = _name;
	}

	public void run()
	{
		String root = Environment.getExternalStorageDirectory().toString();
		File folder = new File(root + "/Examplesoft/MP4");
		if(!folder.exists())
		{
			folder.mkdirs();
		}

		// Camera.open takes the first back-facing camera; unlock lets the MediaRecorder take the
		// camera over.
		camera = Camera.open();
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// MediaRecorder needs its sources set before the output format, and the encoders and
		// output file after it.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(new File(folder, name + ".mp4").getPath());
		recorder.setPreviewDisplay(surfaceHolder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopRecord()
	{
		// Nulling each field after release makes a second call do nothing; the recorder is stopped
		// before the camera it uses is released.
		if(recorder != null)
		{
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		if(camera != null)
		{
			camera.release();
			camera = null;
		}
	}
}
