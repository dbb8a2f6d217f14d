package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.protocol.SchedulerServer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Interface com eventos para monitacao do protocolo.
 */
public interface ProtocolListener {

	/**
	 * The console client reads okToRestartProcess true as starting as the active node and false as
	 * starting as passive.
	 */
	public void onStartExecution(NodeLocal nodeLocal,
			boolean okToRestartProcess);

	/**
	 * Metodo que sinaliza o objetivo de tranferir o controle para outro node.
	 * Nesse ponto nenhum pacote foi enviado para outros nodes.
	 * 
	 * @param schedulerServer
	 * @param okToRestartProcess
	 */
	public void beforeTransferControl(SchedulerServer schedulerServer,
			boolean okToRestartProcess);

	/**
	 * Metodo chamado quando o node eh passivo
	 * 
	 * @param okToRestartProcess
	 *            Transferencia de controle eh possivel
	 */
	public void onChangeToPassive(NodeLocal node, boolean okToRestartProcess);

	/**
	 * Metodo chamado quando o node foi para estado ativo
	 * 
	 * @param okToRestartProcess
	 *            Indica se eh de um novo jogo ou continuacao do jogo
	 */
	public void onChangeToActive(NodeLocal node, boolean okToRestartProcess);

	/**
	 * Metodo chamado para pegar controle nao desligando a aplicacao somente
	 * indo para estado ativo.
	 */
	public void beforeGetControl(NodeLocal node);

	/**
	 * Metodo chamado quando todos os nodes receberam a config. estatica.
	 * 
	 * @param configData
	 *            Dados de configuracao estaticos existentes no servidor.
	 */
	public void afterReceiveAllInitConfigData(ByteBuffer configData);

	/**
	 * Metodo chamado apos receber configuracao dinamica dos nodes existentes.
	 * 
	 * @param nodes
	 *            Dados de configuracao dinamicos.
	 */
	public void afterReceiveAllNodesData(List<Node> nodes);

	/**
	 * The console client does nothing here.
	 */
	public void onStartProtocol(NodeLocal nodeLocal);

	/**
	 * The console client ignores both down events.
	 */
	public void onServerDown(Node node);

	public void onClientDown(Node node);

	/**
	 * Metodo chamado quando versao do pmpr eh invalida entre os nodes
	 * 
	 * @param disapproval
	 *            Node local
	 * @param resultNode
	 *            Node remoto
	 */
	public void onInvalidVersionDetected(NodeLocal disapproval,
			Node resultNode);

	/**
	 * Metodo chamado apos carregar os dados dinamicos assim que o node ganhou o
	 * controle da aplicacao.
	 */
	public void afterLoadDynamicData();

	/**
	 * Metodo chamado antes da sessao ser encerrada
	 * 
	 * @param nodeLocal
	 */
	public void beforeSessionClosed(NodeLocal nodeLocal);

	/**
	 * Metodo que deve retornar todos os pacores pertinentes ao jogo.
	 */
	public FileDataVO[] getPacks();

	/**
	 * The console client leaves the map untouched.
	 */
	public void checkIfPacksUpdate(Map<String, FileDataVO> packsToUpdate);

	/**
	 * The console client returns 0 here and copies nothing in copyPacksToSend, so the two stay
	 * consistent.
	 */
	public long getPacksToSendByteSize(Map<String, FileDataVO> packsToUpdate);

	/**
	 * Writes pack content into buff for the given map. The console client writes nothing.
	 */
	public void copyPacksToSend(ByteBuffer buff,
			Map<String, FileDataVO> packsToSend);

	public void copyPacksToSendUpdated(ByteBuffer buff,
			Map<String, FileDataVO> packsToSendUpdated);

	/**
	 * The console client returns an empty map.
	 */
	public Map<String, FileDataVO> savePacks(ByteBuffer configData);

	/**
	 * The console client returns 0 for every pack query.
	 */
	public long getPackSize(String key);

	public long getPackSizeUpdated(String key, Long updateLocalToRemotePacks);

	public long getPackDate(String entry);

	/**
	 * The console client does nothing on this notification.
	 */
	public void finishedExecutionNotification(NodeLocal nodeLocal);

	/**
	 * Implementations may end the process here, since the console client calls System.exit.
	 */
	public void onFinishExecution(NodeLocal nodeLocal);
}
