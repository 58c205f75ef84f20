/*
 * Robolectric tests that start MainUpdate and drive UpdateView frames by hand, advancing the main
 * looper clock between them so each frame sees a chosen elapsed time. A recording canvas captures
 * the logo alpha and the drawn text, and the tests check the fade-in, the handover to the game or
 * to an update, and when the logo leaves its shown state.
 */
package com.gardetia.club_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	// 记录Logo的透明度和文字 (SurfaceHolder不给画布, 在Bitmap上绘制)
	static class RecordCanvas extends Canvas {
		/**
		 * -1 until a bitmap draw has been seen; each draw overwrites it with the paint alpha.
		 */
		int mLogoAlpha=-1;
		List<String> mTexts=new ArrayList<>();

		RecordCanvas() {
			// An 800x450 bitmap gives the canvas real pixels to draw on.
			super(Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			mLogoAlpha=paint.getAlpha();
			super.drawBitmap(bitmap, src, dst, paint);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			mTexts.add(text);
			super.drawText(text, x, y, paint);
		}
	}

	// 时钟前进ms后绘制一帧
	static void Frame(UpdateView view, Canvas canvas, long ms) {
		// Advancing the clock by ms makes the frame's elapsed time equal ms; the idle afterwards
		// runs handler messages the frame posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		view.DrawFrame(canvas);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void PlayLogo(UpdateView view) {
		// Twenty 500 ms frames give the logo 10 s to finish.
		for (int i=0; i<20; i++) {
			Frame(view, new RecordCanvas(), 500);
		}
	}

	@Test
	public void StartShowsLogoFadingInWithChannelVersion() {
		MainUpdate activity=Robolectric.buildActivity(MainUpdate.class).setup().get();
		UpdateView view=activity.mUpdateView;
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		RecordCanvas canvas=new RecordCanvas();
		Frame(view, canvas, 0);
		assertEquals(0, canvas.mLogoAlpha);
		// With the default channel this is "club-1.0".
		assertEquals(List.of(MainCommon.mChannel+"-1.0"), canvas.mTexts);
		Frame(view, canvas, 1000);
		Frame(view, canvas, 0);
		assertTrue(canvas.mLogoAlpha>=127 && canvas.mLogoAlpha<255);
		Frame(view, canvas, 1000);
		Frame(view, canvas, 0);
		assertEquals(255, canvas.mLogoAlpha);
	}

	@Test
	public void LogoHandsOverToGame() {
		// Registering a launcher activity for the game package lets getLaunchIntentForPackage
		// return an intent.
		ComponentName game=new ComponentName(MainCommon.mGamePackage, MainCommon.mGamePackage+".Game");
		ShadowPackageManager pm=shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(game);
		IntentFilter filter=new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(game, filter);

		MainUpdate activity=Robolectric.buildActivity(MainUpdate.class).setup().get();
		PlayLogo(activity.mUpdateView);

		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void LogoHandsOverToUpdate() {
		MainUpdate activity=Robolectric.buildActivity(MainUpdate.class).setup().get();
		UpdateView view=activity.mUpdateView;
		// Kept before playing because the view drops its logo reference once the logo is gone.
		Bitmap logo=view.mLogo.mBitmap_logo;
		view.mLogo.StartUpdate();
		PlayLogo(view);

		assertFalse(UpdateView.mIsShowLogo);
		assertNull(view.mLogo);
		assertTrue(logo.isRecycled());
		// The update path leaves the launcher running.
		assertFalse(activity.isFinishing());
	}

	// 未通知时一直显示; 通知后完整显示超过1秒才消失
	@Test
	public void LogoFadesOutOnlyWhenToldAndShownOverOneSecond() {
		MainUpdate activity=Robolectric.buildActivity(MainUpdate.class).setup().get();
		Canvas canvas=new RecordCanvas();

		Gardetia_Logo idle=new Gardetia_Logo(activity);
		for (int i=0; i<10; i++) {
			idle.Draw(canvas, 500);
		}
		// Without StartGame or StartUpdate, ten 500 ms draws leave it in state 1.
		assertEquals(1, idle.mShowState);
		idle.StartUpdate();
		idle.Draw(canvas, 500);
		assertEquals(2, idle.mShowState);

		Gardetia_Logo told=new Gardetia_Logo(activity);
		told.StartGame();
		for (int i=0; i<7; i++) {	// 5帧渐显, 显示1秒
			told.Draw(canvas, 500);
		}
		assertEquals(1, told.mShowState);
		// The eighth 500 ms draw, at 4 s in total, is the first to move it to state 2.
		told.Draw(canvas, 500);
		assertEquals(2, told.mShowState);
	}
}
