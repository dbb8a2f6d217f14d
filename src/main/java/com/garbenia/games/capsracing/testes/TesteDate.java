/*
 * Parses two timestamps with one pattern, prints both back, then prints their difference in
 * milliseconds, formatted twice by DateTimeHelper.
 */
package com.garbenia.games.capsracing.testes;

import com.garbenia.games.core.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TesteDate {

	public static void main(String[] args) throws ParseException {
		
		 SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy hh:mm:ss.SSS a");
	        String dateInString = "22-01-2015 10:15:25.110 AM";
	        Date date1 = formatter.parse(dateInString);
	        System.out.println("Date : " + formatter.format(date1));
	 
	        // Lenient parsing accepts hour 20 in the 1-12 hh field with AM and rolls it to 20:25
	        // that day, so the difference is 10:10:30.011.
	        dateInString = "22-01-2015 20:25:55.121 AM";
	        Date date2 = formatter.parse(dateInString);
	        System.out.println("Date : " + formatter.format(date2));
	        
	        Calendar.getInstance();
	        
	        System.out.println("diff time : " + DateTimeHelper.getHMSSSUnits(date2.getTime() - date1.getTime()));
	        System.out.println("diff time : " + DateTimeHelper.getHMSSSDoubleDot(date2.getTime() - date1.getTime()));
	}
}
