/*
 * Shared static constants, enums and mutable game state that other classes read and write
 * directly. initialize sets up preference storage and sound, then loads the saved level under key
 * "LevelInfo" into nLevel, using 1 when none is stored. uninitialize only releases sound, so the
 * two are meant to be called as a pair.
 */
package com.belvelix.common;

import org.cocos2d.types.CGSize;

/**
 * 全局数据类型
 *
 */
public class Global
{
	/**
	 * Sizes both map arrays and each MemoryTouchInfo row, so map indexes run from 0 to 62.
	 */
	public static final int   MAX_MAPINDEX = 63;
	public static final int   MAX_M = 50;
	public static final int   MAX_LEVEL_NUM = 48;
	
	// 箱子的类型
	public enum BoxType
	{
		box_count,
		box_black,
		box_blue,
		box_brown,
		box_flame,
		box_gray,
		box_red
	};
	
	// 地图关系
	public static int[] nnMapInfo = new int[MAX_MAPINDEX];
	static public int[] nnTemp = new int [MAX_MAPINDEX];
	
	// 箱子的状态
	public enum BoxState
	{
		state_lr,
		state_down,
		state_none
	};
	
	// 地区公园
	public enum RegionPark 
	{
		rgn_boston,
		rgn_osaka,
		rgn_hamburg,
		rgn_rotterdam,
		rgn_shanghai,
		rgn_london,
		rgn_paris,
		rgn_count
	};
	
	static public class GameLevel
	{
		static public int nLevel;
		static public RegionPark gPark;
	}
	
	public static int nLevel = 1;
	public static int nCurLevel = 1;
	// Z轴坐标
	public static final int Z_BACK     = 1;
	public static final int Z_CROSSPROTECT = 2;
	public static final int Z_BOX      = 5;
	public static final int Z_EXPLOSION= 6;
	public static final int Z_BACKGROUND = 10;
	public static final int Z_OTHER  = 11;
	
	public enum GameState
	{
		game_move,					// 得到用户的移动步骤
		game_search,				// 搜索关卡中
		game_write					// 写入sharepref
	};
	
	// 触摸信息
	public static class MemoryTouchInfo
	{
		public int nTouchNum = 0;
		/**
		 * Holds up to MAX_M snapshots, each a full map of MAX_MAPINDEX entries.
		 */
		public int[][] nMemInfo = new int[MAX_M][MAX_MAPINDEX];
	}
	
	// 游戏参数
	public static boolean bSoundMute = false;
	public static float rGndHigh;
	public static float fx;
	public static float fy;
	public static CGSize mySize;
	public final static int GF = 10;
	// 按钮状态
	public enum BtnState
	{
		btn_enable,
		btn_normal,	// 正常
		btn_disable	// 不可按
	};
	
	public static void initialize(){
		// SharedPref must be initialized first so that the level read below can use it.
		SharedPref.initialize();
		SoundManager.initialize();
		// Until initialize runs, nLevel keeps its default of 1.
		nLevel  = SharedPref.getIntValue("LevelInfo", 1); 
	}
	
	public static void uninitialize(){
		SoundManager.release();
	}
}
