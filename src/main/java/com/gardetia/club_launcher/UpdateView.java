/*
 * A SurfaceView whose surface lifecycle starts and stops a drawing thread that renders a frame
 * roughly every 16 ms. Each frame measures the elapsed milliseconds and passes them to the logo
 * while the static mIsShowLogo flag is set; once the flag is cleared, the logo is destroyed and
 * dropped.
 */
package com.gardetia.club_launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//更新界面: 绘制线程输出Logo

public class UpdateView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Rect mScreenRect=new Rect();
	/**
	 * Static, so it outlives a single view; the constructor sets it back to true for each new
	 * view.
	 */
	static boolean mIsShowLogo=true;

	Gardetia_Logo mLogo;
	Thread mThread;
	/**
	 * Volatile because the UI thread clears it in surfaceDestroyed while the drawing thread polls
	 * it.
	 */
	volatile boolean mRunning=false;
	long mLastTime;

	public UpdateView(Context context) {
		super(context);
		// 屏幕大小, 需在创建Logo前设置
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		mScreenRect.set(0,0,dm.widthPixels,dm.heightPixels);
		mIsShowLogo=true;
		mLogo=new Gardetia_Logo(context);
		mLastTime=SystemClock.uptimeMillis();
		getHolder().addCallback(this);
	}

	public static Bitmap CreateBitmapFromResource(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mRunning=true;
		mThread=new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag before join lets the loop exit, so no frame is drawn after the surface
		// is gone.
		mRunning=false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (mRunning) {
			Canvas canvas=getHolder().lockCanvas();
			if (canvas!=null) {
				DrawFrame(canvas);
				getHolder().unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// 绘制一帧, d为距上一帧的毫秒数
	void DrawFrame(Canvas canvas) {
		long now=SystemClock.uptimeMillis();
		// Example: last frame at 1000 ms and now 1016 ms gives d=16; the first frame measures from
		// construction.
		long d=now-mLastTime;
		mLastTime=now;

		if (mIsShowLogo) {
			mLogo.Draw(canvas, d);
		} else if (mLogo!=null) {
			mLogo.Destroy();
			// Nulling it makes later frames skip both branches, so Destroy runs once.
			mLogo=null;
		}
	}
}
