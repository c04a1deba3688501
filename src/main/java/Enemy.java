import javax.microedition.lcdui.Graphics;

/**
 * An enemy standing in the level, updated and drawn once per draw. Alive it throws at the player
 * every 40 frames; bolts kill it, and dead it counts frame up until the canvas frees its slot.
 */
public final class Enemy {
	private GameCanvas game;

	public int x;

	public int y;

	public int width = 24;

	public int height = 48;

	public byte type;

	public byte action = 1;

	public byte frame;

	public boolean dead;

	public int damage;

	public int hitPoints = 20;

	private int timer;

	public Enemy(int x, int y, int type, GameCanvas game) {
		this.game = game;
		this.x = x;
		this.y = y;
		this.type = (byte) type;
	}

	public final void draw(Graphics graphics) {
		try {
			if (this.dead)
				this.frame++;
			else if (++this.timer % 40 == 0) {
				// Types 0 and 1 throw a thin projectile (type 1), types 2 and 3 a larger one
				// (type 6), toward the player.
				int dx = this.game.player.x < this.x ? -6 : 6;
				int w = this.type < 2 ? 8 : 16;
				this.game.addElement(new Element(dx < 0 ? this.x - w : this.x + this.width, this.y + 12, w,
						this.type < 2 ? 2 : 8, dx, 0, false, this.type < 2 ? 1 : 6, 0, 0, this.game));
			}
			this.game.drawSprite(graphics, this.dead && this.action == 0 ? 19
					: (this.dead && this.action == 4 ? 20 : 15 + this.type), 0, this.x, this.y);
		} catch (Exception exception) {
			System.out.println("err in enemy draw " + exception);
		}
	}
}
