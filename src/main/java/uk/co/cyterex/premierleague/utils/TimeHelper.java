package uk.co.cyterex.premierleague.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper {

	public static Calendar getCalendarInstance(){
		return Calendar.getInstance();
	}
	
	/**
	 * 
	 * @param date In miliseconds since epoch
	 * @return 0 if same local day as today, positive that many days in the past, negative that many days in the future
	 */
	public static int daysBetween(long date){
		Calendar firstDate = Calendar.getInstance();
		firstDate.setTimeInMillis(date);
		
		Calendar caltoday = TimeHelper.getCalendarInstance();
		
		return TimeHelper.daysBetween(firstDate, caltoday);
		
	}

	public static int daysBetween(String _firstDate){
		Calendar caltoday = TimeHelper.getCalendarInstance();

		return TimeHelper.daysBetween(_firstDate, caltoday.getTime());
		
	}
	
	public static int daysBetween(Calendar first, Calendar second){
	    // Negated so a past first date gives a positive count, as daysBetween(long) documents.
	    return -TimeHelper.daysBetween(first.getTime(), second.getTime());
	}
	
	public static int daysBetween(String _firstDate, Date secondDate){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		  Date firstDate = null;
		try {
			firstDate = dateFormat.parse(_firstDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		return TimeHelper.daysBetween(firstDate, secondDate);
	}
	
	public static int daysBetween(Date _first, Date secondDate){
	    long firstSeconds = (TimeHelper.truncateToDate(_first).getTime())/1000;
	    long secondSeconds = (TimeHelper.truncateToDate(secondDate).getTime())/1000;
	    long difference = secondSeconds - firstSeconds;
	    
	    // Round to the nearest whole day
	    if (difference >= 0)
	    {
	        difference += 43200;
	    }
	    else
	    {
	        difference -= 43200;            
	    }
	    // Across a 23-hour daylight-saving day, 82800 + 43200 = 126000, and /86400 gives 1. It is
	    // returned as -1 when the second date is later.
	    return (int) -(difference / 86400);
	}
	
	/**
	 * Returns a copy of the date set to midnight; java.sql.Date values are returned unchanged.
	 */
	public static Date truncateToDate(Date d){
	    // java.sql.Date is returned as is. Other dates are cloned, so the caller's object is not
	    // changed.
	    if(!(d instanceof java.sql.Date)){
	        d = (Date) d.clone();
	        d.setHours(0);
	        d.setMinutes(0);
	        d.setSeconds(0);
	        // Drops the milliseconds that the setters leave in place.
	        d.setTime((d.getTime()/1000)*1000);
	    }
	    return d;
	}
	
	
}
