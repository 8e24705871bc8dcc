//name fur
//vert
// grow: how far this shell stands out; the strands are placed by the point on the inner shape.
uniform float grow;
varying vec3 root;
varying vec3 normal;

void main()
{
    root = gl_Vertex.xyz - gl_Normal * grow;
    normal = gl_NormalMatrix * gl_Normal;
    gl_Position = ftransform();
}
//frag
uniform int shell;
uniform int shells;
varying vec3 root;
varying vec3 normal;

float noise(vec3 p)
{
    return fract(sin(dot(floor(p), vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

void main()
{
    float height = float(shell) / float(shells);
    if (shell > 0 && noise(root * 70.0) < height)
        discard;
    float light = 0.4 + 0.6 * max(dot(normalize(normal), vec3(0.0, 0.0, 1.0)), 0.0);
    vec3 colour = vec3(0.55, 0.35, 0.15) * (0.5 + 0.5 * height) * light;
    gl_FragColor = vec4(colour, shell == 0 ? 1.0 : 0.5);
}
