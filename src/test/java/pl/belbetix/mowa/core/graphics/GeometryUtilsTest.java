/*
 * Checks GeometryUtils normals and tangents, and BoundingBox, on small hand-built geometries. Each
 * case builds a stream holding only "pos" and indices, runs a generator, then reads back the float
 * attributes it added.
 */
package pl.belbetix.mowa.core.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryUtilsTest {

    /**
     * Wraps pos and indices in a stream with just the "pos" attribute, which is what
     * updateBoundingBox and display read.
     */
    private static Geometry geometry(PrimitiveType type, float[] pos, int[] indices)
    {
        Geometry geometry = new Geometry();
        VertexStream stream = new VertexStream();
        IndexBuffer indexBuffer = new IndexBuffer();
        indexBuffer.setBuffer(indices);
        stream.setIndexBuffer(indexBuffer);
        FloatVertexAttrib posAttrib = new FloatVertexAttrib("pos");
        posAttrib.setBuffer(pos);
        stream.addAttrib(posAttrib);
        geometry.setVertexStream(stream);
        geometry.setPrimitiveType(type);
        return geometry;
    }

    private static float[] buffer(Geometry geometry, String name)
    {
        // Throws NullPointerException when the attribute is absent, which fails the test.
        return ((FloatVertexAttrib)geometry.getVertexStream().getAttribByName(name)).getBuffer();
    }

    @Test
    public void counterClockwiseTriangleFacesTheViewer()
    {
        // The cross product of the edges (1,0,0) and (0,1,0) is (0,0,1), the normal expected at
        // all three vertices.
        Geometry g = geometry(PrimitiveType.Triangles, new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, new int[] { 0, 1, 2 });
        GeometryUtils.generateNormals(g);
        assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1 }, buffer(g, "normal"), 1e-6f);
    }

    @Test
    public void quadNormalsAreSmoothedOverSharedVerticesAndBoxCoversThePositions()
    {
        // A flat quad and one tilted up 90 degrees along the shared edge x = 1.
        float[] pos = { 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0 };
        // The first quad lies in y = 0 with normal (0,1,0), the second in x = 1 with normal
        // (-1,0,0). Vertex 3 belongs to both and should get their normalized sum (-√0.5, √0.5, 0);
        // vertex 4 belongs only to the second.
        Geometry g = geometry(PrimitiveType.Quads, pos, new int[] { 0, 1, 2, 3, 3, 2, 4, 5 });
        GeometryUtils.generateNormals(g);
        g.updateBoundingBox();
        float[] n = buffer(g, "normal");
        float h = (float)Math.sqrt(0.5);
        assertArrayEquals(new float[] { 0, 1, 0 }, new float[] { n[0], n[1], n[2] }, 1e-6f);
        assertArrayEquals(new float[] { -h, h, 0 }, new float[] { n[9], n[10], n[11] }, 1e-6f);
        assertArrayEquals(new float[] { -1, 0, 0 }, new float[] { n[12], n[13], n[14] }, 1e-6f);
        // The positions run from 0 to 1 on every axis, so min is the origin and size is 1 each
        // way.
        assertArrayEquals(new float[] { 0, 0, 0 }, g.getBoundingBox().getMin().getVector(), 0);
        assertArrayEquals(new float[] { 1, 1, 1 }, g.getBoundingBox().getSize().getVector(), 0);
    }

    @Test
    public void otherPrimitiveTypesGetZeroNormals()
    {
        Geometry g = geometry(PrimitiveType.None, new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, new int[] { 0, 1, 2 });
        GeometryUtils.generateNormals(g);
        // Three vertices give nine zero floats.
        assertArrayEquals(new float[9], buffer(g, "normal"), 0);
    }

    @Test
    public void tangentsOfTexturedTrianglesAreUnitAndUnusedVerticesStayZero()
    {
        Geometry g = geometry(PrimitiveType.Triangles,
                new float[] { 0, 0, 0, 2, 0, 0, 0, 3, 0, 1, 1, 0, 9, 9, 9 }, new int[] { 0, 1, 2, 1, 3, 2 });
        FloatVertexAttrib texCoord = new FloatVertexAttrib("texCoord0");
        texCoord.setBuffer(new float[] { 0, 0, 1, 0, 0, 1, 0.5f, 0.5f, 0, 0 });
        g.getVertexStream().addAttrib(texCoord);
        GeometryUtils.generateTangents(g);
        float[] t = buffer(g, "tangent");
        for (int i = 0; i < 12; i += 3)
        {
            assertEquals(1, new Vec3(t[i], t[i + 1], t[i + 2]).length(), 1e-5f);
            assertEquals(0, t[i + 2], 1e-6f);
        }
        assertArrayEquals(new float[3], new float[] { t[12], t[13], t[14] }, 0);
        // The test expects generateTangents to leave a "normal" attribute of 15 zeros, since
        // generateNormals is never called.
        assertArrayEquals(new float[15], buffer(g, "normal"), 0);
    }

    @Test
    public void boundingBoxIsEmptyUntilAPointIsAddedAndAddingAnEmptyBoxKeepsIt()
    {
        BoundingBox bb = new BoundingBox();
        assertTrue(bb.isEmpty());
        bb.add(new BoundingBox());
        assertTrue(bb.isEmpty());
        BoundingBox other = new BoundingBox();
        other.add(-1, 2, 3);
        other.add(4, -5, 3);
        bb.add(1, 1, 1);
        bb.add(other);
        // The (1,1,1) in bb together with other's corners (-1,-5,3) and (4,2,3) gives min
        // (-1,-5,1) and max (4,2,3).
        assertArrayEquals(new float[] { -1, -5, 1 }, bb.getMin().getVector(), 0);
        assertArrayEquals(new float[] { 4, 2, 3 }, bb.getMax().getVector(), 0);
    }
}
