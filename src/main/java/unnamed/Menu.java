package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu {
	public static final String BASE_TEXT = "AAA";
	public static final class Stage { public int mode; }
	public Stage options, stage, playStage;
	public int timer;
	public int selectedItem;
	public StringBuffer labelText = new StringBuffer();
	public int levelCount;
	public int[][] highScores;
	public int levelIndex, stepIndex, frameCounter;
	public long startTime;
	public Menu(Main midlet) {}
	public void update() {}
	public void paint(Graphics g) {}
	public void handleKey(int keyCode) {}
	public void setStep(int step, int score, int item) {}
}
