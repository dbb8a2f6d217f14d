/*
 * Launches the client named client_4 against localhost port 4080 with sound disabled. It sets no
 * level id and no guest list, so those keep the fresh ConfigMultiPlayerVO values. It then appends
 * a suffix to the static Constants.CONFIG_DIR_VERSION and calls start.
 */
package com.garbenia.games.capsracing.testes.multiplayer.nodes;

import com.garbenia.games.capsracing.testes.multiplayer.CapsRacingMultiplayerTeste;
import com.garbenia.games.capsracing.testes.multiplayer.ConfigMultiPlayerVO;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.util.Constants;

/**
 * 
 *         Classe que inicia um no cliente
 * 
 * 
 */
public class Node4 {

	public static void main(String[] args) {

		CapsRacingMultiplayerTeste game = new CapsRacingMultiplayerTeste();

		ConfigMultiPlayerVO config = new ConfigMultiPlayerVO();

		config.setHost("localhost");

		config.setPort("4080");

		config.setName("client_4");

		config.setConfig(3, 1, 1);

		config.disableSound();

		TexturePathVO paths = new TexturePathVO();

		// This node reuses the _3 texture files that Node3 and Node5 also load.
		paths.setCapTextBodyGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_body_external_grid_3.png");
		paths.setCapTextBodyPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_body_3.png");
		paths.setCapTextPrintGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_top_grid_3.png");
		paths.setCapTextPrintPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_print_3.png");

		config.setPaths(paths);

		// This appends ".3", the same suffix Node3 and Node5 append, and must precede start for
		// start to see it.
		Constants.CONFIG_DIR_VERSION += ".3";

		game.start(config);

	}

}
