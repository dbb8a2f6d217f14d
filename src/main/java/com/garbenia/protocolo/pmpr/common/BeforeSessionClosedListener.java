/*
 * Single-method callback that receives a NodeLocal instance through execute.
 */
package com.garbenia.protocolo.pmpr.common;

public interface BeforeSessionClosedListener {
	public void execute(NodeLocal node);
}
