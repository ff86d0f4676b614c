/*
 * Tests whether a point lies inside a triangle using 2D cross-product signs.
 */
package galrevio.my_designer.utilities.utils;

import android.graphics.PointF;

public class MathUtils {
    // The point lies inside when all three edge cross products share the same sign.
    public static boolean pointInTriangle(PointF point, PointF pointA, PointF pointB, PointF pointC) {
        float fAB = crossProduct(point, pointA, pointB);
        float fBC = crossProduct(point, pointB, pointC);
        float fCA = crossProduct(point, pointC, pointA);

        // Works for either winding order. For A(0,0), B(4,0), C(0,4) and point (1,1), the three
        // values are 4, 8 and 4, so the point is inside. A point on an edge gives 0, which counts
        // as non-negative.
        return (fAB < 0) == (fBC < 0) && (fBC < 0) == (fCA < 0);
    }

    private static float crossProduct(PointF pointA, PointF pointB, PointF pointC) {
        return crossProduct(pointA.x, pointA.y, pointB.x, pointB.y, pointC.x, pointC.y);
    }

    private static float crossProduct(float xA, float yA, float xB, float yB, float xC, float yC) {
        return (xA - xC) * (yB - yC) - (xB - xC) * (yA - yC);
    }
}
