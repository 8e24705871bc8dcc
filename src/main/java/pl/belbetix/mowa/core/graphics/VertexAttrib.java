package pl.belbetix.mowa.core.graphics;

/**
 * A named per-vertex attribute of a VertexStream, such as "pos" or "normal".
 */
public abstract class VertexAttrib {
    private final String name;

    public VertexAttrib(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
