package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    public Main midlet;
    private Graphics graphics;
    public static int screenWidth;
    public int counter = 0;
    public int currentLevel = 0;
    public Actor boss;
    public Actor[] sprites2;
    public ListNode player;
    public int cameraX2;
    public int cameraY2;
    public KeyState motion = new KeyState();
    public static Sprite[] sprites = new Sprite[16];
    public int cameraY3;
    public GameState gameState;

    private void updateEntity(int id, int flag, ListNode node)
    {
        // Idle entity outside the screen bounds.
        if (node.frame.offsetX <= -100 && node.frame.offsetX >= GameCanvas.screenWidth + 100 && node.velY == 0)
        {
            this.updateSprite(0, node.frame.facing, this.cameraY3, node);
            return;
        }

        if ((node.frame.mode & 128) == 0 && this.collides(node, this.player, 50) && this.gameState.locked == 0 && (this.gameState.shots > 0 || this.player.frame.kind != 54 && this.player.frame.kind != 55))
        {
            node.frame.mode += 128;
            --this.gameState.shots;
            this.knockBack(node.frame.facing & 128, false);
        }

        if (node.frame.kind != 13 && (node.frame.kind != 14 || node.velY > -500))
        {
            if (this.collides(this.player, node, 50) && node.frame.hits > 0)
            {
                node.frame.facing = (byte)((node.frame.facing & 127) + (this.player.frame.facing & 128) + 128);
                --node.frame.hits;
                if (this.player.frame.kind == 16 || this.player.frame.kind == 18)
                {
                    --node.frame.hits;
                }

                int centerX;
                if (node.frame.hits <= 0)
                {
                    centerX = 0;
                    int points;
                    if (node.actor == this.sprites2[0])
                    {
                        points = 20;
                    }
                    else if (node.actor == this.sprites2[1])
                    {
                        points = 30;
                    }
                    else
                    {
                        points = 5000;
                        this.midlet.music.play(14, 1);
                    }

                    this.gameState.score += points * this.gameState.multiplier;
                    byte[] frameData = node.actor.data.bytes;
                    short partSize = node.actor.parts[frameData[node.frame.dataOffset + 0]].size;
                    if ((node.frame.facing & 128) == 0)
                    {
                        centerX = node.frame.ox + frameData[node.frame.dataOffset + 4] + partSize / 2;
                    }
                    else
                    {
                        centerX = node.frame.ox + (node.actor.width - partSize - frameData[node.frame.dataOffset + 4]) + partSize / 2;
                    }

                    int popupY = node.frame.oy + frameData[node.frame.dataOffset + 5] - 10;
                    // Score popup at the point of the hit.
                    ListNode popup = this.sprites[14].createNode(node.x + (centerX << 1), node.y + (popupY << 1), 127, null);
                    popup.frame.mode = 0;
                    popup.velY = (short)(points * this.gameState.multiplier);
                }
                else
                {
                    this.midlet.music.play(4, 1);
                }

                if (node.frame.kind != 17 && node.frame.kind != 14 && this.player.frame.kind != 11 && this.player.frame.kind != 18 && node.frame.hits > 0)
                {
                    this.updateSprite(13, node.frame.facing, this.cameraY3, node);
                    node.velY = 0;
                }
                else
                {
                    if (node.frame.hits == 0)
                    {
                        node.frame.mode = 25;
                    }

                    if (node.actor != this.sprites2[2] || node.frame.hits <= 0)
                    {
                        this.updateSprite(14, node.frame.facing, this.cameraY3, node);
                        node.velX = 2500;
                        if ((node.frame.facing & 128) == 0)
                        {
                            node.velX *= -1;
                        }

                        node.velY = -2500;
                    }
                    else
                    {
                        this.updateSprite(13, node.frame.facing, this.cameraY3, node);
                    }
                }
            }
        }

        this.motion.keyDown = node.velX;
        this.motion.keyUp = node.velY;
        this.moveAndCollide(node, this.motion);
        if ((this.motion.hitSides >> 3 & 1) == 0)
        {
            if (this.motion.keyDown == 0)
            {
                node.velX = 0;
            }
        }
        else if (node.velY > 0)
        {
            node.velY = 0;
        }

        if ((this.motion.keyFire >> 3 & 1) > 0 && node.velY < 0)
        {
            node.velY = -499;
        }

        if ((this.motion.hitSides >> 3 & 1) != 0 && node.velY >= 0)
        {
            if (node.velY >= 0 && node.frame.kind == 17)
            {
                if (node.frame.hits <= 0)
                {
                    this.updateSprite(19, node.frame.facing, this.cameraY3, node);
                }
                else
                {
                    this.updateSprite(20, node.frame.facing, this.cameraY3, node);
                }

                node.velX = 0;
                node.velY = 0;
            }
        }
        else
        {
            node.velY += 500;
            if (node.velY > 6400)
            {
                node.velY = 6400;
            }

            node.y += node.velY >> 8;
            node.velX = (short)(node.velX * 220 >> 8);
            node.x += node.velX >> 8;
            if (node.frame.kind != 13 && node.frame.kind != 14 && node.frame.kind != 21 && node.frame.kind != 20 && node.frame.kind != 19 || node.frame.frameIndex == node.frame.frameCount)
            {
                this.updateSprite(17, node.frame.facing, this.cameraY3, node);
            }
        }

        if (node.frame.frameIndex != node.frame.frameCount)
        {
            return;
        }

        node.frame.mode = (byte)(node.frame.mode & 127);
        byte openSides = 0;
        this.computePlayerCenter(node);
        int nodeX = this.cameraX2;
        int nodeY = this.cameraY2;
        if ((node.frame.facing & 128) == 0)
        {
            if ((this.motion.hitSides & 6) == 6 && (this.motion.contactSides & 14) == 0)
            {
                openSides = 1;
            }

            if ((this.motion.hitSides & 48) == 48 && (this.motion.contactSides & 48) == 0)
            {
                openSides += 2;
            }
        }
        else
        {
            if ((this.motion.hitSides & 48) == 48 && (this.motion.contactSides & 112) == 0)
            {
                openSides = 1;
            }

            if ((this.motion.hitSides & 6) == 6 && (this.motion.contactSides & 12) == 0)
            {
                openSides += 2;
            }
        }

        int dx = this.gameState.targetX - nodeX;
        int dy = Math.abs(this.gameState.targetY + 10 - nodeY);
        int roll = Util.randomInt(0, 640);
        if (node.frame.kind == 11)
        {
            // Spawn a projectile from the attack frame.
            byte[] attackData = node.actor.data.bytes;
            short partWidth = node.actor.parts[attackData[0]].size;
            int muzzleX;
            if ((node.frame.facing & 128) == 0)
            {
                muzzleX = node.frame.ox + attackData[4] + partWidth;
            }
            else
            {
                muzzleX = node.frame.ox + (node.actor.width - partWidth - attackData[4]);
            }

            int muzzleY = node.frame.oy + attackData[5] + 11;
            int shotType;
            if (node.actor == this.sprites2[0])
            {
                shotType = 0;
                muzzleY -= 3;
            }
            else if (node.actor == this.sprites2[1])
            {
                shotType = 9;
                muzzleY -= 3;
            }
            else
            {
                shotType = 26;
            }

            ListNode shot = this.sprites[id].addAppended(node.x + (muzzleX << 1), node.y + (muzzleY << 1), 65 | node.frame.facing & 128, shotType, this.cameraY3, this.boss);
            shot.frame.mode = 0;
            shot.velX = -5060;
            if (node.actor == this.sprites2[2])
            {
                shot.velX = -7060;
            }

            attackData = shot.actor.data.bytes;
            if ((node.frame.facing & 128) == 0)
            {
                shot.x -= attackData[4] * 2;
                shot.velX *= -1;
            }
            else
            {
                shot.x -= (shot.actor.width - partWidth - attackData[4]) * 2;
            }

            shot.velY = 0;
        }

        if (node.frame.mode == 99 && Math.abs(dx) < 50 && Math.abs(dy) < 30)
        {
            node.frame.mode = 0;
        }

        if (node.frame.hits <= 0)
        {
            ++this.gameState.kills;
            node.frame.facing = (byte)(node.frame.facing & 128);
            node.state = 0;
            this.updateSprite(21, node.frame.facing & 128, this.cameraY3, node);
            if (this.currentLevel == 6 && this.gameState.targetKills == this.gameState.kills)
            {
                this.gameState.endState = 99;
            }
        }
        else if (node.frame.mode == 99 && (Math.abs(dx) > 250 || dy > 30))
        {
            this.updateSprite(1, node.frame.facing, this.cameraY3, node);
        }
        else if ((Math.abs(dx) >= 200 || dy >= 50 || this.gameState.shots <= 0) && node.frame.mode != 99)
        {
            if (node.frame.mode == 0)
            {
                if (roll < 7 && this.gameState.multiplier < 2)
                {
                    this.updateSprite(2, node.frame.facing, this.cameraY3, node);
                    node.frame.mode = 1;
                    return;
                }
                else if (roll < 3 && this.gameState.multiplier > 1)
                {
                    this.updateSprite(2, node.frame.facing, this.cameraY3, node);
                    node.frame.mode = 1;
                    return;
                }
                else if (roll < 150)
                {
                    this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    return;
                }
                else if (roll >= 200)
                {
                    node.frame.mode = 1;
                    if ((openSides & 1) != 0)
                    {
                        this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                    }
                    else
                    {
                        this.updateSprite(1, node.frame.facing + 128, this.cameraY3, node);
                    }

                    return;
                }
            }
            else if (node.frame.mode == 1)
            {
                if (roll < 220 && (openSides & 1) != 0)
                {
                    this.updateSprite(4, node.frame.facing, this.cameraY3, node);
                    return;
                }

                if (roll >= 240)
                {
                    this.updateSprite(0, node.frame.facing + 128, this.cameraY3, node);
                    return;
                }

                node.frame.mode = 0;
                this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                return;
            }

            this.updateSprite(0, node.frame.facing, this.cameraY3, node);
        }
        else
        {
            if ((node.frame.facing & 128) != 0)
            {
                dx = -dx;
            }

            if (flag > 2 && (flag < 5 || dx > 50 || dx < -50 || node.frame.kind == 11))
            {
                if (node.frame.kind == 11)
                {
                    if (flag == 3)
                    {
                        node.state = (byte)(node.state & 128 | 2);
                    }

                    this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    return;
                }

                if (dx > 120 && node.frame.mode != 99)
                {
                    if ((openSides & 1) != 0)
                    {
                        this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                    }
                    else
                    {
                        this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    }

                    return;
                }

                if (dx > 40)
                {
                    if (roll < 10 || node.frame.mode == 99 && Math.abs(dx) < 250 && dy < 30)
                    {
                        this.updateSprite(11, node.frame.facing, this.cameraY3, node);
                        if (node.frame.mode == 99 && Math.abs(dx) < 250 && dy < 30)
                        {
                            node.frame.mode = 0;
                        }

                        return;
                    }

                    this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    return;
                }

                if (dx > -40)
                {
                    if (flag != 5)
                    {
                        node.state = (byte)(node.state & 128 | 2);
                    }

                    this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    return;
                }

                this.updateSprite(1, node.frame.facing + 128, this.cameraY3, node);
                return;
            }

            if (dx > (node.actor == this.sprites2[2] ? 70 : 60))
            {
                if ((openSides & 1) != 0 && roll < 100)
                {
                    this.updateSprite(4, node.frame.facing, this.cameraY3, node);
                }
                else
                {
                    this.updateSprite(0, node.frame.facing, this.cameraY3, node);
                }

                return;
            }

            if (dx > (node.actor == this.sprites2[2] ? 40 : 30))
            {
                if (node.actor != this.sprites2[0] && node.actor != this.sprites2[1])
                {
                    if ((openSides & 1) != 0 && roll < 100)
                    {
                        this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 120)
                    {
                        this.updateSprite(7, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 170)
                    {
                        this.updateSprite(9, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll >= 210)
                    {
                        this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                        return;
                    }
                }
                else
                {
                    if ((openSides & 1) != 0 && roll < 100)
                    {
                        this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 120)
                    {
                        this.updateSprite(7, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 160)
                    {
                        this.updateSprite(9, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll >= 200)
                    {
                        this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                        return;
                    }
                }
            }
            else
            {
                if (dx > 10 && node.actor != this.sprites2[2] || dx > 0)
                {
                    if (node.actor != this.sprites2[0] && node.actor != this.sprites2[1])
                    {
                        if ((openSides & 1) != 0 && roll < 25)
                        {
                            this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                            return;
                        }

                        if (roll < 80)
                        {
                            this.updateSprite(7, node.frame.facing, this.cameraY3, node);
                            return;
                        }

                        if (roll < 110)
                        {
                            this.updateSprite(9, node.frame.facing, this.cameraY3, node);
                            return;
                        }

                        this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if ((openSides & 1) != 0 && roll < 25)
                    {
                        this.updateSprite(6, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 60)
                    {
                        this.updateSprite(7, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll < 80)
                    {
                        this.updateSprite(9, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    this.updateSprite(1, node.frame.facing, this.cameraY3, node);
                    return;
                }

                if (dx <= -25)
                {
                    this.updateSprite(1, node.frame.facing + 128, this.cameraY3, node);
                    return;
                }

                if (node.actor != this.sprites2[0] && node.actor != this.sprites2[1])
                {
                    if ((openSides & 1) != 0 && roll < 50)
                    {
                        this.updateSprite(4, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll >= 100)
                    {
                        if (roll < 200)
                        {
                            this.updateSprite(7, node.frame.facing, this.cameraY3, node);
                            return;
                        }

                        this.updateSprite(1, node.frame.facing + 128, this.cameraY3, node);
                        return;
                    }
                }
                else
                {
                    if ((openSides & 1) != 0 && roll < 140)
                    {
                        this.updateSprite(4, node.frame.facing, this.cameraY3, node);
                        return;
                    }

                    if (roll >= 180)
                    {
                        this.updateSprite(1, node.frame.facing + 128, this.cameraY3, node);
                        return;
                    }
                }
            }

            this.updateSprite(0, node.frame.facing, this.cameraY3, node);
        }
    }

    // Probe and result of a movement step against the map.
    private class KeyState
    {
        public int cellX;
        public int cellY;
        public int keyUp;
        public int keyDown;
        public int hitSides;
        public int keyFire;
        public int contactSides;
    }
}
