/*
 * Three-float vector math for geometry code: add, scale and normalize change this vector in place,
 * while the static forms return new vectors and leave their inputs as they were.
 */
package pl.belbetix.mowa.core.graphics;

/**
 * Vector of three floats. The static operations return a new vector; the others change this one.
 */
public class Vec3 {
    private float x;
    private float y;
    private float z;

    public Vec3()
    {
    }

    public Vec3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Vec3(float[] v)
    {
        this(v[0], v[1], v[2]);
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }

    /**
     * Returns a new array on each call, so writing to it leaves the vector unchanged.
     */
    public float[] getVector()
    {
        return new float[] { x, y, z };
    }

    public float length()
    {
        return (float) Math.sqrt(dot(this, this));
    }

    public void add(Vec3 v)
    {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void mul(float s)
    {
        x *= s;
        y *= s;
        z *= s;
    }

    /**
     * A zero vector stays zero.
     */
    public void normalize()
    {
        // Scales by 1/length: (3,0,4) has length 5 and becomes (0.6,0,0.8).
        float l = length();
        if(l > 0)
        {
            mul(1 / l);
        }
    }

    public static Vec3 add(Vec3 a, Vec3 b)
    {
        return new Vec3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vec3 sub(Vec3 a, Vec3 b)
    {
        return new Vec3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vec3 mul(float s, Vec3 v)
    {
        return new Vec3(s * v.x, s * v.y, s * v.z);
    }

    public static Vec3 neg(Vec3 v)
    {
        return mul(-1, v);
    }

    public static float dot(Vec3 a, Vec3 b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * a × b
     */
    public static Vec3 cross(Vec3 a, Vec3 b)
    {
        // Worked: (1,0,0) and (0,1,0) give (0·0−0·1, 0·0−1·0, 1·1−0·0) = (0,0,1).
        return new Vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static Vec3 normalized(Vec3 v)
    {
        // Copies first so that v keeps its length.
        Vec3 n = new Vec3(v.x, v.y, v.z);
        n.normalize();
        return n;
    }
}
