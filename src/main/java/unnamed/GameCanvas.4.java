package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Основной игровой канвас: меню и весь игровой цикл.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public Main midlet;
	public int keyCode;
	private boolean doubleBuffered;
	private Image backBuffer;
	private Graphics graphics;

	public static int screenWidth;    // Canvas width
	public static int screenHeight;    // Canvas height
	public static int centerX;
	public static int centerY;

	private volatile Thread gameThread = null;
	public int frameDelay = 50;
	public static boolean hasExtendedSave = false;
	public static long currentTime;
	public long frameElapsed;
	public static boolean needsRedraw;  // Redraw flag
	public static int gameState2;
	public static int subState;
	public Level menu;
	public static int counter=0;
	public int phase=0;
	public int bonusScore=0;
	public int thTimer;
	public Image backgroundImage, background;
	public Image[] horizonImages;
	public SpriteFrame bullet;
	public int[] parallaxScale={8740,8886,8908};
	public int[] difficultyLevels={1,2,5};
	public byte[] collisionMap=new byte[32768];
	public boolean gameOver=false;
	public int groundY=80;
	public long lastTickTime;
	public int colorScheme=0;
	public int altColorScheme=2;
	public int thirdScheme=3;
	public int tileCount=23;
	public int keyLeft=52, keyRight=54, keyUp=50, keyDown=56;
	public int keyUpLeft=49, keyUpRight=51, keyNum7=55, keyStar=42;
	public int keyNum9=57, keyPound=35;
	
	public int offsetX,offsetY,cameraX,cameraY;
	public Image[] digitImages;
	
	public String andLabel=" и ";
	public ListNode player;
	public int cameraX2,cameraY2;
	
	public int[] actionFlags =new int[14];
	// индексы счетчиков действий игрока в actionFlags
	public int idx9=13,idxJumpLow=12,idx3=11,idx1=10,idxLeftSide=9,idx7=8,idxAir=7,idxCrouch=6,idxLeft=5,idxRight=4;
	public byte[] saveData;
	public boolean blocked;
	public boolean frozen;
	public boolean bonusCollected;
	public boolean isBossLevel;
	public boolean isTimedLevel;
	public static BitmapFont smallFont=new BitmapFont();
	public static BitmapFont bigText=new BitmapFont();
	public static NodeList[] sprites=new NodeList[16];
	public int cameraY3;
	public int scrollX, scrollY;
	public GameSession gameState;
	
	private void drawBackground(Graphics g) {
		if (gameOver) {
			int semadr = centerY - (this.scrollY >> 6);
			g.setColor(43, 145, 255);
			g.fillRect(0, 0, screenWidth, semadr - this.horizonImages[0].getHeight() + 1);
			g.setColor(220, 163, 94);
			
			g.drawImage(this.horizonImages[0], 0, semadr, 36);
			g.fillRect(0, semadr, screenWidth, screenHeight - semadr);
			
			for (int i = 0; i < 3; i++) {
				int imageY = (((this.parallaxScale[i] - 8192 << 7) - (this.scrollY + this.offsetY << 8)) * this.difficultyLevels[i] >> 11) + centerY;
				int firstIndex = -(333 * i) - ((this.scrollX << 8) * this.difficultyLevels[i] >> 11);
				int scrollOffset = firstIndex / this.groundY;
				if (firstIndex <= -this.groundY) firstIndex -= scrollOffset * this.groundY;
				
				if (scrollOffset < 0) scrollOffset *= -1;
				
				int index = scrollOffset % 4;
				while (firstIndex < screenWidth) {
					g.drawImage(this.horizonImages[1+index],firstIndex,imageY,36);
					firstIndex += this.groundY;
					index++;
					if (index >= 4) index = 0;
				}
			}
		} else {
			g.setColor(43, 145, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}
	private void drawSpriteChain(Graphics g, int baseX, int baseY, ListNode node) {
		Actor a=node.actor;
		if (a.activeTime != 0) {
			boolean flipH = (a.flags & 128) != 0;
			byte[] anims=node.sprite.animation.keyframes;
			while (a.framesLeft > 0 && cameraY3 >= a.frameTime + anims[a.keyIndex+1]) {
				a.framesLeft -= 1;
				if (!flipH) a.offsetX += anims[a.keyIndex+2];
				else a.offsetX -= anims[a.keyIndex+2];
				a.offsetY += anims[a.keyIndex+3];
				a.frameTime += anims[a.keyIndex+1];
				a.keyIndex += 6;
				if (a.frameTime>=a.endTime) a.frameTime=a.endTime;
			}
			if (a.framesLeft == 0) a.frameTime = a.endTime;
			a.x = baseX + a.offsetX;
			a.y= baseY + a.offsetY;
			byte dur = anims[a.keyIndex+1];
			if (dur > 0) {
				final int t=cameraY3-a.frameTime<<8;
				if (!flipH) a.x += anims[a.keyIndex+2] * t / dur >> 8;
				else a.x -= anims[a.keyIndex+2] * t / dur >> 8;
				a.y += anims[a.keyIndex+3] * t / dur >> 8;
			}
			if (a.x > -150 && a.x < screenWidth + 150)
				drawImageFrame(g, a.x, a.y + anims[a.keyIndex+5], anims[a.keyIndex+4], node.sprite, anims[a.keyIndex], flipH);
			if (a.frameTime >= a.endTime || a.frameTime + 2500 < a.endTime) {
				if ((a.flags & 127) == 0) {
					updateEntity(a.anim, a.flags, cameraY3, node);
				} else a.activeTime = 0;
	}
		} else {
			a.frameTime = a.endTime = cameraY3;
		}
	}

private void setTimeBase(int ticks) {
	lastTickTime = System.currentTimeMillis() - ( ticks * 10);
}
private int elapsedTicks() {
	int diff=(int)(System.currentTimeMillis() - lastTickTime);
	return diff/10;
	}
	
	public static void initSprite(int x, int y, int animIndex, int state, int delay, ListNode node) {
	    Actor a=node.actor;
		a.offsetX = x;
	    a.offsetY = y;
		a.x = a.offsetX;
		a.y = a.offsetY;
		a.anim = (byte) animIndex;
		a.flags = (byte) state;
		a.startTime = delay; a.activeTime=delay; a.frameTime=delay;
		if (a.anim < 128) {
			a.keyIndex = (short) node.sprite.animation.offsets[animIndex];
			a.framesLeft = (byte) ((node.sprite.animation.offsets[animIndex + 1] - a.keyIndex) / 6 - 1);
			a.endTime=delay;
			byte[] anims=node.sprite.animation.keyframes;
			for (int i=a.framesLeft; i>0; i--) 
				a.endTime += anims[a.keyIndex + 6*i+1];
			anims[a.keyIndex + 2] = 0;
			anims[a.keyIndex + 3] = 0;
		}
		a.baseAnim = a.anim;
		a.step = 0;
	}
	private void updateEntity(int newAnim, int flags, int currentTime, ListNode node) {
		Actor a=node.actor;
		currentTime -= 5;
		if (a.endTime < currentTime - 25 || a.endTime > currentTime) a.endTime = currentTime;
		if (a.frameTime != a.endTime) {
			byte[] anims=node.sprite.animation.keyframes;
			byte dur=anims[a.keyIndex+1];
			if (dur > 0) {
				final int t=currentTime-a.frameTime<<8;
				if((a.flags&128)==0) a.offsetX+=anims[a.keyIndex+2]*t/dur>>8;
				else a.offsetX-=anims[a.keyIndex+2]*t/dur>>8;
				a.offsetY+=anims[a.keyIndex+3]*t/dur>>8;
			}
		}
		a.anim=(byte)newAnim;
		a.flags=(byte)flags;
		a.startTime=a.endTime;
		a.activeTime=a.endTime;
		a.frameTime=a.endTime;
		if(a.anim<128){
			a.keyIndex=(short)node.sprite.animation.offsets[newAnim];
			a.framesLeft=(byte)((node.sprite.animation.offsets[newAnim+1]-a.keyIndex)/6-1);
			byte[] anims=node.sprite.animation.keyframes;
			for(int i=a.framesLeft;i>0;i--) a.endTime+=anims[a.keyIndex+ 6*i+1];
			anims[a.keyIndex+2]=0;
			anims[a.keyIndex+3]=0;
			if(node==player&&node.actor.anim==2) anims[a.keyIndex+1+42]=-15;
		}
		if (a.endTime < currentTime) {
			int delta = currentTime - a.endTime;
			a.startTime += delta;
			a.activeTime += delta;
			a.frameTime += delta;
			a.endTime += delta;
	}
	}
	private static void drawFrame(Graphics g, int xPos, int yPos, SpriteFrame frame, int frameIndex, int flipMode) {
		int frameX = frame.regions[frameIndex].x;
		int frameY = frame.regions[frameIndex].y;
		int w = frame.regions[frameIndex].width;
		int h = frame.regions[frameIndex].height;
		g.drawRegion(frame.image, frameX, frameY, w, h, flipMode, xPos, yPos, 0x14);
	}

	private void drawImageFrame(Graphics g, int baseX, int baseY, int adjX, SpriteFrame frame, int frameIndex, boolean flipRequired) {
		if (frameIndex < 0) return;
		if (frame == bullet && gameState.invulnerableTime > 0) {
			if ((gameState.tick % 8) > 3) return;
		}
		int draw_x = baseX + adjX;
		int sourceX = 0, sourceY = 0;
		int drawWidth, drawHeight;
		int colorMode = colorScheme;
		if (frame.regions != null) {
			drawWidth = frame.regions[frameIndex].width;
			drawHeight = frame.regions[frameIndex].height;
			sourceX = frame.regions[frameIndex].x;
			sourceY = frame.regions[frameIndex].y;
			if (flipRequired) {
				draw_x = (draw_x - adjX) + (frame.mirrorWidth - drawWidth - adjX);
				colorMode = altColorScheme;
			}
		} else {
			drawWidth = frame.frameWidth;
			drawHeight = frame.frameHeight;
			if (flipRequired) {
				draw_x += frame.mirrorWidth - frame.frameWidth;
				colorMode = altColorScheme;
			}
		}
		if (draw_x <= screenWidth && baseY <= screenHeight) {
			if ((draw_x + drawWidth >= 0 && baseY + drawHeight >= 0)) {
				if (frame.regions == null && !flipRequired) {
					g.drawImage(frame.image, draw_x, baseY, 20);
			} else {
					g.drawRegion(frame.image, sourceX, sourceY, drawWidth, drawHeight, colorMode, draw_x, baseY, 20);
				}
			}
		}
	}

	private void paintWorld(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawBackground(g);
		final int mapYOffset = this.scrollY + this.offsetY;
		int layer, j;
		ListNode nptr;
		for (layer=4; layer<10; layer++) {
			if (sprites[layer].head!=null) {
				nptr=sprites[layer].head;
				j=sprites[layer].count-5; if(j<0) j=0;
				for(;j>0&&nptr!=null;j--) nptr=nptr.next;
				j=sprites[layer].count-5; if(j<0) j=0;
				while(nptr!=null){
					int mapX=(nptr.worldX>>1)-this.scrollX+104;
					if(mapX>screenWidth+0) break;
					if(mapX<-100){ nptr=nptr.next; j++; continue; }
					int xPos=mapX;
					int yPos=((nptr.worldY-8192)>>1)-mapYOffset+centerY;
					if(nptr.actor==null){
						if(yPos<screenHeight&&yPos>-120)
							drawImageFrame(g,xPos,yPos,0,nptr.sprite,nptr.frame,(nptr.kind&128)!=0);
					}else drawSpriteChain(g,xPos,yPos,nptr); nptr=nptr.next;
				}
				sprites[layer].count=j;
			} }
		final int screenTilesX = (screenWidth >> 3) ;
		final int screenTilesY = (screenHeight >> 3) ;
		final int startTileX=(this.scrollX >> 3) ;
		final int startTileY=(this.scrollY >> 3) ;
		int mapRowStart=startTileY<<9, index, tileScreenX, rowOffset;
		int tileX=startTileX;
		for(int x=0; x<=screenTilesX; x++,tileX++) {
			tileScreenX = -(this.scrollX & 7) + (x << 3) ;
			rowOffset = mapRowStart;
			for(int y=0; y<=screenTilesY; y++, rowOffset+=512) {
				index=this.collisionMap[tileX + rowOffset];
				if(index < 0) { index += 256; }
				index=this.saveData[index] - 1;
				if(index >= 0 && index < this.tileCount) {
					g.drawRegion(this.backgroundImage, (index % this.tileCount) << 3, 0, 8, 8, this.colorScheme, tileScreenX, (y << 3) + -(this.scrollY & 7) , 0x14);
				}
			} }

		for (layer=10; layer<15; layer++) {
			if (sprites[layer].head!=null) {
				nptr=sprites[layer].head;
				j=sprites[layer].count-5;
				if (j<0) j=0;
				for(;j>0&&nptr!=null;j--) nptr=nptr.next;
				j=sprites[layer].count-5;
				if (j<0) j=0;
				while(nptr!=null){
					int mapX=(nptr.worldX>>1)-this.scrollX+104;
					if(mapX>screenWidth&&layer!=12) break;
					if(mapX<-100&&layer!=12){ j++; nptr=nptr.next; continue; }
					int xPos=mapX;
					int yPos=((nptr.worldY-8192)>>1)-mapYOffset+centerY;
					if(nptr.actor==null){
						if(yPos<screenHeight&&yPos>-120)
							drawImageFrame(g,xPos,yPos,0,nptr.sprite,nptr.frame,(nptr.kind&128)!=0);
					}else switch(nptr.kind){
						case 127: bigText.drawText(g,""+nptr.frame,0,xPos,yPos,0); break;
						case 126:
							g.drawRegion(this.digitImages[2],0,0,11,10,this.colorScheme,xPos,yPos,0x14);
							break;
						default: drawSpriteChain(g,xPos,yPos,nptr); break;
					} nptr=nptr.next;
				} sprites[layer].count=j;
			} }

		g.setClip(0, 0, screenWidth, screenHeight);
		drawPlayer(player);
		gameState.viewX=cameraX2;
		gameState.viewY=cameraY2;
	}
	private void drawLabel(Graphics g, String text, int digit1, int digit2, int x, int y, int align) {
		String digitStr = null;
		if (digit2 == 0) {
			digitStr = digitToString(digit1);
			bigText.drawText(g, text+digitStr, 0, x, y, align);
		}else
		{
			digitStr = digitToString(digit1)+andLabel+digitToString(digit2);
			bigText.drawText(g, text+digitStr, 0, x, y, align);
	}
	}
	public static String digitToString(int digit) {
		switch (digit) {
			case 0: return "?";
			case 35: return "#";
			case 42: return "*";
			default: return digit-'0'+"";
			}
		}
	private void countEvent() {
		int kc=Math.abs(keyCode);
		if (keyCode == this.keyUpLeft) {this.actionFlags[idxLeft]++; this.actionFlags[idxAir]++; this.actionFlags[idx1]++; this.actionFlags[2]++; return;}
		if (keyCode == this.keyUpRight) {this.actionFlags[idxRight]++; this.actionFlags[idxAir]++; this.actionFlags[idx3]++; this.actionFlags[2]++; return;}
		if (keyCode == keyLeft || kc == 3) {this.actionFlags[idxLeft]++; return;}
		if (keyCode == keyRight || kc == 4) {this.actionFlags[idxRight]++; return;}
		if (keyCode == keyUp || kc == 1) {
			this.actionFlags[idxAir]++;
			if (this.actionFlags[idxLeft] != 0 || this.actionFlags[idxRight] != 0){this.actionFlags[2]++;}
			return;
		}
		if (keyCode == keyDown || kc == 2) {this.actionFlags[idxCrouch]++; return;}
		if (keyCode == this.keyNum7) {this.actionFlags[idx7]++; return;}
		if (keyCode == this.keyStar) {this.actionFlags[idxLeftSide]++; return;}
		if (keyCode == this.keyNum9) {this.actionFlags[idx9]++; return;}
		if (keyCode == this.keyPound) {this.actionFlags[idxJumpLow]++;}
	}
	private void loadFonts() {
		DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/fnt"));
		try {
			int dataLength = input.readUnsignedShort();
			int numGlyphs = (dataLength - 124) / 2;
			smallFont.glyphWidths = new byte[75+numGlyphs];
			for (int j=0; j<smallFont.glyphWidths.length; j++) {
				smallFont.glyphWidths[j]=input.readByte();
			}
			bigText.glyphWidths = new byte[49+numGlyphs];
			for (int k=0; k<bigText.glyphWidths.length; k++) {
				bigText.glyphWidths[k] =input.readByte();
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		smallFont.load("/f2",2,3,true);
		bigText.load("/f1",1,6,false);
	}
    
	public final void initGame() {
		setupState(0);
		loadFonts();
		loadTexts();
		this.menu=new Level(this.midlet);
		loadGame();
		this.menu.options.mode=(!hasExtendedSave)?1:0;
		setState(2);
		needsRedraw = true;
	}
    
	private void setupState(int p){ // handles states on game state change
		switch(p){
		case 0:
			gameState = new GameSession();
			this.midlet.music.loadSound(0, "mm");
			this.midlet.music.loadSound(1, "lc");
			this.midlet.music.loadSound(2, "go");
			this.midlet.music.loadSound(15, "05"); this.midlet.music.loadSound(16, "28"); break;
		case 1:break;
		case 2:break;
		case 3:
			setState(3);

			break;
		}
	}
	// handles state on state change specific code
	public final void setState(int state){
		keyCode = 0;
		gameState2 = state;
		needsRedraw = true;
		switch(state){
		case 3:
			if(this.background == null) {
				this.background = Util.loadImage("/t");
			}
			if (this.menu.timer == 1) {
				break;
			}
			this.midlet.music.playSound(0, 1);
			break;
			case 1:
				setupState(1);
				frameElapsed = System.currentTimeMillis();
				break;
			case 2:
				setupState(3);
				break;
			}
		}
	/**
 * updating inputs according to state (if any)
 * updating game values according to state
 */
	private synchronized void updateGame(){
		switch (gameState2) {
			case 1:
				int timePassed = (int) (currentTime - frameElapsed);
				if (timePassed >= 3000) {
					setState(2);
				}
				return;
			case 3: this.menu.update(); break;
			case 4:
				if(subState==1){
					this.player=sprites[12].head;
					if(hasExtendedSave|| bonusCollected ||isBossLevel||isTimedLevel) break;
					if(!blocked) countEvent();


					this.cameraY3=elapsedTicks();

					updateTimers(); if(!frozen){

						cameraX=(this.scrollX+(this.player.actor.x-58))-this.offsetX;
						cameraY=(this.scrollY+(this.player.actor.y-90))-this.offsetY;
						updatePlayer();
						updateSprites();
					}
					updateDialog();
					if(!frozen){
						gameState.accumX=(gameState.accumX*6>>3)+(gameState.impulseX<<2);
						gameState.smoothX=gameState.accumX>>3;
						gameState.accumY=(gameState.accumY*6>>3)+(gameState.impulseY<<2);
						gameState.smoothY=gameState.accumY>>3;
						cameraX+=gameState.smoothX>>8;
						cameraY+=gameState.smoothY>>8;
						clampScroll(cameraX,cameraY);
					}
				}
				break;
			default:return;
		}
		needsRedraw = true;
	}
	}
