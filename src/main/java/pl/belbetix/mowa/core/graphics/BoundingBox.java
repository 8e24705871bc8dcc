/*
 * Grows an axis-aligned box around the points given to add, or around another box's corners.
 */
package pl.belbetix.mowa.core.graphics;

/**
 * Axis-aligned box. It is empty until the first point is added; an empty box has zero min, max
 * and size.
 */
public class BoundingBox {
    private Vec3 min = new Vec3();
    private Vec3 max = new Vec3();
    private boolean empty = true;

    /**
     * The first point sets both corners, so the zero start never counts as a point; later points
     * widen the box per axis: (2,3,4) then (1,5,0) gives min (1,3,0) and max (2,5,4).
     */
    public void add(float x, float y, float z)
    {
        if(empty)
        {
            min = new Vec3(x, y, z);
            max = new Vec3(x, y, z);
            empty = false;
            return;
        }
        min = new Vec3(Math.min(min.getX(), x), Math.min(min.getY(), y), Math.min(min.getZ(), z));
        max = new Vec3(Math.max(max.getX(), x), Math.max(max.getY(), y), Math.max(max.getZ(), z));
    }

    /**
     * Both corners of bb are enough to cover all of it; an empty bb adds nothing.
     */
    public void add(BoundingBox bb)
    {
        if(!bb.isEmpty())
        {
            add(bb.min.getX(), bb.min.getY(), bb.min.getZ());
            add(bb.max.getX(), bb.max.getY(), bb.max.getZ());
        }
    }

    public Vec3 getMin()
    {
        return min;
    }

    public Vec3 getMax()
    {
        return max;
    }

    public Vec3 getSize()
    {
        return Vec3.sub(max, min);
    }

    public boolean isEmpty()
    {
        return empty;
    }
}
