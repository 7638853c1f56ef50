// The example: plays the AIR runtime's part, and no more, under Robolectric, which stands in for
// the device and its decoder. It launches the app, loads the extension, hands its context the
// activity and sends it the calls given in -Dcalls, printing each result and each status event.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.videoPlayerSurface.MyExtension;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A Robolectric test, so the app, its views and its media classes exist without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntime
{
	@Test
	public void run() throws Exception
	{
		// Every media source reports this many milliseconds, 10000 by default; -Dframe reads as
		// WIDTHxHEIGHT, so "1280x720" gives {"1280", "720"}.
		int duration = Integer.getInteger("duration", 10000);
		String[] frame = System.getProperty("frame", "1920x1080").split("x");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));

		// Finds the app's launcher activity through the package manager and brings it up through
		// setup() before the extension sees it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		MyExtension extension = new MyExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Both the activity and the event printer must be set before any call, since the extension
		// reaches them through the context.
		context.setHost(activity, (code, level) -> System.out.println("event " + code + ": " + level));
		FREFunction function = context.getFunctions().get("command");

		for (String call : System.getProperty("calls", "isSupported; getAndroidVersion").split(";"))
		{
			String[] words = call.trim().split("\\s+");
			// "wait 500" sleeps 500 ms of real time for background threads, then moves the main
			// looper's clock on by 500 ms.
			if (words[0].equals("wait"))
			{
				Thread.sleep(Long.parseLong(words[1]));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
				continue;
			}
			if (words[0].equals("attachVideo"))
			{
				// Registers a frame of the -Dframe size for the path in the second word, so a
				// frame lookup on that path finds a bitmap.
				ShadowMediaMetadataRetriever.addFrame(words[1], 1, Bitmap.createBitmap(
						Integer.parseInt(frame[0]), Integer.parseInt(frame[1]), Bitmap.Config.ARGB_8888));
			}
			FREObject[] args = new FREObject[words.length];
			for (int i = 0; i < words.length; i++)
			{
				// Every word, the command name too, is passed: "seekTo 1200" becomes {"seekTo",
				// 1200}, and "true" or "false" become Booleans.
				args[i] = new FREObject(words[i].matches("-?\\d+") ? (Object) Integer.valueOf(words[i])
						: words[i].matches("true|false") ? (Object) Boolean.valueOf(words[i]) : words[i]);
			}
			try
			{
				FREObject result = function.call(context, args);
				System.out.println(call.trim() + " -> " + (result == null ? "" : result.value));
			} catch (RuntimeException e)
			{
				// A failing call is printed, and the remaining calls still run.
				System.out.println(call.trim() + " -> error: " + e);
			}
			// Runs whatever the call posted to the main thread before the next call.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
