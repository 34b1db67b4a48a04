package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Main midlet;
    private Image backBuffer;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static boolean hasExtendedSave = false;
    public static int gameState2;
    public static int subState;
    public Menu menu;
    public int phase = 0;
    public boolean loadingScreen = false;
    public Image background;
    public Actor flagSprite;
    public int colorScheme = 0;
    public int keyLeft = 52;
    public int keyRight = 54;
    public int keyUp = 50;
    public int keyDown = 56;
    public int frameSitA = 49;
    public int frameWalkA = 51;
    public int frameHitA = 55;
    public int keyStar = 42;
    public int frameDownA = 57;
    public int frameRiseA = 35;
    public int hudX = 65;
    public int hudY = 10;
    public int barY = 88;
    public int fightX = 63;
    public int fightY = 2;
    public Image[] digitImages;
    public int barMax = 332;
    public int levelTimer = 50;
    public long lastTime = 0L;
    public int hitCount;
    public boolean comboReset = false;
    public String pressLabel = "\u043d\u0430\u0436\u043c\u0438 ";
    public String pressAnyKeyLabel = "\u043d\u0430\u0436\u043c\u0438 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443";
    public String extraHint = null;
    public String goLeftLabel = "\u0438\u0434\u0442\u0438 \u0432\u043b\u0435\u0432\u043e";
    public String goRightLabel = "\u0438\u0434\u0442\u0438 \u0432\u043f\u0440\u0430\u0432\u043e";
    public String toHint = "\u0447\u0442\u043e\u0431\u044b";
    public String goRightWord = "\u043f\u043e\u0439\u0442\u0438 \u0432\u043f\u0440\u0430\u0432\u043e";
    public String toHintB = "\u0447\u0442\u043e\u0431\u044b";
    public String goLeftWord = "\u043f\u043e\u0439\u0442\u0438 \u0432\u043b\u0435\u0432\u043e";
    public String jumpToLabel = "\u0447\u0442\u043e\u0431\u044b \u043f\u0440\u044b\u0433\u043d\u0443\u0442\u044c";
    public String forJumpLabel = "\u0434\u043b\u044f \u043f\u0440\u044b\u0436\u043a\u0430";
    public String rightHint = "\u0432\u043f\u0440\u0430\u0432\u043e";
    public String forJumpLabel2 = "\u0434\u043b\u044f \u043f\u0440\u044b\u0436\u043a\u0430";
    public String leftHint = "\u0432\u043b\u0435\u0432\u043e";
    public String sitHint = "\u0447\u0442\u043e\u0431\u044b \u043f\u0440\u0438\u0441\u0435\u0441\u0442\u044c";
    public String forHandPunchLabel = "\u0434\u043b\u044f \u0443\u0434\u0430\u0440\u0430 \u0440\u0443\u043a\u043e\u0439";
    public String forLegKickLabel = "\u0434\u043b\u044f \u0443\u0434\u0430\u0440\u0430 \u043d\u043e\u0433\u043e\u0439";
    public String extraLine = null;
    public String loadingLabel = "\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430...";
    public int bonusCount;
    public boolean isPaused2 = false;
    public ListNode player;
    public int actionFlags[] = new int[14];
    public int idxLeftSide = 9;
    public int idx7 = 8;
    public int idxAir = 7;
    public boolean blocked;
    public boolean frozen;
    public boolean bonusCollected;
    public boolean isBossLevel;
    public boolean isTimedLevel;
    public static BitmapFont musicPlayer = new BitmapFont();
    public static BitmapFont bigText = new BitmapFont();
    public int cameraY3;
    public GameState gameState;

    private void paintState(Graphics graphics) {
        switch (gameState2) {
            case 3:
                if (background != null) {
                    graphics.drawImage(background, 0, 0, 20);
                }

                menu.paint(graphics);
                break;

            case 4:
                if (subState == 1) {
                    int pad = 0;
                    int panelX;
                    int panelY;
                    int barFill;
                    int stripY;
                    if (frozen) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        drawFrame(graphics, hudY, barY, flagSprite, 4, colorScheme);
                        drawSpriteChain(graphics, hudY + 5, barY, player);
                    } else if (!isBossLevel) {
                        paintWorld(graphics);

                        graphics.drawImage(digitImages[1], hudX, 1, 20);
                        panelX = hudX + 6;
                        graphics.setClip(panelX, 6, 12 * gameState.lives, 10);
                        graphics.drawImage(digitImages[2], panelX, 6, 20);

                        barFill = barMax * (10 - gameState.energy) >> 8;
                        graphics.setClip(hudX + 44, 4 + barFill - 1, 16, 13);
                        graphics.drawImage(digitImages[3], hudX + 44, 3, 20);

                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        musicPlayer.drawText(graphics, "" + gameState.score, 1, hudX + 47, 20, 8);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }

                    // elapsed time in tenths of a second, also drives the hint blinking
                    if (!hasExtendedSave) {
                        gameState.ticks = (int) ((System.currentTimeMillis() - lastTime) / 100L);
                    }

                    if (bonusCount == 48) {
                        if ((gameState.ticks & 6) > 3) {
                            bigText.drawText(graphics, goRightLabel, pad, centerX, levelTimer, 1);
                        }
                    } else if (bonusCount == 49) {
                        if ((gameState.ticks & 6) > 3) {
                            bigText.drawText(graphics, goLeftLabel, pad, centerX, levelTimer, 1);
                        }
                    } else if (bonusCount == 51 && (gameState.ticks & 6) > 3) {
                        musicPlayer.drawText(graphics, pressAnyKeyLabel, pad, centerX, levelTimer + 15, 1);
                        musicPlayer.drawText(graphics, extraHint, pad, centerX, levelTimer + 26, 1);
                    }

                    if (blocked) {
                        if (gameState.ticks <= 5 && hitCount == 0) {
                            comboReset = false;
                            if (gameState.step == 2 || gameState.step == 6 || gameState.step == 78) {
                                player.sprite.flags = 1;
                            }
                            if (player.sprite.frame == player.sprite.lastFrame || player.sprite.animation != 0) {
                                updateSprite(0, player.sprite.flags, cameraY3, player);
                            }
                        } else {
                            stripY = 0;
                            if (gameState.dialog != 0 && (gameState.event > 100 || hitCount != 0) && gameState.event != 151) {
                                drawFrame(graphics, fightX, fightY, flagSprite, 5, colorScheme);
                                stripY = 68;
                            }
                            if (drawDialogLine(graphics, player.sprite.x, player.sprite.y, fightX, fightY, gameState.ticks - 5, comboReset) != 0) {
                                if (player.sprite.frame == player.sprite.lastFrame || player.sprite.animation != 68) {
                                    updateSprite(stripY, player.sprite.flags, cameraY3, player);
                                }
                                bonusCount = 0;
                            }
                        }
                    }

                    // tutorial hints, one sequence per step
                    if (gameState.dialog == 0 && gameState.event == 0) {
                        if (gameState.step == 1) {
                            if (bonusCount == 0) {
                                bonusCount = 1;
                            }
                            if (bonusCount == 1) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyRight, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, toHint, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, goRightWord, pad, centerX, levelTimer + 30, 1);
                                }
                            } else if (bonusCount == 2) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyLeft, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, toHintB, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, goLeftWord, pad, centerX, levelTimer + 30, 1);
                                }
                            } else if (bonusCount == 3) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, jumpToLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else {
                                bonusCount = 50;
                                if (gameState.x == 0) {
                                    gameState.event = 2;
                                }
                            }
                        } else if (gameState.step == 2) {
                            bonusCount = 48;
                            gameState.event = 0;
                        } else if (gameState.step == 3) {
                            if (bonusCount == 0) {
                                bonusCount = 4;
                            }
                            if (bonusCount == 4) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameWalkA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forJumpLabel, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, rightHint, pad, centerX, levelTimer + 30, 1);
                                }
                            } else {
                                bonusCount = 0;
                                player.sprite.flags = 1;
                                player.sprite.flags |= 0x80;
                                gameState.event = 31;
                            }
                        } else if (gameState.step == 31) {
                            if (bonusCount == 0) {
                                bonusCount = 5;
                            }
                            if (bonusCount == 5) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameSitA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forJumpLabel2, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, leftHint, pad, centerX, levelTimer + 30, 1);
                                }
                            } else {
                                bonusCount = 49;
                                gameState.event = 0;
                            }
                        } else if (gameState.step == 4) {
                            bonusCount = 49;
                            gameState.event = 0;
                        } else if (gameState.step == 5) {
                            if (bonusCount == 0) {
                                bonusCount = 6;
                            }
                            if (bonusCount == 6) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyDown, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, sitHint, pad, centerX, levelTimer + 15, 1);
                                }
                            } else {
                                bonusCount = 49;
                                gameState.event = 0;
                            }
                        } else if (gameState.step == 6) {
                            bonusCount = 48;
                            gameState.event = 0;
                        } else if (gameState.step == 7) {
                            if (bonusCount == 0) {
                                bonusCount = 10;
                            }
                            if (bonusCount == 10) {
                                updateSprite(15, 1 + (player.sprite.flags & 0x80), cameraY3, player);
                                bonusCount++;
                            } else if (bonusCount == 11) {
                                if (player.sprite.animation == 0) {
                                    updateSprite(17, 1 + (player.sprite.flags & 0x80), cameraY3, player);
                                    bonusCount++;
                                }
                            } else {
                                if (player.sprite.animation == 0) {
                                    gameState.event = 71;
                                }
                            }
                        } else if (gameState.step == 71) {
                            if (bonusCount == 0) {
                                bonusCount = 12;
                            }
                            if (bonusCount == 12) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameHitA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forHandPunchLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (bonusCount == 13) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyStar, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forLegKickLabel, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, extraLine, pad, centerX, levelTimer + 30, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 72;
                            }
                        } else if (gameState.step == 72) {
                            if (bonusCount == 0) {
                                bonusCount = 14;
                                actionFlags[idx7] = 0;
                            }
                            if (bonusCount == 14) {
                                if (gameState.x == 0) {
                                    actionFlags[idxAir] = 5;
                                    actionFlags[2] = 5;
                                } else if (gameState.x < 0 && gameState.x > -1000) {
                                    actionFlags[idx7] = 5;
                                } else if (actionFlags[idx7] > 0) {
                                    bonusCount++;
                                }
                            } else if (bonusCount == 15) {
                                if (gameState.x == 0) {
                                    actionFlags[idxAir] = 5;
                                    actionFlags[2] = 5;
                                } else if (gameState.x < 0 && gameState.x > -1000) {
                                    actionFlags[idxLeftSide] = 5;
                                } else if (actionFlags[idxLeftSide] > 0) {
                                    bonusCount++;
                                }
                            } else if (bonusCount == 16) {
                                if (actionFlags[idxLeftSide] > 7) {
                                    actionFlags[idxLeftSide] = 0;
                                }
                                actionFlags[idxAir] = 0;
                                if (gameState.x == 0) {
                                    bonusCount = 0;
                                    gameState.event = 73;
                                }
                            }
                        } else if (gameState.step == 73) {
                            if (bonusCount == 0) {
                                bonusCount = 16;
                            }
                            if (bonusCount == 16) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, jumpToLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (bonusCount == 17) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameHitA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forHandPunchLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 79;
                            }
                        } else if (gameState.step == 79) {
                            if (bonusCount == 0) {
                                bonusCount = 18;
                            }
                            if (bonusCount == 18) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, jumpToLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (bonusCount == 19) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyStar, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forLegKickLabel, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, extraLine, pad, centerX, levelTimer + 30, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 74;
                            }
                        } else if (gameState.step == 74) {
                            if (bonusCount == 0) {
                                bonusCount = 20;
                            }
                            if (bonusCount == 20) {
                                updateSprite(16, 1 + (player.sprite.flags & 0x80), cameraY3, player);
                                bonusCount++;
                            } else if (bonusCount == 21) {
                                if (player.sprite.animation == 0) {
                                    updateSprite(18, 1 + (player.sprite.flags & 0x80), cameraY3, player);
                                    bonusCount++;
                                }
                            } else {
                                if (player.sprite.animation == 0) {
                                    bonusCount = 0;
                                    gameState.event = 75;
                                }
                            }
                        } else if (gameState.step == 75) {
                            if (bonusCount == 0) {
                                bonusCount = 22;
                                updateSprite(0, 1, cameraY3, player);
                            }
                            if (bonusCount == 22) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameDownA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forHandPunchLabel, pad, centerX, levelTimer + 15, 1);
                                }
                            } else {
                                if (player.sprite.animation == 0) {
                                    bonusCount = 0;
                                    gameState.event = 710;
                                }
                            }
                        } else if (gameState.step == 710) {
                            if (bonusCount == 0) {
                                bonusCount = 23;
                                updateSprite(0, 1, cameraY3, player);
                            }
                            if (bonusCount == 23) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameRiseA, pad, centerX, levelTimer, 1);
                                    bigText.drawText(graphics, forLegKickLabel, pad, centerX, levelTimer + 15, 1);
                                    bigText.drawText(graphics, extraLine, pad, centerX, levelTimer + 30, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 76;
                            }
                        } else if (gameState.step == 76) {
                            if (bonusCount == 0) {
                                bonusCount = 24;
                            }
                            if (bonusCount == 24) {
                                updateSprite(16, 1 + 128, cameraY3, player);
                                bonusCount++;
                            } else if (bonusCount == 25) {
                                if (player.sprite.animation == 0) {
                                    updateSprite(18, 1 + (player.sprite.flags & 0x80), cameraY3, player);
                                    bonusCount++;
                                }
                            } else {
                                if (player.sprite.animation == 0) {
                                    bonusCount = 0;
                                    gameState.event = 77;
                                }
                            }
                        } else if (gameState.step == 77) {
                            if (bonusCount == 0) {
                                bonusCount = 26;
                                updateSprite(0, 1 + 128, cameraY3, player);
                            }
                            if (bonusCount == 26) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameDownA, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 711;
                            }
                        } else if (gameState.step == 711) {
                            if (bonusCount == 0) {
                                bonusCount = 27;
                                updateSprite(0, 1 + 128, cameraY3, player);
                            }
                            if (bonusCount == 27) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, frameRiseA, pad, centerX, levelTimer + 15, 1);
                                }
                            } else if (player.sprite.animation == 0) {
                                bonusCount = 0;
                                gameState.event = 78;
                            }
                        } else if (gameState.step == 78 || gameState.step == 8) {
                            bonusCount = 48;
                            gameState.event = 0;
                        } else if (gameState.step == 9) {
                            bonusCount = 51;
                            gameState.event = 0;
                        }
                    }

                    pad = 0;
                    panelX = (screenWidth - 128) / 2;
                    panelY = (screenHeight - 160) / 2;
                    if (bonusCollected) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 1);
                    } else if (isBossLevel) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 2);
                    } else if (isTimedLevel) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 3);
                    }

                    if (hasExtendedSave) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        stripY = (screenHeight - 122) / 2;
                        drawPanel(graphics, (screenWidth - 128) / 2, stripY, 128, 122, 4);
                    }
                }

                break;
        }

        if (isPaused2 || loadingScreen) {
            bigText.drawText(graphics, loadingLabel, 0, centerX, screenHeight - 50, 1);
        }
    }
}
