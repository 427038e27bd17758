/*
 * Fixed game settings: MainActivity loads GameUrl into the player and builds its splash-image
 * lookup directory from PreloadPath plus a path derived from GameUrl.
 */
package com.quanorel.chudian;

public class GameConfig {
    /** 游戏地址中的gameid字段(必须设置) */
    public static final String GameName = "c311";
    /** 游戏地址 (必须设置)*/
    public static final String GameUrl = "https://cdn.publisher.example/publish/c311/index.html?pf=Chudian&pfid=523&lzGameId=523";
    public static final String ResUrl = "https://cdn.publisher.example/publish/c311/";
    /** 游戏缓存地址 (可自己设置)*/
    public static final String PreloadPath = "/sdcard/egretGame/c311/";
}
