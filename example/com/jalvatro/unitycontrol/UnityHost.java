package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example: plays the game's part. It starts an activity, creates one Control and calls it by
 * method name, one line of the calls file at a time (-Dcalls=FILE), and prints what each call
 * returns and the messages sent to the game. Besides "METHOD ARG..." four words do the rest of
 * the host's part: surface, segment SRC NAME, database SRC NAME, press ok|quit.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	private static ExecutorService background;

	/** Starts the game's activity and lets background tasks run on a thread that settle waits for. */
	public static Activity startGame()
	{
		background = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	/** The window system creates the surface of the newest SurfaceView. */
	public static void surface(Activity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		SurfaceView view = null;
		for (int i = 0; i < content.getChildCount(); i++)
		{
			View child = content.getChildAt(i);
			if (child instanceof SurfaceView)
			{
				view = (SurfaceView) child;
			}
		}
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
		}
	}

	/** The camera wrote SRC as Examplesoft/MP4/NAME; a frame of it is there for the thumbnail. */
	public static void segment(String src, String name) throws Exception
	{
		File target = new File(Environment.getExternalStorageDirectory(), "Examplesoft/MP4/" + name);
		target.getParentFile().mkdirs();
		Files.copy(Paths.get(src), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// MediaMetadataRetriever.getFrameAtTime() asks the shadow for the frame at time 1.
		ShadowMediaMetadataRetriever.addFrame(target.getPath(), 1, frame);
	}

	/** Waits for a background merge, then runs what it posted to the main thread. */
	public static void settle() throws Exception
	{
		background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages the game has received so far, as "object.method message". */
	public static List<String> received()
	{
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).toList();
	}

	@Test
	public void run() throws Exception
	{
		Activity activity = startGame();
		Control control = new Control();
		int shown = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#"))
			{
				continue;
			}
			System.out.println("> " + line.trim());
			switch (words[0])
			{
				case "surface":
					surface(activity);
					break;
				case "segment":
					segment(words[1], words[2]);
					break;
				case "database":
					File db = new File(control.getDBPath(words[2]));
					db.getParentFile().mkdirs();
					Files.copy(Paths.get(words[1]), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
					break;
				case "press":
					int button = words[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
					ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
					break;
				default:
					Object result = call(control, words);
					if (result != null)
					{
						System.out.println("  returns " + result);
					}
			}
			settle();
			List<String> messages = received();
			for (; shown < messages.size(); shown++)
			{
				System.out.println("  game receives " + messages.get(shown));
			}
		}
	}

	/** Calls the public method of Control with that name and number of arguments. */
	private static Object call(Control control, String[] words) throws Exception
	{
		for (Method method : Control.class.getMethods())
		{
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1)
			{
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
				{
					String word = words[i + 1];
					args[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				return method.invoke(control, args);
			}
		}
		throw new IllegalArgumentException("Control has no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}
}
