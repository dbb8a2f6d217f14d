/*
 * Fills a Spinner with years as strings, newest first, from yearEnd down to yearInit, drawn in a
 * cached LuckiestGuy typeface. The closed spinner also uses itemSelectedSize as its text size,
 * while dropdown rows keep the size from their layout.
 */
package com.garbenia.games.capsracing.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.capsracing.R;
import com.garbenia.games.android.fonts.TypeFaceCached;

import java.util.Calendar;

public class SpinnerHelper {
	public static void configSpinnerYear(Context ctx, Spinner spinner, int yearInit, int yearEnd, float itemSelectedSize) {
		Calendar.getInstance();
		
		// Range is inclusive, e.g. 2000 to 2003 gives four entries "2003", "2002", "2001", "2000";
		// a yearEnd below yearInit - 1 gives a negative size and the array allocation throws.
		int listSize = yearEnd - yearInit + 1;
		final String[] meuVetor = new String[listSize];
		int year = yearEnd;
		for (int idx = 0; idx < listSize; idx++){
			meuVetor[idx] = String.valueOf(year);
			year--;
		}

		final Typeface tf = TypeFaceCached.getTypeFace(ctx, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		final float itemSelSize = itemSelectedSize;
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(ctx, R.layout.simple_spinner_item, meuVetor) {
			
			public View getView(int position, View convertView, ViewGroup parent) {
			    View v = super.getView(position, convertView, parent);
			    ((TextView) v).setTypeface(tf);
			    ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSelSize);
			    return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
			    View v = super.getDropDownView(position, convertView, parent);
			    ((TextView) v).setTypeface(tf);
			    return v;
			}
			
		};
		
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
}
