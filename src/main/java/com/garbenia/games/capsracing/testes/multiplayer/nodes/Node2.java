/*
 * Launches the client named client_2 against the same localhost port 4080 as the other node
 * launchers. It is the only launcher that enables sound. It sets neither a level id nor a guest
 * list, so those stay at whatever a fresh ConfigMultiPlayerVO holds. Its version suffix is
 * appended to the static Constants field before start is called.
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
public class Node2 {

	public static void main(String[] args) {

		CapsRacingMultiplayerTeste game = new CapsRacingMultiplayerTeste();

		ConfigMultiPlayerVO config = new ConfigMultiPlayerVO();

		config.setHost("localhost");

		config.setPort("4080");

		config.setName("client_2");

		config.setConfig(3, 1, 1);

		config.enableSound();

		TexturePathVO paths = new TexturePathVO();

		// This node uses the texture set ending in _1, separate from client_1's _0 files.
		paths.setCapTextBodyGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_body_external_grid_1.png");
		paths.setCapTextBodyPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_body_1.png");
		paths.setCapTextPrintGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_top_grid_1.png");
		paths.setCapTextPrintPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_print_1.png");

		config.setPaths(paths);

		// This changes static state shared by everything in the JVM, and it must happen before
		// start for start to see ".2".
		Constants.CONFIG_DIR_VERSION += ".2";

		game.start(config);

	}

}
