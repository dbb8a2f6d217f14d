package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.handlers.BackgroundMusicHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.util.Callback;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioRenderer;
import com.jme3.input.FlyByCamera;
import com.jme3.input.InputManager;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Interface para acessos comuns a aplicativos de jogos
 * 
 */
public interface GameApp {

	/**
	 * Recupera o texto localizado para o locale corrente
	 * 
	 * @param key
	 *            Chave do texto
	 * @return Texto localizado para o locale corrente
	 */
	public String getMsgKey(int key);

	/**
	 * Troca o comportamento do mouse para não interferir se o score ou outro
	 * elemento de tela estiver em foco.
	 * */
	public void changeToNoneLogic();

	/**
	 * Habilita som globalmente
	 */
	public void enableSound();

	/**
	 * Desativa o som globalmente
	 */
	public void disableSound();

	/**
	 * Indica se o som está habilitado
	 * 
	 * @return Indica se o som está habilitado
	 */
	public boolean isSoundEnabled();

	/**
	 * Indica se existe replay files
	 * 
	 * @return Indica se existe replay files
	 */
	public boolean existsReplayFiles();

	/**
	 * Recupera o caminho do último arquivo de replay gravado
	 * 
	 * @return Caminho do último arquivo de replay gravado
	 */
	public String getNewReplayFile();

	/**
	 * Executa um replay
	 * 
	 * @param selFile
	 *            Arquivo de replay escolhido
	 * @param victoryListener
	 *            Método executado ao completar o level
	 * @param multiplayer
	 *            Indica se é um multiplayer ou não
	 */
	public void playFile(String selFile, Callback<BaseLevel> victoryListener, boolean multiplayer);

	/**
	 * Para o jogo corrente e toca o vídeo de saída
	 * 
	 * @param introVideo
	 *            Vídeo de saída
	 */
	public void stopGameAndPlayVideo(String introVideo);

	/**
	 * Para o jogo corrente e toca o vídeo de saída
	 * 
	 * @param introVideo
	 *            Vídeo de saída
	 * @param listener
	 *            Opcional. Listener para término do vídeo.
	 */
	public void stopGameAndPlayVideo(String introVideo, Callback<BaseLevel> listener);

	/**
	 * Recupera os replay files
	 * 
	 * @return Replay files
	 */
	public File[] getReplayFiles();

	/**
	 * Leave level and go back to intro main menu
	 */
	public void leaveLevel();

	/**
	 * Pausa o level corrente
	 */
	public void pauseLevel();

	/**
	 * Volta a ativar o jogo em caso de ter sido pausado anteriormente
	 */
	public void unPauseLevel();

	/**
	 * Pausa o level e esconde se o caso
	 */
	public void pauseLevelAndHide();

	/**
	 * Recupera o atual level
	 * 
	 * @return Atual level
	 */
	public BaseLevel getLevel();

	/**
	 * Recupera o gerenciador de threads
	 * 
	 * @return Gerenciador de threads
	 */
	public LoadingManager getLoadingManager();

	/**
	 * Recupera o estado de visibilidade do level
	 * 
	 * @return Estado de visibilidade do level
	 */
	public boolean isLevelVisible();

	/**
	 * Configura um novo estado para setar permissão de entrada no level
	 * 
	 * @param bloqueado
	 *            Se o usuário está bloqueado ou não
	 */
	public void setPlayerBlocked(boolean bloqueado);

	/**
	 * Prepara o jogo para ser iniciado, carregando textures, geometrias e
	 * objetos de lógica
	 */
	public void prepareToStartGame();

	/**
	 * Start a new level. Play the video before playing the game
	 * 
	 * @param level
	 *            Número do level, iniciando em 0
	 */
	public void startLevel(int level);

	/**
	 * Start a new level and choose the number of players
	 * 
	 * @param level
	 *            Número do level, iniciando em 0
	 * @param playesNum
	 *            Número de jogadores
	 * @param multiplayer
	 *            Indica se é multiplayer ou não
	 */
	public void startLevel(int level, int playesNum, boolean multiplayer);

	/**
	 * Starts a new race using this thexture and if it can skip all screens
	 * 
	 * @param level
	 *            Level to start
	 * @param playerCount
	 *            Count of players
	 * @param noVideo
	 *            Skip video or not
	 * @param tex
	 *            Textures
	 */
	public void startLevel(int level, int playerCount, boolean noVideo, TexturePathVO tex);

	/**
	 * Start a new level
	 * 
	 * @param level
	 *            Número do level, iniciando em 0
	 * @param playVideo
	 *            Se deve tocar o video intro
	 */
	public void startLevel(int level, boolean playVideo);

	/**
	 * Definir localidade dos ouvidos do player
	 */
	public void setPlayerEarsLocation();

	/**
	 * Recuperar o gerenciador de estados
	 * 
	 * @return Gerenciador de estados
	 */
	public AppStateManager getStateManager();

	/**
	 * Bloquear input do usuário durante processamento
	 * 
	 * @param lockInput
	 *            Se true, entrada do usuário é bloqueada
	 */
	public void setUserInputBlocked(boolean lockInput);

	/**
	 * Indica se está com entradas bloqueadas ou não
	 * 
	 * @return Indica se está bloqueado ou não
	 */
	public boolean isUserInputBlocked();

	/**
	 * Set new Main DAO (already started)
	 * 
	 * @param gameDAO
	 *            DAO
	 */
	public void setGameDAO(GameDAO gameDAO);

	/**
	 * Recuperar o gerenciador de render
	 * 
	 * @return Uma instância de renderManager
	 */
	public RenderManager getRenderManager();

	/**
	 * Executar tarefas dentro da thread em OpenGL, semelhante ao Update
	 * 
	 * @param callable
	 *            Tarefa a ser executada
	 * @return Resultado da execução
	 */
	public <V> Future<V> enqueue(Callable<V> callable);

	/**
	 * Recuperar a câmera principal usada no aplicativo
	 * 
	 * @return Câmera principal do aplicativo
	 */
	public Camera getCamera();

	/**
	 * Recuperar o nó raiz
	 * 
	 * @return Nó raiz
	 */
	public Node getRootNode();

	/**
	 * Recupera o port view
	 * 
	 * @return port view
	 */
	public ViewPort getViewPort();

	/**
	 * Recupera o gerenciador de áudio
	 * 
	 * @return Gerenciador de áudio
	 */
	public AudioRenderer getAudioRenderer();

	/**
	 * Obter o manipulador de música de fundo
	 * 
	 * @return Manipulador de música de fundo
	 */
	public BackgroundMusicHandler getBackgroundMusicHandler();

	/**
	 * Recuperar nó do GUI
	 * 
	 * @return Nó do GUI
	 */
	public Node getGuiNode();

	/**
	 * Recuperar instância da câmera de vôo
	 * 
	 * @return Instância da câmera de vôo
	 */
	public FlyByCamera getFlyByCamera();

	/**
	 * Recuperar o gerenciador de input
	 * 
	 * @return Gerenciador de input
	 */
	public InputManager getInputManager();

	/**
	 * Recuperar o gerenciador de assets do jME3
	 * 
	 * @return Gerenciador de assets
	 */
	public AssetManager getAssetManager();

	/**
	 * Recuperar o gerenciador de multiplayer
	 * 
	 * @return Gerenciador de multiplayer
	 */
	public MultiplayerControl getMultiplayerControl();

}
