/*
 * JUnit tests that start a headless MicroEmulator once and then build canvases whose maps are
 * replaced. They advance the game by calling paint directly on an offscreen image and press keys
 * through keyPressed. Each test checks positions, element and effect counts, map cells, health,
 * score and states after a set number of steps. The worked numbers in the assertions hold for a
 * screen 176 pixels wide.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	/**
	 * One offscreen target shared by all tests; drawing on it only serves to step the game.
	 */
	private static Graphics graphics;

	@BeforeClass
	public static void startEmulator() {
		// Needed before the emulator starts, so that Canvas and Image work without a window.
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "TheLastWarrior" });
		graphics = Image.createImage(176, 176).getGraphics();
	}

	// A canvas on level 1 whose map is replaced: the given rows from the top, the ground below.
	private static GameCanvas game(String... rows) {
		// The constructor loads level 1, then its rows are overwritten before any paint: each
		// given row is padded or cut to 30 cells, and row 6 is all ground.
		GameCanvas game = new GameCanvas();
		for (int row = 0; row < 7; row++)
			game.map[row] = (row == 6 ? "##############################"
					: ((row < rows.length ? rows[row] : "") + "                              ").substring(0, 30)).getBytes();
		return game;
	}

	private static void step(GameCanvas game, int frames) {
		for (int i = 0; i < frames; i++)
			game.paint(graphics);
	}

	/**
	 * Goes through the key code so getGameAction returns the same action; no release follows, so
	 * the key stays held.
	 */
	private static void press(GameCanvas game, int action) {
		game.keyPressed(game.getKeyCode(action));
	}

	private static int count(java.util.Vector list, int type) {
		int found = 0;
		for (int i = 0; i < list.size(); i++)
			if (((Element) list.elementAt(i)).type == type)
				found++;
		return found;
	}

	@Test
	public void startsInMicroEmulatorAndRuns() throws Exception {
		GameCanvas canvas = TheLastWarrior.canvas;
		// Waits at most 50 × 100 ms for the MIDlet to show its canvas.
		for (int i = 0; i < 50 && !canvas.isShown(); i++)
			Thread.sleep(100);
		assertSame(canvas, Display.getDisplay(TheLastWarrior.instance).getCurrent());
		// The game loop steps the game: a hurt player recovers after 20 frames.
		canvas.player.hurt = true;
		// At about 50 ms a step, 3 seconds is far more than the 20 frames a hurt lasts.
		Thread.sleep(3000);
		assertFalse(canvas.player.hurt);
		TheLastWarrior.instance.startApp();
		assertSame(canvas, TheLastWarrior.canvas);
	}

	@Test
	public void walkingRightScrollsTheViewAndMakesACellsObjectOnce() {
		GameCanvas game = game("", "", "", "", "            T");
		press(game, Canvas.RIGHT);
		step(game, 60);
		// The player walks from 24 until its centre reaches 88, that is 13 steps to x 76; the
		// other 47 steps scroll the view.
		assertEquals(76, game.player.x);
		assertEquals(47 * 4, game.viewX);
		assertEquals(1, count(game.elements, 9));
		assertEquals('t', game.map[4][12]);
		// The T element was made once at map column 12 and has moved left with every scroll.
		assertEquals(12 * 24 - game.viewX, ((Element) game.elements.elementAt(0)).x);
	}

	@Test
	public void enemiesThrowAndDieToBolts() {
		GameCanvas game = game("", "", "", "", "     W");
		step(game, 40);
		// The enemy throws on its 40th step, toward the player on its left, so dx is -6.
		assertEquals(1, count(game.elements, 1));
		assertEquals(-6, ((Element) game.elements.elementAt(0)).dx);
		press(game, Canvas.GAME_A);
		step(game, 15);
		press(game, Canvas.GAME_A);
		step(game, 15);
		assertEquals(100, game.score);
		assertNull(game.enemies[0]);
		// The lowered cell keeps the freed enemy from being made again.
		assertEquals('w', game.map[4][5]);
	}

	@Test
	public void thrownObjectsHitAStandingPlayerMissACrouchingOneAndBreakOnAStrike() {
		GameCanvas game = game();
		// A thin projectile at y 108 meets a standing player (y 96 to 144) and hurts it, but
		// health stays 100.
		game.addElement(new Element(60, 108, 8, 2, -6, 0, false, 1, 0, 0, game));
		step(game, 10);
		assertTrue(game.player.hurt);
		assertEquals(100, game.playerHealth);

		game = game();
		press(game, Canvas.DOWN);
		game.addElement(new Element(60, 108, 8, 2, -6, 0, false, 1, 0, 0, game));
		step(game, 10);
		assertFalse(game.player.hurt);

		game = game();
		// Started further away, so the strike's hit frames come before the projectile arrives; it
		// breaks into a type 7 effect.
		game.addElement(new Element(90, 108, 8, 2, -6, 0, false, 1, 0, 0, game));
		press(game, Canvas.FIRE);
		step(game, 3);
		assertEquals(0, game.elements.size());
		assertEquals(1, count(game.effects, 7));
		assertFalse(game.player.hurt);
	}

	@Test
	public void hazardsHurtThePlayer() {
		GameCanvas game = game(" R");
		step(game, 22);
		assertEquals(95, game.playerHealth);
		assertTrue(((Element) game.elements.elementAt(0)).exploding);

		game = game(" S");
		step(game, 25);
		assertEquals(95, game.playerHealth);
		assertEquals(48, game.player.x);

		game = game("", "", "", "", " T");
		step(game, 20);
		assertEquals(95, game.playerHealth);

		game = game("", "", "", " F");
		step(game, 2);
		assertEquals(18, game.gameState);
		press(game, Canvas.FIRE);
		assertEquals(0, game.gameState);
		assertEquals(100, game.playerHealth);
	}

	@Test
	public void aCeilingCavesInAlongItsRowOverThePlayer() {
		GameCanvas game = game("", "", " ~~~");
		step(game, 3);
		assertEquals(1, count(game.elements, 11));
		step(game, 17);
		// After the fall, all three ceiling cells of the row read '@'.
		assertEquals("@@@", new String(game.map[2], 1, 3));
	}

	@Test
	public void pickupsGiveHealthUpTo100AndScore() {
		// '+' at x 24 overlaps the player at once; '*' at x 48 only touches its right edge, so two
		// steps right to x 32 are needed.
		GameCanvas game = game("", "", "", "", "", " +*");
		game.playerHealth = 90;
		step(game, 1);
		assertEquals(100, game.playerHealth);
		assertEquals(1, count(game.effects, 3));
		assertEquals(1, count(game.effects, 12));
		press(game, Canvas.RIGHT);
		step(game, 2);
		assertEquals(500, game.score);
		assertEquals("   ", new String(game.map[5], 0, 3));
	}

	@Test
	public void theBossIsHeldAndStruckUntilBeatenThenTheNextLevelStarts() {
		GameCanvas game = game("", "", "", "", "", "   B");
		step(game, 3);
		assertEquals(2, game.mode);
		assertEquals(game.player.x + 58, game.boss.x);
		// Walking right, the player stops where the boss still stands on the screen.
		press(game, Canvas.RIGHT);
		step(game, 30);
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		step(game, 2);
		assertEquals(GameCanvas.screenWidth, game.boss.x + game.boss.width);
		press(game, Canvas.GAME_B);
		assertTrue(game.player.locked);
		// The hold reaches state 6 at step 36; by step 60 the boss is back at 0 and the player is
		// free.
		step(game, 40);
		assertEquals(6, game.boss.state);
		assertTrue(game.shakeY != 0);
		step(game, 20);
		assertFalse(game.player.locked);
		assertEquals(0, game.boss.state);
		assertEquals(98, game.boss.health);
		// A strike lands on its hit frame, the second step after FIRE.
		press(game, Canvas.FIRE);
		step(game, 2);
		assertEquals(5, game.boss.state);
		assertEquals(96, game.boss.health);
		// Strikes whenever the player is idle, for at most 2000 steps, until the level is cleared.
		for (int i = 0; i < 2000 && game.gameState == 0; i++) {
			if (game.player.action == 0)
				press(game, Canvas.FIRE);
			step(game, 1);
		}
		assertEquals(10, game.gameState);
		assertEquals(100, game.playerHealth);
		press(game, Canvas.FIRE);
		assertEquals(2, GameCanvas.level);
		assertNull(game.boss);
		assertEquals(0, game.gameState);
	}

	@Test
	public void theBossHitsAStandingPlayerButNotACrouchingOne() {
		GameCanvas game = game("", "", "", "", "", "   B");
		// A standing player is hit within 40 steps and gets a type 5 effect; a crouching one keeps
		// full health.
		for (int i = 0; i < 40 && game.playerHealth == 100; i++)
			step(game, 1);
		assertEquals(95, game.playerHealth);
		assertEquals(1, count(game.effects, 5));

		game = game("", "", "", "", "", "   B");
		press(game, Canvas.DOWN);
		step(game, 40);
		assertEquals(100, game.playerHealth);
	}
}
