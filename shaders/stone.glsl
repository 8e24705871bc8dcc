//name stone
//vert
varying vec3 position;
varying vec3 normal;

void main()
{
    position = gl_Vertex.xyz;
    normal = gl_NormalMatrix * gl_Normal;
    gl_Position = ftransform();
}
//frag
varying vec3 position;
varying vec3 normal;

float noise(vec3 p)
{
    return fract(sin(dot(floor(p), vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

void main()
{
    float grain = 0.6 * noise(position * 60.0) + 0.4 * noise(position * 12.0);
    float light = 0.35 + 0.65 * max(dot(normalize(normal), vec3(0.0, 0.0, 1.0)), 0.0);
    gl_FragColor = vec4(vec3(0.3 + 0.4 * grain) * light, 1.0);
}
