/*
 * Moves and draws a set of particles in fixed-point units, with y growing upward from the area's
 * bottom. init builds the Particle array, scales the speed and drift inputs and places particles
 * through resetParticles; update needs init first, since particles is null before it. Each update
 * draws every particle from index 1 to count through drawParticle, then moves it. The phase
 * argument picks the behavior: 0 respawns expired particles at the base, 1 restarts all of them at
 * a new random base once none has lifetime left, and 2 or more draws sprite frames instead of
 * dots.
 */
import app.storage.Util;

import javax.microedition.lcdui.Graphics;

/**
 * Particle emitter in fixed point: positions and speeds are scaled by unitsPerPixel (1000), and y
 * grows upward from the bottom of the area.
 */
public class Emitter
{
    int width;
    int height;
    boolean active;
    int baseX;
    int baseY;
    int speed;
    int driftX;
    int driftY ;
    boolean wrap;
    int age;
    int count;
    int unitsPerPixel = 1000;
    int lifeLeft;
    /**
     * Picks the dot color: 0 is white and 1 to 6 are red, green, blue, yellow, magenta and cyan;
     * any other value keeps whatever color the Graphics already had.
     */
    int colorIndex = 0;
    int spawnCount;
    int[][] particleData;
    SpriteSheet renderer;
    Particle[] particles;
    
    
    /**
     * width and height are the size of the drawing area in pixels.
     */
    public Emitter(int width,int height,SpriteSheet renderer){
      this.width = width;
      this.height = height;
      this.renderer = renderer;
      
    }
    
    /**
     * Covers indices 1 to count only, giving each a velocity of -speed plus Util.randomInt(2 *
     * speed) on both axes.
     */
    public void resetParticles(){
      for(int index = 1; index <= this.count; index++){
        this.particles[index].px = this.baseX;
        this.particles[index].py = this.baseY;
        int range = this.speed * 2;
        this.particles[index].vx = -this.speed+Util.randomInt(range);
        this.particles[index].vy = -this.speed+Util.randomInt(range);
        this.particles[index].driftVX = 0;
        this.particles[index].driftVY = 0;
        // lifetime is counted down in frames in update.
        this.particles[index].lifetime = 30 - Util.randomInt(29);
        this.particles[index].alive = Util.randomInt(7);
        this.particles[index].flip = false;
        
      }

    }
    
    /**
     * divisors needs at least three entries, dividing unitsPerPixel for driftX, driftY and speed
     * in that order. Integer division applies: divisor 10 with a base of 2 gives 2 * 100 = 200
     * units, a divisor above 1000 gives 0, and a divisor of 0 throws ArithmeticException.
     */
    public void init(int x, int y,  int driftXBase, int driftYBase, int speedBase, int count, int[] divisors, int rangeA, int rangeB) {
      
      this.active = false;
      this.particles = null;
      // One spare slot: update and resetParticles use indices 1 to count, and index 0 is only
      // reset by the phase 1 burst loop.
      this.particles = new Particle[count + 1];

      for (int k = 0; k < this.particles.length; ++k) {
        this.particles[k] = new Particle();
      }

      this.driftX =  (driftXBase) * (this.unitsPerPixel / divisors[0]);
      this.driftY =  (driftYBase) * (this.unitsPerPixel / divisors[1]);
      this.speed =  (speedBase) * (this.unitsPerPixel / divisors[2]);

      this.count = count;
      this.particleData = null;
      this.particleData = new int[this.count + 1][4];

      int randomA;
      int randomB;

      for (int k = 0 ; k <=  this.count; ++k) {
        randomA = Util.randomInt(rangeA);
        randomB = Util.randomInt(rangeB);
        
        this.particleData[k][0]  = randomA;
        this.particleData[k][1] = randomB;
        this.particleData[k][2] = 4;
        this.particleData[k][3] = 4;
      }

      this.baseX =  x * this.unitsPerPixel;
      this.baseY = (y) * this.unitsPerPixel;
      
      // Must come after count, speed and the base position are set, since it reads all three.
      this.resetParticles();
    }
    
    
    private void drawParticle(Graphics graphics, int x, int y, int delay, int mode, int index, int frameA, int frameB , int frameC , int frameD ) {
      graphics.setClip(0, 0, this.width, this.height);

      if (mode < 2) {
        
        int max = 255;
        switch(this.colorIndex) {
        case 0:
          graphics.setColor(max, max, max);
          break;

        case 1:
          graphics.setColor(max, 0, 0);
          break;

        case  2:
          graphics.setColor(0, max, 0);
          break;

        case  3:
          graphics.setColor(0, 0, max);
          break;

        case  4:
          graphics.setColor(max, max, 0);
          break;

        case  5:
          graphics.setColor(max, 0, max);
          break;

        case  6:
          graphics.setColor(0, max, max);
          break;
        default:
        }

        // positions are fixed-point (scaled by unitsPerPixel), y grows upward
        int py = (this.height * this.unitsPerPixel - y) /  this.unitsPerPixel;
        int px = x / this.unitsPerPixel;
        graphics.drawLine(px, py, px, py);
      } else {
        // y is flipped against the area height: with height 320, y of 20000 units lands on row
        // (320000 - 20000) / 1000 = 300, and y above 320000 gives a negative row.
        int py = (this.height * this.unitsPerPixel - y) /  this.unitsPerPixel;
        int px = x / this.unitsPerPixel;

        this.active = true;

        for (int k = 0 ;  k < 4; ++k) {
          this.renderer.clipOverride[k] = this.particleData[index][k];
        }
        
        this.renderer.drawGrandchild(graphics, null, px, py, frameA, frameB , frameC , frameD);
        
        // active is raised before the sprite draw and dropped unless the row is at least height +
        // 20, so it stays true only for a particle 20 or more pixels below the bottom edge.
        if (py < this.height + 20) {
          this.active = false;
        }
      }

    }

    public void update(Graphics graphics, int phase, int texA, int texB, int texC, int texD) {
      int range;
      
      this.lifeLeft = 0;

      for (int i = 1; i <=  this.count; ++i) {

        this.drawParticle(graphics, this.particles[i].px, this.particles[i].py, this.particles[i].lifetime, phase, i, texA, texB, texC, texD);
        this.particles[i].px = this.particles[i].px +  this.particles[i].vx;
        // driftVX grows by driftX each frame and adds to the step: vx 500 with driftX 100 moves
        // 500, then 600, then 700.
        this.particles[i].px = this.particles[i].px +  this.particles[i].driftVX;
        this.particles[i].driftVX =  this.particles[i].driftVX +  this.driftX;


        if (!this.particles[i].flip) {
          this.particles[i].py = this.particles[i].py +  this.particles[i].vy;
          this.particles[i].py = this.particles[i].py +  this.particles[i].driftVY;
          this.particles[i].driftVY =  this.particles[i].driftVY +  this.driftY;
        } else {
          this.particles[i].py = this.particles[i].py -  this.particles[i].vy;
          this.particles[i].py = this.particles[i].py -  this.particles[i].driftVY;
          // Once flipped, vertical motion and its drift both reverse.
          this.particles[i].driftVY =  this.particles[i].driftVY -  this.driftY;
        }
        if (this.particles[i].py < 0 &&  this.wrap) {
          this.particles[i].flip = true;
        }

        // The lifetime test follows the move, so an expired particle keeps moving and drawing;
        // only phase 0 respawns it here, and otherwise nothing in update resets it except a phase
        // 1 burst.
        if (this.particles[i].lifetime > 0) {
          this.particles[i].lifetime = this.particles[i].lifetime - 1;
          // lifeLeft stays 1 while any particle still has lifetime left.
          this.lifeLeft = 1;
        } else if (phase == 0) {
          this.particles[i].px =  this.baseX;
          this.particles[i].py =  this.baseY;
          
          range = this.speed * 2;
          
          this.particles[i].vx = -this.speed + Util.randomInt(range);
          this.particles[i].vy = -this.speed + Util.randomInt(range);
          this.particles[i].driftVX = 0;
          this.particles[i].driftVY = 0;
          this.particles[i].lifetime = 100 - Util.randomInt(30);
          this.particles[i].flip = false;

        }
      }

      // For an int phase this holds only for 1. The burst needs a whole call with no lifetime
      // left, so a last particle at lifetime 1 first ticks to 0, and the restart comes on the
      // following call.
      if (phase > 0 && phase < 2 && this.lifeLeft == 0) {
        // The new base is Util.randomInt(width) pixels across and height / 2 plus
        // Util.randomInt(height / 2) pixels up, which with height 320 is 160 plus
        // Util.randomInt(160) pixels.
        this.baseX =  Util.randomInt(this.width) * this.unitsPerPixel;
        this.baseY = (this.height / 2 + Util.randomInt(this.height / 2)) * this.unitsPerPixel;

        for (int i = 0; i < this.particles.length; ++i) {
          this.particles[i].px = this.baseX;
          this.particles[i].py = this.baseY;
          
          range = this.speed * 2;
          
          this.particles[i].vx = -this.speed + Util.randomInt(range);
          this.particles[i].vy = -this.speed + Util.randomInt(range);
          this.particles[i].driftVX = 0;
          this.particles[i].driftVY = 0;
          this.particles[i].lifetime = 30 - Util.randomInt(29);
          this.particles[i].alive = Util.randomInt(7);
          this.particles[i].flip = false;
        }

        this.colorIndex = Util.randomInt(6);
      }

    }
}
