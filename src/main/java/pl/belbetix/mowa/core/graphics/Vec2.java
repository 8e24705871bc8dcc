/*
 * Holds a texture coordinate pair, fixed at construction since there are no setters.
 */
package pl.belbetix.mowa.core.graphics;

/**
 * Texture coordinates s, t.
 */
public class Vec2 {
    private float s;
    private float t;

    public Vec2(float s, float t)
    {
        this.s = s;
        this.t = t;
    }

    public float getS()
    {
        return s;
    }

    public float getT()
    {
        return t;
    }
}
