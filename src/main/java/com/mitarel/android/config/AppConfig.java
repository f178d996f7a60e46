/*
 * Static fields that every screen and background task reads and writes directly, as global
 * settings and state.
 */
package com.mitarel.android.config;

import com.mitarel.model.User;

import java.io.File;

/**
 * 全局配置与运行状态
 */
public class AppConfig {

	// 服务器地址，启动时或测试中可改
	public static String serverUrl = System.getProperty("mitarel.server", "http://127.0.0.1:8080/app/");

	// 本地时间减服务器时间(毫秒)，服务器时间的剩余 = 截止 - 本地 + 此值
	public static long serverTimeOffset = 0;

	// 当前登录用户，未登录时loginStatus为0
	public static User currentUser = new User();

	public static int screenWidth = 480;
	/**
	 * PictureLoadingListener centres pictures vertically within screenHeight minus the status bar
	 * height.
	 */
	public static int screenHeight = 800;

	public static File imageDir;

	public static double latitude;
	public static double longitude;

	// 发布饭局后刷新热门列表
	public static boolean needRefresh = false;
	public static boolean dinnerPublished = false;
	public static boolean itemPublished = false;
	// 竞拍数据或登录状态变化
	public static boolean auctionDataChanged = false;
	public static boolean loginStateChanged = false;
}
