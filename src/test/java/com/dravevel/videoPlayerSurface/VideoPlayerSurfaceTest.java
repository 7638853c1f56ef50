/*
 * Drives the extension's single command function the way the AIR side would, then checks the
 * returned values, the status events gathered in events, and the views and media player the calls
 * leave behind. Each test starts from a freshly launched MainActivity, a context bound to it, a
 * 5000 ms duration for every media source and a 1920x1080 first frame registered for an empty
 * temporary file. call wraps its arguments as FREObjects and drains the main looper afterwards, so
 * posted UI work is done before the next assertion. Online cases use a local HTTP server on a free
 * port, stopped after each test.
 */
package com.dravevel.videoPlayerSurface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.videoPlayerSurface.surfaceView.BuildLayout;
import com.sun.net.httpserver.HttpServer;

import air.com.ellc.russian.GetVersionCode;
import braleMex.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Each job through the extension as the AIR runtime joins it, then the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerSurfaceTest
{
	/**
	 * Holds the video file for one test and is cleared after it.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each status event as "code level", in arrival order; tests clear it to drop the events that
	 * earlier steps raised.
	 */
	private final List<String> events = new ArrayList<>();
	private MainActivity activity;
	private FREContext context;
	private FREFunction command;
	private String video;
	private HttpServer server;

	@Before
	public void setUp() throws Exception
	{
		// Every player reports 5000 ms, which is where the 5000 expected from getDuration and from
		// the seek past the end comes from.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		context = new MyExtension().createContext("");
		context.setHost(activity, (code, level) -> events.add(code + " " + level));
		command = context.getFunctions().get("command");
		video = folder.newFile("video.mp4").getPath();
		// The frame sits at time 1 under the file's path; with ratio on, its 1920x1080 shape sets
		// the fitted video height.
		ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
	}

	/**
	 * A null result from the function comes back as null, not as an FREObject.
	 */
	private Object call(Object... args)
	{
		FREObject[] params = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) params[i] = new FREObject(args[i]);
		FREObject result = command.call(context, params);
		// Idling here runs what the call posted to the main thread, so callers see its effects at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		return result == null ? null : result.value;
	}

	/**
	 * Every attach uses the same box, x 10, y 20, 400 by 300, which the layout assertions below
	 * expect.
	 */
	private void attach(boolean ratio, String path, String type)
	{
		call("init", 10, 20, 400, 300, ratio);
		call("attachVideo", path, type);
	}

	private MediaPlayer player()
	{
		// Read straight from the manager's field; null when no player exists.
		return ((AirCommand) command)._mediaManager.getMediaPlayer();
	}

	/**
	 * The overlay is taken to be the content view's last child: child 0 fills the init box and
	 * child 1 is the VideoView.
	 */
	private ViewGroup overlay()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private VideoView videoView()
	{
		return (VideoView) overlay().getChildAt(1);
	}

	/**
	 * Compares x, y, width and height as margins and size; params that are not FrameLayout params
	 * fail with a ClassCastException.
	 */
	private static void assertPlace(ViewGroup.LayoutParams params, int x, int y, int w, int h)
	{
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) params;
		assertArrayEquals(new int[] {x, y, w, h}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so the probe's
	 * posted answer can run; on timeout it returns quietly and the assertion after it fails.
	 */
	private void waitForEvent()
	{
		for (int i = 0; i < 250 && events.isEmpty(); i++)
		{
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A URL on a local server that answers only /video.mp4. */
	private String served(String path) throws Exception
	{
		// Port 0 lets the system pick a free port, read back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A 200 with length -1 sends no body; any other path has no handler and gets an error
		// status.
		server.createContext("/video.mp4", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stopServer()
	{
		// server stays null in tests that never call served.
		if (server != null) server.stop(0);
	}

	// the jobs ==================================

	@Test
	public void versionProgramPrintsOnlyTheVersion()
	{
		// System.out is swapped to catch what main prints, and restored in finally even if main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try { GetVersionCode.main(new String[0]); } finally { System.setOut(out); }
		// Exactly one line, ended by the platform's line separator.
		assertEquals("3.4.8" + System.lineSeparator(), printed.toString());
	}

	@Test
	public void appStartsFromTheLauncherEntry()
	{
		// The launcher intent must name MainActivity, and an activity started from it must not
		// finish itself.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());
	}

	@Test
	public void runtimeLoadsTheExtensionAndItsCommand()
	{
		// createContext also keeps the context in the static field, as the same object.
		assertSame(context, MyExtension.AS3_CONTEXT);
		assertTrue(command instanceof AirCommand);
		// An unknown command name throws rather than returning null.
		assertThrows(IllegalArgumentException.class, () -> call("noSuchCommand"));
	}

	@Test
	public void unregisteredExtensionShowsTheDemoDialog()
	{
		// The dialog is found as the latest one shown; after the positive click, idling lets the
		// dismissal run before it is checked.
		call("isTestVersion");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("DEMO ANE!", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reportsTheDevice()
	{
		assertEquals(true, call("isSupported"));
		// The version is the SDK level Robolectric runs under.
		assertEquals(Build.VERSION.SDK_INT, call("getAndroidVersion"));
	}

	@Test
	public void initSetsTheLayoutValues()
	{
		// init alone sets the four values; no video is needed.
		call("init", 1, 2, 3, 4, false);
		assertArrayEquals(new Object[] {1, 2, 3, 4}, new Object[] {call("getX"), call("getY"), call("getW"), call("getH")});
	}

	@Test
	public void attachesALocalFileFittedToItsFirstFrame()
	{
		// With ratio on, a 1920x1080 frame in the 400x300 box gets height 400*1080/1920 = 225 and
		// is centred in the 75 px left over, so its top lands at 58; an existing file reports
		// "|1".
		attach(true, video, "ON_SD_CARD");
		assertEquals(List.of("onFileAvailability " + video + "|1"), events);
		assertNotNull(player());
		assertPlace(overlay().getChildAt(0).getLayoutParams(), 10, 20, 400, 300);
		assertPlace(videoView().getLayoutParams(), 10, 58, 400, 225);

		// With ratio off the video fills the whole box; the new player has its source but is not
		// started.
		attach(false, video, "ON_APP");
		assertEquals(ShadowMediaPlayer.State.INITIALIZED, shadowOf(player()).getState());
		assertPlace(videoView().getLayoutParams(), 10, 20, 400, 300);
	}

	@Test
	public void attachesAndPlaysAnOnlineVideo() throws Exception
	{
		String url = served("/video.mp4");
		attach(false, url, "ON_LINE");
		// The probe runs on its own thread, so the availability event arrives only after waiting.
		waitForEvent();
		assertEquals(List.of("onFileAvailability " + url + "|1"), events);
		call("play");
		assertEquals("onMediaStatusChanged STARTED", events.get(1));
		assertEquals(5000, call("getDuration"));
	}

	@Test
	public void playPauseStopReportEachChange()
	{
		attach(false, video, "ON_SD_CARD");
		call("play");
		assertEquals(true, call("isPlaying"));
		call("pause");
		assertEquals(false, call("isPlaying"));
		call("stop");
		// subList(1, 4) skips the availability event at index 0.
		assertEquals(List.of("onMediaStatusChanged STARTED", "onMediaStatusChanged PAUSED", "onMediaStatusChanged STOPPED"), events.subList(1, 4));
	}

	@Test
	public void seeksWithinTheDuration()
	{
		attach(false, video, "ON_SD_CARD");
		call("play");
		call("pause");
		// A seek while paused moves the position at once, so getPos reads 1200.
		call("seekTo", 1200);
		assertEquals(1200, call("getPos"));
		// A seek delay keeps the next seek pending so its target can be read: 99999 lands at 5000,
		// the duration.
		shadowOf(player()).setSeekDelay(1);
		call("seekTo", 99999);
		assertEquals(5000, shadowOf(player()).getPendingSeek());
		assertEquals(5000, call("getDuration"));
	}

	@Test
	public void setsTheVolume()
	{
		attach(false, video, "ON_SD_CARD");
		// 50 becomes 0.5 on each channel, that is the value divided by 100.
		call("setVolume", 50);
		assertEquals(50, call("getVolume"));
		assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0);
		assertEquals(0.5f, shadowOf(player()).getRightVolume(), 0);
	}

	@Test
	public void setPositionMovesTheOverlayAtOnce()
	{
		attach(false, video, "ON_SD_CARD");
		// Both the overlay's first child and the video view move to the new box within the call,
		// with no wait.
		call("setPosition", 5, 6, 100, 50, false);
		assertPlace(overlay().getChildAt(0).getLayoutParams(), 5, 6, 100, 50);
		assertPlace(videoView().getLayoutParams(), 5, 6, 100, 50);
	}

	@Test
	public void fullscreenAndTheBackKey()
	{
		attach(false, video, "ON_SD_CARD");
		call("play");
		// Cleared so that only the events of fullscreen and the back key remain.
		events.clear();
		call("goFullscreen");
		assertEquals(true, call("isFullscreen"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		VideoView view = videoView();
		// The back key's down is consumed but leaves fullscreen on; its up leaves fullscreen and
		// restores the init box.
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(true, call("isFullscreen"));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(false, call("isFullscreen"));
		assertPlace(view.getLayoutParams(), 10, 20, 400, 300);
		// Two more releases outside fullscreen yield a single onBackClicked event in the list
		// below.
		for (int i = 0; i < 2; i++) view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("onFullscreenState true", "onFullscreenState false", "onBackClicked true"), events);
	}

	@Test
	public void reportsTheNaturalOrientation()
	{
		// The answer follows the display's rotation: portrait at rest, landscape once the display
		// reports a 90 degree rotation.
		call("init", 0, 0, 1, 1, false);
		assertEquals("portrait", call("getDeviceDefaultOrientationStatus"));
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals("landscape", call("getDeviceDefaultOrientationStatus"));
	}

	@Test
	public void detachAndDisposeTearDown() throws Exception
	{
		// detach and dispose must each remove every view the extension added, leaving the content
		// view with no children.
		ViewGroup content = activity.findViewById(android.R.id.content);
		attach(false, video, "ON_SD_CARD");
		MediaPlayer released = player();
		call("detachVideo");
		// detach releases the player, which ends in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
		assertEquals(0, content.getChildCount());
		attach(false, video, "ON_SD_CARD");
		call("dispose");
		assertEquals(0, content.getChildCount());
		// dispose drops the manager itself, not only its player.
		assertNull(((AirCommand) command)._mediaManager);

		// a detach while the probe's answer waits on the main thread
		events.clear();
		attach(false, served("/video.mp4"), "ON_LINE");
		// Waits, up to about 5 s, until the probe's answer is queued on the main looper without
		// running it; the detach that follows must leave it with no event to send and no player to
		// build.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		call("detachVideo");
		assertEquals(List.of(), events);
		assertNull(player());
	}

	@Test
	public void playerEventsReachActionScript()
	{
		attach(false, video, "ON_SD_CARD");
		call("play");
		MediaPlayer player = player();
		events.clear();
		// Six seconds passes the 5000 ms end, giving the completion event and then STOPPED from
		// CompletionManager; the next play starts it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		call("play");
		assertEquals(true, call("isPlaying"));
		((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener")).onBufferingUpdate(player, 40);
		// The info and error codes arrive joined as "what|extra".
		shadowOf(player).invokeInfoListener(701, 0);
		shadowOf(player).invokeErrorListener(1, -1004);
		assertEquals(List.of("onCompletionListener ", "onMediaStatusChanged STOPPED", "onMediaStatusChanged STARTED",
				"onBufferUpdate 40", "onInfoListener 701|0", "onErrorListener 1|-1004"), events);
	}

	@Test
	public void touchesReachActionScript()
	{
		attach(false, video, "ON_SD_CARD");
		events.clear();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int action : actions)
		{
			// The touch starts at (30, 40); offsetLocation moves only the view coordinates, to
			// (20, 20), so each event reads "30.0,40.0,20.0,20.0".
			MotionEvent touch = MotionEvent.obtain(0, 0, action, 30, 40, 0);
			touch.offsetLocation(-10, -20);
			// Each action counts as consumed, since the touch listener returns true.
			assertTrue(videoView().dispatchTouchEvent(touch));
		}
		assertEquals(List.of("onMouseDownEvent 30.0,40.0,20.0,20.0", "onMouseMoveEvent 30.0,40.0,20.0,20.0",
				"onMouseUpEvent 30.0,40.0,20.0,20.0"), events);
	}

	// the rules =================================

	@Test
	public void buildLayoutFitsAndCentresTheVideo()
	{
		// A video 1080 wide and 1920 tall in the 400x300 box gets width 300*1080/1920 = 168.75,
		// laid out as 168, and left 10 + (400 - 168)/2 = 126.
		assertPlace(BuildLayout.ratioYes(null, 10, 20, 400, 300, 1080, 1920), 126, 20, 168, 300);
		// A zero dimension gives the whole box back unchanged.
		assertPlace(BuildLayout.ratioYes(null, 10, 20, 400, 300, 0, 1080), 10, 20, 400, 300);
	}

	@Test
	public void theVideoSurfaceIsHandedToThePlayer()
	{
		attach(false, video, "ON_SD_CARD");
		SurfaceHolder holder = videoView().getHolder();
		// The fake holder makes no surface, so each registered callback is called by hand: created
		// hands the holder to the player, destroyed takes it back.
		for (SurfaceHolder.Callback callback : shadowOf(videoView()).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
		assertSame(holder, ReflectionHelpers.getField(player(), "mSurfaceHolder"));
		for (SurfaceHolder.Callback callback : shadowOf(videoView()).getFakeSurfaceHolder().getCallbacks()) callback.surfaceDestroyed(holder);
		assertNull(ReflectionHelpers.getField(player(), "mSurfaceHolder"));
	}

	@Test
	public void playbackCallsWaitForAPreparedVideo()
	{
		attach(false, video, "ON_SD_CARD");
		// Before the first play, pause, stop and seek do nothing and raise no event: positions
		// read 0 and only the availability event is in the list.
		call("pause");
		call("stop");
		call("seekTo", 1000);
		assertEquals(0, call("getPos"));
		assertEquals(0, call("getDuration"));
		assertEquals(1, events.size());
		call("play");
		call("stop");
		// A stopped video starts again on play, with STARTED as the latest event.
		call("play");
		assertEquals(true, call("isPlaying"));
		assertEquals("onMediaStatusChanged STARTED", events.get(events.size() - 1));
	}

	@Test
	public void unavailableVideosBuildNoPlayer() throws Exception
	{
		// A missing file, a path the server has no handler for, and a port taken to refuse
		// connections; each must report "|0", build no player and ignore play.
		String[][] sources = {{video + ".gone", "ON_SD_CARD"}, {served("/missing.mp4"), "ON_LINE"}, {"http://127.0.0.1:1/video.mp4", "ON_LINE"}};
		for (String[] source : sources)
		{
			events.clear();
			attach(false, source[0], source[1]);
			waitForEvent();
			assertEquals(List.of("onFileAvailability " + source[0] + "|0"), events);
			assertNull(player());
			call("play");
			assertEquals(false, call("isPlaying"));
		}
	}
}
