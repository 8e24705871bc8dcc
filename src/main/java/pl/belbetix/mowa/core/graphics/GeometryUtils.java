/*
 * Fills per-vertex normal and tangent attributes of a Geometry's vertex stream from its indexed
 * positions and, for tangents, its first texture coordinates. The public entry points make sure
 * the "normal" or "tangent" attribute exists, sized like "pos" with three floats per vertex. They
 * then pick a private generator by primitive type, and that generator writes into the attribute's
 * buffer. The generators read vertex k at positions[3k..3k+2] and texCoord0[2k..2k+1], and they
 * treat the index buffer as consecutive groups of three or four vertex numbers. They share no
 * state beyond the stream passed in.
 */
package pl.belbetix.mowa.core.graphics;

import pl.sydalio.idss.framsticks.Log;

public class GeometryUtils {

    /**
     * Logs and returns when there is no vertex stream. For primitive types other than Triangles
     * and Quads, the normal attribute is only created and zero-filled, or left as it is.
     */
    public static void generateNormals(Geometry geo)
    {
        VertexStream vertexStream = geo.getVertexStream();
        if(vertexStream ==  null)
        {
            Log.getInstance().log("err", "GeometryUtils.generateNormals err: vertex stream not found");
            return;
        }

        VertexAttrib normalAttrib = vertexStream.getAttribByName("normal");
        if(normalAttrib == null)
        {
            // allocate attrib
            FloatVertexAttrib norm = new FloatVertexAttrib("normal");
            vertexStream.addAttrib(norm);

            // The cast assumes "pos" exists as a FloatVertexAttrib; its length gives three normal
            // floats per vertex.
            FloatVertexAttrib posAttrib = (FloatVertexAttrib)vertexStream.getAttribByName("pos");
            float [] normals = new float[posAttrib.getBuffer().length];
            norm.setBuffer(normals);
        }

        if(geo.getPrimitiveType() == PrimitiveType.Triangles)
        {
            genSmoothTriangleNormals(geo.getVertexStream());
        }

        if(geo.getPrimitiveType() == PrimitiveType.Quads)
        {
            genSmoothQuadNormals(geo.getVertexStream());
        }
    }

    /**
     * Produces smooth normals in two passes: one unit face normal per triangle, then each vertex
     * gets the normalized sum of the face normals of every index slot whose position equals its
     * own. Writes into the existing normal buffer in place, so that buffer must already be
     * allocated with positions.length floats.
     */
    private static void genSmoothTriangleNormals(VertexStream stream)
    {
        int []indices = stream.getIndexBuffer().getBuffer();
        float [] positions = ((FloatVertexAttrib)stream.getAttribByName("pos")).getBuffer();
        FloatVertexAttrib normalAttrib = (FloatVertexAttrib)stream.getAttribByName("normal");
        float [] normals = normalAttrib.getBuffer();

        // The index buffer length is taken to be a multiple of three; index slot j belongs to
        // triangle j/3.
        Vec3 [] polyNormals = new Vec3[indices.length/3];

        // calc normals per poly
        for(int i=0;i<indices.length;i+=3)
        {
            Vec3 a = new Vec3(
                    positions[indices[i]*3],
                    positions[indices[i]*3 + 1],
                    positions[indices[i]*3 + 2]);
            Vec3 b = new Vec3(
                    positions[indices[i+1]*3],
                    positions[indices[i+1]*3 + 1],
                    positions[indices[i+1]*3 + 2]);
            Vec3 c = new Vec3(
                    positions[indices[i+2]*3],
                    positions[indices[i+2]*3 + 1],
                    positions[indices[i+2]*3 + 2]);

            Vec3 v1 = Vec3.sub(b, a);
            Vec3 v2 = Vec3.sub(b, c);

            // The face normal is the cross of (b − c) and (b − a), so which side it points to
            // follows the winding order of the three corners.
            Vec3 n = Vec3.cross(v2, v1);
            n.normalize();
            polyNormals[i/3] = n;
        }

        // for each vertex
        for(int i=0;i<positions.length;i+=3)
        {
            float vx = positions[i];
            float vy = positions[i+1];
            float vz = positions[i+2];

            Vec3 finalNormal  = new Vec3();

            // find polys sharing this vertex
            for(int j=0;j<indices.length;j++)
            {
                // Vertices match by exact float equality of positions, not by index, so separate
                // vertices at one spot, such as seam copies, get the same averaged normal. A
                // triangle naming the same spot twice adds its normal twice. Every index is
                // scanned for each vertex, so cost grows with vertex count times index count.
                if(vx == positions[indices[j]*3] &&
                   vy == positions[indices[j]*3+1] &&
                   vz == positions[indices[j]*3+2])
                {
                    // same vert, add its polygon normal
                    finalNormal.add(polyNormals[j/3]);
                }
            }

            finalNormal.normalize();

            normals[i] = finalNormal.getX();
            normals[i+1] = finalNormal.getY();
            normals[i+2] = finalNormal.getZ();
        }
    }

    /**
     * Uses the same two-pass scheme as the triangle version, but each group of four indices forms
     * a quad whose normal comes from its first three corners only, so a non-planar quad ignores
     * its fourth corner. Unlike the triangle version, it replaces the normal attribute's buffer
     * with a fresh array of positions.length floats.
     */
    private static void genSmoothQuadNormals(VertexStream stream)
    {
        int []indices = stream.getIndexBuffer().getBuffer();
        float [] positions = ((FloatVertexAttrib)stream.getAttribByName("pos")).getBuffer();
        FloatVertexAttrib normalAttrib = (FloatVertexAttrib)stream.getAttribByName("normal");
        float [] normals = new float[positions.length];
        normalAttrib.setBuffer(normals);

        // Index slot j belongs to quad j/4; for example, slots 4 to 7 map to quad 1.
        Vec3 [] polyNormals = new Vec3[indices.length/4];

        // calc normals per poly, using the first three corners of each quad
        for(int i=0;i<indices.length;i+=4)
        {
            Vec3 a = new Vec3(
                    positions[indices[i]*3],
                    positions[indices[i]*3 + 1],
                    positions[indices[i]*3 + 2]);
            Vec3 b = new Vec3(
                    positions[indices[i+1]*3],
                    positions[indices[i+1]*3 + 1],
                    positions[indices[i+1]*3 + 2]);
            Vec3 c = new Vec3(
                    positions[indices[i+2]*3],
                    positions[indices[i+2]*3 + 1],
                    positions[indices[i+2]*3 + 2]);

            Vec3 v1 = Vec3.sub(b,a);
            Vec3 v2 = Vec3.sub(b, c);

            Vec3 n = Vec3.cross(v2, v1);
            n.normalize();
            polyNormals[i/4] = n;
        }

        // for each vertex
        for(int i=0;i<positions.length;i+=3)
        {
            float vx = positions[i];
            float vy = positions[i+1];
            float vz = positions[i+2];

            Vec3 finalNormal  = new Vec3();

            // find polys sharing this vertex
            for(int j=0;j<indices.length;j++)
            {
                if(vx == positions[indices[j]*3] &&
                   vy == positions[indices[j]*3+1] &&
                   vz == positions[indices[j]*3+2])
                {
                    // same vert, add its polygon normal
                    finalNormal.add(polyNormals[j/4]);
                }
            }

            finalNormal.normalize();

            normals[i] = finalNormal.getX();
            normals[i+1] = finalNormal.getY();
            normals[i+2] = finalNormal.getZ();
        }
    }

    /**
     * Ensures that "tangent" and "normal" attributes exist, each sized like "pos", then fills
     * tangents only for Triangles. Other primitive types keep the tangent buffer as found, or
     * zero-filled if it was just created.
     */
    public static void generateTangents(Geometry geo)
    {
        VertexStream vertexStream = geo.getVertexStream();
        if(vertexStream ==  null)
        {
            Log.getInstance().log("err", "GeometryUtils.generateTangents err: vertex stream not found");
            return;
        }

        VertexAttrib tangentAttrib = vertexStream.getAttribByName("tangent");
        if(tangentAttrib == null)
        {
            // allocate attrib
            FloatVertexAttrib tangent = new FloatVertexAttrib("tangent");
            vertexStream.addAttrib(tangent);

            FloatVertexAttrib posAttrib = (FloatVertexAttrib)vertexStream.getAttribByName("pos");
            float [] tangentData = new float[posAttrib.getBuffer().length];
            tangent.setBuffer(tangentData);
        }

        // allocate normal attrib if missing
        VertexAttrib normalAttrib = vertexStream.getAttribByName("normal");
        if(normalAttrib == null)
        {
            // allocate attrib
            FloatVertexAttrib norm = new FloatVertexAttrib("normal");
            vertexStream.addAttrib(norm);

            FloatVertexAttrib posAttrib = (FloatVertexAttrib)vertexStream.getAttribByName("pos");
            float [] normals = new float[posAttrib.getBuffer().length];
            norm.setBuffer(normals);
        }

        if(geo.getPrimitiveType() == PrimitiveType.Triangles)
        {
            genTriangleTangents(geo.getVertexStream());
        }
    }

    /**
     * Requires a "texCoord0" FloatVertexAttrib with two floats per vertex. Each triangle's tangent
     * is added to all three of its vertices and the sums are normalized at the end, so shared
     * vertices get an averaged direction; the sums start from whatever the tangent buffer already
     * holds.
     */
    private static void genTriangleTangents(VertexStream stream)
    {
        int []indices = stream.getIndexBuffer().getBuffer();
        float [] positions = ((FloatVertexAttrib)stream.getAttribByName("pos")).getBuffer();
        float [] texCoords = ((FloatVertexAttrib)stream.getAttribByName("texCoord0")).getBuffer();
        float [] tangents = ((FloatVertexAttrib)stream.getAttribByName("tangent")).getBuffer();

        // calc tangent per triangle
        for(int i=0;i<indices.length;i+=3)
        {
            int ia = indices[i];
            int ib = indices[i+1];
            int ic = indices[i+2];

            Vec3 v0 = new Vec3(
                    positions[ia*3],
                    positions[ia*3 + 1],
                    positions[ia*3 + 2]);

            Vec3 v1 = new Vec3(
                    positions[ib*3],
                    positions[ib*3 + 1],
                    positions[ib*3 + 2]);

            Vec3 v2 = new Vec3(
                    positions[ic*3],
                    positions[ic*3 + 1],
                    positions[ic*3 + 2]);


            Vec2 t0 = new Vec2(
                    texCoords[ia*2],
                    texCoords[ia*2+1]);

            Vec2 t1 = new Vec2(
                    texCoords[ib*2],
                    texCoords[ib*2+1]);

            Vec2 t2 = new Vec2(
                    texCoords[ic*2],
                    texCoords[ic*2+1]);


            // dp0 runs from v1 to v0 and dp1 from v0 to v2; n, their unit cross product, serves
            // only the handedness test below.
            Vec3 dp0 = Vec3.sub(v0, v1);
            Vec3 dp1 = Vec3.sub(v2, v0);

            Vec3 n = Vec3.normalized(Vec3.cross(dp0, dp1));

            float c = t0.getT() - t1.getT();
            // tangent = (t2.T − t0.T)·dp0 − (t0.T − t1.T)·dp1. For example, with T values 0, 0, 1
            // at corners 0, 1, 2, c is 0 and the tangent is just dp0. The bitangent repeats this
            // with S.
            Vec3 tangent = Vec3.sub(Vec3.mul(t2.getT() - t0.getT(), dp0), Vec3.mul(c, dp1));
            tangent = Vec3.normalized(tangent);
            c = t0.getS() - t1.getS();
            Vec3 bitangent = Vec3.sub(Vec3.mul( t2.getS() - t0.getS(), dp0), Vec3.mul(c, dp1));
            bitangent = Vec3.normalized(bitangent);

            // keep the tangent frame consistent with the face normal
            if(Vec3.dot(Vec3.cross(tangent, bitangent), n) < 0.0f )
            {
                // If tangent × bitangent points away from n, both vectors flip so that their
                // orientation agrees with the face normal; only the tangent is stored afterwards.
                tangent = Vec3.neg(tangent);
                bitangent = Vec3.neg(bitangent);
            }

            // add tangents to vertices

            for( int j = 0; j < 3; j++ )
            {
                // Adds instead of assigning, so a vertex shared by k triangles sums k tangents
                // before the final normalization.
                tangents[3 * indices[i+j]] += tangent.getX();
                tangents[3 * indices[i+j] + 1] += tangent.getY();
                tangents[3 * indices[i+j] + 2] += tangent.getZ();
            }
        }

        // normalize tangents per vertex
        for(int i=0;i<tangents.length;i+=3)
        {
            // Turns each per-vertex sum into a unit vector written back in place.
            Vec3 v = new Vec3(tangents[i], tangents[i+1], tangents[i+2]);
            v.normalize();

            tangents[i] = v.getX();
            tangents[i+1] = v.getY();
            tangents[i+2] = v.getZ();
        }
    }
}
