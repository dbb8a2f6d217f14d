package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.logic.None;
import com.garbenia.games.core.logic.GameLogic;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.TpfHelper;
import com.garbenia.protocolo.pmpr.common.NodeLocal;

/**
 * Jogador que controla a partida
 * 
 */
public class GamePlayer implements PlayerType {

	/** Level corrente **/
	private AbstractLevel level;

	/** Configuração da lógica corrente */
	private LogicVO logicCfg;

	/** Lógica ativa **/
	private GameLogic activeLogic;

	/**
	 * Criar um novo jogador para a partida
	 * 
	 * @param level
	 *            Level corrente
	 */
	public GamePlayer(AbstractLevel level) {
		this.level = level;
		this.logicCfg = this.level.getLogicCfg();
		// Starts with the None logic until changeLogic replaces it.
		activeLogic = None.getInstance(this.logicCfg);
	}

	@Override
	public void update(float tpf) {

		tpf = TpfHelper.validateTpf(tpf);
		// When checkLogicChange returns false the whole frame is skipped, network update included.
		if (level.checkLogicChange()) {
			MultiplayerControl mpc = logicCfg.app.getMultiplayerControl();
			NodeLocal node = mpc.getNodeLocal();

			// Atualizar a lógica
			activeLogic.processEvent(tpf);

			// Processar level
			level.updateLevel(tpf);

			// Se não estiver singleplayer
			if (!mpc.isSinglePlayer()) {
				// Only in multiplayer, and only after logic and level have processed this frame.
				node.update(tpf, mpc);
				mpc.checkChangeState();
			}
		}
	}

	@Override
	public void dispose() {
		// update must not be called after dispose, since level is cleared.
		level = null;
		logicCfg = null;
		activeLogic = null;
	}

	@Override
	public void changeLogic(GameLogic logic) {
		activeLogic = logic;
	}

	@Override
	public GameLogic getLogic() {
		return activeLogic;
	}

}
