/*
 * Records clips through Control with the camera's writing of each segment acted out by UnityHost,
 * then checks segment names, recorder states, thumbnails, merging and deleting. Creating the
 * surface starts a segment named clip_N.mp4, numbered from 1, and pause then resume moves to the
 * next. saveVideo merges on a background task, so settle is needed before the merged file is read,
 * except where there is one segment. The static recording controller is cleared before each test.
 */
package com.jalvatro.unitycontrol;

import android.app.Activity;
import android.media.MediaRecorder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	private static final String SEGMENT_1 = "src/test/resources/segment_1.mp4";
	private static final String SEGMENT_2 = "src/test/resources/segment_2.mp4";

	private final Control control = new Control();
	private Activity activity;
	private File folder;

	@Before
	public void setUp()
	{
		activity = UnityHost.startGame();
		Control.mRecordControl = null;
		folder = new File(control.getExternalStorageDirectory());
	}

	private MediaRecorder recorder()
	{
		// Reaches through Control's recording controller to the MediaRecorder of the segment now
		// recording.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(Control.mRecordControl, "record"), "recorder");
	}

	/** Records one segment a source, the camera writing each (none where the source is null), then stops. */
	private void record(String... sources) throws Exception
	{
		control.startVideo("clip", 0, 0, 320, 240);
		for (int i = 1; i <= sources.length; i++)
		{
			if (i > 1)
			{
				control.pauseVideo();
				control.resumeVideo();
			}
			// A new surface starts the next segment's recorder.
			UnityHost.surface(activity);
			if (sources[i - 1] != null)
			{
				// A null source leaves that segment's file unwritten, as if the camera wrote
				// nothing.
				UnityHost.segment(sources[i - 1], "clip_" + i + ".mp4");
			}
		}
		control.stopVideo();
	}

	private static long duration(Movie movie, String handler)
	{
		long duration = 0;
		for (Track track : movie.getTracks())
		{
			if (track.getHandler().equals(handler))
			{
				// Track duration is in timescale units, so 90000 units at a timescale of 90000
				// give 1000 ms.
				duration += track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
			}
		}
		return duration;
	}

	@Test
	public void eachSurfaceRecordsTheNextSegmentAndStopSavesTheThumbnail() throws Exception
	{
		control.startVideo("clip", 0, 0, 320, 240);
		UnityHost.surface(activity);
		MediaRecorder first = recorder();
		assertEquals(new File(folder, "clip_1.mp4").getPath(), shadowOf(first).getOutputPath());
		assertEquals(STATE_RECORDING, shadowOf(first).getState());
		UnityHost.segment(SEGMENT_1, "clip_1.mp4");

		control.pauseVideo();
		// Pausing releases the segment's recorder.
		assertEquals(STATE_RELEASED, shadowOf(first).getState());
		control.resumeVideo();
		UnityHost.surface(activity);
		assertEquals(new File(folder, "clip_2.mp4").getPath(), shadowOf(recorder()).getOutputPath());

		control.stopVideo();
		// Stop makes clip.png from a frame of the written segment and tells the game it is done.
		assertTrue(new File(folder, "clip.png").length() > 0);
		assertEquals(List.of("AndroidAndUnityAct.saveVideoThumbDone success"), UnityHost.received());
	}

	@Test
	public void stopSavesTheThumbnailAfterAPauseAndAnswersWhenNoSegmentWasWritten() throws Exception
	{
		control.startVideo("clip", 0, 0, 320, 240);
		UnityHost.surface(activity);
		UnityHost.segment(SEGMENT_1, "clip_1.mp4");
		control.pauseVideo();
		// Stopping right after a pause still makes the thumbnail.
		control.stopVideo();
		assertTrue(new File(folder, "clip.png").length() > 0);

		control.startVideo("empty", 0, 0, 320, 240);
		UnityHost.surface(activity);
		control.stopVideo();
		assertFalse(new File(folder, "empty.png").exists());
		// A stop with no segment written makes no thumbnail but still sends one message, so each
		// stop gives one.
		assertEquals(2, UnityHost.received().size());
	}

	@Test
	public void saveMergesTheSegmentsIntoOneSoundAndOneVideoTrack() throws Exception
	{
		Movie first = MovieCreator.build(SEGMENT_1);
		Movie second = MovieCreator.build(SEGMENT_2);
		record(SEGMENT_1, SEGMENT_2);

		control.saveVideo("Game", "saved");
		UnityHost.settle();

		Movie merged = MovieCreator.build(new File(folder, "clip.mp4").getPath());
		// One sound track and one video track, "soun" and "vide" being the MP4 handler types.
		assertEquals(2, merged.getTracks().size());
		assertEquals(duration(first, "vide") + duration(second, "vide"), duration(merged, "vide"));
		assertEquals(duration(first, "soun") + duration(second, "soun"), duration(merged, "soun"));
		// The segments are deleted once merged, and the game is told through the object and method
		// passed to saveVideo.
		assertFalse(new File(folder, "clip_1.mp4").exists());
		assertFalse(new File(folder, "clip_2.mp4").exists());
		assertTrue(UnityHost.received().contains("Game.saved success"));
	}

	@Test
	public void saveSkipsAMissingSegment() throws Exception
	{
		Movie first = MovieCreator.build(SEGMENT_1);
		Movie third = MovieCreator.build(SEGMENT_2);
		// Segment 2 is never written and is left out of the merge.
		record(SEGMENT_1, null, SEGMENT_2);

		control.saveVideo("Game", "saved");
		UnityHost.settle();

		Movie merged = MovieCreator.build(new File(folder, "clip.mp4").getPath());
		assertEquals(duration(first, "vide") + duration(third, "vide"), duration(merged, "vide"));
	}

	@Test
	public void saveKeepsTheSegmentsAndAnswersFailWhenOneCannotBeRead() throws Exception
	{
		record(SEGMENT_1, null);
		// The camera was cut off before it wrote the movie box.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(new File(SEGMENT_2).toPath()), 3276);
		Files.write(new File(folder, "clip_2.mp4").toPath(), cut);

		control.saveVideo("Game", "saved");
		UnityHost.settle();

		// When any segment cannot be read, every segment is kept and the game is told "fail".
		assertTrue(new File(folder, "clip_1.mp4").exists());
		assertTrue(new File(folder, "clip_2.mp4").exists());
		assertTrue(UnityHost.received().contains("Game.saved fail"));
	}

	@Test
	public void saveRenamesASingleSegmentAndAnswersAtOnce() throws Exception
	{
		record(SEGMENT_1);
		byte[] segment = Files.readAllBytes(new File(SEGMENT_1).toPath());

		// No settle is needed: a single segment is renamed to clip.mp4 before saveVideo returns.
		control.saveVideo("Game", "saved");

		assertArrayEquals(segment, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
		assertFalse(new File(folder, "clip_1.mp4").exists());
		assertTrue(UnityHost.received().contains("Game.saved success"));
	}

	@Test
	public void deleteRemovesSegmentsRecordingAndThumbnail() throws Exception
	{
		record(SEGMENT_1, SEGMENT_2);
		// A merged recording as if saved, next to the segments and the thumbnail that stop made.
		Files.copy(new File(SEGMENT_1).toPath(), new File(folder, "clip.mp4").toPath());

		control.deleteVideo();

		// Segments, recording and thumbnail are all gone, leaving the folder empty.
		assertArrayEquals(new String[0], folder.list());
	}
}
