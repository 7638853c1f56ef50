/*
 * Builds FrameLayout parameters that place a view at a given top-left position and size, either
 * filling that box or fitted to the video's aspect ratio and centered in it. ratioYes scales to
 * the box width first and switches to height-based scaling when the result is too tall. The scaled
 * sizes and offsets live in static fields, so each call overwrites the previous results.
 */
package com.dravevel.videoPlayerSurface.surfaceView;

import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;

import com.dravevel.videoPlayerSurface.media.MediaManager;
import com.myflashlab.dependency.overrideAir.MyExtension;

public class BuildLayout {

	private static int perfectW, perfectH, incomeW, incomeH, newX, newY;
	private static float newWidth, newHeight;

	public static LayoutParams ratioNo (int $x, int $y, int $w, int $h) {
		toTrace("LayoutParams ratioNo");
		LayoutParams p = new LayoutParams($w, $h);
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.setMargins($x, $y, 0, 0);

		return p;
	}

	public static LayoutParams ratioYes (MediaManager $mm, int $x, int $y, int $w, int $h, int $videoWidth, int $videoHeight) {
		toTrace("------ LayoutParams ratioYes");
		LayoutParams p;


		// A zero video dimension would make the ratio divide by zero, so the box is used unscaled.
		if ($videoWidth == 0 || $videoHeight == 0) {
			p = ratioNo($x, $y, $w, $h);
		} else {

			incomeW = $videoWidth;
			incomeH = $videoHeight;
			perfectW = $w;
			perfectH = $h;

			basedOnWidth();

			// Example: a 400x300 box with a 1920x1080 video fits at 400x225, but a 1080x1920 video
			// gives about 711 high, so height-based scaling yields 300 high and 168.75 wide.
			if (newHeight > perfectH) {
				basedOnHeight();
			}


			// Centering the 168.75-wide example: 200 - 84 = 116 is added to $x.
			newX = $x + ((perfectW / 2) - ((int) (newWidth / 2)));
			newY = $y + ((perfectH / 2) - ((int) (newHeight/ 2)));

			toTrace("--x-y--------w-h-");
			toTrace(newX + " " + newY);
			toTrace((int) newWidth + " " + (int) newHeight);
			toTrace("-----------------");

			p = new LayoutParams((int) newWidth, (int) newHeight);
			// Top-left gravity makes the margins act as an x/y offset.
			p.gravity = Gravity.LEFT | Gravity.TOP;
			p.setMargins(newX, newY, 0, 0);
		}

		return p;
	}

	private static void basedOnHeight () {
		newHeight = perfectH;
		// The product is still integer arithmetic; only the division is done in float.
		newWidth = incomeW * perfectH / (float) incomeH;
	}

	private static void basedOnWidth () {
		newWidth = perfectW;
		newHeight = incomeH * perfectW / (float) incomeW;
	}

	private static void toTrace(String $msg) {
		MyExtension.toTrace("SurfacePlayer", "BuildLayout", $msg);
	}
}
