/*
 * Models one scene object that is either a fixed image (kinds 1 and 2) or a sprite drawn through
 * game.animators[spriteIndex] (kinds 3–7). update moves the sprite kinds. Kinds 3–6 wander 2
 * pixels at a time inside their area, picking a new random direction on a timer or when the area
 * edge or the player's 16-pixel box blocks them. Kind 7 walks game.route row by row; in mode 8 it
 * waits tickLimit updates, then sets game.won and calls game.startEnding. The direction is held in
 * mode, and setMode and pickMode both pass it to updateAnimation, which maps kind and mode to an
 * animation. paint draws relative to game.cameraX and game.cameraY, and refresh advances animation
 * frames apart from movement.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 场景中的角色
//
/**
 *角色
 */
public final class Actor {
    /**
     * Cleared whenever a wanderer's tick wraps. For kind 7, a true value stops all route movement.
     * Nothing in this class sets it to true.
     */
    public boolean busy;
    public GameScreen game;
    /**
     * Counts updates for both the wander timer (kinds 3–6) and the arrival wait (kind 7, mode 8).
     * It is compared with ==, so it must start below tickLimit for either to fire.
     */
    public int tick = 0;
    public int tickLimit = 30;
    public int x = 0;
    public int y = 0;
    public boolean visible = true;
    /**
     * minX/minY/areaWidth/areaHeight bound where a wandering actor may go; the actor is treated as
     * 16 pixels square.
     */
    private int minX = 0;
    private int minY = 0;
    private int areaWidth = 0;
    private int areaHeight = 0;
    /**
     * Index into game.animators; only kinds 3–7 use it.
     */
    public int spriteIndex = 0;
    /**
     * Draw offset added to x and y only for animated kinds; image kinds draw at x, y.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    public Image image = null;
    /**
     * Kinds 1–2 are static images, 3–6 wanderers and 7 the route follower. Any other value is
     * neither moved nor drawn.
     */
    public int kind = 0;
    public int attribute = 0;
    /**
     * Direction code: 1 moves up (y−), 2 left (x−), 3 right (x+), 4 down (y+). Wanderers stand
     * still in any other mode, and kind 7 uses 8 as its arrival wait.
     */
    public int mode = 0;
    public int height;
    
    /**
     * packedData layout: [kind, attribute, x, y, minX, minY, areaWidth, areaHeight, offsetX,
     * offsetY]; at least 10 entries. Kinds 1 and 2 need a non-null image because its height is read
     * here; other kinds take a fixed 16.
     */
    public Actor(GameScreen gamescreen, int packedData[], boolean shown, int spriteIdx, Image thisImage)
    {
        game = gamescreen;
        kind = packedData[0];
        attribute = packedData[1];
        x = packedData[2];
        y = packedData[3];
        minX = packedData[4];
        minY = packedData[5];
        areaWidth = packedData[6];
        areaHeight = packedData[7];
        offsetX = packedData[8];
        offsetY = packedData[9];
        visible = shown;
        spriteIndex = spriteIdx;
        image = thisImage;
        if(kind == 1 || kind == 2)
            height = image.getHeight();
        else
            height = 16;
    }

    // 根据当前移动方向选择对应的动画
    public final void updateAnimation()
    {
        // Each listed kind/mode pair turns off mirroring through forward and restarts the chosen
        // animation looping from its first frame. Pairs not listed leave the animator as it was,
        // for example kind 3 in mode 1.
        if(kind == 3)
            switch(mode)
            {
            case 2:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(1, 0);
                return;

            case 3:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(0, 0);
                return;
            }
        else
        if(kind == 4)
            switch(mode)
            {
            case 1:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(1, 0);
                return;

            case 4:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(0, 0);
                return;
            }
        else
        if(kind == 5)
            switch(mode)
            {
            case 1:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(3, 0);
                return;

            case 4:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(1, 0);
                return;

            case 5:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(2, 0);
                return;

            case 8:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(0, 0);
                return;
            }
        else
        if(kind == 6)
            switch(mode)
            {
            case 1:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(0, 0);
                return;

            case 2:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(2, 0);
                return;

            case 3:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(3, 0);
                return;

            case 4:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(1, 0);
                return;

            case 5:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(4, 0);
                return;

            // Kind 6 uses animation 4 for every mode from 5 to 8.
            case 6:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(4, 0);
                return;

            case 7:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(4, 0);
                return;

            case 8:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(4, 0);
                return;
            }
        else
        if(kind == 7)
            switch(mode)
            {
            case 1:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(7, 0);
                return;

            case 2:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(5, 0);
                return;

            case 3:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(3, 0);
                return;

            case 4:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(1, 0);
                return;

            case 5:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(6, 0);
                return;

            case 6:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(4, 0);
                return;

            case 7:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(2, 0);
                return;

            case 8:
                game.animators[spriteIndex].forward = true;
                game.animators[spriteIndex].setAnimation(0, 0);
                return;
            }
    }

    // 随机选择新的移动方向；attempt 不为 1 时要求与当前方向不同
    private void pickMode(int attempt)
    {
        // Kind 3 picks between left and right, kind 4 between up and down, kind 5 among 1, 4, 5
        // and 8, kind 6 among 1–5 and kind 7 among 1–4. With attempt 1 the draw is taken as is.
        // Otherwise a draw equal to the current mode is redrawn: once with attempt 1 for kinds
        // 3–6, and repeatedly with attempt 2 for kind 7 until it differs.
        if(kind == 3)
        {
            int newMode;
            if((newMode = game.randomInt(2)) == 0)
                newMode = 2;
            else
            if(newMode == 1)
                newMode = 3;
            if(attempt == 1)
            {
                setMode(newMode);
            } else
            if(newMode != mode)
                setMode(newMode);
            else
                pickMode(1);
        } else
        if(kind == 4)
        {
            int newMode;
            if((newMode = game.randomInt(2)) == 0)
                newMode = 1;
            else
            if(newMode == 1)
                newMode = 4;
            if(attempt == 1)
            {
                setMode(newMode);
            } else
            if(newMode != mode)
                setMode(newMode);
            else
                pickMode(1);
        } else
        if(kind == 5)
        {
            int newMode;
            // Modes 5 and 8 have no step in update, so a kind 5 actor holding either stays in
            // place while its animation changes.
            if((newMode = game.randomInt(4)) == 0)
                newMode = 1;
            else
            if(newMode == 1)
                newMode = 4;
            else
            if(newMode == 2)
                newMode = 5;
            else
            if(newMode == 3)
                newMode = 8;
            if(attempt == 1)
            {
                setMode(newMode);
            } else
            if(newMode != mode)
                setMode(newMode);
            else
                pickMode(1);
        } else
        if(kind == 6)
        {
            // A draw of 4 gives mode 5, which update does not move.
            int newMode = game.randomInt(5) + 1;
            if(attempt == 1)
            {
                setMode(newMode);
            } else
            if(newMode != mode)
                setMode(newMode);
            else
                pickMode(1);
        } else
        if(kind == 7)
        {
            int newMode = game.randomInt(4) + 1;
            if(attempt == 1)
            {
                setMode(newMode);
            } else
            if(newMode != mode)
                setMode(newMode);
            else
                pickMode(2);
        }
        updateAnimation();
    }

    public final void setMode(int newMode)
    {
        mode = newMode;
        updateAnimation();
    }

    /**
     * Kinds 3–6 wander at 2 pixels per update, picking a new direction every tickLimit updates and
     * whenever a step would leave their area or enter the 16-pixel box at game.player.
     */
    public final void update()
    {
        if(kind == 3 || kind == 4 || kind == 5 || kind == 6)
        {
            tick++;
            // The new direction takes effect in this same update, because the switch below reads
            // mode afterwards.
            if(tick == tickLimit)
            {
                tick = 0;
                busy = false;
                pickMode(1);
            }
            // A step is taken only if the new leading edge is outside the player box's 16-pixel
            // span, or the actor's other-axis extent (x..x+16 or y..y+16) does not reach into it.
            switch(mode)
            {
            case 1:
                // Example with minY 40: at y 42 the test 40 < 40 fails and y becomes 40; at y 40
                // the test 38 < 40 picks a new mode instead, so y never drops below minY. A
                // re-pick does not move the actor this update.
                if(y - 2 < minY)
                    pickMode(1);
                else
                if(y - 2 > game.player.posY + 16 || y - 2 < game.player.posY || (x < game.player.posX || x > game.player.posX + 16) && (x + 16 < game.player.posX || x + 16 > game.player.posX + 16))
                    y -= 2;
                else
                    pickMode(1);
                break;

            case 2:
                if(x - 2 < minX)
                    pickMode(1);
                else
                if(x - 2 > game.player.posX + 16 || x - 2 < game.player.posX || (y < game.player.posY || y > game.player.posY + 16) && (y + 16 < game.player.posY || y + 16 > game.player.posY + 16))
                    x -= 2;
                else
                    pickMode(1);
                break;

            // Right edge limit: with minX 0 and areaWidth 100, x=82 gives 82+18=100 and moves to
            // 84; x=84 gives 102 and repicks, so x stops at 84.
            case 3:
                if(x + 16 + 2 > areaWidth + minX)
                    pickMode(1);
                else
                if(x + 16 + 2 < game.player.posX || x + 16 + 2 > game.player.posX + 16 || (y < game.player.posY || y > game.player.posY + 16) && (y + 16 < game.player.posY || y + 16 > game.player.posY + 16))
                    x += 2;
                else
                    pickMode(1);
                break;

            case 4:
                // The bottom limit works like the right one: y ends at most areaHeight + minY −
                // 16.
                if(y + 16 + 2 > areaHeight + minY)
                    pickMode(1);
                else
                if(y + 16 + 2 < game.player.posY || y + 16 + 2 > game.player.posY + 16 || (x < game.player.posX || x > game.player.posX + 16) && (x + 16 < game.player.posX || x + 16 > game.player.posX + 16))
                    y += 2;
                else
                    pickMode(1);
                break;
            }
        }
        else if(kind == 7)
        {
            // Route rows are [mode, x, y]. The actor moves 3 pixels per update toward row
            // routeStep + 1 but tests with a 2-pixel lead. It then snaps onto that row's point and
            // takes that row's mode.
            boolean passed = false;
            if(!busy)
            {
                switch(mode)
                {
                case 1:
                    // Modes 1–4 read row routeStep + 1, so a following row must exist while the
                    // actor is moving.
                    if(y - 2 < game.route[game.routeStep + 1][2])
                        passed = true;
                    else
                        y -= 3;
                    break;

                case 2:
                    if(x - 2 < game.route[game.routeStep + 1][1])
                        passed = true;
                    else
                        x -= 3;
                    break;

                case 3:
                    // Example with next x 100 and x 97: 99 > 100 fails and x becomes 100. On the
                    // next update 102 > 100 passes, routeStep advances and x is set to 100.
                    if(x + 2 > game.route[game.routeStep + 1][1])
                        passed = true;
                    else
                        x += 3;
                    break;

                case 4:
                    if(y + 2 > game.route[game.routeStep + 1][2])
                        passed = true;
                    else
                        y += 3;
                    break;

                case 8:
                    // After tickLimit updates in mode 8 the game is marked won and the ending
                    // starts. tick then resets, so this fires again after another tickLimit
                    // updates if the actor keeps being updated.
                    tick++;
                    if(tick == tickLimit)
                    {
                        tick = 0;
                        game.won = true;
                        game.startEnding();
                        System.out.println("到达目的地");
                    }
                    break;
                }
                // At the last row routeStep stops advancing, so a passed test there changes
                // nothing.
                if(passed && game.routeStep < game.route.length - 1)
                {
                    game.routeStep++;
                    setMode(game.route[game.routeStep][0]);
                    x = game.route[game.routeStep][1];
                    y = game.route[game.routeStep][2];
                    System.out.println("Come On=" + game.routeStep);
                }
            }
        }
    }
    
    public final void paint(Graphics g)
    {
        // Invisible actors still move in update; only drawing is skipped. Positions are world
        // coordinates shifted by the camera.
        if(visible)
            if(kind == 3 || kind == 4 || kind == 5 || kind == 6 || kind == 7)
            {
                game.animators[spriteIndex].paint(g, (x + offsetX) - game.cameraX, (y + offsetY) - game.cameraY);
            } else
            if(kind == 1 || kind == 2)
            {
                // MIDP treats anchor 0 as top-left, so x, y is the image's top-left corner.
                if(image != null)
                    g.drawImage(image, x - game.cameraX, y - game.cameraY, 0);
                
            }
    }

    /**
     * Advances the sprite frame separately from movement. Animator.advance ignores this until the
     * animator has been painted once.
     */
    public final void refresh()
    {
        switch(kind)
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            game.animators[spriteIndex].advance();
            break;
        }
    }
}
