package com.garbenia.games.capsracing.niveis.logic.players;

import java.nio.ByteBuffer;

/**
 * Responsável por gerar o snapshot de um determinado estado do jogo.
 * 
 */
public interface GameSnapshot<L> {

    /**
     *
     * @param tpf interval time of frame.
     * @param relevantObject the object to take your snapshot.
     */
    float takeSnapshot(float tpf, L relevantObject);

    /**
     * Captura dados a partir de um relevantObject.
     * 
     * @param tpf interval time of frame.
     * @param relevantObject objeto a partir do qual é colhido os dados.
     */
    void getSnapshot(float tpf, L relevantObject);

    /**
     * Exporta os dados para um buffer, para serem trasmitidos.
     * 
     * @param buffer buffer onde os dados são escritos.
     * @return the buffer.
     */
    ByteBuffer exportTo(ByteBuffer buffer);

    /**
     * Carrega os dados para atualizar o estado do jogo.
     * 
     * @param buffer com os dados recebidos via network.
     * @return true se o buffer não estava desatualizado.
     */
    boolean importFrom(ByteBuffer buffer);

    /**
     * Libera recursos desnecessários para que a JVM aguarde até requerer memória
     * e chame o garbage coleector (GC).
     */
    void dispose();

    /**
     * Este método deve ser chamado immediatament após o recebimento dos {@link #importFrom(ByteBuffer)}
     * dados e antes de {@link #getSnapshot(float, Object) obter os dados}.<br/>
     * Fazer isso habilita o <i>client side prediction</i> (CSP), basicamente
     * para que o jogo não fique estagnado quando da recepção de dados de rede.
     * 
     */
    void resetFrameCount();

}
