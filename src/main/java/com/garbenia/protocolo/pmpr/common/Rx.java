/*
 * Receives a payload from a named origin over a reliable or unreliable channel.
 */
package com.garbenia.protocolo.pmpr.common;

public interface Rx {

	public void receiveReliableMessage(String origem, byte[] data);

	public void receiveUnreliableMessage(String origem, byte[] data);
}
