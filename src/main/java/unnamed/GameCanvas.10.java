package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
	
    public Main midlet;
    public static long currentTime;
    public int phase = 0;
    // tile map, 512 tiles per row, 8x8 pixels per tile
    public byte[] collisionMap = new byte[32768];
    public ListNode player;
    public int cameraX2;
    public int cameraY2;
    public static NodeList[] sprites = new NodeList[16];
    public int cameraY3;
    public int scrollX;
    public int scrollY;
    public KeyState gameState;


    private ListNode handleOpcode(int index, int opcode, ListNode node)
    {
        int bodyOffset = node.actor.width - 19 - 40;

        if ((node.frame.flags & 128) == 0) {
            cameraX2 = node.frame.x + 49;
        } else {
            cameraX2 = node.frame.x + (19 + bodyOffset * 2) / 2;
        }

        cameraY2 = node.frame.y + 87;
        int distX = Math.abs(gameState.heroX - cameraX2);
        if (node.frame.animStep == 0 && distX < 250 && gameState.heroY + 65 > cameraY2 && cameraY3 > 50 && node.frame.currentCell != node.frame.targetCell) {
            node.frame.animStep = 1;
            updateSprite(node.frame.animBase + 1, node.frame.flags, cameraY3, node);
            node.vx = -2000;
            if (opcode == 54) {
                node.vx = -1300;
            }

            if ((node.frame.flags & 128) == 0) {
                node.vx *= -1;
            }
        }

        if (node.frame.animStep > 0) {
            if (node.frame.animStep == 1 && collides(node, player, 25) && gameState.busy == 0) {
                node.frame.animStep += 10;
                gameState.hitSides -= 2;
                knockBack(node.frame.flags & 128, true);
            }

            int wallMask = 0;
            int reserved = 0;
            cameraX2 = node.frame.x + 50;
            cameraY2 = node.frame.y + 77;
            int leftProbeX;
            if ((node.frame.flags & 128) == 0) {
                leftProbeX = node.frame.x + 40 - 4;
            } else {
                leftProbeX = node.frame.x + bodyOffset - 4;
            }

            int rightProbeX = leftProbeX + 19 + 8;
            int leftWall = 0;

            // tile values are read as unsigned bytes
            for (int dy = 11; leftWall == 0 && dy >= 0; dy -= 8) {
                leftWall = collisionMap[(scrollX + leftProbeX >> 3) + (scrollY + cameraY2 + dy >> 3 << 9)];
                if (leftWall < 0) {
                    leftWall += 256;
                }

                if (leftWall >= 144) {
                    leftWall = 0;
                }
            }

            if (leftWall != 0) {
                leftWall = 1;
            }

            wallMask += leftWall << 6;
            int rightWall = 0;

            for (int dy = 11; rightWall == 0 && dy >= 0; dy -= 8) {
                rightWall = collisionMap[(scrollX + rightProbeX >> 3) + (scrollY + cameraY2 + dy >> 3 << 9)];
                if (rightWall < 0) {
                    rightWall += 256;
                }

                if (rightWall >= 128 && rightWall < 144 || rightWall >= 160) {
                    rightWall = 0;
                }
            }

            if (rightWall != 0) {
                rightWall = 1;
            }

            wallMask += rightWall << 1;
            cameraX2 = node.frame.x + 50;
            cameraY2 = node.frame.y + 94;
            int fallOffset = 0;
            int groundLeft = 0;
            int groundRight = 0;
            int aboveLeft = collisionMap[(scrollX + cameraX2 - 4 >> 3) + (scrollY + cameraY2 - 8 >> 3 << 9)];
            int aboveRight = collisionMap[(scrollX + cameraX2 + 4 >> 3) + (scrollY + cameraY2 - 8 >> 3 << 9)];
            if (aboveLeft < 0) {
                aboveLeft += 256;
            }

            if (aboveRight < 0) {
                aboveRight += 256;
            }

            if (aboveLeft == 0) {
                groundLeft = collisionMap[(scrollX + cameraX2 - 4 >> 3) + (scrollY + cameraY2 >> 3 << 9)];
                if (groundLeft < 0) {
                    groundLeft += 256;
                }
            }

            if (aboveRight == 0) {
                groundRight = collisionMap[(scrollX + cameraX2 + 4 >> 3) + (scrollY + cameraY2 >> 3 << 9)];
                if (groundRight < 0) {
                    groundRight += 256;
                }
            }

            if (groundLeft >= 128 && groundLeft < 176) {
                groundLeft = 0;
            }

            if (groundRight >= 128 && groundRight < 176) {
                groundRight = 0;
            }

            if (groundLeft == 0 && groundRight == 0) {
                // scan downwards along the fall distance for ground
                while (fallOffset < node.vy + 500 >> 8) {
                    aboveLeft = collisionMap[(scrollX + cameraX2 - 4 >> 3) + (scrollY + cameraY2 + fallOffset - 8 >> 3 << 9)];
                    aboveRight = collisionMap[(scrollX + cameraX2 + 4 >> 3) + (scrollY + cameraY2 + fallOffset - 8 >> 3 << 9)];
                    if (aboveLeft < 0) {
                        aboveLeft += 256;
                    }

                    if (aboveRight < 0) {
                        aboveRight += 256;
                    }

                    if (aboveLeft != 0) {
                        groundLeft = 0;
                    } else {
                        groundLeft = collisionMap[(scrollX + cameraX2 - 4 >> 3) + (scrollY + cameraY2 + fallOffset >> 3 << 9)];
                        if (groundLeft < 0) {
                            groundLeft += 256;
                        }
                    }

                    if (aboveRight != 0) {
                        groundRight = 0;
                    } else {
                        groundRight = collisionMap[(scrollX + cameraX2 + 4 >> 3) + (scrollY + cameraY2 + fallOffset >> 3 << 9)];
                        if (groundRight < 0) {
                            groundRight += 256;
                        }
                    }

                    if (groundLeft >= 128 && groundLeft < 176) {
                        groundLeft = 0;
                    }

                    if (groundRight >= 128 && groundRight < 176) {
                        groundRight = 0;
                    }

                    if (groundLeft != 0 || groundRight != 0) {
                        if ((cameraY2 + scrollY + fallOffset & 7) > 0) {
                            node.y -= (cameraY2 + scrollY + fallOffset & 7) << 1;
                        }

                        node.y += fallOffset * 2 - 16;
                        if (opcode == 55) {
                            node.y += 16;
                        }

                        if (node.vy > 3000) {
                            if (node.vx != 0) {
                                updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                            }

                            node.frame.animStep = 127;
                            node.vx = 0;
                        }

                        node.vy = 0;
                        fallOffset = 256;
                    }

                    fallOffset += 8;
                }
            } else {
                if (node.vy > 3000) {
                    if (node.vx != 0) {
                        updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                    }

                    node.frame.animStep = 127;
                    node.vx = 0;
                }

                node.vy = 0;
            }

            if (node.frame.animStep > 1) {
                --node.frame.animStep;
            }

            if (node.vy == 0 && (groundLeft != 0 || groundRight != 0)) {
                if (node.vx < 0 && (wallMask & 64) != 0 && (node.frame.flags & 128) != 0) {
                    node.frame.flags += 128;
                    if (node.vx != 0) {
                        updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                    }

                    node.frame.animStep = 127;
                    node.vx = 0;
                } else if (node.vx > 0 && (wallMask & 2) != 0 && (node.frame.flags & 128) == 0) {
                    node.frame.flags += 128;
                    if (node.vx != 0) {
                        updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                    }

                    node.frame.animStep = 127;
                    node.vx = 0;
                }

                node.x += node.vx >> 7;
            } else {
                node.vy += 500;
                if (node.vy > 3500) {
                    node.vy = 3500;
                }

                node.y += node.vy >> 7;
                if (node.vx < 0 && (wallMask & 64) != 0 && (node.frame.flags & 128) != 0) {
                    node.frame.flags += 128;
                    if (node.vx != 0) {
                        updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                    }

                    node.frame.animStep = 127;
                    node.vx = 0;
                } else if (node.vx > 0 && (wallMask & 2) != 0 && (node.frame.flags & 128) == 0) {
                    node.frame.flags += 128;
                    if (node.vx != 0) {
                        updateSprite(node.frame.animBase + 2, node.frame.flags, cameraY3, node);
                    }

                    node.frame.animStep = 127;
                    node.vx = 0;
                }

                node.x += node.vx >> 7;
            }

            if ((groundLeft != 0 || groundRight != 0) && (cameraY2 + scrollY & 6) != 0) {
                node.y -= 2;
            }
        }

        if (node.frame.targetCell == node.frame.lastCell) {
            if (node.frame.animStep == 0) {
                updateSprite(node.frame.animBase, node.frame.flags, cameraY3, node);
            } else if (node.frame.animStep < 20) {
                updateSprite(node.frame.animBase + 1, node.frame.flags, cameraY3, node);
            } else {
                node = sprites[index].remove(node);
            }
        }
        return node;
    }

}
