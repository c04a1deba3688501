import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player, updated and drawn once per draw. Actions: 0 standing or walking, 8 crouching, 25,
 * 26 and 27 the three strikes, whose frame counts up from 0.
 */
public final class Warrior {
	private GameCanvas game;

	public int x = 24;

	public int y = 96;

	public int width = 24;

	public int height = 48;

	public byte direction = 1;

	public byte action;

	public byte frame;

	public boolean hurt;

	public boolean locked;

	private byte hurtFrames;

	private byte nextStrike = 25;

	// Counts the frames of a hold on the boss, from GAME_B until the boss gets up at 60.
	private byte holdFrames;

	public Warrior(GameCanvas game) {
		this.game = game;
	}

	// A key pressed while playing: GAME_A throws a bolt, FIRE strikes and GAME_B holds the boss.
	public final void press(int key) {
		if (key == Canvas.GAME_A)
			this.game.addElement(new Element(this.direction > 0 ? this.x + this.width : this.x - 8,
					this.y + 16, 8, 2, 8 * this.direction, 0, false, 0, 0, 0, this.game));
		else if (this.action >= 25 || this.locked)
			return;
		else if (key == Canvas.FIRE) {
			this.action = this.nextStrike;
			this.frame = 0;
			this.nextStrike = (byte) (this.nextStrike == 27 ? 25 : this.nextStrike + 1);
		} else if (key == Canvas.GAME_B && this.game.boss != null && this.game.boss.health > 0
				&& this.game.boss.state == 0) {
			this.locked = true;
			this.holdFrames = 0;
			this.game.boss.setState((byte) 2);
		}
	}

	private void update() {
		if (this.hurt && ++this.hurtFrames > 20) {
			this.hurt = false;
			this.hurtFrames = 0;
		}
		if (this.locked || this.holdFrames > 0) {
			switch (++this.holdFrames) {
			case 12:
				this.game.boss.setState((byte) 3);
				break;
			case 24:
				this.game.boss.setState((byte) 4);
				break;
			case 36:
				this.game.boss.setState((byte) 6);
				break;
			case 48:
				this.locked = false;
				break;
			case 60:
				this.game.boss.setState((byte) 0);
				this.holdFrames = 0;
				break;
			}
		}
		if (this.game.gameState != 0)
			return;
		if (this.action >= 25) {
			this.frame++;
			// The hit frames are 2, 5 and 2; the boss always stands to the right.
			Boss boss = this.game.boss;
			if (this.frame == (this.action == 26 ? 5 : 2) && this.direction == 1 && boss != null
					&& boss.health > 0 && (boss.state == 0 || boss.state == 1 || boss.state == 7))
				boss.setState((byte) 5);
			if (this.frame >= (this.action == 26 ? 7 : 4))
				this.action = 0;
			return;
		}
		this.action = (byte) ((this.game.heldKeys & 1 << Canvas.DOWN) != 0 ? 8 : 0);
		if (this.locked)
			return;
		if ((this.game.heldKeys & 1 << Canvas.LEFT) != 0) {
			this.direction = -1;
			this.x = Math.max(0, this.x - 4);
		} else if ((this.game.heldKeys & 1 << Canvas.RIGHT) != 0) {
			this.direction = 1;
			// Past the middle of the screen, the view moves instead, while the map goes on.
			if (this.game.mode == 0 && this.x + (this.width >> 1) >= GameCanvas.screenWidth >> 1
					&& this.game.viewX + GameCanvas.screenWidth < this.game.map[0].length * 24)
				this.game.scroll();
			// The boss stands 10 + 2 * width to the right and stays on the screen.
			else
				this.x = Math.min(GameCanvas.screenWidth - (this.game.boss != null
						? this.game.boss.width + 10 + (this.width << 1) : this.width), this.x + 4);
		}
	}

	public final void draw(Graphics graphics) {
		try {
			this.update();
			// Blinks while hurt.
			if (this.hurt && this.hurtFrames % 2 == 1)
				return;
			int region = this.action == 8 ? 1 : (this.action >= 25 ? this.action - 23 : 0);
			int index = region << 2;
			// Drawn on its feet, reaching forward from its back.
			this.game.drawSprite(graphics, region, this.direction < 0 ? 2 : 0,
					this.direction < 0 ? this.x + this.width - this.game.spriteRects[index + 2] : this.x,
					this.y + this.height - this.game.spriteRects[index + 3]);
		} catch (Exception exception) {
			System.out.println("err in warrior draw " + exception);
		}
	}
}
