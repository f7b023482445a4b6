package com.xl.sdklibrary.vo;

/**
 * 初始化返回的游戏信息
 */
public class GameInfoVo {
}
