/*
 * Lazily created singleton comparator that orders session clients by user, ignoring case.
 */
package com.garbenia.protocolo.pmpr.sessao;

import java.util.Comparator;

public class SessionClientComparator implements Comparator<SessionClient> {

	private static SessionClientComparator comparator;
	
	private SessionClientComparator(){};

	synchronized public static SessionClientComparator getInstance() {
		if (comparator == null) {
			comparator = new SessionClientComparator();
		}
		return comparator;
	}

	@Override
	public int compare(SessionClient c1, SessionClient c2) {
		// Null users sort last: a null user against "bob" gives 1, "bob" against null gives -1,
		// and two nulls give 0.
		return (c1.getUser() == null && c2.getUser() == null) ? 0
				: ((c1.getUser() == null) ? 1 : (c2.getUser() == null) ? -1
						: c1.getUser().compareToIgnoreCase(c2.getUser()));
	}

}
