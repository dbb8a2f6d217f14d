/*
 * Launches the client named client_3 against localhost port 4080 with sound disabled. Like Node1
 * it sets level id 1, but it gives no guest list. It appends ".3" to the static
 * Constants.CONFIG_DIR_VERSION before calling start, so start reads the suffixed value.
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
public class Node3 {

	public static void main(String[] args) {

		CapsRacingMultiplayerTeste game = new CapsRacingMultiplayerTeste();

		ConfigMultiPlayerVO config = new ConfigMultiPlayerVO();

		config.setHost("localhost");

		config.setPort("4080");

		config.setName("client_3");

		config.setConfig(3, 1, 1);

		config.disableSound();

		TexturePathVO paths = new TexturePathVO();

		// This node uses the texture set ending in _3; Node4 and Node5 point at these same four
		// files.
		paths.setCapTextBodyGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_body_external_grid_3.png");
		paths.setCapTextBodyPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_body_3.png");
		paths.setCapTextPrintGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_top_grid_3.png");
		paths.setCapTextPrintPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_print_3.png");

		config.setPaths(paths);

		config.setLevelId(1);

		// As a static +=, this runs once per main call; calling main again in the same JVM would
		// append the suffix a second time.
		Constants.CONFIG_DIR_VERSION += ".3";

		game.start(config);

	}

}
