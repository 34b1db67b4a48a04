package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
implements Runnable {
    public Main midlet;
    private boolean doubleBuffered;
    public static boolean hasExtendedSave = false;
    public long frameElapsed;
    public static int counter = 0;
    public int phase = 0;
    public int currentLevel = 0;
    public boolean isPaused = false;
    public ListNode actors[];
    public int groundY = 80;
    public long lastTime = 0L;
    public String currentText;
    public int hitCount;
    public boolean dialogEnded = false;
    public String dialogueTexts[][];
    public String menuItemsB[][];
    public byte animFrames[] = {2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 12, 1, 1};
    public int bonusCount;
    public boolean isPaused2 = false;
    public ListNode player;
    public int actionFlags[] = new int[14];
    public int idx9 = 13;
    public int idxJumpLow = 12;
    public int idx3 = 11;
    public int idx1 = 10;
    public int idxLeftSide = 9;
    public int idx7 = 8;
    public int idxAir = 7;
    public int idxCrouch = 6;
    public int idxLeft = 5;
    public int idxRight = 4;
    public boolean blocked;
    public boolean frozen;
    public boolean bonusCollected;
    public boolean isTimedLevel;
    public int groundScrollCamY;
    public int cameraX;
    public int cameraY;
    public GameState gameState;

    // Maps a character to its glyph index in the bitmap font; other characters map to themselves.
    public static int charToGlyph(int aChar) {
        int res;
        switch ((char)aChar) {
            case ' ':
                res = 254;
                break;

            case '!':
                res = 5;
                break;

            case '"':
                res = 7;
                break;

            case '\'':
                res = 7;
                break;

            case '#':
                res = 12;
                break;
            case '%':
                res = 10;
                break;

            case '(':
                res = 9;
                break;

            case '<':
                res = 9;
                break;

            case ')':
                res = 8;
                break;

            case '>':
                res = 8;
                break;

            case '*':
                res = 11;
                break;

            case ',':
                res = 0;
                break;

            case '-':
                res = 2;
                break;

            case '.':
                res = 1;
                break;

            case '/':
                res = 6;
                break;

            case ':':
                res = 3;
                break;

            case '?':
                res = 4;
                break;

            case 'А':
               res = 46;
                    break;

            case 'Б':
                res = 47;
                break;

            case 'В':
                res = 48;
                break;

            case 'Г':
                res = 49;
                break;

            case 'Д':
                res = 50;
                break;

            case 'Е':
                res = 51;
                break;

            case 'Ё':
                res = 52;
                break;

            case 'Ж':
                res = 53;
                break;

            case 'З':
                res = 54;
                break;

            case 'И':
                res = 55;
                break;

            case 'Й':
                res = 56;
                break;

            case 'К':
                res = 57;
                break;

            case 'Л':
                res = 58;
                break;

            case 'М':
                res = 59;
                break;

            case 'Н':
                res = 60;
                break;

            case 'О':
                res = 61;
                break;

            case 'П':
                res = 62;
                break;

            case 'Р':
                res = 63;
                break;

            case 'С':
                res = 64;
                break;

            case 'Т':
                res = 65;
                break;

            case 'У':
                res = 66;
                break;

            case 'Ф':
                res = 67;
                break;

            case 'Х':
                res = 68;
                break;

            case 'Ц':
                res = 69;
                break;

            case 'Ч':
                res = 70;
                break;

            case 'Ш':
                res = 71;
                break;

            case 'Щ':
                res = 72;
                break;

            case 'Ъ':
             res = 73;
                    break;

            case 'Ы':
                res = 74;
                break;

            case 'Ь':
                res = 75;
                break;

            case 'Э':
                res = 76;
                break;

            case 'Ю':
                res = 77;
                break;

            case 'Я':
                res = 78;
                break;

            case 'а':
                res = 13;
                break;

            case 'б': 
                res = 14;
               break;

            case 'в':
                res = 15;
                break;

            case 'г':
                res = 16;
                break;

            case 'д':
                res = 17;
                break;

            case 'е':
                res = 18;
                break;

            case 'ё':
                res = 19;
                break;

            case 'ж':
                res = 20;
                break;
 
            case 'з':
                res = 21;
                break;

            case 'и':
               res = 22;
                break;

            case 'й':
                res = 23;
                break;

            case 'к':
                res = 24;
                break;

            case 'л':
                res = 25;
                break;

            case 'м':
                res = 26;
                break;

            case 'н':
                res = 27;
                break;

            case 'о':
                res = 28;
                break;

            case 'п':
                res = 29;
                break;

            case 'р':
                res = 30;
                break;

            case 'с':
                res = 31;
                break;

            case 'т':
                res = 32;
               break;

            case 'у':
                res = 33;
                break;

            case 'ф':
                res = 34;
                break;

            case 'х':
                res = 35;
                break;

            case 'ц':
                res = 36;
                break;

            case 'ч':
                res = 37;
                break;

            case 'ш':
                res = 38;
                break;

            case 'щ':
                res = 39;
                break;

            case 'ъ':
                res = 40;
                break;

            case 'ы':
                res = 41;
                break;

            case 'ь':
                res = 42;
              break;

            case 'э':
                res = 43;
                break;

            case 'ю':
                res = 44;
                break;

            case 'я':
                res = 45;
              break;

            default:
                res = aChar;
                break;
        }
        return res;
    }

    // Scripted steps: each step allows only some inputs and advances bonusCount when the player does the expected move.
    private void updateTimers() {
        if (gameState.eventId == 200) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 5;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if ((cameraX + player.sprite.x) > 620) {
        gameState.eventId = 151;
        actionFlags[idxRight] = 0;
        }
        }
        if (gameState.mode != 0) {
            return;
        }
        if (bonusCount == 1) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.sprite.state == 2) {
        actionFlags[idxRight] = 5;
        updateSprite(3, player.sprite.direction, groundScrollCamY, player);
        } else if (player.sprite.state == 3) {
        actionFlags[idxRight] = 5;
        if (player.sprite.frame + 20 > player.sprite.frameCount) {
        gameState.idleTimer = 0;
        actionFlags[idxRight] = 0;
        bonusCount++;
        updateSprite(0, player.sprite.direction, groundScrollCamY, player);
        }
        }
        } else if (bonusCount == 2) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.sprite.state == 2) {
        actionFlags[idxLeft] = 5;
        updateSprite(3, player.sprite.direction, groundScrollCamY, player);
        }
        if (player.sprite.state == 3) {
        actionFlags[idxLeft] = 5;
        if (player.sprite.frame + 20 > player.sprite.frameCount) {
        actionFlags[idxLeft] = 0;
        gameState.idleTimer = 0;
        bonusCount++;
        updateSprite(0, player.sprite.direction, groundScrollCamY, player);
        }
        }
        } else if (bonusCount == 3) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.moveTimer != 0) {
        bonusCount++;
        }
        } else if (bonusCount == 4) {
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        actionFlags[idx1] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.moveTimer > 1000) {
        actionFlags[idx3] = 0;
        } else if (actionFlags[idx3] > 0) {
        actionFlags[idxAir] = 5;
        actionFlags[idxRight] = 5;
        }
        if (gameState.moveTimer != 0) {
        actionFlags[idxAir] = 0;
        }
        if ((gameState.moveTimer == 0) && (actionFlags[idxAir] == 0)) {
        actionFlags[idxRight] = 0;
        }
        if ((gameState.moveTimer == 0) && ((cameraY + player.sprite.y) < 0x190)) {
        bonusCount++;
        }
        } else if (bonusCount == 5) {
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        actionFlags[idx3] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.moveTimer > 1000) {
        actionFlags[idx1] = 0;
        } else if (actionFlags[idx1] > 0) {
        actionFlags[idxAir] = 5;
        actionFlags[idxLeft] = 5;
        }
        if (gameState.moveTimer != 0) {
        actionFlags[idxAir] = 0;
        }
        if ((gameState.moveTimer == 0) && (actionFlags[idxAir] == 0)) {
        actionFlags[idxLeft] = 0;
        }
        if ((gameState.moveTimer == 0) && ((cameraY + player.sprite.y) < 360)) {
        bonusCount++;
        }
        if ((gameState.moveTimer == 0) && ((cameraY + player.sprite.y) > 0x190)) {
        bonusCount--;
        gameState.eventId = 3;
        }
        } else if (bonusCount == 6) {
        actionFlags[idxAir] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.sprite.state == 22) {
        bonusCount++;
        }
        } else if (bonusCount == 0xc) {
        actionFlags[idxAir] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.secondaryActionHeld = false;
        if (player.sprite.state == 15) {
        bonusCount++;
        }
        } else if (bonusCount == 0xd) {
        actionFlags[idxAir] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        if (player.sprite.state == 17) {
        bonusCount++;
        }
        } else if (bonusCount == 0xe) {
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (bonusCount == 0xf) {
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (bonusCount == 0x10) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        if (actionFlags[idxAir] > 0) {
        actionFlags[idxAir] = 5;
        actionFlags[2] = 5;
        bonusCount++;
        }
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (bonusCount == 0x11) {
        actionFlags[idxAir] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.secondaryActionHeld = false;
        if (player.sprite.state == 10) {
        bonusCount++;
        actionFlags[idx7] = 0;
        } else if (gameState.moveTimer == 0) {
        bonusCount--;
        actionFlags[idx7] = 0;
        }
        } else if (bonusCount == 0x12) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idxAir] > 0) {
        actionFlags[idxAir] = 5;
        actionFlags[2] = 5;
        bonusCount++;
        }
        } else if (bonusCount == 0x13) {
        actionFlags[idxAir] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        if (player.sprite.state == 11) {
        bonusCount++;
        actionFlags[idxLeftSide] = 0;
        } else if (gameState.moveTimer == 0) {
        bonusCount--;
        actionFlags[idxLeftSide] = 0;
        }
        } else if (bonusCount == 0x16) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idx9] != 0) {
        actionFlags[idx9] = 15;
        }
        if (player.sprite.state == 16) {
        actionFlags[idx9] = 0;
        bonusCount++;
        }
        } else if (bonusCount == 0x17) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        gameState.primaryActionHeld = false;
        if (actionFlags[idxJumpLow] != 0) {
        actionFlags[idxJumpLow] = 5;
        }
        if (player.sprite.state == 18) {
        actionFlags[idxJumpLow] = 0;
        bonusCount++;
        }
        } else if (bonusCount == 0x1a) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idx9] != 0) {
        actionFlags[idx9] = 5;
        }
        if (player.sprite.state == 16) {
        actionFlags[idx9] = 0;
        bonusCount++;
        }
        } else if (bonusCount == 0x1b) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        gameState.primaryActionHeld = false;
        if (actionFlags[idxJumpLow] != 0) {
        actionFlags[idxJumpLow] = 5;
        }
        if (player.sprite.state == 18) {
        actionFlags[idxJumpLow] = 0;
        bonusCount++;
        }
        } else if (blocked) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        }
        
        if (bonusCount == 0x30) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        actionFlags[2] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (bonusCount == 0x31) {
        actionFlags[idxAir] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idx7] = 0;
        actionFlags[idxLeftSide] = 0;
        actionFlags[idx9] = 0;
        actionFlags[idxJumpLow] = 0;
        actionFlags[2] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (bonusCount == 0x33) {
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        }
        return;
    }

    // Finishes a completed level, or shows the next dialogue line for the pending event.
    private void updateDialog() {
        if (isPaused2) {
            isPaused2 = false;
            gameState.itemsPending = 0;
            gameState.targetsPending = 0;
            gameState.savedItemTotal = gameState.itemTotal;
            gameState.savedTargetTotal = gameState.targetTotal;

            int t;
            t = gameState.itemsCollected * 100 / gameState.itemTotal;
            if (t == 100) {
                gameState.itemBonus = 2000;
            } else if (t > 75) {
                gameState.itemBonus = 1000;
            } else if (t > 50) {
                gameState.itemBonus = 500;
            }

            t = gameState.targetsHit * 100 / gameState.targetTotal;
            if (t == 100) {
                gameState.targetBonus = 2000;
            } else if (t > 75) {
                gameState.targetBonus = 1000;
            } else if (t > 50) {
                gameState.targetBonus = 500;
            }

            currentLevel++;
            loadLevel();
            gameState.savedScore = gameState.score + gameState.itemBonus + gameState.targetBonus;
            gameState.savedLives = gameState.lives;
            gameState.savedEnergy = gameState.energy;
            saveGame();

            for (int i = 0; i < actors.length; i++) {
                if (actors[i] == null) {
                    break;
                }
                int targetType = actors[i].typeFlags & 127;
                if (targetType != 100) {
                   if (targetType != 101) {
                       continue;
                      }
                }
                actors[i].sprite.triggered = 1;
                break;
            }
        } else if (gameState.eventId != 0 && gameState.eventId != 200) {
            boolean v2 = false;
            gameState.lastEventId = gameState.eventId;
            if (dialogEnded) {
                dialogEnded = false;
                v2 = true;
                hitCount++;
            }
            if (!blocked) {
                gameState.idleTimer = 0;
                v2 = true;
                if (!isPaused && gameState.score != 0 && currentLevel != 6) {
                    if (gameState.eventId == 101 || gameState.eventId == 18 || gameState.eventId == 19 || gameState.eventId == 103 || gameState.eventId == 105 || gameState.eventId == 106) {
                        if (!isPaused2) {
                            isPaused2 = true;
                        }
                    }
                }
            }
            if (v2) {
                int current2 = -1;
                switch (gameState.eventId) {
                    case 18:
                        current2 = 2;
                        break;
                    case 19:
                        current2 = 6;
                        break;
                    case 99:
                        current2 = 8;
                        break;
                    case 101:
                        current2 = 1;
                        break;
                    case 103:
                        current2 = 3;
                        break;
                    case 105:
                        current2 = 4;
                        break;
                    case 106:
                        current2 = 5;
                        break;
                    case 150:
                        current2 = 0;
                        break;
                    case 151:
                        current2 = 7;
                        break;
                }

                if (gameState.mode == 0) {
                    switch (gameState.eventId) {
                        case 1:
                            current2 = 9;
                            break;

                        case 2:
                            current2 = 10;
                            break;

                        case 3:
                            if (hitCount == 1) {
                                current2 = -1;
                            } else {
                                current2 = 11;
                            }
                            break;

                        case 4:
                            current2 = 12;
                            break;
                        case 5:
                            current2 = 13;
                            break;

                        case 6:
                            current2 = 14;
                            break;

                        case 7:
                            if (hitCount > 0) {
                                current2 = -1;
                            } else {
                                current2 = 15;
                            }
                            break;

                        case 8:
                            current2 = 16;
                            break;

                        case 9:
                            current2 = 17;
                            break;

                        case 31:
                            if (hitCount == 2) {
                                break;
                            }
                            current2 = 11;
                            hitCount = 1;
                            break;

                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 79: {
                            int p = gameState.eventId - 70;
                            if (hitCount == 0) {
                                hitCount = p;
                                current2 = 15;
                            } else if (hitCount > p) {
                                current2 = -1;
                            }
                            break;
                        }

                        case 710:
                        case 711:
                        case 712: {
                            int p = gameState.eventId - 700;
                            if (hitCount == 0) {
                                hitCount = p;
                                current2 = 15;
                            } else if (hitCount > p) {
                                current2 = -1;
                            }
                            break;
                        }
                    }
                }

                if (current2 == 15) {
                    if (hitCount < animFrames[current2]) {
                        currentText = menuItemsB[0][hitCount];
                        blocked = true;
                    } else {
                        hitCount = 0;
                        currentText = null;
                        blocked = false;
                        frozen = false;
                    }
                    lastTime = System.currentTimeMillis();
                } else if (current2 >= 0) {
                    if (hitCount < animFrames[current2]) {
                        currentText = dialogueTexts[current2][hitCount];
                        blocked = true;
                    } else {
                        hitCount = 0;
                        if (gameState.eventId == 99) {
                            gameState.eventId = 200;
                        } else if (gameState.eventId == 151) {
                          midlet.music.playSound(16, 1);
                            isTimedLevel = true;
                            gameState.eventId = 0;
                        } else if (!isPaused && gameState.score > 0 && gameState.mode != 0) {
                            bonusCollected = true;
                            midlet.music.playSound(1, 1);
                            gameState.eventId = 0;
                        } else {
                            isPaused = false;
                            gameState.eventId = 0;
                        }
                        currentText = null;
                        blocked = false;
                        frozen = false;
                    }
                    lastTime = System.currentTimeMillis();
                } else {
                    hitCount = 0;
                    gameState.eventId = 0;
                    currentText = null;
                    blocked = false;
                    frozen = false;
                }
            }
        }
    }
}
