/*
 * Runs every short-lived game object—shots, hit bursts, falling objects, extending and blinking
 * hazards, crumbling tiles and markers—through a single type code. Each draw call moves or
 * animates the element by type and renders it from the shared sprite or effect sheets. It then
 * flags the element removed once it is off screen (type 11 excepted) and calls checkCollision.
 * checkCollision damages the player or enemies and may spawn burst effects through the canvas.
 * spriteRects holds 4 entries per region and effectRects 6. Types 8 to 11 also read or change the
 * map cell at row/col.
 */
import javax.microedition.lcdui.Graphics;

public final class Element {
	private GameCanvas game;

	public int x;

	public int y;

	public int width;

	public int height;

	/**
	 * Per-call movement. For type 5 it chooses which half of the burst to draw, and for type 8 it
	 * is both the growth step and the strip height.
	 */
	public byte dx;

	public byte dy;

	/**
	 * Per-type counter: explosion frames, rise distance, crumble delay or blink timer.
	 */
	public byte tick;

	public byte type;

	public boolean removed;

	/**
	 * When true, type 2 plays its burst frames instead of falling, and its player hit is skipped.
	 */
	public boolean exploding;

	/**
	 * Pause length for types 8 and 9; for type 11 it is the downward draw offset.
	 */
	private int counter;

	private int region;

	/**
	 * Direction flag for the type 8 and type 9 back-and-forth cycles.
	 */
	private boolean retracting;

	private byte frame = 0;

	/**
	 * col and row name the map cell that hazard and tile types read or change.
	 */
	public int col;

	public int row;

	/**
	 * dx, dy and type are narrowed to bytes, so values outside -128..127 wrap.
	 */
	public Element(int x, int y, int width, int height, int dx, int dy, boolean removed, int type, int col, int row, GameCanvas game) {
		this.game = game;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.dx = (byte) dx;
		this.dy = (byte) dy;
		this.removed = removed;
		this.col = col;
		this.row = row;
		this.type = (byte) type;
	}

	// Moves and draws the element by type, then marks it removed once it leaves the screen.
	public final void draw(Graphics graphics) {
		try {
			switch (this.type) {
			// Types 0 and 1 move by dx, dy and draw a box with a trail reaching two steps back; dx
			// 4 gives an 8-pixel trail.
			case 0:
				this.x += this.dx;
				this.y += this.dy;
				graphics.setColor(11382189);
				graphics.fillRect(this.x, this.y, this.width, this.height);
				graphics.setColor(12100352);
				graphics.drawLine(this.x, this.y, this.x - 2 * this.dx, this.y - 2 * this.dy);
				graphics.setColor(5118464);
				graphics.drawLine(this.x + 1, this.y + 1, this.x - 2 * this.dx + 1, this.y - 2 * this.dy + 1);
				break;
			case 1:
				this.x += this.dx;
				this.y += this.dy;
				graphics.setColor(11382189);
				graphics.fillRect(this.x, this.y, this.width, this.height);
				graphics.setColor(12100352);
				graphics.drawLine(this.x, this.y, this.x - 2 * this.dx, this.y - 2 * this.dy);
				graphics.setColor(5118464);
				graphics.drawLine(this.x + 1, this.y + 1, this.x - 2 * this.dx + 1, this.y - 2 * this.dy + 1);
				break;
			// While exploding, it draws burst regions 6 to 9 at x and x+24 on successive calls.
			// After the fourth call tick is 4 and the element is removed.
			case 2:
				if (this.exploding) {
					this.region = 6 + this.tick;
					graphics.drawRegion(GameCanvas.spriteSheet,
							this.game.spriteRects[this.region << 2],
							this.game.spriteRects[(this.region << 2) + 1],
							this.game.spriteRects[(this.region << 2) + 2],
							this.game.spriteRects[(this.region << 2) + 3],
							0, this.x + 24, this.y, 0);
					graphics.drawRegion(GameCanvas.spriteSheet,
							this.game.spriteRects[this.region << 2],
							this.game.spriteRects[(this.region << 2) + 1],
							this.game.spriteRects[(this.region << 2) + 2],
							this.game.spriteRects[(this.region << 2) + 3],
							0, this.x, this.y, 0);
					this.tick++;
					if (this.tick > 3)
						this.removed = true;
					break;
				}
				this.region = 5;
				graphics.drawRegion(GameCanvas.spriteSheet,
						this.game.spriteRects[this.region << 2],
						this.game.spriteRects[(this.region << 2) + 1],
						this.game.spriteRects[(this.region << 2) + 2],
						this.game.spriteRects[(this.region << 2) + 3],
						0, this.x, this.y, 0);
				// Moving after drawing keeps the first draw at the spawn point.
				this.y += this.dy;
				break;
			// Types 3 and 4 draw a base 24 below and an icon centred in 24 pixels ((24 − w) >> 1,
			// so width 10 gives x+7). The icon rises 2 pixels per call from y+12. Removal comes on
			// the 13th call, when tick reaches 26.
			case 3:
				this.region = 3;
				graphics.drawRegion(GameCanvas.effectSheet,
						this.game.effectRects[this.region * 6 + 0],
						this.game.effectRects[this.region * 6 + 1],
						this.game.effectRects[this.region * 6 + 2],
						this.game.effectRects[this.region * 6 + 3],
						0, this.x, this.y + 24, 0);
				this.region = 5;
				graphics.drawRegion(GameCanvas.effectSheet,
						this.game.effectRects[this.region * 6 + 0],
						this.game.effectRects[this.region * 6 + 1],
						this.game.effectRects[this.region * 6 + 2],
						this.game.effectRects[this.region * 6 + 3],
						0, this.x + (24 - this.game.effectRects[this.region * 6 + 2] >> 1), this.y - this.tick + 12, 0);
				this.tick += 2;
				if (this.tick > 24)
					this.removed = true;
				break;
			case 4:
				this.region = 3;
				graphics.drawRegion(GameCanvas.effectSheet,
						this.game.effectRects[this.region * 6 + 0],
						this.game.effectRects[this.region * 6 + 1],
						this.game.effectRects[this.region * 6 + 2],
						this.game.effectRects[this.region * 6 + 3],
						0, this.x, this.y + 24, 0);
				this.region = 6;
				graphics.drawRegion(GameCanvas.effectSheet,
						this.game.effectRects[this.region * 6 + 0],
						this.game.effectRects[this.region * 6 + 1],
						this.game.effectRects[this.region * 6 + 2],
						this.game.effectRects[this.region * 6 + 3],
						0, this.x + (24 - this.game.effectRects[this.region * 6 + 2] >> 1), this.y - this.tick + 12, 0);
				this.tick += 2;
				if (this.tick > 24)
					this.removed = true;
				break;
			// dx 0 draws both halves; dx 1 draws only the half ending at x; dx -1 draws only the
			// mirrored half starting at x. Both are centred on y. The element shows three frames
			// and is then removed.
			case 5:
				this.region = (7 + this.frame) * 6;
				if (this.dx == 0 || this.dx == 1) {
					graphics.drawRegion(GameCanvas.effectSheet,
							this.game.effectRects[this.region + 0],
							this.game.effectRects[this.region + 1],
							this.game.effectRects[this.region + 2],
							this.game.effectRects[this.region + 3],
							0, this.x - this.game.effectRects[this.region + 2], this.y - (this.game.effectRects[this.region + 3] >> 1), 0);
				}
				if (this.dx == 0 || this.dx == -1) {
					graphics.drawRegion(GameCanvas.effectSheet,
							this.game.effectRects[this.region + 0],
							this.game.effectRects[this.region + 1],
							this.game.effectRects[this.region + 2],
							this.game.effectRects[this.region + 3],
							2, this.x, this.y - (this.game.effectRects[this.region + 3] >> 1), 0);
				}
				this.frame++;
				if (this.frame > 2)
					this.removed = true;
				break;
			// Slides by dx after drawing and never removes itself here; it ends by being struck,
			// by touching the player or by leaving the screen.
			case 6:
				this.region = (29 + this.frame) * 4;
				graphics.drawRegion(GameCanvas.spriteSheet, this.game.spriteRects[this.region], this.game.spriteRects[this.region + 1],
						this.game.spriteRects[this.region + 2], this.game.spriteRects[this.region + 3], 0, this.x, this.y, 0);
				this.x += this.dx;
				break;
			// Hit burst: three frames, each placed by the region's own offsets in entries 4 and 5,
			// then removed.
			case 7:
				this.region = (10 + this.frame) * 6;
				graphics.drawRegion(GameCanvas.effectSheet,
						this.game.effectRects[this.region + 0],
						this.game.effectRects[this.region + 1],
						this.game.effectRects[this.region + 2],
						this.game.effectRects[this.region + 3],
						0, this.x + this.game.effectRects[this.region + 4], this.y + this.game.effectRects[this.region + 5], 0);
				this.frame++;
				if (this.frame > 2)
					this.removed = true;
				break;
			// With dy 8 it takes 12 calls to reach 96. Each pause lasts 10 calls, since counter
			// goes from 1 to 10 and then back to 0. The body is tiled in dy-tall strips, so dy is
			// expected to be positive, and the tip is drawn at the bottom end.
			case 8:
				// Extends down to 96 pixels and back, pausing between moves while counter runs up to 10.
				if (this.counter == 0) {
					if (this.retracting) {
						this.height -= this.dy;
						if (this.height <= 0) {
							this.retracting = false;
							this.counter++;
						}
					} else {
						this.height += this.dy;
						// Growth stops at the first height at or past 96, so dy 10 stops at 100.
						if (this.height >= 96) {
							this.retracting = true;
							this.counter++;
						}
					}
				} else {
					this.counter = this.counter < 10 ? this.counter + 1 : 0;
				}
				this.region = (31 + this.frame) * 4;
				for (int offset = 0; offset < this.height; offset += this.dy)
					graphics.drawRegion(GameCanvas.spriteSheet,
							this.game.spriteRects[this.region],
							this.game.spriteRects[this.region + 1],
							this.game.spriteRects[this.region + 2], this.dy, 0, this.x, this.y + offset, 0);
				this.region = (32 + this.frame) * 4;
				graphics.drawRegion(GameCanvas.spriteSheet,
						this.game.spriteRects[this.region], this.game.spriteRects[this.region + 1],
						this.game.spriteRects[this.region + 2], this.game.spriteRects[this.region + 3], 0, this.x, this.y + this.height, 0);
				break;
			// Frames go 0→1→2→1→0. After each end it pauses 8 calls, which holds frame 0 for a
			// while; checkCollision hurts the player only on frame 0.
			case 9:
				// Animates frames 0..2 and back, pausing between cycles while counter runs up to 8.
				if (this.counter == 0) {
					if (this.retracting) {
						this.frame--;
						if (this.frame <= 0) {
							this.retracting = false;
							this.counter++;
						}
					} else {
						this.frame++;
						if (this.frame >= 2) {
							this.retracting = true;
							this.counter++;
						}
					}
				} else {
					this.counter = this.counter < 8 ? this.counter + 1 : 0;
				}
				// Region 104 is a strip of cells, each one region-width wide; frame picks the cell
				// by moving right width × frame pixels.
				this.region = 104;
				graphics.drawRegion(GameCanvas.spriteSheet,
						this.game.spriteRects[this.region] + this.game.spriteRects[this.region + 2] * this.frame,
						this.game.spriteRects[this.region + 1],
						this.game.spriteRects[this.region + 2],
						this.game.spriteRects[this.region + 3],
						0, this.x, this.y + this.height, 0);
				break;
			// Uses region 14 on level 5 and region 26 otherwise. Touching it sets playerHealth to
			// 0.
			case 10:
				this.region = (GameCanvas.level == 5 ? 14 : 26) * 4;
				graphics.drawRegion(GameCanvas.spriteSheet,
						this.game.spriteRects[this.region] + this.game.spriteRects[this.region + 2] * this.frame,
						this.game.spriteRects[this.region + 1],
						this.game.spriteRects[this.region + 2],
						this.game.spriteRects[this.region + 3],
						0, this.x, this.y + this.height, 0);
				break;
			// Crumbling tile. Nothing is drawn until the third call, which turns a 126 cell into
			// 64. From then on it draws the tile dy pixels lower each call through frames 0 to 4,
			// and it is removed on the seventh call.
			case 11:
				this.region = ((GameCanvas.level == 5 ? 5 : 33) + this.frame) * 4;
				this.tick++;
				if (this.tick >= 3) {
					if (this.game.map[this.row][this.col] == 126)
						this.game.map[this.row][this.col] = 64;
					graphics.drawRegion(GameCanvas.spriteSheet,
							this.game.spriteRects[this.region],
							this.game.spriteRects[this.region + 1],
							this.game.spriteRects[this.region + 2],
							this.game.spriteRects[this.region + 3],
							0, this.x, this.y + this.counter, 0);
					this.counter += this.dy;
					this.frame++;
				}
				// Spreads to neighbouring cells on the same row.
				if (this.tick == 4) {
					if (this.game.map[this.row][this.col + 1] == 126)
						this.game.addElement(new Element((this.x + 24),
								this.y, 24, 24, 0,
								6, false, 11, this.col + 1, this.row, this.game));
					if (this.game.map[this.row][this.col - 1] == 126)
						this.game.addElement(new Element((this.x - 24),
								this.y, 24, 24, 0,
								6, false, 11, this.col - 1, this.row, this.game));
					break;
				}
				if (this.frame > 4) {
					this.tick = 0;
					this.removed = true;
				}
				break;
			// width selects a 22×22 cell: odd values use the left column and even values the
			// right, while values below 3 use the top row. For example, width 3 gives (112, 109).
			// It is drawn above the player on 8 of its 11 calls, skipping tick values that are
			// multiples of 4.
			case 12:
				this.frame = (byte) this.width;
				if (this.tick % 4 != 0) {
					graphics.drawRegion(GameCanvas.effectSheet,
							112 + (this.frame % 2 == 1 ? 0 : 22),
							87 + (this.frame < 3 ? 0 : 22),
							22, 22, 0,
							this.game.player.x,
							this.game.player.y - 24,
							0);
				}
				this.tick++;
				if (this.tick > 10)
					this.removed = true;
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			System.out.println(this.frame + "err in Elements draw " + this.type + " type>>" + exception);
		}
		// Off-screen hazard types 8, 9 and 10 lower their map cell by 32 when they are dropped;
		// type 11 is never removed for leaving the screen.
		if (!this.game.isOnScreen(this.x, this.y, this.width, this.height) && this.type != 11) {
			this.removed = true;
			if (this.type == 8 || this.type == 9 || this.type == 10)
				this.game.map[this.row][this.col] -= 32;
		}
		// Runs even after this call flagged removal, so each collision case checks removed itself.
		checkCollision();
	}

	/**
	 * Player hits are gated by player.hurt, so one contact costs 5 health once until hurt is
	 * cleared. Types 1 and 6 set hurt and are used up without reducing playerHealth here. During
	 * actions 8, 13 and 15 only the lower half of the player counts as hittable.
	 */
	private void checkCollision() {
		try {
			switch (this.type) {

			case 2:
				if (!this.game.player.hurt && !this.removed && !this.exploding
						&& GameCanvas.intersects(this.x, this.y, this.width, this.height,
								this.game.player.x, this.game.player.y, this.game.player.width,
								this.game.player.height)) {
					this.game.player.hurt = true;
					this.game.playerHealth -= 5;
				}
				return;
			case 1:
				if (!this.removed && isStruck()) {
					this.removed = true;
					this.game.addEffect(new Element(this.x, this.y, 0, 0, 0, 0, false,
							7, 0, 0, this.game));
					return;
				}
				if (!this.game.player.hurt && !this.removed && !this.exploding
						&& GameCanvas.intersects(this.x, this.y, this.width, this.height,
								this.game.player.x,
								(this.game.player.y + ((this.game.player.action == 8 || this.game.player.action == 15 || this.game.player.action == 13) ? this.game.player.height / 2 : 0)),
								this.game.player.width,
								(this.game.player.height / ((this.game.player.action == 8 || this.game.player.action == 15 || this.game.player.action == 13) ? 2 : 1)))) {
					this.game.player.hurt = true;
					this.removed = true;
					this.game.addEffect(new Element(this.x, this.y, 0, 0, 0, 0, false,
							7, 0, 0, this.game));
				}
				return;
			case 6:
				if (!this.removed && isStruck()) {
					this.removed = true;
					this.game.addEffect(new Element(this.x, this.y, 0, 0, 0, 0, false,
							7, 0, 0, this.game));
					return;
				}
				if (!this.game.player.hurt && !this.removed && !this.exploding
						&& GameCanvas.intersects(this.x, this.y, this.width, this.height,
								this.game.player.x,
								(this.game.player.y + ((this.game.player.action == 8 || this.game.player.action == 15 || this.game.player.action == 13) ? this.game.player.height / 2 : 0)),
								this.game.player.width,
								(this.game.player.height / ((this.game.player.action == 8 || this.game.player.action == 15 || this.game.player.action == 13) ? 2 : 1)))) {
					this.game.player.hurt = true;
					this.removed = true;
					this.game.addEffect(new Element(this.x, this.y, 0, 0, 0, 0, false,
							7, 0, 0, this.game));
				}
				return;
			case 9:
				if (this.game.player.hurt || this.removed || this.frame != 0)
					break;
				if (GameCanvas.intersects(this.x, this.y + 12, this.width, this.height,
								this.game.player.x,
								(this.game.player.y + ((this.game.player.action == 8) ? this.game.player.height / 2 : 0)),
								this.game.player.width,
								(this.game.player.height / ((this.game.player.action == 8) ? 2 : 1)))) {
					this.game.player.hurt = true;
					this.game.playerHealth -= 5;
				}
				return;
			case 10:
				if (!this.game.player.hurt && !this.removed) {
					if (GameCanvas.intersects(this.x, this.y + 12, this.width, this.height,
									this.game.player.x,
									(this.game.player.y + ((this.game.player.action == 8) ? this.game.player.height / 2 : 0)),
									this.game.player.width,
									(this.game.player.height / ((this.game.player.action == 8) ? 2 : 1)))) {
						this.game.playerHealth = 0;
					}
					return;
				}
				break;
			// Only the bottom 24 pixels below height can hurt. The player's checked height is
			// halved, or quartered during action 8.
			case 8:
				if (!this.game.player.hurt && !this.removed && !this.exploding
						&& GameCanvas.intersects(this.x, this.y + this.height, this.width, 24,
								this.game.player.x,
								(this.game.player.y + ((this.game.player.action == 8) ? this.game.player.height / 2 : 0)),
								this.game.player.width,
								(this.game.player.height / ((this.game.player.action == 8) ? 4 : 2)))) {
					this.game.player.hurt = true;
					this.game.playerHealth -= 5;
				}
				// Pushes the player out to the nearer side.
				if (GameCanvas.intersects(this.game.player.x, this.game.player.y,
								this.game.player.width, this.game.player.height, this.x,
								this.y, this.width, (this.height + 24))) {
					if (this.game.player.x < this.x)
						this.game.player.x = this.x - this.game.player.width;
					else
						this.game.player.x = this.x + this.width;
				}
				return;
			// A player shot hits the first live enemy in array order for 10 damage. When damage
			// reaches hitPoints, it scores 100 and resets the enemy's action (type below 2 → 0,
			// type 3 → 4, type 2 unchanged) and its frame. The shot is always used up on a hit.
			case 0:
				for (int i = 0; i < this.game.enemies.length; i++) {
					if (this.game.enemies[i] != null && !this.game.enemies[i].dead
							&& GameCanvas.intersects(this.x, this.y, this.width, this.height, this.game.enemies[i].x, this.game.enemies[i].y, this.game.enemies[i].width, this.game.enemies[i].height)) {
						this.game.enemies[i].damage += 10;
						if (this.game.enemies[i].damage >= this.game.enemies[i].hitPoints) {
							this.game.enemies[i].dead = true;
							this.game.score += 100;
							if (this.game.enemies[i].type < 2)
								this.game.enemies[i].action = 0;
							else if (this.game.enemies[i].type == 3)
								this.game.enemies[i].action = 4;
							this.game.enemies[i].frame = 0;
						}
						this.game.addEffect(new Element(this.x, this.y, 0, 0, 0, 0, false, 7, 0, 0, this.game));
						this.removed = true;
						return;
					}
				}
				break;
			default:
				return;
			}
		} catch (Exception exception) {
			System.out.println("err in elements type " + this.type
					+ " checkCollison>>" + exception);
		}
	}

	// True when the player's attack reaches this element.
	private boolean isStruck() {
		// Only attack actions 25, 26 and 27 strike, and each only on one frame (2, 5 and 2). The
		// strike box is 2×width wide, ahead of the player, and raised 12. For x 100 and width 20,
		// facing right covers 120..160 and facing left 60..100.
		switch (this.game.player.action) {
			default:
				break;
			case 25:
				if (this.game.player.frame == 2 && GameCanvas.intersects((this.game.player.direction > 0 ? (this.game.player.x + this.game.player.width) : (this.game.player.x - (this.game.player.width << 1))), (this.game.player.y - 12), this.game.player.width << 1, this.game.player.height, this.x, this.y, this.width, this.height))
					return true;
				break;
			case 26:
				if (this.game.player.frame == 5 && GameCanvas.intersects((this.game.player.direction > 0 ? (this.game.player.x + this.game.player.width) : (this.game.player.x - (this.game.player.width << 1))), (this.game.player.y - 12), this.game.player.width << 1, this.game.player.height, this.x, this.y, this.width, this.height))
					return true;
				break;
			case 27:
				if (this.game.player.frame == 2 && GameCanvas.intersects(
								(this.game.player.direction > 0 ? (this.game.player.x + this.game.player.width) : (this.game.player.x - (this.game.player.width << 1))),
								(this.game.player.y - 12), this.game.player.width << 1,
								this.game.player.height, this.x, this.y,
								this.width, this.height))
					return true;
				break;
		}
		return false;
	}

}
