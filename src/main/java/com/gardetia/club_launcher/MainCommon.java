/*
 * Shared static settings: the channel name and the game package to launch.
 */
package com.gardetia.club_launcher;

//公共数据

public class MainCommon {
	public static String mChannel="club";	//渠道名
	public static String mGamePackage="com.gardetia.club_7po";	//启动的游戏包名
}
