package pl.belbetix.mowa.core.graphics;

import java.util.ArrayList;

/**
 * Vertex attributes with the index buffer that joins them into primitives.
 */
public class VertexStream {
    private IndexBuffer indexBuffer;
    private final ArrayList<VertexAttrib> attribs = new ArrayList<VertexAttrib>();

    public IndexBuffer getIndexBuffer()
    {
        return indexBuffer;
    }

    public void setIndexBuffer(IndexBuffer indexBuffer)
    {
        this.indexBuffer = indexBuffer;
    }

    public void addAttrib(VertexAttrib attrib)
    {
        attribs.add(attrib);
    }

    /**
     * Returns null when no attribute has that name.
     */
    public VertexAttrib getAttribByName(String name)
    {
        for(VertexAttrib attrib : attribs)
        {
            if(attrib.getName().equals(name))
            {
                return attrib;
            }
        }
        return null;
    }
}
