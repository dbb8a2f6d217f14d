/*
 * Item-click listener base holding a target for subclasses, which dispose sets to null.
 */
package view;

import android.widget.AdapterView;

public abstract class OnItemClickListenerCallback<T> implements
		AdapterView.OnItemClickListener {

	protected T target;

	public OnItemClickListenerCallback(T target) {
		this.target = target;
	}

	public void dispose() {
		this.target = null;
	}

}
