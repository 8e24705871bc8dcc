/*
 * Holds the vertex and fragment source text of a GPU program, builds the program through JOGL's
 * ARB shader-object calls, and sets uniform values on it. load reads a marker-delimited file
 * through parse, which fills the sources and the name. compile then creates, links and stores the
 * shader and program ids that bind, unbind, setParam and dispose use later. Every GL call goes
 * through GLU.getCurrentGL, so these methods must run where an OpenGL context is current, and
 * compile must come before anything that uses programId.
 */
package pl.belbetix.mowa.core.graphics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import pl.sydalio.idss.framsticks.Log;

/**
 * GPU program built from a vertex and a fragment shader
 */
public class ShaderProgram
{
    public String getFragSource() {
        return fragSource;
    }

    public void setFragSource(String fragSource) {
        this.fragSource = fragSource;
    }

    public String getVertSource() {
        return vertSource;
    }

    public void setVertSource(String vertSource) {
        this.vertSource = vertSource;
    }

    private String name;
    /**
     * These ids stay 0 until compile runs, and dispose skips any id that is 0.
     */
    private int programId;
    private int vertexShaderId;
    private int fragmentShaderId;

    private String vertSource;
    private String fragSource;

    /**
     * Attribute index bound to the shader input named "tangent" before linking.
     */
    public static final int TANGENT_ATTRIB_LOCATION = 3;

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * Compile and link problems are only logged by checkErrors, so a build with errors still runs
     * to the end and stores its ids.
     */
    public void compile()
    {
        GL gl = GLU.getCurrentGL();

        vertexShaderId = gl.glCreateShaderObjectARB(GL.GL_VERTEX_SHADER_ARB);

        String[] vsrc = new String[1];
        vsrc[0] = vertSource;
        gl.glShaderSourceARB(vertexShaderId, 1, vsrc, null);
        gl.glCompileShaderARB( vertexShaderId );
        checkErrors(name + " vert", vertexShaderId);

        fragmentShaderId = gl.glCreateShaderObjectARB(GL.GL_FRAGMENT_SHADER_ARB);

        String[] fsrc = new String[1];
        fsrc[0] = fragSource;
        gl.glShaderSourceARB(fragmentShaderId, 1, fsrc, null);
        gl.glCompileShaderARB( fragmentShaderId );
        checkErrors(name + " frag", fragmentShaderId);


        programId = gl.glCreateProgramObjectARB();

        // attach vertex and fragment shader
        gl.glAttachObjectARB(programId, vertexShaderId);
        gl.glAttachObjectARB(programId, fragmentShaderId);
        // Reads the program's info log before linking; the link result gets its own check after
        // glLinkProgramARB.
        checkErrors(name + " program", programId);

        // attribute locations take effect on the next link
        gl.glBindAttribLocationARB(programId, TANGENT_ATTRIB_LOCATION, "tangent");

        // link program after attaching shaders
        gl.glLinkProgramARB(programId);

        checkErrors(name, programId);
    }

    /**
     * Makes this program current. Uniform calls in setParam affect the program in use, so bind
     * must come before them.
     */
    public void bind()
    {
        GL gl = GLU.getCurrentGL();
        gl.glUseProgramObjectARB(programId);
    }

    public void unbind()
    {
        GL gl = GLU.getCurrentGL();
        gl.glUseProgramObjectARB(0);
    }

    /**
     * While a program id is set, each shader is detached from it before being deleted, and the
     * program itself is deleted last.
     */
    public void dispose()
    {
        GL gl = GLU.getCurrentGL();

        if(vertexShaderId != 0)
        {
            // detach only if a program exists
            if(programId != 0)gl.glDetachObjectARB(programId, vertexShaderId);
            gl.glDeleteObjectARB(vertexShaderId);
        }

        if(fragmentShaderId != 0)
        {
            if(programId != 0) gl.glDetachObjectARB(programId, fragmentShaderId);
            gl.glDeleteObjectARB(fragmentShaderId);
        }

        if(programId != 0)
        {
            gl.glDeleteObjectARB(programId);
        }
    }

    /**
     * Asks GL for the object's info log length and, when it is positive, fetches the log and
     * writes it at "err" level under the module name. It only reports and never throws.
     */
    public static void checkErrors(String moduleName, int shaderId)
    {
        IntBuffer in = IntBuffer.allocate(1);
        IntBuffer out = IntBuffer.allocate(1);
        GL gl = GLU.getCurrentGL();

        gl.glGetObjectParameterivARB(shaderId, GL.GL_OBJECT_INFO_LOG_LENGTH_ARB, in);

        if(in.get(0) > 0)
        {
            ByteBuffer inf = ByteBuffer.allocate(in.get(0));
            gl.glGetInfoLogARB(shaderId, in.get(0),out, inf);

            if(out.get(0)  > 0) // infolog length
            {
                Log.getInstance().log("dbg", "ShaderProgram.checkErrors " + moduleName);
                Log.getInstance().log("err", new String(inf.array()));
            }
        }
    }


    /**
     * The try-with-resources block closes the reader after parsing and compiling; read errors
     * propagate as IOException.
     */
    public static ShaderProgram load(String filepath) throws IOException
    {
        Log.getInstance().log("dbg", "ShaderProgram.load \"" + filepath + "\"");
        try (BufferedReader r = new BufferedReader(new FileReader(filepath)))
        {
            return load(r);
        }
    }

    private static ShaderProgram load(BufferedReader r) throws IOException
    {
        ShaderProgram shaderProgram = parse(r);
        shaderProgram.compile();

        return shaderProgram;
    }

    // Reads a file with "//name", "//vert" and "//frag" marker lines
    private static ShaderProgram parse(BufferedReader r) throws IOException
    {
        ShaderProgram shaderProgram = new ShaderProgram();

        StringBuilder frag = new StringBuilder();
        StringBuilder vert = new StringBuilder();

        String line;

        final int ParsingPhase_none = 0;
        final int ParsingPhase_vert = 1;
        final int ParsingPhase_frag = 2;

        int parsingPhase = ParsingPhase_none;

        // A marker counts only at the very start of a line (indexOf == 0), so "//vertex" also
        // switches to vertex text. Lines before the first vert or frag marker are dropped, and
        // markers may repeat to append more text to either part.
        while((line = r.readLine()) != null)
        {
            if(line.indexOf("//name") == 0)
            {
                // The name is the rest of the line, kept as is: "//name sky" gives " sky" with its
                // leading space.
                shaderProgram.setName(line.substring("//name".length()));
                continue;
            }

            if(line.indexOf("//vert") == 0)
            {
                parsingPhase = ParsingPhase_vert;
                continue;
            }

            if(line.indexOf("//frag") == 0) {
                parsingPhase = ParsingPhase_frag;
                continue;
            }

            switch (parsingPhase)
            {
                case ParsingPhase_vert:
                    // readLine strips line endings, so each line gets one back; without it, lines
                    // would run together and a // comment would swallow the code after it.
                    vert.append(line);
                    vert.append("\n");
                    break;

                case ParsingPhase_frag:
                    frag.append(line);
                    frag.append("\n");
                    break;
            }
        }

        shaderProgram.setVertSource(vert.toString());
        shaderProgram.setFragSource(frag.toString());

        return shaderProgram;
    }

    /**
     * Looks up the uniform location on every call. A name the linked program lacks gives -1, which
     * GL ignores in glUniform.
     */
    public void setParam(String paramName, int value)
    {
        GL gl = GLU.getCurrentGL();
        int location = gl.glGetUniformLocationARB(programId, paramName);
        gl.glUniform1iARB(location, value);
    }

    public void setParam(String paramName, float value)
    {
        GL gl = GLU.getCurrentGL();
        int location = gl.glGetUniformLocationARB(programId, paramName);
        gl.glUniform1fARB(location, value);
    }

    /**
     * Sends the three components as one vec3 uniform.
     */
    public void setParam(String paramName, Vec3 value)
    {
        GL gl = GLU.getCurrentGL();
        int location = gl.glGetUniformLocationARB(programId, paramName);
        gl.glUniform3fARB(location, value.getX(), value.getY(), value.getZ());
    }
}
