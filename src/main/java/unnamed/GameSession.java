package unnamed;

/**
 * Состояние игровой сессии.
 */
public class GameSession {
	public int savedLives;
	public int savedHealth;
	public int savedScore;
	public int lives;
	public int health;  // пока больше нуля, игрок мигает
	public int score;
	public int difficulty;
	public int itemsCollected;
	public int levelKills;
	public int totalItems;
	public int totalEnemies;
	public int itemCount;
	public int secretCount;
	public int checkpointX;
	public int shakeX;
	public int shakeY;
	public int spawnX;
	public int spawnY;
	public int levelWidth;
	public int levelHeight;
	public int heroX;
	public int heroY;
	// сглаживание смещения камеры
	public int velocityX = 0;
	public int velocityY = 0;
	public int smoothX = 0;
	public int smoothY = 0;
	public int accumX = 0;
	public int accumY = 0;
	public int blinkTimer;
	public boolean primaryActionHeld;
	public boolean secondaryActionHeld;
	// текущее событие (диалог, выход с уровня, шаг обучения) и предыдущее
	public int eventId;
	public int lastEventId;
	// монеты и враги уровня, бонусы за них
	public int itemTotal;
	public int enemyCount;
	public int itemBonus;
	public int targetBonus;
	public int savedItemTotal;
	public int savedTargetTotal;
	public int itemsPending;
	public int targetsPending;
	// время диалога в десятых долях секунды
	public int ticks;
	public int idleTimer;
	public int hiScore;
	public int playTime;

	// Reset sub-state to initial values
	public final void resetGame(){
		// Saved lives, health and score start equal to the live values, so restoring them right
		// after a new game gives 3 lives, 10 health and 0 score. Camera smoothing, event ids and
		// level counts are not touched here.
		blinkTimer=0; lives=3; health=10; score=0; savedLives=3; savedHealth=10; savedScore=0; itemsCollected=0; levelKills=0; totalItems=0; totalEnemies=0; primaryActionHeld=false; secondaryActionHeld=false; shakeX=0; shakeY=0;
	}
	/**
	 * Clears only per-stage counters, held actions and shake; lives, health, score, their saved
	 * copies and totalItems/totalEnemies carry over.
	 */
	public final void resetStage(){
		blinkTimer=0; itemsCollected=0; levelKills=0; primaryActionHeld=false; secondaryActionHeld=false; shakeX=0; shakeY=0;
	}
}
