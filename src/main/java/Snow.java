/*
 * Draws 30 white square flakes of size 1 or 2 that move right 1 or 2 pixels per paint, matching
 * their size. A flake past width respawns just left of the edge at a random height. Motion happens
 * inside paint, so drift speed follows the paint rate.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 特效：下雪
 */
public final class Snow {
    
    //雪的数目
    public int      count   = 30;
    //雪的位置（x）
    public int      xs[];
    //雪的位置（y）
    public int      ys[];
    //雪的大小
    public int      sizes[];
    public Random   random  = new Random();
    public int width;
    public int height;

    public Snow(int width, int height) {
        this.width = width;
        this.height = height;
        xs = new int[count];
        ys = new int[count];
        sizes = new int[count];
        for(int i = 0; i < count; i++)
        {
            sizes[i] = nextRandom(2) + 1;
            xs[i] = nextRandom(this.width);
            ys[i] = nextRandom(this.height) + 1;
        }

    }

    private int nextRandom(int i)
    {
        // The remainder is taken before abs, giving 0 to i − 1; i must be positive. Example: i = 2
        // yields 0 or 1, so sizes are 1 or 2.
        return Math.abs(random.nextInt() % i);
    }

    private void respawn(int i)
    {
        sizes[i] = nextRandom(2) + 1;
        // Restarts at x between −10 and −1, just off the left edge.
        xs[i] = -10 + nextRandom(10);
        ys[i] = nextRandom(height) + 1;
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        for(int i = 0; i < count; i++)
        {
            g.fillRect(xs[i], ys[i], sizes[i], sizes[i]);
            switch(sizes[i])
            {
            case 1:
                xs[i]++;
                break;

            case 2:
                xs[i] += 2;
                break;
            }
            if(xs[i] > width)
                respawn(i);
        }

    }

}
