package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   public Main main;
   public int keyCode;
   private Graphics bufferGraphics;
   public static int screenWidth;
   public static int screenHeight;
   private volatile Thread gameThread = null;
   public static boolean hasExtendedSave = false;
   public static long elapsedTime;
   public static int gameState;
   public static int subState;
   public Menu menu;
   public int phase = 0;
   public int savedLevel = 0;
   public int pausedElapsed = 0;
   public boolean isGameOver = false;
   public HeroView flagSprite;
   public long levelStartTime;
   public int colorScheme = 0;
   public int secondColorScheme = 2;
   public int thirdColorScheme = 3;
   public long timerStart = 0L;
   public short[] lineLengths = new short[10];
   public String scriptText;
   public boolean scriptFinished = false;
   public boolean skipRequested = false;
   public int previousKey;
   public Actor hero;
   public int cameraX2;
   public int cameraY2;
   public int[] keyStates = new int[14];
   public int actionAAltKey = 13;
   public int actionBAltKey = 12;
   public int actionBKey = 9;
   public int actionAKey = 8;
   public int jumpKey = 7;
   public int downKey = 6;
   public int leftKey = 5;
   public int rightKey = 4;
   public KeyState keyState = new KeyState();
   public boolean inDialog;
   public boolean levelCleared;
   public boolean outOfLives;
   public boolean gameEnded;
   public static BitmapFont font = new BitmapFont();
   public int anchorOffset;
   public PlayerData playerData;

   // Movement and contact state exchanged with the collision pass.
   public static final class KeyState {
      public int x;
      public int y;
      public int velocityY;
      public int velocityX;
      public int groundFlags;
      public int ceilingFlags;
      public int wallFlags;
   }

   // Draws the script entry that is active at the given time and returns its type character.
   private int drawScriptText(Graphics graphics, int x, int y, int altX, int altY, int time, boolean syncTimer) {
      if (this.playerData.hintsEnabled == 0) {
         return 0;
      }

      char kind = this.scriptText.charAt(0);
      int slash = this.scriptText.indexOf(47, 2);
      int lineEndTime = 0 + Integer.parseInt(this.scriptText.substring(2, slash - 1)) * 10;
      int pos = slash;
      pos++;

      // Skip the entries whose end time has already passed.
      while (time > lineEndTime) {
         int cursor = 1 + this.scriptText.indexOf(47, pos);
         if ((kind = this.scriptText.charAt(cursor++)) == '9') {
            this.scriptFinished = true;
            return 0;
         }

         int nextSlash = this.scriptText.indexOf(47, ++cursor);
         lineEndTime += Integer.parseInt(this.scriptText.substring(cursor, nextSlash - 1)) * 10;
         pos = 1 + nextSlash;
      }

      if (syncTimer) {
         this.skipRequested = false;
         if (lineEndTime - time > 0) {
            this.timerStart -= (long)((lineEndTime - time) * 100);
         }
      }

      if (kind == ':') {
         return 58;
      }

      // Count the characters of each line; lines are separated by '*' and the text ends at '/'.
      int scan = pos;
      int lineCount = 1;
      this.lineLengths[0] = 0;
      char c;
      while ((c = this.scriptText.charAt(scan++)) != '/') {
         if (c == '*') {
            this.lineLengths[lineCount] = 0;
            lineCount++;
            continue;
         }

         this.lineLengths[lineCount - 1]++;
      }

      int boxTop;
      int boxLeft;
      if (kind == '1') {
         boxTop = y - lineCount * 10 - 2;
         boxLeft = 3;
      } else if (kind == '2') {
         boxLeft = altX - 80;
         boxTop = altY + 30;
         boxLeft += 16;
         boxLeft += 8;
      } else {
         boxTop = y - lineCount * 10 - 2;
         boxLeft = screenWidth - 122 - 1;
      }

      int textLeft = boxLeft;
      int lines = lineCount;
      int baseTop = boxTop;
      if (kind == '1') {
         int boxHeight = lines * 10 + 10;
         if (boxTop < 5) {
            boxTop = 5;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         this.drawFrame(graphics, x + 39, baseTop + boxHeight - 7, this.flagSprite, 9, this.colorScheme);
      }

      if (kind == '2') {
         boxTop += this.flagSprite.frames[9].offsetY + 3;
         int boxHeight = lines * 10 + 10;
         if (boxTop - 5 + boxHeight > screenHeight) {
            boxTop = screenHeight - boxHeight;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         this.drawFrame(graphics, altX + 11, altY + 30, this.flagSprite, 9, this.thirdColorScheme);
      }

      if (kind == '3') {
         boxTop += 5;
         int boxHeight = lines * 10 + 10;
         if (boxTop < 5) {
            boxTop = 5;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         this.drawFrame(graphics, x + 65 - 16, baseTop + boxHeight - 7, this.flagSprite, 9, this.secondColorScheme);
      }

      textLeft += 5;
      int textX = textLeft;
      for (int line = 0; line < lineCount; line++) {
         if (this.lineLengths[line] > 0) {
            font.drawString(graphics, this.scriptText.substring(pos, pos + this.lineLengths[line]), 1, textX, boxTop, 20);
            pos += this.lineLengths[line];
         }

         pos++;
         boxTop += 10;
         textX = textLeft;
      }

      return kind;
   }

   public final synchronized void keyPressed(int keyCode) {
      this.keyCode = keyCode;
      int abs = Math.abs(this.keyCode);
      switch (gameState) {
      case 1:
         this.setState(2);
         return;
      case 2:
         return;
      case 3:
         this.menu.handleKey(keyCode);
         return;
      case 4:
         if (!this.outOfLives && !this.gameEnded && (abs == 6 || abs == 7) && !hasExtendedSave) {
            this.main.music.stop();
            this.savedLevel = this.elapsedTicks();
            this.pausedElapsed = (int)(System.currentTimeMillis() - this.timerStart);
            this.menu.selection = 0;
            hasExtendedSave = true;
            return;
         }

         if (subState == 1) {
            if (hasExtendedSave) {
               if (abs != 2 && abs != 1 && this.keyCode != 50 && this.keyCode != 56) {
                  if (abs == 5 || this.keyCode == 53) {
                     if (this.menu.selection == 0) {
                        this.levelStartTime = System.currentTimeMillis() - this.savedLevel * 10;
                        this.timerStart = System.currentTimeMillis() - this.pausedElapsed;
                        hasExtendedSave = false;
                        return;
                     }

                     this.menu.stage = this.menu.gameOverStage;
                     if (this.playerData.playMode == 0) {
                        hasExtendedSave = false;
                     } else {
                        this.isGameOver = true;
                        this.menu.stage.flag = 0;
                     }

                     this.setState(3);
                  }
               } else if (++this.menu.selection > 1) {
                  this.menu.selection = 0;
                  return;
               }

               return;
            }

            if (this.inDialog) {
               this.skipRequested = true;
            } else if (this.levelCleared) {
               if (elapsedTime - this.timerStart > 3000L) {
                  this.playerData.score += this.playerData.levelBonus + this.playerData.extraBonus;
                  this.playerData.totalItems += this.playerData.levelItems;
                  this.playerData.totalEnemies += this.playerData.levelEnemies;
                  this.playerData.levelItems = 0;
                  this.playerData.levelEnemies = 0;
                  this.playerData.levelBonus = 0;
                  this.playerData.extraBonus = 0;
                  this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
                  this.levelCleared = false;
               }
            } else if ((this.outOfLives || this.gameEnded) && elapsedTime - this.timerStart > 3000L) {
               this.showResults();
               hasExtendedSave = false;
               this.outOfLives = false;
               this.gameEnded = false;
            }

            if (this.playerData.playMode == 0 && this.previousKey == 51) {
               this.menu.stage = this.menu.gameOverStage;
               this.setState(3);
            }
         }
         break;
      default:
         break;
      }
   }

   private void showResults() {
      this.menu.labelText.delete(0, this.menu.labelText.length());
      this.menu.labelText.append(Menu.BASE_TEXT);
      int rank;
      for (rank = 0; rank < this.menu.levelCount && this.playerData.score <= this.menu.highScores[0][rank]; rank++) {
      }

      if (rank < this.menu.levelCount) {
         this.menu.setStep(0, this.playerData.score, 0);
         this.menu.levelIndex = rank;
         this.menu.stage = this.menu.playStage;
         this.menu.stepIndex = 0;
         this.menu.frameCounter = 0;
         this.menu.startTime = 0L;
      } else {
         this.menu.stage = this.menu.gameOverStage;
         this.menu.stage.flag = 1;
      }

      this.setState(3);
   }

   private void updateCameraTarget(Actor actor) {
      byte[] frameMap = actor.sprite.data.frameMap;
      short offsetX = actor.sprite.frames[frameMap[actor.frame.frameIndex + 0]].offsetX;
      short offsetY = actor.sprite.frames[frameMap[actor.frame.frameIndex + 0]].offsetY;
      if ((actor.frame.flags & 128) == 0) {
         this.cameraX2 = actor.frame.x + (offsetX + frameMap[actor.frame.frameIndex + 4] * 2) / 2;
      } else {
         this.cameraX2 = actor.frame.x + (offsetX + (actor.sprite.width - offsetX - frameMap[actor.frame.frameIndex + 4]) * 2) / 2;
      }

      this.cameraY2 = actor.frame.y + (frameMap[actor.frame.frameIndex + 5] * 2 + offsetY) / 2;
   }

   private void updateHero() {
      if (this.playerData.velocityY != 0 && this.playerData.velocityY != 7000) {
         this.playerData.velocityY += 500;
      }

      this.keyState.velocityX = this.playerData.velocityX;
      this.keyState.velocityY = this.playerData.velocityY;
      this.resolveCollision(this.hero, this.keyState);
      if (this.playerData.velocityY != 0 && this.playerData.velocityY != 7000) {
         this.playerData.velocityY -= 500;
      }

      if (this.playerData.blinkTimer > 0) {
         this.playerData.blinkTimer++;
         if (this.playerData.blinkTimer > 35) {
            this.playerData.blinkTimer = 0;
         }
      }

      if (this.playerData.invulnerableTime > 0) {
         this.hero.frame.stateB = (byte)this.playerData.blinkTimer;
      } else if (this.playerData.lives == 0 && this.playerData.blinkTimer == 0) {
         this.main.music.play(2, 1);
         this.timerStart = System.currentTimeMillis();
         this.outOfLives = true;
      }

      if ((this.keyState.groundFlags >> 3 & 1) == 0 && this.keyState.velocityX == 0) {
         this.playerData.velocityX = 0;
      }

      if ((this.keyState.ceilingFlags >> 3 & 1) > 0 && this.playerData.velocityY < 0) {
         this.playerData.velocityY = -499;
      }

      if (this.playerData.velocityY != 0 && this.keyState.velocityX == 0) {
         this.playerData.velocityX = 0;
      }

      if ((this.keyState.groundFlags >> 3 & 1) == 0 && this.playerData.velocityY >= 1000) {
         // Falling fast.
         this.playerData.velocityY += 500;
         if (this.playerData.velocityY > 6400) {
            this.playerData.velocityY = 6400;
         }

         this.hero.y += this.playerData.velocityY >> 8;
         if (this.hero.frame.animId < 53) {
            if (this.keyStates[this.leftKey] != 0) {
               this.hero.frame.flags = (byte)(this.hero.frame.flags & 127 | 128);
               if ((this.keyState.wallFlags & 16) == 0) {
                  this.playerData.velocityX -= 400;
               }
            } else if (this.keyStates[this.rightKey] != 0) {
               this.hero.frame.flags = (byte)(this.hero.frame.flags & 127);
               if ((this.keyState.wallFlags & 8) == 0) {
                  this.playerData.velocityX += 400;
               }
            }
         }

         this.playerData.velocityX = this.playerData.velocityX * 200 >> 8;
         this.hero.x += this.playerData.velocityX >> 8;
         if (this.keyStates[this.actionAKey] != 0 && this.hero.frame.animId == 8) {
            this.setAnimation(10, this.hero.frame.flags, this.anchorOffset, this.hero);
         } else if (this.keyStates[this.actionBKey] != 0 && this.hero.frame.animId == 8) {
            this.setAnimation(11, this.hero.frame.flags, this.anchorOffset, this.hero);
         }

         if (this.hero.frame.animId != 54 && this.hero.frame.animId != 53 && this.hero.frame.animId != 8 && this.hero.frame.animId != 10
               && this.hero.frame.animId != 11) {
            this.setAnimation(8, this.hero.frame.flags, this.anchorOffset, this.hero);
         }

         if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
            if (this.hero.frame.animId == 53) {
               this.setAnimation(54, this.hero.frame.flags, this.anchorOffset, this.hero);
            } else if (this.hero.frame.animId == 54) {
               this.setAnimation(54, this.hero.frame.flags, this.anchorOffset, this.hero);
            } else {
               this.setAnimation(8, this.hero.frame.flags, this.anchorOffset, this.hero);
            }
         }
      } else if ((this.keyState.groundFlags >> 3 & 1) != 0 && this.playerData.velocityY >= 0) {
         // Landed.
         if (this.playerData.velocityY != 0 && this.playerData.velocityY != 7000) {
            if (this.hero.frame.animId == 54) {
               if (this.playerData.lives == 0 && this.playerData.invulnerableTime <= 0) {
                  this.setAnimation(66, this.hero.frame.flags, this.anchorOffset, this.hero);
               } else {
                  this.setAnimation(55, this.hero.frame.flags, this.anchorOffset, this.hero);
                  if (this.playerData.invulnerableTime <= 0) {
                     this.playerData.lives--;
                     this.playerData.invulnerableTime = 10;
                     this.playerData.blinkTimer++;
                  }
               }
            } else if (this.playerData.velocityY > 5500) {
               this.setAnimation(12, this.hero.frame.flags, this.anchorOffset, this.hero);
            } else {
               this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
            }

            this.playerData.velocityX = 0;
            this.playerData.velocityY = 0;
         }
      } else {
         // Airborne.
         this.playerData.velocityY += 500;
         this.hero.y += this.playerData.velocityY >> 8;
         if (this.hero.frame.animId < 53) {
            if (this.keyStates[this.leftKey] != 0) {
               this.hero.frame.flags = (byte)(this.hero.frame.flags & 127 | 128);
               if ((this.keyState.wallFlags & 16) == 0) {
                  this.playerData.velocityX -= 400;
               }
            } else if (this.keyStates[this.rightKey] != 0) {
               this.hero.frame.flags = (byte)(this.hero.frame.flags & 127);
               if ((this.keyState.wallFlags & 8) == 0) {
                  this.playerData.velocityX += 400;
               }
            }
         }

         this.playerData.velocityX = this.playerData.velocityX * 200 >> 8;
         this.hero.x += this.playerData.velocityX >> 8;
         if (this.keyStates[this.actionAKey] != 0 && this.hero.frame.animId == 7) {
            this.setAnimation(10, this.hero.frame.flags, this.anchorOffset, this.hero);
         } else if (this.keyStates[this.actionBKey] != 0 && this.hero.frame.animId == 7) {
            this.setAnimation(11, this.hero.frame.flags, this.anchorOffset, this.hero);
         }

         if (this.hero.frame.animId != 54 && this.hero.frame.animId != 53 && this.hero.frame.animId != 20 && this.hero.frame.animId != 21
               && this.hero.frame.animId != 7 && this.hero.frame.animId != 10 && this.hero.frame.animId != 11) {
            this.setAnimation(7, this.hero.frame.flags, this.anchorOffset, this.hero);
         }

         if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
            if (this.hero.frame.animId == 53) {
               this.setAnimation(54, this.hero.frame.flags, this.anchorOffset, this.hero);
            } else if (this.hero.frame.animId == 54) {
               this.setAnimation(54, this.hero.frame.flags, this.anchorOffset, this.hero);
            } else {
               this.setAnimation(7, this.hero.frame.flags, this.anchorOffset, this.hero);
            }
         }
      }

      // Jumping.
      if ((this.keyStates[2] != 0 || this.keyStates[this.jumpKey] != 0) && (this.keyState.groundFlags >> 3 & 1) != 0 && this.hero.frame.animId != 66) {
         this.keyStates[2]++;
         if (this.keyStates[this.jumpKey] == 0 || this.keyStates[2] > 2) {
            if (this.hero.frame.animId < 6 && this.hero.frame.animId >= 2) {
               this.playerData.velocityX = 2500;
               if ((this.hero.frame.flags & 128) != 0) {
                  this.playerData.velocityX = -this.playerData.velocityX;
               }
            }

            if (this.keyStates[this.jumpKey] == 0) {
               if (this.keyStates[2] <= 3) {
                  if (this.playerData.velocityY > -3000) {
                     this.playerData.velocityY = -3000;
                  }

                  this.hero.y -= 5;
                  this.setAnimation(7, this.hero.frame.flags, this.anchorOffset, this.hero);
               }

               this.keyStates[2] = 0;
            } else {
               if (this.playerData.velocityY > -4950) {
                  this.playerData.velocityY = -4950;
               }

               if (this.keyStates[2] > 100) {
                  this.keyStates[2] = 100;
               }

               this.setAnimation(7, this.hero.frame.flags, this.anchorOffset, this.hero);
            }
         }
      }

      if ((this.keyState.groundFlags >> 3 & 1) != 0 && this.hero.frame.animId > 1 && this.hero.frame.animId < 6) {
         if (this.keyStates[this.actionAKey] != 0) {
            this.playerData.velocityY = -2000;
            this.hero.y -= 8;
            this.setAnimation(10, this.hero.frame.flags, this.anchorOffset, this.hero);
         } else if (this.keyStates[this.actionBKey] != 0) {
            this.playerData.velocityY = -2000;
            this.hero.y -= 8;
            this.setAnimation(11, this.hero.frame.flags, this.anchorOffset, this.hero);
         }
      }

      // Stop when walking into a wall.
      if ((this.keyState.wallFlags & 8) != 0 && (this.hero.frame.flags & 128) == 0) {
         if (this.hero.frame.animId < 6 && this.hero.frame.animId != 0) {
            this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
            this.playerData.velocityX = 0;
         }
      } else if ((this.keyState.wallFlags & 16) != 0 && (this.hero.frame.flags & 128) != 0 && this.hero.frame.animId < 6 && this.hero.frame.animId != 0) {
         this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
         this.playerData.velocityX = 0;
      }

      if (this.hero.frame.animId != 0 && this.hero.frame.animId != 75) {
         if (this.hero.frame.animId < 6) {
            if ((this.hero.frame.flags & 128) == 0 && this.keyStates[this.leftKey] == 0 && this.keyStates[this.rightKey] != 0
                  || (this.hero.frame.flags & 128) != 0 && this.keyStates[this.leftKey] != 0 && this.keyStates[this.rightKey] == 0) {
               if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
                  this.setAnimation(2, this.hero.frame.flags, this.anchorOffset, this.hero);
               }

               this.playerData.velocityX = 4000;
               if ((this.hero.frame.flags & 128) != 0) {
                  this.playerData.velocityX = -3000;
               }

               this.playerData.velocityY = 0;
            } else {
               if (this.hero.frame.animId == 1) {
                  if ((this.hero.frame.flags & 128) == 0) {
                     this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
                     this.hero.frame.turnCount += 3;
                  } else {
                     this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
                     this.hero.frame.turnCount -= 3;
                  }
               } else {
                  this.setAnimation(19 + (this.hero.frame.animId - 2) * 14, this.hero.frame.flags, this.anchorOffset, this.hero);
               }

               this.playerData.velocityX = 0;
               this.playerData.velocityY = 0;
            }
         } else if (this.hero.frame.animId == 12) {
            if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
               this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
            }
         } else if (this.hero.frame.animId != 19 && this.hero.frame.animId != 33 && this.hero.frame.animId != 47 && this.hero.frame.animId != 61) {
            if (this.hero.frame.animId != 22 && this.hero.frame.animId != 9) {
               if (this.hero.frame.animId == 66) {
                  if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
                     this.setAnimation(66, this.hero.frame.flags, this.anchorOffset, this.hero);
                  }
               } else if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
                  this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
                  this.playerData.velocityX = 0;
                  this.playerData.velocityY = 0;
               }
            } else if (this.keyStates[this.downKey] != 0) {
               if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
                  this.setAnimation(9, this.hero.frame.flags, this.anchorOffset, this.hero);
               }
            } else {
               this.setAnimation(6, this.hero.frame.flags, this.anchorOffset, this.hero);
               this.playerData.velocityX = 0;
               this.playerData.velocityY = 0;
            }
         } else if (this.hero.frame.stepCount == this.hero.frame.stepTarget) {
            this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
            this.playerData.velocityX = 0;
            this.playerData.velocityY = 0;
         }
      } else {
         if (this.keyStates[this.actionAKey] == 0 && this.keyStates[this.actionAAltKey] == 0 && !this.playerData.actionAHeld) {
            if (this.keyStates[this.actionBKey] == 0 && this.keyStates[this.actionBAltKey] == 0 && !this.playerData.actionBHeld) {
               if (this.keyStates[this.leftKey] != 0 && this.keyStates[this.rightKey] == 0 && !this.inDialog) {
                  this.playerData.velocityX = 0;
                  if ((this.keyState.wallFlags & 16) == 0) {
                     this.setAnimation(1, 129, this.anchorOffset, this.hero);
                     this.playerData.velocityX = -3000;
                  } else {
                     this.setAnimation(0, 129, this.anchorOffset, this.hero);
                  }

                  this.playerData.velocityY = 0;
               } else if (this.keyStates[this.leftKey] == 0 && this.keyStates[this.rightKey] != 0 && !this.inDialog) {
                  this.playerData.velocityX = 0;
                  if ((this.keyState.wallFlags & 8) == 0) {
                     this.playerData.velocityX = 3000;
                     this.setAnimation(1, 1, this.anchorOffset, this.hero);
                  } else {
                     this.setAnimation(0, 1, this.anchorOffset, this.hero);
                  }

                  this.playerData.velocityY = 0;
               } else if (this.keyStates[this.downKey] != 0) {
                  this.setAnimation(22, this.hero.frame.flags, this.anchorOffset, this.hero);
                  this.playerData.velocityX = 0;
                  this.playerData.velocityY = 7000;
               }
            } else {
               if (this.keyStates[this.actionBKey] > 3 || this.keyStates[this.actionBAltKey] > 3 || this.playerData.actionBHeld) {
                  if (this.keyStates[this.actionBAltKey] != 0) {
                     this.setAnimation(18, 1 + (this.hero.frame.flags & 128), this.anchorOffset, this.hero);
                  } else {
                     this.setAnimation(17, 1 + (this.hero.frame.flags & 128), this.anchorOffset, this.hero);
                  }

                  this.playerData.velocityX = 0;
                  this.playerData.velocityY = 0;
               }

               this.playerData.actionBHeld = true;
            }
         } else {
            if (this.keyStates[this.actionAKey] > 3 || this.keyStates[this.actionAAltKey] > 3 || this.playerData.actionAHeld) {
               if (this.keyStates[this.actionAAltKey] != 0) {
                  this.setAnimation(16, 1 + (this.hero.frame.flags & 128), this.anchorOffset, this.hero);
               } else {
                  this.setAnimation(15, 1 + (this.hero.frame.flags & 128), this.anchorOffset, this.hero);
               }

               this.playerData.velocityX = 0;
               this.playerData.velocityY = 0;
            }

            this.playerData.actionAHeld = true;
         }

         if (this.hero.frame.stepCount <= this.hero.frame.stepTarget) {
            this.setAnimation(0, this.hero.frame.flags, this.anchorOffset, this.hero);
            this.playerData.velocityX = 0;
            this.playerData.velocityY = 0;
         }
      }

      if (this.keyStates[this.actionAKey] == 0 && this.keyStates[this.actionAAltKey] == 0) {
         this.playerData.actionAHeld = false;
      }

      if (this.keyStates[this.actionBKey] == 0 && this.keyStates[this.actionBAltKey] == 0) {
         this.playerData.actionBHeld = false;
      }
   }
}
