package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public Main midlet;
    public int phase = 0;
    public HeroView[] sprites2;
    // Tile map, 512 tiles per row; tile codes are read as unsigned bytes
    public byte[] collisionMap = new byte[32768];
    public Actor player;
    public KeyState keyState = new KeyState();
    public int scrollX;
    public int scrollY;

    public static final class KeyState {
        public int cellX;
        public int cellY;
        public int keyUp;
        public int keyDown;
        public int hitSides;
        public int keyFire;
        public int contactSides;
    }

    private void moveAndCollide(Actor actor, KeyState keys) {
        short pivotX = actor.sprite.frames[0].offsetX;
        short pivotY = actor.sprite.frames[0].offsetY;

        // Sprite-specific horizontal pivot
        int pivotXAdj = 20;
        // Sprite-specific vertical pivot
        int pivotYAdj = 22;

        if (actor.sprite == sprites2[0]) {
            pivotXAdj = 15;
            pivotYAdj = 23;
        } else if (actor.sprite == sprites2[1]) {
            pivotXAdj = 14;
            pivotYAdj = 23;
        } else if (actor.sprite == sprites2[2]) {
            pivotXAdj = 18;
            pivotYAdj = 22;
        }

        short spriteWidth = actor.sprite.width;
        int facingRight = spriteWidth - pivotX - pivotXAdj;

        // 1 = landed on the floor, 2 = hit the ceiling
        int verticalHit = 0;
        // 1 = blocked on the right, 2 = blocked on the left
        int wallHit = 0;

        int footX = actor.box.boxX + spriteWidth / 2;

        int actorLeft;
        if ((actor.box.boxFlags & 0x80) == 0) {
            actorLeft = actor.box.boxX + pivotXAdj;
        } else {
            actorLeft = actor.box.boxX + facingRight;
        }
        int actorRight = actorLeft + pivotX;

        keys.cellX = keys.keyDown >> 9;
        keys.cellY = keys.keyUp >> 9;

        // Resolve vertical movement against ceiling and floor
        if (keys.keyUp != 0) {
            int leftCol = scrollX + footX - 4 >> 3;
            int rightCol = scrollX + footX + 4 >> 3;
            if (keys.keyUp < 0) {
                int headY = actor.box.boxY + pivotYAdj;
                int dist = 0;
                int row = scrollY + headY - 8 >> 3;
                while (dist >= keys.keyUp + 1100 >> 9) {
                    int leftTile = collisionMap[leftCol + (row << 9)];
                    int rightTile = collisionMap[rightCol + (row << 9)];
                    if (leftTile < 0) {
                        leftTile += 256;
                    }
                    if (rightTile < 0) {
                        rightTile += 256;
                    }
                    if (leftTile > 0 && leftTile < 128 || leftTile >= 160 && leftTile < 176
                            || rightTile > 0 && rightTile < 128 || rightTile >= 160 && rightTile < 176) {
                        keys.cellY = dist - (headY + scrollY & 7);
                        if (keys.cellY < keys.keyUp >> 8) {
                            keys.cellY = keys.keyUp >> 8;
                        }
                        actor.posY += keys.cellY << 1;
                        verticalHit = 2;
                        break;
                    }
                    dist -= 8;
                    row--;
                }
            } else {
                int feetY = actor.box.boxY + pivotYAdj + pivotY;
                int dist = 0;
                int row = scrollY + feetY >> 3;
                while (dist <= keys.keyUp + 1100 >> 9) {
                    int leftTile = collisionMap[leftCol + (row << 9)];
                    int rightTile = collisionMap[rightCol + (row << 9)];
                    if (leftTile < 0) {
                        leftTile += 256;
                    }
                    if (rightTile < 0) {
                        rightTile += 256;
                    }
                    if (leftTile > 0 && leftTile < 128 || leftTile >= 176
                            || rightTile > 0 && rightTile < 128 || rightTile >= 176) {
                        keys.cellY = dist - (feetY + scrollY & 7) + 4;
                        actor.posY += keys.cellY << 1;
                        verticalHit = 1;
                        break;
                    }
                    dist += 8;
                    row++;
                }
            }
        }

        int topY = actor.box.boxY + pivotYAdj;
        int bodyHeight = pivotY - 6;
        if (bodyHeight < 0) {
            bodyHeight = 0;
        }
        int bottomRow = scrollY + topY + bodyHeight >> 3;

        // Resolve horizontal movement at half speed
        if (keys.keyDown > 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight + (keys.keyDown >> 10) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                keys.cellX = scrollX + actorRight + (keys.keyDown >> 10) & 7;
                actor.posX -= keys.cellX - 1 - (keys.keyDown >> 10) << 1;
                keys.keyDown = 0;
                wallHit = 1;
            }
        } else if (keys.keyDown < 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorLeft + (keys.keyDown >> 10) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                keys.cellX = 8 - (scrollX + actorLeft + (keys.keyDown >> 10) & 7);
                actor.posX += keys.cellX - 1 + (keys.keyDown >> 10) << 1;
                keys.keyDown = 0;
                wallHit = 2;
            }
        }

        // Resolve horizontal movement at full speed
        if (keys.keyDown > 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight + (keys.keyDown >> 9) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                keys.cellX = scrollX + actorRight + (keys.keyDown >> 9) & 7;
                actor.posX -= keys.cellX - 1 - (keys.keyDown >> 9) << 1;
                keys.keyDown = 0;
                wallHit = 1;
            }
        } else if (keys.keyDown < 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorLeft + (keys.keyDown >> 9) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                keys.cellX = 8 - (scrollX + actorLeft + (keys.keyDown >> 9) & 7);
                actor.posX += keys.cellX - 1 + (keys.keyDown >> 9) << 1;
                keys.keyDown = 0;
                wallHit = 2;
            }
        } else if (wallHit == 0) {
            // Standing still: push out of any wall overlapping the body
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                keys.cellX = scrollX + actorRight & 7;
                actor.posX -= keys.cellX - 1 - (keys.keyDown >> 9) << 1;
                keys.keyDown = 0;
            }

            tile = 0;
            height = bodyHeight;
            col = scrollX + actorLeft >> 3;
            row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile != 0) {
                tile = 1;
            }
            if (tile > 0) {
                keys.cellX = 8 - (scrollX + actorLeft & 7);
                actor.posX += keys.cellX - 1 + (keys.keyDown >> 9) << 1;
                keys.keyDown = 0;
            }
        }

        // Floor probes below the feet, one bit each
        int centerX = actor.box.boxX + spriteWidth / 2;
        int feetY = actor.box.boxY + pivotYAdj + pivotY;
        keys.hitSides = 0;
        int feetRow = scrollY + feetY >> 3 << 9;
        int hitX = scrollX + centerX;
        int tile;
        int solid;

        if ((tile = collisionMap[(hitX - 32 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 24 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 40 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        keys.hitSides += solid << 5;

        if ((tile = collisionMap[(hitX - 16 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 8 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        keys.hitSides += solid << 4;

        if ((tile = collisionMap[(hitX - 4 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid == 0) {
            if ((tile = collisionMap[(hitX + 4 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (verticalHit == 1) {
            solid = 1;
        }
        keys.hitSides += solid << 3;

        if ((tile = collisionMap[(hitX + 8 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 16 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        keys.hitSides += solid << 2;

        if ((tile = collisionMap[(hitX + 24 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 32 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 40 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        keys.hitSides += solid << 1;

        // Ceiling probes above the head
        keys.keyFire = 0;
        int headRow = scrollY + topY >> 3 << 9;

        if ((tile = collisionMap[(hitX - 12 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        keys.keyFire += solid << 4;

        if ((tile = collisionMap[(hitX - 4 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        if (solid == 0) {
            if ((tile = collisionMap[(hitX + 4 >> 3) + headRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        }
        if (verticalHit == 2) {
            solid = 1;
        }
        keys.keyFire += solid << 3;

        if ((tile = collisionMap[(hitX + 12 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        keys.keyFire += solid << 2;

        // Wall probes along the body height, left to right
        keys.contactSides = 0;

        int hit = 0;
        int height = bodyHeight;
        int col = scrollX + actorLeft - 24 >> 3;
        int col2 = scrollX + actorLeft - 32 >> 3;
        int row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            if (hit == 0 && (hit = collisionMap[col2 + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 7;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft - 16 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 6;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft - 8 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 5;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        if (wallHit == 2) {
            hit = 1;
        }
        keys.contactSides += hit << 4;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        if (wallHit == 1) {
            hit = 1;
        }
        keys.contactSides += hit << 3;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 8 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 2;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 16 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 1;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 24 >> 3;
        col2 = scrollX + actorRight + 32 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            if (hit == 0 && (hit = collisionMap[col2 + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        keys.contactSides += hit << 0;

        // The player is pushed out of walls in steps of one tile
        if (keys == keyState) {
            if ((player.box.boxFlags & 0x80) != 0) {
                do {
                    hit = 0;
                    height = bodyHeight;
                    col = scrollX + actorLeft + 8 >> 3;
                    row = bottomRow;
                    while (hit == 0 && height >= 0) {
                        if ((hit = collisionMap[col + (row << 9)]) < 0) {
                            hit += 256;
                        }
                        if (hit >= 144) {
                            hit = 0;
                        }
                        height -= 8;
                        row--;
                    }
                    if (hit != 0) {
                        actor.posX += 16;
                        actorLeft += 8;
                    }
                } while (hit != 0);
            }

            if ((player.box.boxFlags & 0x80) == 0) {
                do {
                    hit = 0;
                    height = bodyHeight;
                    col = scrollX + actorRight - 8 >> 3;
                    row = bottomRow;
                    while (hit == 0 && height >= 0) {
                        if ((hit = collisionMap[col + (row << 9)]) < 0) {
                            hit += 256;
                        }
                        if (hit >= 128 && hit < 144 || hit >= 160) {
                            hit = 0;
                        }
                        height -= 8;
                        row--;
                    }
                    if (hit != 0) {
                        actor.posX -= 16;
                        actorRight -= 8;
                    }
                } while (hit != 0);
            }
        }
    }
}
