/*
 * Shows a startup logo on a canvas. It fades the logo in over about two seconds, then holds it
 * until at least one second has passed and a hide action has been set, then fades it out. After
 * the fade-out it either clears UpdateView.mIsShowLogo or posts message 2 to the MainUpdate
 * handler. Draw is called once per frame with the elapsed milliseconds, and StartGame or
 * StartUpdate may be called from another thread, because the action field is guarded by a
 * read/write lock.
 */
package com.gardetia.club_launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

//输出Logo

class Gardetia_Logo {

	long mDisplayTime=0;
	
	Bitmap mBitmap_logo;	
	Rect mDst;
	Rect mSrc;
	Paint mPaint;
	Context mContext;

	int mShowState=0;	//0-渐显示  1-正常显示  2-消失  3-完成 -1无效
	int mHideAction=0;
	
	ReadWriteLock mLock = new ReentrantReadWriteLock();
	public Gardetia_Logo(Context context) {
		mContext=context;

		mPaint=new Paint();
		mBitmap_logo=UpdateView.CreateBitmapFromResource(context, R.drawable.startlogo);

		mSrc=new Rect(0,0,mBitmap_logo.getWidth(),mBitmap_logo.getHeight());
		// Scales an 800x450 layout box to the real screen; on a 1600x900 screen this gives
		// Rect(520, 300, 1020, 550).
		mDst=new Rect(	UpdateView.mScreenRect.width()*260/800,
						UpdateView.mScreenRect.height()*150/450,
						UpdateView.mScreenRect.width()*510/800,
						UpdateView.mScreenRect.height()*275/450);

		// 获取渠道名和版本号
		try {
			mChannelName = MainCommon.mChannel;
			mVersionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Destroy(){
		mBitmap_logo.recycle();
		mBitmap_logo=null;
		mPaint=null;
	}
	
	String mVersionName="0";
	String mChannelName="unkown";
	public void Draw(Canvas canvas,long d) {
		if (mShowState == 0) {
			int alpha=0;
			if(mDisplayTime<=2000){
				// Linear ramp, e.g. mDisplayTime 1000 gives alpha 127; alpha only reaches 255 once
				// mDisplayTime is 2000 or more, which triggers the switch to state 1.
				alpha=(int) (mDisplayTime/2000.0F*255.0F);
			}else{
				alpha=255;
			}
			
			mPaint.setAlpha(alpha);
				
			// 清屏
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(mBitmap_logo, mSrc, mDst, mPaint);
			
			if(alpha==255){
				mShowState=1;
				mDisplayTime=0;
			}
		}else if (mShowState == 1) {
			// Requires the logo to have stayed fully visible for over 1000 ms and a non-zero
			// action from StartGame or StartUpdate; until then the state never advances.
			if(mDisplayTime>1000 && GetAction()!=0){
				mShowState=2;
				mDisplayTime=0;
			}
		}
		else if (mShowState == 2) {
			int alpha=0;
			if(mDisplayTime<=2000){
				alpha=255-(int) (mDisplayTime/2000.0F*255.0F);
			}else{
				alpha=0;
			}
			
			mPaint.setAlpha(alpha);
				
			// 清屏
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(mBitmap_logo, mSrc, mDst, mPaint);
			
			if(alpha==0){
				mShowState=3;
			}
		}
		else if (mShowState == 3) {
			// Switching to -1 before dispatching ensures the chosen action runs on only one frame.
			mShowState=-1;
			
			if(GetAction()==101){
				UpdateView.mIsShowLogo=false;
			}
			else if(GetAction()==100){
				Message msg=((MainUpdate) mContext).mHandler.obtainMessage();
				msg.what=2;
				((MainUpdate) mContext).mHandler.sendMessage(msg);
			}
		}
		else if (mShowState == -1) {
			// 清屏
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}

		// Added after the state step, so a transition that reset mDisplayTime to 0 starts the next
		// phase already holding this frame's delta.
		mDisplayTime+=d;

		// 显示版本号
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		mPaint.setColor(0xff464646);
		mPaint.setTypeface(font);
		mPaint.setTextSize(25);
		String str="";
		str+=mChannelName;
		str+="-";
		str+=mVersionName;
		canvas.drawText(str, UpdateView.mScreenRect.width()*85/100,
				UpdateView.mScreenRect.height()*97/100, mPaint);
	}
	
	public void StartGame(){
		mLock.writeLock().lock();
		mHideAction=100;
		mLock.writeLock().unlock();
	}
	
	public void StartUpdate(){
		mLock.writeLock().lock();
		mHideAction=101;
		mLock.writeLock().unlock();
	}
	
	public int GetAction(){
		int res=0;
		mLock.readLock().lock();
		res=mHideAction;
		mLock.readLock().unlock();
		return res;
	}
}
