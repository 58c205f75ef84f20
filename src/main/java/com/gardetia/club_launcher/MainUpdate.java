/*
 * Launcher activity that shows an UpdateView, tells its logo to hand over to the game, and on
 * message 2 launches the game package and closes itself.
 */
package com.gardetia.club_launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//启动界面: 播放Logo后启动游戏

public class MainUpdate extends Activity {

	UpdateView mUpdateView;

	public Handler mHandler=new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored; finish runs even when no launch intent exists, so
			// the launcher closes either way.
			if (msg.what==2) {
				// 启动游戏
				Intent intent=getPackageManager().getLaunchIntentForPackage(MainCommon.mGamePackage);
				if (intent!=null) {
					startActivity(intent);
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdateView=new UpdateView(this);
		setContentView(mUpdateView);
		// 没有更新源, Logo播放完即进入游戏
		mUpdateView.mLogo.StartGame();
	}
}
