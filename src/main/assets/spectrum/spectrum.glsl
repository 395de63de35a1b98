#pragma data frequency

void main(void) {
  vec2 uv = gl_FragCoord.xy / resolution;
  float level = texture2D(frequencies, vec2(uv.x, 0.5)).r;
  gl_FragColor = vec4(uv.x, 0.4, 1.0 - uv.x, step(uv.y, level));
}
