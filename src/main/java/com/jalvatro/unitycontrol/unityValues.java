/*
 * Turns text names into constants of two enums, one for the table's screens and one for paid
 * items, using each enum's built-in valueOf lookup.
 */
package com.jalvatro.unitycontrol;

public class unityValues {

    public static PAY_ITEM getPAYFromString(String item) {
        // The match is exact and case-sensitive; an unknown name throws IllegalArgumentException,
        // and null throws NullPointerException.
        return PAY_ITEM.valueOf(item);
    }

    public static TableScreen getTableScreenFromString(String item) {
        // Same lookup rule, so "Spirograph_GAME" must keep its mixed case.
        return TableScreen.valueOf(item);
    }

    public enum TableScreen {
        HOME,                              // 首页
        SELECT_COLOR,               // 进入取色游戏
        COLOR_GAME,                  // 取色
        SELECT_PAINT,                 // 进入临摹
        PAINT_GAME,                    // 临摹
        SELECT_KING,                 // 进入色彩之王
        KING_GAME_ALL_FROM_SELECT,
        KING_GAME_ALL_FROM_SINGLE,
        KING_GAME_SINGLE,
        Spirograph_GAME;               // 螺旋游戏

    }

    public enum PAY_ITEM {
        COLORKING,
        COLORGAME_BACKGROUND,
        COLORGAME_LINE,
        PAINTGAME_BG,
        PAINTGAME_KUANG,
        COLORGAME_PIC,
        ;
    }

}
