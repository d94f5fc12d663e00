/*
 * Drives Control's dialogs, toast, file listing, paths and intents in a Robolectric activity that
 * UnityHost makes the game's current one. Answers to the game are read back through
 * UnityHost.received, and settle is called after a button click so that work the click started has
 * finished before they are compared.
 */
package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlTest
{
	private final Control control = new Control();
	private Activity activity;

	@Before
	public void setUp()
	{
		// Each test gets a fresh activity and a fresh background executor that settle can wait on.
		activity = UnityHost.startGame();
	}

	@Test
	public void showToastShowsTheText()
	{
		control.showToast("saved");

		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressShowsThenIsDismissed()
	{
		control.showProgress(true);
		// proDialog is static, so the same dialog shown here can be checked after
		// showProgress(false).
		ProgressDialog dialog = Control.proDialog;
		assertTrue(dialog.isShowing());
		assertEquals("保存中", shadowOf(dialog).getMessage());

		control.showProgress(false);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deletionDialogAnswersOkOrQuit() throws Exception
	{
		control.showDialog("Game", "deleteAnswer");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除此视频", shadowOf(dialog).getTitle());
		assertEquals("确定删除", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Clicking the positive button answers the game; the dialog must also close.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityHost.settle();
		assertFalse(dialog.isShowing());

		control.showDialog("Game", "deleteAnswer");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UnityHost.settle();

		// The first two showDialog arguments become the object and method the answer goes to; the
		// words arrive in click order, ok for the positive button and quit for the negative.
		assertEquals(List.of("Game.deleteAnswer ok", "Game.deleteAnswer quit"), UnityHost.received());
	}

	@Test
	public void listsRecordingsAndDeletesLeftoverSegments() throws Exception
	{
		// A folder with no matching files gives an empty string, not an empty JSON object.
		assertEquals("", control.GetFilesName(".mp4"));

		File folder = new File(control.getExternalStorageDirectory());
		folder.mkdirs();
		// Two recordings, a leftover segment named with an underscore, and a file of another
		// extension.
		for (String name : new String[] {"a.mp4", "b.mp4", "c_1.mp4", "a.png"})
		{
			new File(folder, name).createNewFile();
		}
		JSONObject names = new JSONObject(control.GetFilesName(".mp4"));

		assertEquals(2, names.length());
		// Keys are numbered from "1"; the order of names is not fixed, so they are compared as a
		// set.
		assertEquals(Set.of("a.mp4", "b.mp4"), Set.of(names.getString("1"), names.getString("2")));
		// Listing deletes the leftover segment as a side effect but leaves the .png alone.
		assertFalse(new File(folder, "c_1.mp4").exists());
		assertTrue(new File(folder, "a.png").exists());
		new File(folder, "a.mp4").delete();
		new File(folder, "b.mp4").delete();
		// Once the recordings are gone the result is empty again.
		assertEquals("", control.GetFilesName(".mp4"));
	}

	@Test
	public void pathsLieInTheRecordingFolder()
	{
		String folder = Environment.getExternalStorageDirectory() + "/Examplesoft/MP4";

		assertEquals(folder, control.getExternalStorageDirectory());
		// GetThumb joins the name to the recording folder as it is, without adding an extension.
		assertEquals(folder + "/clip.png", control.GetThumb("clip.png"));
	}

	@Test
	public void playVideoViewsTheRecording()
	{
		control.playVideo("clip");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/mp4", intent.getType());
		assertEquals("file", intent.getData().getScheme());
		// playVideo adds ".mp4" to the name and opens the file by a file: URI.
		assertEquals(control.getExternalStorageDirectory() + "/clip.mp4", intent.getData().getPath());
	}

	@Test
	public void selectRolePicAsksForAnImageWithRequestCode10086()
	{
		control.selectRolePic();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The activity tells this pick apart from other results by request code 10086.
		assertEquals(10086, started.requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
	}

	@Test
	public void namesGiveTheirConstantsAndUnknownNamesThrow()
	{
		assertEquals(unityValues.PAY_ITEM.COLORGAME_LINE, unityValues.getPAYFromString("COLORGAME_LINE"));
		assertEquals(unityValues.TableScreen.Spirograph_GAME, unityValues.getTableScreenFromString("Spirograph_GAME"));
		// Lookup is by exact constant name; a name that matches no constant throws instead of
		// returning null.
		assertThrows(IllegalArgumentException.class, () -> unityValues.getPAYFromString("colorking"));
	}
}
