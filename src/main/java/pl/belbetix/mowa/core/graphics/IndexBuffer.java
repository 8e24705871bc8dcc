/*
 * Holds vertex numbers; Geometry reads vertex k at floats 3k to 3k+2.
 */
package pl.belbetix.mowa.core.graphics;

public class IndexBuffer {
    private int[] buffer;

    public int[] getBuffer()
    {
        return buffer;
    }

    public void setBuffer(int[] buffer)
    {
        this.buffer = buffer;
    }
}
