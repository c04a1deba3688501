/*
 * A MIDP canvas that loads the sprite sheets, their rectangle tables and a level map, then runs
 * the whole game from paint. The run loop asks for a repaint about every 50 ms, and each paint
 * first advances the game and then draws it. drawMap turns map cells into elements, enemies and
 * the boss. Enemies, the Warrior and the Boss read and change this canvas's public fields. Key
 * presses set bits in heldKeys and either go to the player or restart a level. startLevel must run
 * before the first paint, because it builds the map and the player.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game screen. Each paint is one step of the game: the level map with the objects its cells
 * make, the elements, the enemies, the player, the boss and the effects, then the HUD.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Shared by every call to random(min, max).
	 */
	private static Random random = new Random();

	/**
	 * Set once in the constructor and read by Warrior for walking and scrolling limits.
	 */
	public static int screenWidth;

	public static Image spriteSheet;

	public static Image effectSheet;

	public static int level;

	/**
	 * Four shorts per sprite region: x, y, width and height on spriteSheet.
	 */
	public short[] spriteRects;

	/**
	 * Six shorts per effect region, of which drawMap uses the first four as x, y, width and
	 * height.
	 */
	public short[] effectRects;

	/**
	 * The Warrior scrolls the view only while this is 0; startLevel resets it to 0.
	 */
	public byte mode;

	/**
	 * 0 while playing, 18 once the player has died, 10 for a cleared level; in 10 or 18, FIRE
	 * starts a level.
	 */
	public byte gameState;

	public Warrior player;

	public int playerHealth;

	public int score;

	/**
	 * Offsets every world drawing in paint; the HUD is drawn after this offset is undone.
	 */
	public byte shakeX;

	public byte shakeY;

	/**
	 * Seven rows of one byte per 24-pixel cell, row 6 being the ground the rocks explode on.
	 */
	public byte[][] map;

	/**
	 * Pixel offset of the view into the map; objects keep screen coordinates, so scroll() moves
	 * them instead.
	 */
	public int viewX;

	/**
	 * Fixed slots; null is free, and a W to Z cell waits on screen until one frees.
	 */
	public Enemy[] enemies;

	public Boss boss;

	// One bit per game action (1 << LEFT and so on) for the keys held down.
	public int heldKeys;

	/**
	 * Drawn under enemies and the player, while effects are drawn over everything but the HUD.
	 */
	Vector elements = new Vector();

	Vector effects = new Vector();

	// The column whose ceiling has already caved in under the player.
	private int caveColumn;

	public GameCanvas() {
		screenWidth = this.getWidth();
		try {
			spriteSheet = Image.createImage("/s.png");
			effectSheet = Image.createImage("/e.png");
			this.spriteRects = toShortArray(loadResource("/s"));
			this.effectRects = toShortArray(loadResource("/e"));
		} catch (Exception exception) {
			System.out.println("err in canvas images " + exception);
		}
		this.startLevel(1);
	}

	/**
	 * Reads in 256-byte chunks until read reports the end of the stream; a missing resource throws
	 * IOException instead of returning null.
	 */
	public static byte[] loadResource(String name) throws IOException {
		InputStream in = GameCanvas.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int read = in.read(buffer); read > 0; read = in.read(buffer))
			out.write(buffer, 0, read);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Big-endian pairs, a trailing odd byte dropped: 0x01,0x02 gives 258 and 0xFF,0x00 gives -256;
	 * the low byte is masked so its sign doesn't spread.
	 */
	public static short[] toShortArray(byte[] data) {
		short[] values = new short[data.length >> 1];
		for (int i = 0; i < values.length; i++)
			values[i] = (short) (data[i << 1] << 8 | data[(i << 1) + 1] & 0xff);
		return values;
	}

	/**
	 * min inclusive, max exclusive; max must exceed min or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * Strict comparisons, so boxes that only touch don't intersect: x 0 width 24 against x 24 is
	 * false.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	// A box of zero width or height counts when its point is on the screen.
	public boolean isOnScreen(int x, int y, int w, int h) {
		return x + w >= 0 && x < screenWidth && y + h >= 0 && y < this.getHeight();
	}

	public void addElement(Element element) {
		this.elements.addElement(element);
	}

	public void addEffect(Element element) {
		this.effects.addElement(element);
	}

	public void playSound(int id) {
		try {
			Manager.createPlayer(GameCanvas.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav").start();
		} catch (Exception exception) {
			System.out.println("err in sound " + exception);
		}
	}

	// Loads the level's map, one line a row and one character a 24x24 cell, and resets the play.
	public void startLevel(int number) {
		level = number;
		try {
			byte[] data = loadResource("/m" + level);
			int width = 0;
			// The first line's length sets the width, and each row is taken as width plus one
			// newline byte, so with width 30, row 2 starts at byte 62.
			while (data[width] != '\n')
				width++;
			this.map = new byte[7][width];
			for (int row = 0; row < 7; row++)
				System.arraycopy(data, row * (width + 1), this.map[row], 0, width);
		} catch (Exception exception) {
			System.out.println("err in map " + exception);
		}
		this.viewX = 0;
		this.player = new Warrior(this);
		this.playerHealth = 100;
		this.enemies = new Enemy[4];
		this.elements.removeAllElements();
		this.effects.removeAllElements();
		this.boss = null;
		this.mode = 0;
		this.gameState = 0;
		this.shakeX = 0;
		this.shakeY = 0;
		// -1 matches no column, so the first ceiling under the player can cave.
		this.caveColumn = -1;
	}

	// The view moves forward 4 pixels, and everything on it moves left with the map.
	public void scroll() {
		this.viewX += 4;
		for (int i = 0; i < this.elements.size(); i++)
			((Element) this.elements.elementAt(i)).x -= 4;
		for (int i = 0; i < this.effects.size(); i++)
			((Element) this.effects.elementAt(i)).x -= 4;
		for (int i = 0; i < this.enemies.length; i++)
			if (this.enemies[i] != null)
				this.enemies[i].x -= 4;
	}

	/**
	 * Game speed follows the paint rate, since each paint is one step; the loop ends only when an
	 * exception escapes.
	 */
	public void run() {
		try {
			while (true) {
				this.repaint();
				Thread.sleep(50);
			}
		} catch (Exception exception) {
			System.out.println("err in game loop " + exception);
		}
	}

	protected void paint(Graphics graphics) {
		try {
			// Death is checked before drawing and only while playing, so it is caught on the paint
			// after health drops.
			if (this.gameState == 0 && this.playerHealth <= 0)
				this.gameState = 18;
			graphics.setColor(8421568);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			graphics.translate(this.shakeX, this.shakeY);
			this.drawMap(graphics);
			this.drawElements(graphics, this.elements);
			// A dead enemy is freed once its frame passes 5, so a waiting enemy cell can take its
			// slot on a later paint.
			for (int i = 0; i < this.enemies.length; i++) {
				if (this.enemies[i] == null)
					continue;
				this.enemies[i].draw(graphics);
				if (this.enemies[i].dead && this.enemies[i].frame > 5)
					this.enemies[i] = null;
			}
			this.player.draw(graphics);
			if (this.boss != null)
				this.boss.draw(graphics);
			this.drawElements(graphics, this.effects);
			// Uses the current translation rather than the shake values, so any translate left by
			// a draw call is undone as well.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setColor(0);
			// The bar is 50 pixels long and filled to half the health: 100 fills it and 95 fills
			// 47.
			graphics.drawRect(2, 4, 50, 5);
			graphics.drawString("" + this.score, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
			if (this.gameState != 0)
				graphics.drawString(this.gameState == 10 ? "Level cleared: FIRE" : "You died: FIRE",
						screenWidth >> 1, 60, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(65280);
			graphics.fillRect(2, 4, this.playerHealth >> 1, 5);
		} catch (Exception exception) {
			System.out.println("err in paint " + exception);
		}
	}

	private void drawElements(Graphics graphics, Vector list) {
		// Removing at i and then stepping i back keeps the element that slides into slot i from
		// being skipped.
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.elementAt(i);
			// A rock explodes when its bottom reaches the top of the ground row.
			if (element.type == 2 && element.y + element.height >= 144)
				element.exploding = true;
			element.draw(graphics);
			if (element.removed)
				list.removeElementAt(i--);
		}
	}

	// Draws the cells on screen; an upper-case cell makes its object once and turns lower case.
	private void drawMap(Graphics graphics) {
		// Map column under the player's centre: with viewX 0, x 24 and width 24, (0 + 24 + 12) /
		// 24 = 1.
		int playerColumn = (this.viewX + this.player.x + (this.player.width >> 1)) / 24;
		// From the first visible column to the one at the right edge, clipped to the map: viewX
		// 188 with width 176 gives columns 7 to 15.
		for (int col = this.viewX / 24; col <= (this.viewX + screenWidth) / 24 && col < this.map[0].length; col++) {
			int x = col * 24 - this.viewX;
			for (int row = 0; row < 7; row++) {
				int y = row * 24;
				byte cell = this.map[row][col];
				if (!this.isOnScreen(x, y, 24, 24))
					continue;
				if (cell == '#')
					this.drawSprite(graphics, 10, 0, x, y);
				else if (cell == '~') {
					this.drawSprite(graphics, 11, 0, x, y);
					// caveColumn stops the same column from dropping again while the player stays
					// under it; the falling block moves 6 pixels a step.
					if (col == playerColumn && col != this.caveColumn) {
						this.caveColumn = col;
						this.addElement(new Element(x, y, 24, 24, 0, 6, false, 11, col, row, this));
					}
				} else if (cell == '+' || cell == '*') {
					// '+' uses effect region 5, that is shorts 30 to 33, and '*' uses region 6.
					int region = (cell == '+' ? 5 : 6) * 6;
					graphics.drawRegion(effectSheet, this.effectRects[region], this.effectRects[region + 1],
							this.effectRects[region + 2], this.effectRects[region + 3], 0, x, y, 0);
					if (intersects(x, y, 24, 24, this.player.x, this.player.y, this.player.width, this.player.height)) {
						// Clearing the cell makes the pickup happen once; health is capped, so 90
						// + 20 gives 100.
						this.map[row][col] = ' ';
						if (cell == '+')
							this.playerHealth = Math.min(100, this.playerHealth + 20);
						else
							this.score += 500;
						this.addEffect(new Element(x, y - 24, 24, 24, 0, 0, false, cell == '+' ? 3 : 4, col, row, this));
						this.addEffect(new Element(this.player.x, this.player.y, cell == '+' ? 1 : 2, 0, 0, 0, false, 12, 0, 0, this));
					}
				} else if (cell >= 'A' && cell <= 'Z' && this.makeObject(cell, x, y, col, row))
					this.map[row][col] += 32;
			}
		}
	}

	// Makes the object of an upper-case cell; false while an enemy waits for a free slot.
	private boolean makeObject(byte cell, int x, int y, int col, int row) {
		// Other upper-case letters make nothing but still return true and turn lower case.
		switch (cell) {
		case 'S':
			this.addElement(new Element(x, y, 24, 0, 0, 4, false, 8, col, row, this));
			break;
		case 'T':
			this.addElement(new Element(x, y, 24, 24, 0, 0, false, 9, col, row, this));
			break;
		case 'F':
			this.addElement(new Element(x, y, 24, 24, 0, 0, false, 10, col, row, this));
			break;
		case 'R':
			this.addElement(new Element(x, y, 24, 24, 0, 6, false, 2, col, row, this));
			break;
		case 'B':
			// The boss's frames put its feet 58 pixels below its y, on the bottom of the cell.
			this.boss = new Boss(x, y + 24 - 58, 34, 0, -1, level, this);
			break;
		case 'W':
		case 'X':
		case 'Y':
		case 'Z':
			for (int i = 0; i < this.enemies.length; i++)
				if (this.enemies[i] == null) {
					// 'W' gives type 0 through 'Z' type 3.
					this.enemies[i] = new Enemy(x, y, cell - 'W', this);
					return true;
				}
			return false;
		}
		return true;
	}

	void drawSprite(Graphics graphics, int region, int transform, int x, int y) {
		// Region 10 reads shorts 40 to 43; anchor 0 counts as TOP|LEFT in drawRegion.
		region <<= 2;
		graphics.drawRegion(spriteSheet, this.spriteRects[region], this.spriteRects[region + 1],
				this.spriteRects[region + 2], this.spriteRects[region + 3], transform, x, y, 0);
	}

	protected void keyPressed(int keyCode) {
		int action = this.getGameAction(keyCode);
		// The bit is set in every game state, so a key held through a restart still counts.
		this.heldKeys |= 1 << action;
		// level % 5 + 1 runs 1 to 5 and then wraps, 5 going to 1; after death, the same level
		// restarts.
		if (action == FIRE && this.gameState == 10)
			this.startLevel(level % 5 + 1);
		else if (action == FIRE && this.gameState == 18)
			this.startLevel(level);
		else if (this.gameState == 0)
			this.player.press(action);
	}

	protected void keyReleased(int keyCode) {
		// Clears only this action's bit, leaving other held keys set.
		this.heldKeys &= ~(1 << this.getGameAction(keyCode));
	}
}
