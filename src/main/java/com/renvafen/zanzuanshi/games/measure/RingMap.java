/*
 * Maps a finger width in millimetres to ring size 1 to 33 and holds the 10 and 25 mm drag limits.
 * The pixel limits are computed once, when the class loads, from the display metrics at that
 * moment. Each range excludes its lower bound and includes its upper one, and every lower bound
 * repeats the previous upper bound, so the ranges leave no gaps.
 */
package com.renvafen.zanzuanshi.games.measure;

/**
 * 手指圈数转换
 */
final class RingMap {
    final static float MIN_MM = 10f;
    final static float MAX_MM = 25f;

    final static float MIN_PX = MeasureUtil.mmToPx(MIN_MM);
    final static float MAX_PX = MeasureUtil.mmToPx(MAX_MM);

    /**
     * Example: 19.1 is above 19 and at most 19.2, so it returns 21; exactly 12.3 returns 1 because
     * upper bounds are inclusive.
     */
    static int getRingNumber(float mm) {
        // Every width at or under 12.3 mm, including the 10 mm lower limit, is size 1.
        if (mm <= 12.3f) {
            return 1;
        } else if (mm > 12.3f && mm <= 12.6f) {
            return 2;
        } else if (mm > 12.6f && mm <= 12.9f) {
            return 3;
        } else if (mm > 12.9f && mm <= 13.3f) {
            return 4;
        } else if (mm > 13.3f && mm <= 13.7f) {
            return 5;
        } else if (mm > 13.7f && mm <= 14.1f) {
            return 6;
        } else if (mm > 14.1f && mm <= 14.4f) {
            return 7;
        } else if (mm > 14.4f && mm <= 14.8f) {
            return 8;
        } else if (mm > 14.8f && mm <= 15.1f) {
            return 9;
        } else if (mm > 15.1f && mm <= 15.4f) {
            return 10;
        } else if (mm > 15.4f && mm <= 15.8f) {
            return 11;
        } else if (mm > 15.8f && mm <= 16.1f) {
            return 12;
        } else if (mm > 16.1f && mm <= 16.5f) {
            return 13;
        } else if (mm > 16.5f && mm <= 16.9f) {
            return 14;
        } else if (mm > 16.9f && mm <= 17.2f) {
            return 15;
        } else if (mm > 17.2f && mm <= 17.6f) {
            return 16;
        } else if (mm > 17.6f && mm <= 17.9f) {
            return 17;
        } else if (mm > 17.9f && mm <= 18.3f) {
            return 18;
        } else if (mm > 18.3f && mm <= 18.6f) {
            return 19;
        } else if (mm > 18.6f && mm <= 19f) {
            return 20;
        } else if (mm > 19f && mm <= 19.2f) {
            return 21;
        } else if (mm > 19.2f && mm <= 19.5f) {
            return 22;
        } else if (mm > 19.5f && mm <= 19.9f) {
            return 23;
        } else if (mm > 19.9f && mm <= 20.2f) {
            return 24;
        } else if (mm > 20.2f && mm <= 20.7f) {
            return 25;
        } else if (mm > 20.7f && mm <= 21f) {
            return 26;
        } else if (mm > 21f && mm <= 21.3f) {
            return 27;
        } else if (mm > 21.3f && mm <= 21.6f) {
            return 28;
        } else if (mm > 21.6f && mm <= 22.1f) {
            return 29;
        } else if (mm > 22.1f && mm <= 22.6f) {
            return 30;
        } else if (mm > 22.6f && mm <= 22.9f) {
            return 31;
        } else if (mm > 22.9f && mm <= 23.1f) {
            return 32;
        } else {
            return 33;
        }
    }
}
