package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    public Main midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public Level menu;
    public int phase = 0;
    public Actor sprites2[];
    public Actor flagSprite;
    public int colorScheme = 0;
    public int altColorScheme = 2;
    public String pauseLabel = "\u043f\u0430\u0443\u0437\u0430";
    public String levelLabel2 = "\u0443\u0440\u043e\u0432\u0435\u043d\u044c";
    public String passedLabel = "\u043f\u0440\u043e\u0439\u0434\u0435\u043d!";
    public String noBonusLabel = "\u0431\u0435\u0437 \u0431\u043e\u043d\u0443\u0441\u0430";
    public String allLabel = "\u0432\u0441\u0435\u0433\u043e";
    public String gameOverLabel = "\u043a\u043e\u043d\u0435\u0446 \u0438\u0433\u0440\u044b";
    public String allLabel2 = "\u0432\u0441\u0435\u0433\u043e";
    public String endLabel = "\u043a\u043e\u043d\u0435\u0446";
    public String continueGameLabel = "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0438\u0433\u0440\u0443";
    public String exitText = "\u0432\u044b\u0445\u043e\u0434 \u0432 \u043c\u0435\u043d\u044e";
    public static BitmapFont musicPlayer = new BitmapFont();
    public static BitmapFont bigText = new BitmapFont();
    public KeyState gameState;

    // t: 1 = level passed, 2 = game over, 3 = end, 4 = pause
    private void drawPanel(Graphics g, int x, int y, int w, int h, int t)
    {
        if (t == 2)
        {
            g.setColor(0x666666);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        w--;
        h--;
        g.setColor(252, 206, 68);
        g.drawRect(x, y, w, h);
        g.setColor(188, 98, 100);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(188, 170, 100);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(196, 218, 100);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(228, 230, 108);
        g.drawRect(x + 4, y + 4, w - 8, h - 8);
        g.setColor(247, 248, 123);
        g.fillRect(x + 5, y + 5, w - 9, h - 9);
        if (t == 1)
        {
            g.setClip(21, 0, screenWidth, screenHeight);

            bigText.drawText(g, levelLabel2, 0, centerX, y + 8, 1);

            bigText.drawText(g, passedLabel, 0, centerX, y + 8 + bigText.glyphHeight, 1);


            drawFrame(g, x + 8, y + 56, this.flagSprite, 7, this.colorScheme);
            drawFrame(g, x + 8, y + 81, this.flagSprite, 7, this.colorScheme);
            drawFrame(g, x + 8, y + 110, this.flagSprite, 7, this.colorScheme);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawFrame(g, x + 9, y + 56 - 14, this.flagSprite, 2, this.colorScheme);
            musicPlayer.drawText(g, "" + gameState.firstCollected + " / " + gameState.firstTotal, 1, centerX - 10, y + 81 - 10, 1);
            drawFrame(g, x + 14, y + 81 - 3, this.flagSprite, 3, this.colorScheme);
            musicPlayer.drawText(g, "" + gameState.secondCollected + " / " + gameState.secondTotal, 1, centerX - 10, y + 110 - 10, 1);
            drawFrame(g, x + 8, y + 110 - 5, this.flagSprite, 0, this.colorScheme);

            bigText.drawText(g, "" + gameState.keyFire, 0, x + w - 6, y + 56 - 4, 8);
            bigText.drawText(g, "" + gameState.firstBonus, 0, x + w - 6, y + 81 - 4, 8);
            bigText.drawText(g, "" + gameState.secondBonus, 0, x + w - 6, y + 110 - 4, 8);

            String s;
            s = noBonusLabel;
            if (gameState.firstBonus == 2000) s = "100%";
            else
            if (gameState.firstBonus == 1000) s = ">75%";
            else
            if (gameState.firstBonus == 500) s = ">50%";
            musicPlayer.drawText(g, s, 1, centerX - 3, y + 81 + 4, 1);
            String af2;
            af2 = noBonusLabel;
            if (gameState.secondBonus == 2000) af2 = "100%";
            else
            if (gameState.secondBonus == 1000) af2 = ">75%";
            else
            if (gameState.secondBonus == 500) af2 = ">50%";


            musicPlayer.drawText(g, af2, 1, centerX - 3, y + 110 + 4, 1);
            bigText.drawText(g, allLabel, 0, x + 10, y + 140, 4);
            bigText.drawText(g, "" + (gameState.keyFire + gameState.firstBonus + gameState.secondBonus), 0, x + w - 6, y + 140, 8);
            return;
        }
        if (t == 2)
        {
            bigText.drawText(g, gameOverLabel, 0, centerX, y + 28, 1);

            drawFrame(g, x + (w >> 1) - 36, y + 90, flagSprite, 6, colorScheme);
            drawImageFrame(g, x + (w >> 1) - 20, y + 78, 0, sprites2[0], 7, true);

            bigText.drawText(g, allLabel2, 0, x + 10, y + 140 - 7, 4);
            bigText.drawText(g, "" + gameState.keyFire, 0, x + w - 12, y + 140 - 7, 8);


            g.setClip(30, 0, screenWidth, screenHeight);
            drawFrame(g, x + w - 10 - flagSprite.frames[7].width, y + h - 12, flagSprite, 7, colorScheme);
            g.setClip(0, 0, x + w / 2, screenHeight);

            drawFrame(g, x + 10, y + h - 12, flagSprite, 7, altColorScheme);

            return;
        }
        if (t == 3)
        {
            bigText.drawText(g, endLabel, 0, centerX, y + 8, 1);

            drawFrame(g, x + w / 2 - flagSprite.frames[4].width / 2, y + 32 + 16, this.flagSprite, 4, this.colorScheme);
            drawFrame(g, x + w / 2 - flagSprite.frames[8].width / 2 - 2, y + 23 + 16 + 26, flagSprite, 8, colorScheme);


            bigText.drawText(g, allLabel2, 0, x + 10, y + 140 - 7, 4);

            bigText.drawText(g, "" + gameState.keyFire, 0, x + w - 12, y + 140 - 7, 8);

            g.setClip(30, 0, screenWidth, screenHeight);
            drawFrame(g, x + w - 10 - flagSprite.frames[7].width, y + h - 12, flagSprite, 7, colorScheme);
            g.setClip(0, 0, x + w / 2, screenHeight);

            drawFrame(g, x + 10, y + h - 12, flagSprite, 7, altColorScheme);

            return;
        }
        if (t == 4)//PAUSE=====================
        {
            bigText.drawText(g, pauseLabel, 0, centerX, y + 18, 1);

            if (menu.selectedItem == 0)
            {
                musicPlayer.drawText(g, continueGameLabel, 1, centerX, y + 72, 1);
                musicPlayer.drawText(g, exitText, 0, centerX, y + 72 + 18, 1);
                return;
            }
            musicPlayer.drawText(g, continueGameLabel, 0, centerX, y + 72, 1);
            musicPlayer.drawText(g, exitText, 1, centerX, y + 72 + 18, 1);

        }
    }
}
