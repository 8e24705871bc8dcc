/*
 * Holds one attribute's values as a flat float array, such as three floats per vertex for "pos" as
 * Geometry reads it.
 */
package pl.belbetix.mowa.core.graphics;

public class FloatVertexAttrib extends VertexAttrib {
    private float[] buffer;

    public FloatVertexAttrib(String name)
    {
        super(name);
    }

    public float[] getBuffer()
    {
        return buffer;
    }

    public void setBuffer(float[] buffer)
    {
        this.buffer = buffer;
    }
}
