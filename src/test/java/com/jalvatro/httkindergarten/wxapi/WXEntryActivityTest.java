/*
 * Checks that the manifest declares WXEntryActivity as exported, so other apps may start it, and
 * that it runs through create, start and resume without finishing itself.
 */
package com.jalvatro.httkindergarten.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest
{
	@Test
	public void isDeclaredExportedAndStarts() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, WXEntryActivity.class), 0);
		assertTrue(info.exported);

		Activity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// isFinishing stays false only if none of the setup steps called finish.
		assertFalse(activity.isFinishing());
	}
}
