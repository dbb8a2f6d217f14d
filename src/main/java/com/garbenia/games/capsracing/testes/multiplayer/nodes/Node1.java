/*
 * Launches one multiplayer client. main fills a ConfigMultiPlayerVO with host, port, player name,
 * sound setting, texture paths, level id and a guest list. It then appends a suffix to the static
 * Constants.CONFIG_DIR_VERSION and only after that calls start on a new
 * CapsRacingMultiplayerTeste. Of the five node launchers, only this one sets a guest list, naming
 * client_2 and client_3.
 */
package com.garbenia.games.capsracing.testes.multiplayer.nodes;

import com.garbenia.games.capsracing.testes.multiplayer.CapsRacingMultiplayerTeste;
import com.garbenia.games.capsracing.testes.multiplayer.ConfigMultiPlayerVO;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Classe que inicia um no cliente
 * 
 * 
 */
public class Node1 {

	public static void main(String[] args) {

		CapsRacingMultiplayerTeste game = new CapsRacingMultiplayerTeste();

		ConfigMultiPlayerVO config = new ConfigMultiPlayerVO();

		config.setHost("localhost");

		config.setPort("4080");

		config.setName("client_1");

		config.setConfig(3, 1, 1);

		config.disableSound();

		TexturePathVO paths = new TexturePathVO();

		// The four texture files are absolute paths on a Windows drive, so the launcher only runs
		// where they exist; this node uses the set ending in _0.
		paths.setCapTextBodyGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_body_external_grid_0.png");
		paths.setCapTextBodyPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_body_0.png");
		paths.setCapTextPrintGridPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_top_grid_0.png");
		paths.setCapTextPrintPath("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing\\cap_text_print_0.png");

		config.setPaths(paths);

		config.setLevelId(1);

		List<String> guestList = new ArrayList<String>();

		guestList.add("client_2");
		guestList.add("client_3");

		config.setGuestList(guestList);

		// This must come before start so that start reads the suffixed value. Because it is a
		// static +=, a second main call in the same JVM would append ".1" again.
		Constants.CONFIG_DIR_VERSION += ".1";

		game.start(config);

	}

}
