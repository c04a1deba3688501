/*
 * Runs one boss enemy as a small state machine and draws it. draw() calls update() first, so each
 * draw call also advances the boss by one step. The state selects one of the four sheets in images
 * and a range of frame numbers, and setState sets the starting sheet, frame and counters for each
 * state. The boss reads and changes shared GameCanvas data: the player, playerHealth, gameState
 * and the screen shake offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss {
	private GameCanvas game;

	public int x;
	public int y;
	public int width;
	/**
	 * A negative direction makes draw use offset entries 4 and 5 of the frame record; any other
	 * value uses entries 6 and 7.
	 */
	public byte direction;
	public byte state;
	public boolean defeated;

	/**
	 * Index of the current record in frames; each record is 8 shorts long, so frame 13 starts at
	 * entry 104.
	 */
	public byte frame;

	/**
	 * Counts update calls between frame advances; setState resets it to 0.
	 */
	private byte tick;

	public byte variant;

	/**
	 * Index into images; setState and each update case set it for the current state.
	 */
	private byte sheet;

	/**
	 * In state 0 it counts idle calls before an attack; once health is at or below 0 it counts the
	 * death delay and the blink.
	 */
	public byte timer;

	/**
	 * The health bar draws health >> 1 pixels inside a 50-pixel outline, so 100 fills it.
	 */
	public byte health = 100;

	public Image[] images;

	/**
	 * Each frame uses 8 shorts: source x, y, width and height in the sheet, then an x/y offset
	 * pair for negative direction and a pair for other directions. The constructor replaces this
	 * built-in table when the "/b" resource loads.
	 */
	public short[] frames = { 0, 0, 34, 93, 0, -35, 0, -35, 34, 1, 34, 92, 0,
			-34, 0, -34, 68, 20, 38, 73, 2, -16, -6, -16, 106, 33, 77, 60,
			-39, -2, -4, -2, 183, 37, 77, 56, 1, 2, -44, 2, 0, 7, 67, 57, 0,
			2, -33, 2, 67, 9, 46, 55, -1, 3, -11, 3, 113, 0, 83, 64, -44,
			-6, -5, -6, 196, 0, 83, 64, -44, -6, -5, -6, 0, 1, 43, 72, -4,
			-14, -5, -14, 43, 15, 66, 58, -5, 0, -27, 0, 110, 15, 66, 58,
			-5, 0, -27, 0, 177, 24, 72, 49, -39, 9, 1, 9, 0, 0, 43, 78, 1,
			-20, -10, -20, 43, 42, 53, 36, 3, 18, -16, 18, 96, 53, 66, 25,
			-26, 33, -26, 33, 43, 42, 53, 36, 3, 18, -16, 18, 162, 47, 64,
			31, -33, 27, -13, 27, 260, 0, 31, 93, 0, -35, 0, -35 };

	public Boss(int x, int y, int width, int type, int direction, int level,
			GameCanvas game) {
		this.game = game;
		this.x = x;
		this.y = y;
		this.width = width;
		this.direction = (byte) direction;
		this.variant = (byte) type;
		// Loads /b0.png to /b3.png, one for each sheet index 0..3. If any load throws, the images
		// after it stay unset and frames keeps the built-in table.
		try {
			this.images = new Image[4];
			for (int i = 0; i < this.images.length; i++)
					this.images[i] = Image.createImage(
							"/b" + i + ".png");
			this.frames = GameCanvas.toShortArray(GameCanvas.loadResource("/b"));
		} catch (Exception exception) {
			System.out.println("err in boss image " + exception);
		}
		game.mode = 2;
	}

	/**
	 * After health reaches 0, the first 19 calls only count timer. Later calls set defeated and
	 * gameState 10 and still run the state switch below.
	 */
	private void update() {
		try {
			if (this.health <= 0) {
				this.timer++;
				if (this.timer < 20)
					return;
				this.defeated = true;
				this.game.gameState = 10;
			}
			switch (this.state) {
				// Idle state: frames 0 and 1 alternate every 4 calls. At the set distance from the
				// player, it attacks (state 1) after timer passes 20, unless gameState is 18,
				// which stops the count.
				case 0:
					this.sheet = 0;
					this.tick++;
					if (this.tick > 3) {
						this.frame++;
						this.tick = 0;
					}
					if (this.frame > 1)
						this.frame = 0;
					if (this.game.gameState != 18)
						this.timer++;
					// Keeps a fixed distance from the player, otherwise repositions.
					if (this.x - this.game.player.x != 10 + (this.game.player.width << 1)) {
						this.state = 7;
						this.timer = 0;
					} else if (this.timer > 20) {
						this.setState((byte) 1);
						this.timer = 0;
					}
					break;
				// Attack state: setState starts it at frame 2, and the frame advances every 3
				// calls. On reaching frame 3 it hits a player who is not hurt and whose action is
				// 0, for 5 health. At frame 4 it returns to idle.
				case 1:
					this.sheet = 0;
					if (this.frame < 4) {
						this.tick++;
						if (this.tick > 2) {
							this.frame++;
							this.tick = 0;
							if (!this.game.player.hurt
									&& this.frame == 3
									&& this.game.player.action == 0) {
									this.game.player.hurt = true;
									this.game.playerHealth -= 5;
									// A type-5 hit effect at mid-height of the player. It is
									// placed 2×width past the player's x when direction is 1, else
									// width before it.
									this.game.addEffect(new Element(
											(this.game.player.x + ((this.game.player.direction == 1)
													? (this.game.player.width << 1)
													: -this.game.player.width)),
											this.game.player.y + (this.game.player.height >> 1), 0, 0,
											0, 0, false, 5, 0, 0, this.game));
							}
						}
					} else
						this.setState((byte) 0);
					break;
				// States 2, 3 and 4 start at frames 5, 9 and 13 and advance every 3 calls up to 8,
				// 12 and 16. They hold the last frame while player.locked is set, then go idle.
				case 2:
					this.sheet = 1;
					if (this.frame < 8) {
						this.tick++;
						if (this.tick > 2) {
							this.frame++;
							this.tick = 0;
						}
					} else if (!this.game.player.locked)
						this.setState((byte) 0);
					break;
				case 3:
					this.sheet = 2;
					if (this.frame < 12) {
						this.tick++;
						if (this.tick > 2) {
							this.frame++;
							this.tick = 0;
						}
					} else if (!this.game.player.locked)
						this.setState((byte) 0);
					break;
				case 4:
					this.sheet = 3;
					if (this.frame < 16) {
						this.tick++;
						if (this.tick > 2) {
							this.frame++;
							this.tick = 0;
						}
					} else if (!this.game.player.locked)
						this.setState((byte) 0);
					break;
				// tick starts at 0 in setState, so frame 13 is held for 11 calls before returning
				// to idle.
				case 5:
					this.sheet = 3;
					this.tick++;
					if (this.tick > 10)
						this.setState((byte) 0);
					break;
				// Has no exit of its own; it stays until setState is called from elsewhere.
				case 6:
					this.sheet = 3;
					if (this.game.player.locked)
						this.frame = 17;
					else
						this.frame = 15;
					break;
				default:
					break;
				// Reposition state, which takes one or two calls. Coming from frame 0, the boss
				// shows frame 18 and snaps x, then next call resets the frame to 0 and goes idle.
				// Coming from frame 1, the frame becomes 0 and it goes idle on the same call.
				case 7:
					this.sheet = 0;
					this.frame = (byte) ((this.frame == 0) ? 18 : 0);
					this.x = this.game.player.x + (10 + (this.game.player.width << 1));
					if (this.frame == 0)
						this.state = 0;
					break;
			}
		} catch (Exception exception) {
			System.out.println("err in boss update " + exception);
		}
	}

	public final void draw(Graphics graphics) {
		try {
			// Updating before drawing means the drawn frame already reflects this step. While
			// dying, the draw is skipped on odd timer values up to 9, which makes the boss blink
			// until timer passes 10.
			this.update();
			// Blinks while dying.
			if (this.health > 0 || this.timer % 2 == 0 || this.timer > 10)
					graphics.drawRegion(this.images[this.sheet],
							this.frames[0 + this.frame * 8],
							this.frames[1 + this.frame * 8],
							this.frames[2 + this.frame * 8],
							this.frames[3 + this.frame * 8],
							0, this.x + this.frames[this.frame * 8 + (this.direction < 0 ? 4 : 6)], this.y + this.frames[this.frame * 8 + (this.direction < 0 ? 5 : 7)], 0);
			if (this.health > 0) {
				// While the player is locked, the shake starts from random values and its sign
				// flips on each call, so the view jitters back and forth. Otherwise both offsets
				// return to 0.
				if (this.game.player.locked) {
					if (this.game.shakeX == 0 && this.game.shakeY == 0) {
						this.game.shakeX = (byte) GameCanvas.random(0, 2);
						this.game.shakeY = (byte) (GameCanvas.random(0, 10) < 5 ? 2 : -2);
					}
					this.game.shakeX = (byte) -this.game.shakeX;
					this.game.shakeY = (byte) -this.game.shakeY;
				} else {
					this.game.shakeX = 0;
					this.game.shakeY = 0;
				}
				graphics.setColor(0);
				// The bar sits at the top right and moves against the shake; health 60 fills 30 of
				// the 50 pixels.
				graphics.drawRect(GameCanvas.screenWidth - 52 - this.game.shakeX,
						4 - this.game.shakeY, 50, 5);
				graphics.setColor(16711680);
				graphics.fillRect(GameCanvas.screenWidth - 52 - this.game.shakeX,
						4 - this.game.shakeY, this.health >> 1, 5);
			}
		} catch (Exception exception) {
			System.out.println("err in boss draw>>" + exception);
		}
	}

	/**
	 * Always clears timer and tick, then sets the state, sheet and first frame; a value outside
	 * 0..6 changes only the two counters. States 4 and 5 take 2 health while health is positive,
	 * for example 100 → 98.
	 */
	public final void setState(byte newState) {
		this.timer = 0;
		this.tick = 0;
		switch (newState) {
			case 0:
				this.state = newState;
				this.sheet = 0;
				this.frame = 0;
				break;
			case 1:
				this.game.playSound(4);
				this.state = newState;
				this.sheet = 0;
				this.frame = 2;
				break;
			case 2:
				this.state = newState;
				this.sheet = 1;
				this.frame = 5;
				break;
			case 3:
				this.state = newState;
				this.sheet = 2;
				this.frame = 9;
				break;
			case 4:
				this.health = (this.health > 0) ? (byte) (this.health - 2) : 0;
				this.state = newState;
				this.sheet = 3;
				this.frame = 13;
				break;
			case 5:
				this.health = (this.health > 0) ? (byte) (this.health - 2) : 0;
				this.state = newState;
				this.sheet = 3;
				this.frame = 13;
				break;
			case 6:
				this.state = newState;
				this.sheet = 3;
				this.frame = 15;
				break;
			}
	}
}
