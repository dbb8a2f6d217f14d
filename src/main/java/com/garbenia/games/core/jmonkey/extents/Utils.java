package com.garbenia.games.core.jmonkey.extents;

import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.input.InputManager;
import com.jme3.math.Vector2f;
import com.jme3.renderer.Camera;

/**
 * Helpers that turn the jME cursor position into the touch-style screen position the game expects.
 */
public class Utils {
	/**
	 * Espelha a posição do cursor em relação ao centro da tela, a menos que
	 * AbstractLevel.INV_VET_AXIS esteja ativo
	 */
	public static Vector2f cursorToTouchPos(InputManager inputManager,
			Camera cam) {
		Vector2f pos = new Vector2f();
		pos.setX(cam.getWidth() / 2f);
		pos.setY(cam.getHeight() / 2f);
		// With the flag set, subtracting and re-adding the centre leaves the cursor position
		// unchanged.
		if (AbstractLevel.INV_VET_AXIS) {
			pos = inputManager.getCursorPosition().subtract(pos).add(pos);
		} else {
			// Otherwise the cursor is mirrored through the screen centre (2*centre - cursor), e.g.
			// an 800x600 screen with cursor (500,100) gives (300,500).
			pos = inputManager.getCursorPosition().subtract(pos).negate()
					.add(pos);
		}

		return pos;
	}

	/**
	 * Espelha a posição do cursor em relação ao centro da tela, a menos que
	 * AbstractLevel.INV_VET_AXIS esteja ativo, reutilizando os vetores dados
	 */
	public static Vector2f cursorToTouchPos(InputManager inputManager,
			Camera cam, Vector2f cursorPos, Vector2f dest) {
		// dest ends up holding the screen centre. The result is written into cursorPos, and
		// cursorPos is the vector returned, not dest.
		VectorHelper.resetVector(dest);
		Vector2f pos = dest;
		pos.setX(cam.getWidth() / 2f);
		pos.setY(cam.getHeight() / 2f);
		VectorHelper.resetVector(cursorPos);
		// Copying first keeps the Local operations below from changing the InputManager's own
		// cursor vector.
		VectorHelper.copy(inputManager.getCursorPosition(), cursorPos);
		if (AbstractLevel.INV_VET_AXIS) {
			pos = cursorPos.subtractLocal(pos).addLocal(pos);
		} else {
			pos = cursorPos.subtractLocal(pos).negateLocal().addLocal(pos);
		}

		return pos;
	}
}
