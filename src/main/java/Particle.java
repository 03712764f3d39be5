/**
 * Per-particle fixed-point position, velocity, drift and lifetime, updated by Emitter.
 */
public class Particle {
int px;
int py;
int vx;
int vy;
int driftVX;
int driftVY;
int lifetime;
int alive;
boolean flip;
}
