/*
 * Pairs a vertex stream with the way its indices group into primitives, plus a box around its
 * positions. The box is rebuilt only in updateBoundingBox, so that call must follow any change to
 * the positions. display walks the index buffer and sends each vertex to OpenGL one at a time.
 */
package pl.belbetix.mowa.core.graphics;

import javax.media.opengl.GL;

/**
 * Indexed triangles or quads. The bounding box covers the "pos" attribute as of the last
 * updateBoundingBox call.
 */
public class Geometry {
    private VertexStream vertexStream;
    private PrimitiveType primitiveType = PrimitiveType.None;
    private BoundingBox boundingBox = new BoundingBox();

    public VertexStream getVertexStream()
    {
        return vertexStream;
    }

    public void setVertexStream(VertexStream vertexStream)
    {
        this.vertexStream = vertexStream;
    }

    public PrimitiveType getPrimitiveType()
    {
        return primitiveType;
    }

    public void setPrimitiveType(PrimitiveType primitiveType)
    {
        this.primitiveType = primitiveType;
    }

    public BoundingBox getBoundingBox()
    {
        return boundingBox;
    }

    /**
     * Needs a "pos" FloatVertexAttrib of x,y,z triples. A new box is built so points from earlier
     * positions do not linger. The loop stops at the last full triple, so a 7-float buffer gives
     * two points.
     */
    public void updateBoundingBox()
    {
        boundingBox = new BoundingBox();
        float[] pos = ((FloatVertexAttrib)vertexStream.getAttribByName("pos")).getBuffer();
        for(int i = 0; i + 2 < pos.length; i += 3)
        {
            boundingBox.add(pos[i], pos[i + 1], pos[i + 2]);
        }
    }

    /**
     * Draws in immediate mode, with the "normal" attribute when there is one. A type other than
     * Triangles or Quads draws nothing.
     */
    public void display(GL gl)
    {
        int mode;
        if(primitiveType == PrimitiveType.Triangles)
        {
            mode = GL.GL_TRIANGLES;
        }
        else if(primitiveType == PrimitiveType.Quads)
        {
            mode = GL.GL_QUADS;
        }
        else
        {
            return;
        }
        float[] pos = ((FloatVertexAttrib)vertexStream.getAttribByName("pos")).getBuffer();
        FloatVertexAttrib normalAttrib = (FloatVertexAttrib)vertexStream.getAttribByName("normal");
        int[] indices = vertexStream.getIndexBuffer().getBuffer();

        gl.glBegin(mode);
        // Index k reads floats 3k to 3k+2. The normal is sent first because glNormal3f sets the
        // normal that the next glVertex3f takes.
        for(int index : indices)
        {
            if(normalAttrib != null)
            {
                float[] n = normalAttrib.getBuffer();
                gl.glNormal3f(n[index * 3], n[index * 3 + 1], n[index * 3 + 2]);
            }
            gl.glVertex3f(pos[index * 3], pos[index * 3 + 1], pos[index * 3 + 2]);
        }
        gl.glEnd();
    }
}
