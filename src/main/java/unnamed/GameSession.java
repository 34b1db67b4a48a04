package unnamed;

/**
 * Состояние игровой сессии.
 */
public class GameSession {
	public int lives;
	public int health;
	public int score;
	public int stageLives;
	public int invulnerableTime;  // пока больше нуля, игрок мигает
	public int stageScore;
	public int level;
	public int hurtTime;
	public int jumpTime;
	public int comboCount;
	public int killCount;
	public int itemCount;
	public int secretCount;
	public int checkpointX;
	public int shakeX;
	public int shakeY;
	public int spawnX;
	public int spawnY;
	public int levelWidth;
	public int levelHeight;
	public int viewX;
	public int viewY;
	// сглаживание смещения камеры
	public int impulseX = 0;
	public int impulseY = 0;
	public int smoothX = 0;
	public int smoothY = 0;
	public int accumX = 0;
	public int accumY = 0;
	public int tick;
	public boolean dying;
	public boolean finished;

	// Reset sub-state to initial values
	public final void resetGame(){
		tick=0; stageLives=3; invulnerableTime=10; stageScore=0; lives=3; health=10; score=0; hurtTime=0; jumpTime=0; comboCount=0; killCount=0; dying=false; finished=false; shakeX=0; shakeY=0;
	}
	public final void resetStage(){
		tick=0; hurtTime=0; jumpTime=0; dying=false; finished=false; shakeX=0; shakeY=0;
	}
}
