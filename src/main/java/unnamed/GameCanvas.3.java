package unnamed;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public Main main;
	public int mode;
	private Image buffer;
	private Graphics bufferGraphics;
	public static int ticks;
	private volatile Thread t = null;
	public int frameDelay = 50;
	public static boolean doubleFrame = false;
	public static int gameState2;
	public int gameState3 = 0;
	public int[] levelOffsets = { -98, 4100, 11200, 15700, 19950, 25300, 30900, 35000 };
	public int currentLevel = 0;
	public boolean gameOver = false;
	public boolean pause = false;
	public int levelWidth;
	public int[] levelStartX = { 0, 264, 704, 965, 1249, 1561, 1934 };
	public int[] levelWidths = { 284, 460, 300, 304, 355, 395, 94 };
	public Image bkLayer;
	public SpriteFrame[] lof;
	public SpriteFrame[] FramesArr;
	public SpriteFrame[] SpriteFrame;
	public SpriteFrame defaultSprite;
	public SpriteFrame dreng28;
	public SpriteFrame trun;
	public SpriteFrame[] dreng29;
	public SpriteFrame dreng8;
	public SpriteFrame fire;
	public SpriteFrame[] dreng22;
	public SpriteFrame altSprite;
	public SpriteFrame dreng23;
	public SpriteFrame[] staticFrames;
	public SpriteFrame[] dreng;
	public SpriteFrame dreng27;
	public SpriteFrame dreng4;
	public byte[] Map = new byte[1024 * 32];
	public NodeList[] Actors;
	public int spacing = 2;
	public int border = 3;
	public int panelWidth = 54;
	public int panelHeight = 50;
	public Image[] zoneImages;
	public NodeList cameraTarget;
	public int cameraX;
	public int cameraY;
	public byte[] mapHeader;
	public int actorCount;
	public static FPControl[] FPControl = new FPControl[16];
	public Main.GameData gameData;

	private void loadResources() {
		if (zoneImages == null) {
			zoneImages = new Image[4];

			zoneImages[1] = Loader.loadImage("/i2");
			zoneImages[2] = Loader.loadImage("/i3");
			zoneImages[3] = Loader.loadImage("/i4");
		}

		if (SpriteFrame == null) {
			SpriteFrame = new SpriteFrame[9];
			for (int i = 0; i < SpriteFrame.length; i++) {
				SpriteFrame[i] = new SpriteFrame();
				SpriteFrame[i].anchorY = 50;
			}

			defaultSprite = new SpriteFrame();
			defaultSprite.anchorY = 50;
			defaultSprite.image = Loader.loadImage("/p0");
			loadSprite(defaultSprite, "/p0.ani", false);
		}

		if (FramesArr == null) {
			FramesArr = new SpriteFrame[5];

			for (int i = 0; i < FramesArr.length; i++) {
				FramesArr[i] = new SpriteFrame();
				FramesArr[i].anchorY = 100;
			}
		}

		if (dreng == null) {
			dreng = new SpriteFrame[3];

			for (int i = 0; i < dreng.length; i++) {
				dreng[i] = new SpriteFrame();
				dreng[i].anchorY = 64;
			}

			dreng[0].image = Loader.loadImage("/t1");
			loadSprite(dreng[0], "/t1.ani", false);

			dreng[1] = dreng[0];
			loadSprite(dreng[2], "/t3.ani", false);
		}

		if (lof == null) {
			lof = new SpriteFrame[6];

			for (int i = 0; i < lof.length; i++) {
				lof[i] = new SpriteFrame();
				lof[i].anchorY = 35;
			}
		}

		if (fire == null) {
			fire = new SpriteFrame();
			fire.anchorY = 79;
		}

		if (currentLevel >= 4) {
			SpriteFrame[2].image = null;
		}

		if (currentLevel >= 5) {
			SpriteFrame[0].image = null;
			SpriteFrame[1].image = null;
		}

		if (currentLevel == 6) {
			SpriteFrame[3].image = null;
			SpriteFrame[4].image = null;
		} else {
			dreng[2].image = null;
			fire.image = null;
		}

		if (currentLevel > 2) {
			FramesArr[0].image = null;
			FramesArr[1].image = null;
			FramesArr[2].image = null;
			FramesArr[3].image = null;
			FramesArr[4].image = null;
		}

		if (currentLevel < 4) {
			lof[0].image = null;
			lof[1].image = null;
			lof[2].image = null;
			lof[3].image = null;
			lof[4].image = null;
			lof[5].image = null;
		}
		if (Actors == null) {
			Actors = new NodeList[950];
		}
		for (int i = 0; i < Actors.length; i++) {
			if (Actors[i] != null) {
				Actors[i].boss = null;
			}
			Actors[i] = null;
		}
		System.gc();

		if (dreng4 == null) {
			dreng4 = new SpriteFrame();
			dreng4.image = Loader.loadImage("/fr");
			loadSprite(dreng4, "/fr.txt", true);
		}

		if (trun == null) {
			trun = new SpriteFrame();
			trun.anchorY = 64;
			trun.image = Loader.loadImage("/m");
			loadSprite(trun, "/m.ani", false);
		}

		if (bkLayer == null) {
			bkLayer = Loader.loadImage("/ti");
		}

		if (staticFrames == null) {
			staticFrames = new SpriteFrame[2];

			for (int i = 0; i < staticFrames.length; i++) {
				staticFrames[i] = new SpriteFrame();
				staticFrames[i].anchorY = 35;
			}

			staticFrames[0].image = Loader.loadImage("/c0");
			loadSprite(staticFrames[0], "/c0.ani", false);

			staticFrames[1].image = Loader.loadImage("/c1");
			setSpriteSize(staticFrames[1]);
		}

		if (dreng28 == null) {
			dreng28 = new SpriteFrame();
			dreng28.anchorY = 30;
			dreng28.image = Loader.loadImage("/co");
			loadSprite(dreng28, "/co.ani", false);
		}

		if (dreng27 == null) {
			dreng27 = new SpriteFrame();
			dreng27.anchorY = 26;
			dreng27.image = Loader.loadImage("/di");
			loadSprite(dreng27, "/di.ani", false);
		}

		if (dreng29 == null) {
			dreng29 = new SpriteFrame[3];

			for (int i = 0; i < dreng29.length; i++) {
				dreng29[i] = new SpriteFrame();
				dreng29[i].anchorY = 100;
			}

			dreng29[0].image = Loader.loadImage("/n1");
			dreng29[1].image = Loader.loadImage("/n2");
			dreng29[2].image = Loader.loadImage("/n3");
			setSpriteSize(dreng29[0]);
			setSpriteSize(dreng29[1]);
			setSpriteSize(dreng29[2]);

			dreng8 = new SpriteFrame();
			dreng8.anchorY = 100;
			dreng8.image = Loader.loadImage("/ka");
			loadSprite(dreng8, "/ka.ani", false);
		}

		if (dreng22 == null) {
			dreng22 = new SpriteFrame[3];

			for (int i = 0; i < dreng22.length; i++) {
				dreng22[i] = new SpriteFrame();
				dreng22[i].anchorY = 60;
			}

			dreng22[0].image = Loader.loadImage("/o1");
			dreng22[1].image = Loader.loadImage("/o2");
			dreng22[2].image = Loader.loadImage("/o3");
			setSpriteSize(dreng22[0]);
			setSpriteSize(dreng22[1]);
			setSpriteSize(dreng22[2]);
		}

		if(currentLevel < 5)
		{
			if(SpriteFrame[0].image == null)
			{
				SpriteFrame[0].image = Loader.loadImage("/p1");
				setSpriteSize(SpriteFrame[0]);
			}
			if(SpriteFrame[1].image == null)
			{
				SpriteFrame[1].image = Loader.loadImage("/p2");
				setSpriteSize(SpriteFrame[1]);
			}
		}
		if (dreng23 == null) {
			dreng23 = new SpriteFrame();
			dreng23.anchorY = 50;

			dreng23.image = Loader.loadImage("/pu");
			loadSprite(dreng23, "/pu.ani", false);
		}

		if(currentLevel < 3)
		{
			if(FramesArr[0].image == null)
			{
				FramesArr[0].image = Loader.loadImage("/s1");
				setSpriteSize(FramesArr[0]);
			}
			if(FramesArr[2].image == null)
			{
				FramesArr[2].image = Loader.loadImage("/s3");
				setSpriteSize(FramesArr[2]);
			}
			if(FramesArr[3].image == null)
			{
				FramesArr[3].image = Loader.loadImage("/s4");
				setSpriteSize(FramesArr[3]);
			}
			if(FramesArr[4].image == null)
			{
				FramesArr[4].image = Loader.loadImage("/s5");
				setSpriteSize(FramesArr[4]);
			}
		}
		if(currentLevel >= 4)
		{
			if(lof[1].image == null)
			{
				lof[1].image = Loader.loadImage("/k2");
				setSpriteSize(lof[1]);
			}
			if(lof[3].image == null)
			{
				lof[3].image = Loader.loadImage("/k6");
				setSpriteSize(lof[3]);
			}
		}
		if(currentLevel == 6)
		{
			if(dreng[2].image == null)
			{
				dreng[2].image = Loader.loadImage("/t3");
			}
			if(fire.image == null)
			{
				fire.image = Loader.loadImage("/sa");
				setSpriteSize(fire);
			}
		}
		int loadedCount = 0;
		int scrollOffset = levelStartX[currentLevel] << 3;

		System.gc();

		try {

			DataInputStream dataStream = new DataInputStream(getClass()
					.getResourceAsStream("/mapa"));

			if (mapHeader == null) {
				mapHeader = new byte[256];
				dataStream.readFully(mapHeader, 0, 256);
			} else dataStream.skipBytes(256);

			for (int i = 0; i < Map.length; i++)
				Map[i] = 1;

			levelWidth = levelWidths[currentLevel];

			// run-length coded tile data: a run of empty tiles, then a run of literal tiles;
			// only the columns of the current level are copied into rows of 512 tiles
			int dataLength = dataStream.readInt();
			int mapPos = 0;
			int bytesRead = 0;
			int skip = levelStartX[currentLevel];
			int rowSkip = 2048 - levelWidth;
			int column = 0;

			while (dataLength > bytesRead) {
				int emptyCount = dataStream.readUnsignedByte();
				bytesRead++;
				for (int k = 0; k < emptyCount; k++)
				{
					if (column < levelWidth && skip == 0) {
						Map[mapPos++] = 0;
						column++;
						if (column == levelWidth) {
							column = 0;
							skip = rowSkip;
							mapPos += 512 - levelWidth;
						}
					} else --skip;
				}

				int literalCount = dataStream.readUnsignedByte();
				bytesRead++;
				for (int k = 0; k < literalCount; k++) {
					byte tile = dataStream.readByte();
					bytesRead++;
					if (column < levelWidth && skip == 0) {
						Map[mapPos++] = tile;
						column++;
						if (column == levelWidth) {
							column = 0;
							skip = rowSkip;
							mapPos += 512 - levelWidth;
						}
					} else --skip;
				}
			}

			for (int i = 0; i < FPControl.length; i++)
				FPControl[i] = new FPControl();

			actorCount = dataStream.readInt();
			loadedCount = 0;

			int limitX = levelOffsets[currentLevel];
			if (currentLevel == 3) {
				limitX = 15468;
			} else if (currentLevel == 5) {
				limitX = 24811;
			} else if (currentLevel == 6) {
				limitX = 30840;
			}
			for (int a = 0; a < actorCount; a++) {

				int packed = dataStream.readInt();
				packed += 250;
				int actorX = (packed & 0xffffff) - 500;
				int actorY = dataStream.readUnsignedShort();
				int flags;
				int type = (flags = dataStream.readByte()) & 0x7f;
				int screenX = (actorX >> 1) - scrollOffset;

				int margin = 0;
				if (currentLevel == 1) {
					margin = 140;
				} else if (currentLevel == 2) {
					margin -= 30;
				} else if (currentLevel == 4) {
					margin = 40;
				} else if (currentLevel == 5) {
					margin = 80;
				}

				if (screenX + 104 + 77 >= 0 && screenX - 104 - 77 - margin <= levelWidth * 7 || type == 1)
				{
					int variant = dataStream.readUnsignedByte();
					int group = dataStream.readUnsignedByte();

					if (gameData.difficulty != 0 || (type < 2 || type >= 6) && (type < 12 || type >= 16))
					{
						if (type >= 12 && type < 16) {
							if (gameData.difficulty < 2 || gameData.difficulty == 2 && group + 1 == 17) {
								continue;
							}
							int newType = type - 10;
							flags = flags & 0x80 | newType;
							type = newType;
						}
						if ((type < 2 || type >= 6) && type != 35 && type != 48 && type != 54 && type != 55
								|| actorX > limitX)
						{
							int storedX;
							if (type == 1) {
								storedX = -98;
							} else {
								storedX = screenX << 1;
							}
							int packedPos = packed & ~0xffffff | storedX + 500;

							NodeList actor = new NodeList();
							Actors[loadedCount] = actor;
							actor.level = packedPos;
							actor.yPos = (short) actorY;
							actor.Id = (byte) flags;
							actor.bi = (short) (byte) variant;
							group++;
							variant++;

							if (group == 8) {
								switch (variant) {
								case 1:
								case 2:
								case 3:
									actor.XCol = defaultSprite;
									actor.boss = new Boss();
									break;
								case 129:
									actor.XCol = SpriteFrame[0];
									break;
								case 130:
									actor.XCol = SpriteFrame[1];
									break;
								case 132:
									actor.XCol = SpriteFrame[7];
									break;
								case 133:
								case 134:
								case 135:
									actor.XCol = defaultSprite;
									actor.subType = 1;
									break;
								case 141:
									actor.XCol = SpriteFrame[6];
									break;
								case 145:
									actor.XCol = defaultSprite;
									actor.subType = 2;
									actor.level += 10;
									actor.yPos += 5;
									break;
								case 152:
									actor.XCol = SpriteFrame[3];
									break;
								case 153:
									actor.XCol = SpriteFrame[4];
									break;
								default:
									break;
								}
							} else if (group == 22) {
								actor.XCol = dreng27;
								actor.boss = new Boss();
							} else if (group == 14) {
								switch (variant) {
								case 132:
								case 138:
									actor.XCol = dreng22[2];
									break;
								case 137:
									actor.XCol = dreng22[1];
									break;
								case 139:
								case 140:
									actor.XCol = dreng22[0];
									break;
								default:
									break;
								}
							} else if (group == 4) {
								switch (variant) {
								case 1:
									actor.XCol = staticFrames[0];
									actor.boss = new Boss();
									actor.yPos += 18;
									break;
								case 129:
									actor.XCol = staticFrames[1];
									actor.yPos += 43;
									actor.Id = 0;
									break;
								default:
									break;
								}
							} else if (group == 15) {
								switch (variant) {
								case 129:
									actor.XCol = FramesArr[0];
									break;
								case 130:
									actor.XCol = FramesArr[0];
									break;
								case 132:
									actor.XCol = FramesArr[2];
									break;
								case 133:
									actor.XCol = FramesArr[3];
									break;
								case 134:
									actor.XCol = FramesArr[4];
									break;
								default:
									break;
								}
							} else if (group == 16) {
								switch (variant) {
								case 11:
								case 23:
								case 28:
									actor.XCol = dreng8;
									actor.boss = new Boss();
									break;
								case 133:
									actor.XCol = dreng29[0];
									break;
								case 180:
								case 181:
									actor.XCol = dreng29[2];
									break;
								case 182:
									actor.XCol = dreng29[1];
									break;
								default:
									break;
								}
							} else if (group == 11) {
								switch (variant) {
								case 129:
								case 130:
									actor.XCol = altSprite;
									break;
								default:
									break;
								}
							} else if (group == 1) {
								switch (variant) {
								case 1:
									actor.XCol = trun;
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							} else if (group == 12) {
								switch (variant) {
								case 1:
									actor.XCol = dreng[0];
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							} else if (group == 17) {
								switch (variant) {
								case 1:
									actor.XCol = dreng[1];
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							} else if (group == 20) {
								switch (variant) {
								case 1:
									actor.XCol = dreng[2];
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							} else if (group == 26) {
								switch (variant) {
								case 2:
									actor.XCol = fire;
									actor.level += 15;
									break;
								default:
									break;
								}
							} else if (group == 9) {
								switch (variant) {
								case 1:
								case 10:
								case 13:
									actor.XCol = dreng23;
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							} else if (group == 3) {
								switch (variant) {
								case 1:
								case 144:
									actor.XCol = lof[4];
									break;
								case 4:
								case 138:
								case 141:
								case 169:
									actor.XCol = lof[5];
									break;
								case 155:
									actor.XCol = lof[1];
									break;
								case 156:
									actor.XCol = lof[3];
									actor.Id |= 0x80;
									actor.level -= 52;
									break;
								case 157:
									actor.XCol = lof[3];
									break;
								case 158:
									actor.XCol = lof[2];
									actor.Id |= 0x80;
									actor.level -= 54;
									break;
								case 159:
								case 160:
									actor.XCol = lof[0];
									break;
								case 161:
									actor.XCol = lof[2];
									break;
								default:
									break;
								}
							} else if (group == 2) {
								switch (variant) {
								case 2:
								case 8:
								case 10:
								case 14:
								case 20:
								case 26:
								case 32:
								case 38:
								case 44:
								case 50:
								case 55:
									actor.XCol = dreng28;
									actor.boss = new Boss();
									break;
								default:
									break;
								}
							}

							loadedCount++;
						}
					}
				} else {
					dataStream.skipBytes(2);
				}
			}

			dataStream.close();
		}

		catch (IOException ie) {
			ie.printStackTrace();
		}

		gameData.enemyCount = 0;
		gameData.specialCount = 0;
		int rangeStart = levelOffsets[currentLevel];
		int rangeEnd = levelOffsets[currentLevel + 1];
		if (currentLevel == 2) {
			rangeEnd = 15340;
		} else if (currentLevel == 3) {
			rangeStart = 15530;
		} else if (currentLevel == 4) {
			rangeEnd = 24800;
		} else if (currentLevel == 5) {
			rangeStart = 24800;
		}
		int minX = rangeStart - (scrollOffset << 1);
		int maxX = rangeEnd - (scrollOffset << 1);

		for (int i = 0; i < loadedCount; i++) {
			int x;
			if ((x = (Actors[i].level & 0xFFFFFF) - 500) >= minX && x < maxX) {
				int type;
				if ((type = Actors[i].Id & 0x7f) >= 2 && type < 6) gameData.enemyCount++;
				else if (type == 35 && Actors[i].bi == 1) gameData.specialCount++;
			}
		}

		System.out.println("N: " + loadedCount + ", D: " + gameData.specialCount + ", E: " + gameData.enemyCount);

		for (int i = 0; i < 16; i++) {
			FPControl[i].clear();
			FPControl[i].onMovement = 0;
		}

		for (int i = 0; i < Actors.length; i++) {
			if (Actors[i] != null) {
				NodeList actor = Actors[i];
				short variant = actor.bi;
				short subType = actor.subType;

				// the top byte of the packed position selects the list the actor belongs to
				FPControl[actor.level >> 24 & 0xF].append(Actors[i]);

				actor.level &= 0xFFFFFF;
				actor.level -= 500;

				if (actor.boss != null) {
					initActor(0, 0, variant, actor.Id, 10, actor);

					if (actor.XCol != dreng[0] && actor.XCol != dreng[1]) {
						if (actor.XCol == dreng[2]) {
							switch (gameData.difficulty)
							{
							case 0: case 1:
								actor.boss.currentCounter = 15;
								break;
							case 2:
								actor.boss.currentCounter = 20;
								break;
							case 3:
								actor.boss.currentCounter = 25;
								break;
							default:
								break;
							}
							actor.boss.number = 99;
						}
					} else {
						switch (gameData.difficulty)
						{
						case 0: case 1:
							actor.boss.currentCounter = 3;
							break;
						case 2:
							actor.boss.currentCounter = 4;
							break;
						case 3:
							actor.boss.currentCounter = 5;
							break;
						default:
							break;
						}
					}
				}
				actor.bi = 0;
				actor.subType = 0;
				if (actor.XCol == defaultSprite) {
					actor.subType = subType;
				}
			}
		}

		cameraTarget = FPControl[12].first;
		centerOn(cameraTarget);
		gameData.savedCameraX = cameraX;
		gameData.savedCameraY = cameraY;

		setTimeBase(21);
	}
}
