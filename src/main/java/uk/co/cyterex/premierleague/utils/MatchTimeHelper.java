/*
 * Turns match data into short display strings: kick-off times, the running minute with stoppage
 * time, HT and FT, and day headings. Timestamps are in seconds since the epoch, and each formatter
 * multiplies them by 1000 through getDateMiliseconds. Both getTimeString overloads count the
 * stored minute plus one and show anything past 45 or 90 as stoppage time after a plus sign.
 */
package uk.co.cyterex.premierleague.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.cyterex.premierleague.model.statics.Event;
import uk.co.cyterex.premierleague.model.statics.Match;

public class MatchTimeHelper {
	
	/**
	 * These period names are the same strings that getTimeString(Event) compares against as
	 * literals.
	 */
	public static final String STATUS_BEFORE_MATCH_STRING = "before_match";
	public static final String STATUS_FIRST_HALF_STRING = "first_half";
	public static final String STATUS_HALF_TIME_STRING = "half_time";
	public static final String STATUS_SECOND_HALF_STRING = "second_half";
	public static final String STATUS_END_STRING = "end";
	public static final String STATUS_AFTER_MATCH_STRING = "after_match";
	
	private static final String MATCH_MINUTE_MARK = "'";
	private static final String MATCH_ADD_MARK = "+";
	private static final String MATCH_HT = "HT";
	private static final String MATCH_FT = "FT";
	
	public static final String MATCH_TIME_DATE_BREAK = ":";
	private static final int SECONDS_TO_MILISECONDS = 1000;
	
	public static final String MATCH_STATUS_PAST = "past";
	public static final String MATCH_STATUS_CURRENT = "current";
	public static final String MATCH_STATUS_FUTURE = "future";
	
	
	public static long getDateMiliseconds(long date){
		return date * SECONDS_TO_MILISECONDS;
	}
	
	public static String getTimeFullSectionDate(long miliseconds){
		Date date = new Date(getDateMiliseconds(miliseconds));
	    SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.UK);
	    return formatter.format(date);
	}
	
	public static String getTimeWeekDayMonthDate(long miliseconds){
		Date date = new Date(getDateMiliseconds(miliseconds));
	    SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM", Locale.UK);
	    return formatter.format(date);
	}
	
	private static String getTimeDayMonth(long miliseconds){
		Date date = new Date(getDateMiliseconds(miliseconds));
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.UK);
		return formatter.format(date);
	}
	
	/**
	 * Builds HH:mm in the device's default time zone and pads single digits with a leading zero,
	 * so 9 hours 5 minutes gives 09:05.
	 */
	private static String getTimeHourMinute(long miliseconds){
		Date date = new Date(getDateMiliseconds(miliseconds));
		StringBuilder ret = new StringBuilder();
		ret.append(date.getHours()>=10?String.valueOf(date.getHours()):"0"+date.getHours());
		ret.append(MATCH_TIME_DATE_BREAK);
		ret.append(date.getMinutes()>=10?String.valueOf(date.getMinutes()):"0"+date.getMinutes());
		return ret.toString();
	}
	
	
	public static String getTimeString(Event event){
		int matchTime = 0;
		if(event.getMatchTime() != null)
			matchTime = Integer.parseInt(event.getMatchTime().split(":")[0]) + 1;
		
		
		String ret = "";
		String status = event.getPeriod();
		// A null period, or any period other than the two halves, gives an empty string.
		if(status == null) return "";
		if(status.equals("first_half")){
			// Past 45 the excess is stoppage time, so minute 47 shows as 45'+2'.
			if(matchTime>45){
				ret =  "45'+" + (matchTime-45) + "'";
			}else{
				ret =  String.valueOf(matchTime) + "'";
			}
		}else if(status.equals("second_half")){
			if(matchTime>90){
				ret = "90'+" + (matchTime-90) + "'";
			}else{
				ret =  String.valueOf(matchTime) + "'";
			}
			
		}
		
		return ret;
	}
	
	public static String getTimeString(Match match){
		int matchTime;
		// A null minute count stays 0, so a half with no minutes shows 0'; otherwise the same
		// plus-one rule applies.
		if(match.getMinutes() == null) matchTime = 0;
		else matchTime = match.getMinutes() + 1;
		
		String ret = "";
		switch (match.getPeriod()) {
		case Match.STATUS_BEFORE_MATCH: // before the game
			ret = getTimeHourMinute(match.getDate());
			break;
		case Match.STATUS_FIRST_HALF: // first half
			if(matchTime>45){
				ret = "45'+" + (matchTime-45) + "'";
			}else{
				ret = String.valueOf(matchTime) + "'";
			}
			break;
		case Match.STATUS_HALF_TIME: // half time
			ret = MATCH_HT;
			break;
		case Match.STATUS_SECOND_HALF: // second half
			if(matchTime>90){
				ret = "90'+" + (matchTime-90) + "'";
			}else{
				ret = String.valueOf(matchTime) + "'";
			}
			break;
		case Match.STATUS_AFTER_MATCH:
			ret = MATCH_FT;
			break;
		case Match.STATUS_END:
			ret = MATCH_FT;
			break;
		// An unrecognised period falls back to the kick-off time, as before the match.
		default:
			ret = getTimeHourMinute(match.getDate());
			break;
		}
		return ret;
		
		
	}
	
	public static String getCalculateSectionName(long date){
		String ret;
		// daysBetween is 0 for the same local day, positive for past days and negative for future
		// ones, so -1 means the match is tomorrow.
		int days_from_now = TimeHelper.daysBetween(getDateMiliseconds(date));
		if(days_from_now == 0){
			ret = "Today";
		}else if(days_from_now == -1){
			ret = "Tomorrow";
		}else if(days_from_now == 1){
			ret = "Yesterday";
		}else {
			// Any other distance shows the full weekday, day, month name and year in UK format.
			ret = getTimeFullSectionDate(date);
		}
		
		return ret;
	}
	

}
