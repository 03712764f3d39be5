/**
 * Emitter sets these fields directly; px, py, vx and vy are fixed point at 1000 units per pixel.
 */
public class Particle {
int px;
int py;
int vx;
int vy;
int life;
int frame;
int colorSlot;
int alive;
boolean flip;
}
