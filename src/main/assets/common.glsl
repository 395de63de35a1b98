precision mediump float;

uniform vec2 resolution;
uniform float time;
uniform sampler2D frequencies;
