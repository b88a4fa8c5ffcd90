/*
 * Mutable pair of int pixel coordinates with a readable toString.
 */
package cn.dravaren.fdslite;

/**
 * 像素坐标点
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{" + x + ", " + y + "}";
    }
}
