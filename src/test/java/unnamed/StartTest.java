package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest {

	private static Object current(SoundPlayer music) throws Exception {
		Field field = SoundPlayer.class.getDeclaredField("current");
		field.setAccessible(true);
		return field.get(music);
	}

	@Test
	public void opensOnItsTitleWithTheMenuAndAsksForTheMenuMusic() throws Exception {
		GameCanvas game = Phone.open();
		assertEquals(3, GameCanvas.gameState2);
		assertNotNull(game.background);
		assertSame(game.menu.soundStage, game.menu.stage);
		assertEquals(null, current(Main.instance.music));
		Phone.press(Phone.FIRE);
		assertTrue(Main.instance.music.enabled);
		assertNotNull(current(Main.instance.music));
		Phone.press(Phone.FIRE);
		assertSame(game.menu.options, game.menu.stage);
		Phone.frame();
	}
}
