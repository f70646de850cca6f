/*
 * Moves a player sprite over a tile map and keeps the camera following it. keyPressed and
 * keyReleased set the direction, fastMode and the animation on game.playerAnimator. update() calls
 * move() once, which steps posX or posY by 8 pixels in fast mode or 4 otherwise, when the tiles
 * ahead are of type 10, 14 or 15. draw() paints the sprite at its position minus the camera. The
 * map and camera live in the shared GameScreen: move() writes game.cameraX and game.cameraY, and
 * the walkability tests read game.mapTiles as [row][column] with 32-pixel tiles.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerSprite {

    public GameScreen game;
    /**
     * World pixel coordinates; tile indices are these values divided by 32.
     */
    public int posX, posY, size;
    public int speed;
    /**
     * Gates that move() checks together with the tile tests; all start true.
     */
    public boolean canMoveUp;
    public boolean canMoveRight;
    public boolean canMoveLeft;
    public boolean canMoveDown;
    /**
     * Added to the position when painting: 17 pixels right and 19 up.
     */
    public int drawOffsetX, drawOffsetY;
    public boolean fastMode;
    /**
     * 0 while no key is held, otherwise 1 up, 2 down, 3 left, 4 right; lastDirection keeps the
     * value after release so the right standing pose can be chosen.
     */
    public int direction;
    public int lastDirection;
    /**
     * 4 to 7 while walking (left, right, up, down), 0 to 3 once standing (same order); keyReleased
     * uses it to tell whether a pose change is needed.
     */
    public int frame;

    public PlayerSprite(GameScreen g) {
        drawOffsetX = 17;
        drawOffsetY = -19;
        game = g;
        size = 32;
        speed = 8;
        fastMode = true;
        canMoveLeft = canMoveRight = canMoveUp = canMoveDown = true;
        // Starts on animation 0, which keyReleased also uses for standing after moving down.
        g.playerAnimator.setAnimation(0, 0);
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void draw(Graphics g) {
        // Converts world to screen coordinates; e.g. posX 100 with cameraX 40 paints at x 77.
        // advance() is called once for each draw.
        game.playerAnimator.paint(g, (posX + drawOffsetX) - game.cameraX, (posY + drawOffsetY) - game.cameraY);
        game.playerAnimator.advance();
    }

    // checks tile types 10, 14 and 15 in the row above the given y coordinate
    private boolean isWalkableAbove(int x, int y) {
        // Called as isWalkableAbove(posY, 0), so x here is the sprite's y. It samples the rows
        // holding y-32, y-24, y-16 and y-8 in the columns of posX and posX+16. It passes when, for
        // one type T of 10, 14 or 15, some sampled row is T in the left column and some is T in
        // the right column, so a 10 on one side and a 14 on the other blocks.
        boolean walkable = false;

        // A posY of 56 or more keeps row (x/32)-1 at 0 or above; a fast step from 56 reaches 48,
        // after which upward moves stop.
        if ((y == 0) && (posY >= 56)) {
            if (((((game.mapTiles[(x / 32) - 1][posX / 32] == 10) || (game.mapTiles[((x + 8) / 32) - 1][posX / 32] == 10)) || (game.mapTiles[((x + 16) / 32) - 1][posX / 32] == 10)) || (game.mapTiles[((x + 24) / 32) - 1][posX / 32] == 10)) && (((((game.mapTiles[(x / 32) - 1][(posX + 16) / 32] == 10) || (game.mapTiles[((x + 8) / 32) - 1][(posX + 16) / 32] == 10)) || (game.mapTiles[((x + 16) / 32) - 1][(posX + 16) / 32] == 10)) || (game.mapTiles[((x + 24) / 32) - 1][(posX + 16) / 32] == 10)))) {
                walkable = true;
            } else if (((((game.mapTiles[(x / 32) - 1][posX / 32] == 14) || (game.mapTiles[((x + 8) / 32) - 1][posX / 32] == 14)) || (game.mapTiles[((x + 16) / 32) - 1][posX / 32] == 14)) || (game.mapTiles[((x + 24) / 32) - 1][posX / 32] == 14)) && (((((game.mapTiles[(x / 32) - 1][(posX + 16) / 32] == 14) || (game.mapTiles[((x + 8) / 32) - 1][(posX + 16) / 32] == 14)) || (game.mapTiles[((x + 16) / 32) - 1][(posX + 16) / 32] == 14)) || (game.mapTiles[((x + 24) / 32) - 1][(posX + 16) / 32] == 14)))) {
                walkable = true;
            } else if (((((game.mapTiles[(x / 32) - 1][posX / 32] == 15) || (game.mapTiles[((x + 8) / 32) - 1][posX / 32] == 15)) || (game.mapTiles[((x + 16) / 32) - 1][posX / 32] == 15)) || (game.mapTiles[((x + 24) / 32) - 1][posX / 32] == 15)) && (((((game.mapTiles[(x / 32) - 1][(posX + 16) / 32] == 15) || (game.mapTiles[((x + 8) / 32) - 1][(posX + 16) / 32] == 15)) || (game.mapTiles[((x + 16) / 32) - 1][(posX + 16) / 32] == 15)) || (game.mapTiles[((x + 24) / 32) - 1][(posX + 16) / 32] == 15)))) {
                walkable = true;
            }
        }

        return walkable;
    }

    private boolean isWalkableBelow(int x, int y) {
        boolean walkable = false;

        // Called with (posX, posY). For y of 16 or more, the row ((y-16)/32)+1 is the row holding
        // y+16; e.g. y 100 gives row 3. Columns x and x+16 must both hold the same type, 10, 14 or
        // 15. Downward moves stop once y reaches mapHeight*32-32.
        if (y < ((game.mapHeight * 32) - 32)) {
            if (((game.mapTiles[((y - 16) / 32) + 1][x / 32] == 10) && (game.mapTiles[((y - 16) / 32) + 1][(x + 16) / 32] == 10)) || ((((game.mapTiles[((y - 16) / 32) + 1][x / 32] == 14) && (game.mapTiles[((y - 16) / 32) + 1][(x + 16) / 32] == 14)) || ((game.mapTiles[((y - 16) / 32) + 1][x / 32] == 15) && (game.mapTiles[((y - 16) / 32) + 1][(x + 16) / 32] == 15))))) {
                walkable = true;
            }
        }

        return walkable;
    }

    private boolean isWalkableLeft(int x, int y) {
        boolean walkable = false;

        // Called with (posX, posY); it looks in row y/32 at the columns holding x-32, x-24, x-16
        // and x-8. Unlike the upward test, any one of them being 10, 14 or 15, in any mix, is
        // enough. The x > 32 guard keeps those column indices at 0 or above.
        if (x > 32) {
            if (((((game.mapTiles[y / 32][(x / 32) - 1] == 10) || (game.mapTiles[y / 32][((x + 8) / 32) - 1] == 10)) || (game.mapTiles[y / 32][((x + 16) / 32) - 1] == 10)) || (game.mapTiles[y / 32][((x + 24) / 32) - 1] == 10)) || ((((((game.mapTiles[y / 32][(x / 32) - 1] == 14) || (game.mapTiles[y / 32][((x + 8) / 32) - 1] == 14)) || (game.mapTiles[y / 32][((x + 16) / 32) - 1] == 14)) || (game.mapTiles[y / 32][((x + 24) / 32) - 1] == 14)) || ((((game.mapTiles[y / 32][(x / 32) - 1] == 15) || (game.mapTiles[y / 32][((x + 8) / 32) - 1] == 15)) || (game.mapTiles[y / 32][((x + 16) / 32) - 1] == 15)) || (game.mapTiles[y / 32][((x + 24) / 32) - 1] == 15))))) {
                walkable = true;
            }
        }

        return walkable;
    }

    private boolean isWalkableRight(int x, int y) {
        boolean walkable = false;

        if (x < ((game.mapWidth * 32) - 32)) {
            // Only the single column to the right of the one holding x is tested, in row y/32;
            // e.g. x 100 tests column 4.
            if (((game.mapTiles[y / 32][(x / 32) + 1] == 10) || (game.mapTiles[y / 32][(x / 32) + 1] == 14)) || (game.mapTiles[y / 32][(x / 32) + 1] == 15)) {
                walkable = true;
            }
        }

        return walkable;
    }

    // keypad 2/8/4/6 (or codes 1-4) set the walking direction, keypad 5 (or code 5) toggles fast mode
    public void keyPressed(int keyCode) {

        // Each direction key sets direction, lastDirection and a walking frame, then picks one
        // animation of a pair, the higher index in fast mode (up 11 or 10, down 2 or 1, left 8 or
        // 7, right 5 or 4), and sets the animator running forward.
        if ((keyCode == Canvas.KEY_NUM2) || (keyCode == 1)) {
            direction = 1;
            lastDirection = 1;
            frame = 6;

            if (fastMode == true) {
                game.playerAnimator.setAnimation(11, 0);
            } else {
                game.playerAnimator.setAnimation(10, 0);
            }

            game.playerAnimator.forward = true;
        }

        if ((keyCode == Canvas.KEY_NUM8) || (keyCode == 2)) {
            direction = 2;
            lastDirection = 2;
            frame = 7;

            if (fastMode == true) {
                game.playerAnimator.setAnimation(2, 0);
            } else {
                game.playerAnimator.setAnimation(1, 0);
            }

            game.playerAnimator.forward = true;
        }

        if ((keyCode == Canvas.KEY_NUM4) || (keyCode == 3)) {
            direction = 3;
            lastDirection = 3;
            frame = 4;

            if (fastMode == true) {
                game.playerAnimator.setAnimation(8, 0);
            } else {
                game.playerAnimator.setAnimation(7, 0);
            }

            game.playerAnimator.forward = true;
        }

        if ((keyCode == Canvas.KEY_NUM6) || (keyCode == 4)) {
            direction = 4;
            lastDirection = 4;
            frame = 5;

            if (fastMode == true) {
                game.playerAnimator.setAnimation(5, 0);
            } else {
                game.playerAnimator.setAnimation(4, 0);
            }

            game.playerAnimator.forward = true;
        }

        if ((keyCode == Canvas.KEY_NUM5) || (keyCode == 5)) {
            // The step size in move() changes at once, but the animation changes only at the next
            // direction press.
            fastMode = !fastMode;
        }
    }

    public void keyReleased() {
        direction = 0;

        // Only a walking frame (4 to 7) triggers the switch, so a repeated release keeps the
        // current standing pose. Each standing animation is one index below the slow walking one
        // for that direction: right 3, left 6, up 9, down 0.
        if ((frame == 4) || (frame == 5) || (frame == 6) || (frame == 7)) {
            if (lastDirection == 4) {
                frame = 1;
                game.playerAnimator.setAnimation(3, 0);
                game.playerAnimator.forward = true;
            } else if (lastDirection == 3) {
                frame = 0;
                game.playerAnimator.setAnimation(6, 0);
                game.playerAnimator.forward = true;
            } else if (lastDirection == 1) {
                frame = 2;
                game.playerAnimator.setAnimation(9, 0);
                game.playerAnimator.forward = true;
            } else if (lastDirection == 2) {
                frame = 3;
                game.playerAnimator.setAnimation(0, 0);
                game.playerAnimator.forward = true;
            }
        }
    }

    // moves the sprite and scrolls the camera when it nears the screen edge
    private void move() {
        // The camera moves only after the sprite has moved, and by the same step, so the sprite
        // stays fixed on screen while the view scrolls: 144 pixels from the view top vertically,
        // 104 from the view left horizontally.
        switch (direction) {
            case 1:
                if (isWalkableAbove(posY, 0) && canMoveUp) {
                    if (fastMode) {
                        posY -= 8;
                        // Moving up, the camera stays when cameraY is already 0 or less, or when
                        // the sprite is still more than 144 pixels below the view top.
                        if (game.cameraY <= 0 || (posY - game.cameraY) > 144)
                        {
                            break;
                        }
                        game.cameraY -= 8;
                    } else {
                        posY -= 4;
                        if (game.cameraY <= 0 || (posY - game.cameraY) > 144)
                        {
                            break;
                        }
                        game.cameraY -= 4;
                    }
                }
                break;

            case 2:
                if (isWalkableBelow(posX, posY) && canMoveDown) {
                    if (fastMode) {
                        posY += 8;
                        // Moving down, the camera stays once cameraY+320 reaches mapHeight*32-32,
                        // or while the sprite is less than 144 pixels below the view top.
                        if ((game.cameraY + 320) >= ((game.mapHeight * 32) - 32) || (posY - game.cameraY) < 144)
                        {
                            break;
                        }
                        game.cameraY += 8;
                    } else {
                        posY += 4;
                        if ((game.cameraY + 320) >= ((game.mapHeight * 32) - 32) || (posY - game.cameraY) < 144)
                        {
                            break;
                        }
                        game.cameraY += 4;
                    }
                }
                break;

            case 3:
                if (isWalkableLeft(posX, posY) && canMoveLeft) {
                    if (fastMode) {
                        posX -= 8;
                        // Moving left, the camera stops scrolling at cameraX 24 or less.
                        if (game.cameraX <= 24 || (posX - game.cameraX) > 104)
                        {
                            break;
                        }
                        game.cameraX -= 8;
                    } else {
                        posX -= 4;
                        if (game.cameraX <= 24 || (posX - game.cameraX) > 104)
                        {
                            break;
                        }
                        game.cameraX -= 4;
                    }
                }
                break;

            case 4:
                if (isWalkableRight(posX, posY) && canMoveRight) {
                    if (fastMode) {
                        posX += 8;
                        // E.g. a fast move right from posX 200 with cameraX 100 gives posX 208,
                        // which is 108 pixels from the view left, so cameraX becomes 108 if
                        // cameraX+240 is still below mapWidth*32-8.
                        if ((game.cameraX + 240) >= ((game.mapWidth * 32) - 8) || (posX - game.cameraX) < 104)
                        {
                            break;
                        }
                        game.cameraX += 8;
                    } else {
                        posX += 4;
                        if ((game.cameraX + 240) >= ((game.mapWidth * 32) - 8) || (posX - game.cameraX) < 104)
                        {
                            break;
                        }
                        game.cameraX += 4;
                    }
                }
                break;

            default:
                break;
        }
    }

    public void update() {
        // Makes one step per call in the held direction; with direction 0, nothing moves.
        move();
    }
}
