/*
 * Mutable pair of float coordinates with public fields.
 */
package com.dravaren.basesdk.service.loc.impl.alg;

/**
 * 浮点坐标点
 */
public class Point2f {
    public float x;
    public float y;

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // Prints as Point2f{x=0.25, y=0.5}, which is useful in logs.
        return "Point2f{x=" + x + ", y=" + y + "}";
    }
}
