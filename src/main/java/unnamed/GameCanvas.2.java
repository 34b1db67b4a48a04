package unnamed;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   public Main midlet;
   public int keyCode;
   private Graphics graphics;
   public static int screenWidth;
   public static int screenHeight;
   public int phase = 0;
   public int bonusScore;
   public int scrollX;
   public int scrollY;

   private void loadSprite(Actor actor, String path, boolean compact) {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

      try {
         actor.frameCount = stream.readShort();
         actor.frames = new SpriteFrame[actor.frameCount];

         int i;
         for(i = 0; i < actor.frameCount; ++i) {
            actor.frames[i] = new SpriteFrame();
            if (compact) {
               actor.frames[i].x = (short)stream.readUnsignedByte();
               actor.frames[i].y = (short)stream.readUnsignedByte();
               actor.frames[i].width = (short)stream.readByte();
               actor.frames[i].height = (short)stream.readByte();
            } else {
               actor.frames[i].x = stream.readShort();
               actor.frames[i].y = stream.readShort();
               actor.frames[i].width = stream.readShort();
               actor.frames[i].height = stream.readShort();
               actor.frames[i].dx = stream.readByte();
               actor.frames[i].dy = stream.readByte();
               actor.frames[i].delay = stream.readByte();
            }
         }

         if (!compact) {
            actor.table = new AnimationTable();
            actor.table.count = stream.readShort();
            actor.table.offsets = new int[actor.table.count + 1];

            int byteCount;
            for(byteCount = 0; byteCount <= actor.table.count; ++byteCount) {
               actor.table.offsets[byteCount] = stream.readInt();
            }

            byteCount = actor.table.offsets[actor.table.offsets.length - 1];
            actor.table.data = new byte[byteCount];

            for(i = 0; i < byteCount; i += 6) {
               actor.table.data[i + 0] = stream.readByte();
               actor.table.data[i + 1] = stream.readByte();
               // the third byte of each record belongs to the following record
               if (i != byteCount - 6) {
                  actor.table.data[i + 2 + 6] = stream.readByte();
               } else {
                  stream.skipBytes(1);
               }

               actor.table.data[i + 3] = stream.readByte();
               actor.table.data[i + 4] = stream.readByte();
               actor.table.data[i + 5] = stream.readByte();
            }

            if (path.equals("/m.ani")) {
               int startIndex = actor.table.offsets[2];
               int steps = (actor.table.offsets[3] - startIndex) / 6 - 1;

               for(i = 1; i < steps; ++i) {
                  actor.table.data[startIndex + i * 6 + 2] = 16;
               }
            }
         }

         stream.close();
      } catch (IOException error) {
         error.printStackTrace();
      }

   }

   private static void setSpriteSize(Actor actor) {
      actor.width = (short)actor.image.getWidth();
      actor.height = (short)actor.image.getHeight();
   }

   private void clampScroll(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
      if (this.scrollX < 0) {
         this.scrollX = 0;
      }

      if (this.scrollY < 0) {
         this.scrollY = 0;
      }

      if (this.scrollX > this.bonusScore * 8 - 8 - screenWidth) {
         this.scrollX = this.bonusScore * 8 - 8 - screenWidth;
      }

      if (this.scrollY > 504 - screenHeight) {
         this.scrollY = 504 - screenHeight;
      }

   }
}
