/*
 * Keeps a list of DataFilterHistory entries stored as JSON in PreferenceStore under a
 * caller-chosen key, with Gson writing and reading only fields marked with @Expose. The
 * constructor loads the list, removes entries whose start date falls before midnight UTC maxDays
 * days ago, writes the list back if it removed any, and leaves it in descending order. add, clear
 * and removeAt change only memory, so save must be called to persist them. The static helpers
 * build the UTC day strings used as cutoffs.
 */
package com.pelrelio.parent.audit;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.pelrelio.parent.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class FilterHistoryCache {
	/**
	 * Moves back daysAgo days from now in UTC and truncates to midnight, giving yyyyMMddHHmmss
	 * with the last six digits always 000000; %02d pads but never cuts, so a four-digit year keeps
	 * all four digits. A negative daysAgo moves forward instead.
	 */
	public static String formatTimestamp(int daysAgo) {
	    
		Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    
	    utcCalendar.add(Calendar.DATE, -daysAgo);
	    // The day starts at midnight, UTC.
	    utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    utcCalendar.set(Calendar.MINUTE, 0);
	    utcCalendar.set(Calendar.SECOND, 0);
	    utcCalendar.set(Calendar.MILLISECOND, 0);
	    
	    int YYYY = utcCalendar.get(Calendar.YEAR);
	    int MM = utcCalendar.get(Calendar.MONTH)+1;
	    int DD = utcCalendar.get(Calendar.DAY_OF_MONTH);
	    int HH = utcCalendar.get(Calendar.HOUR_OF_DAY); 
	    int mm = utcCalendar.get(Calendar.MINUTE);
	    int ss = utcCalendar.get(Calendar.SECOND);
	    
	    return String.format("%02d%02d%02d%02d%02d%02d", 
	    					YYYY, MM, DD, HH, mm, ss);
		
	}

	/**
	 * Same midnight computation as formatTimestamp, cut to its first 8 characters, which is the
	 * yyyyMMdd part for a four-digit year.
	 */
	public static String formatDate(int daysAgo) {
	    
		Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    
	    utcCalendar.add(Calendar.DATE, -daysAgo);
	    utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    utcCalendar.set(Calendar.MINUTE, 0);
	    utcCalendar.set(Calendar.SECOND, 0);
	    utcCalendar.set(Calendar.MILLISECOND, 0);
	    
	    int YYYY = utcCalendar.get(Calendar.YEAR);
	    int MM = utcCalendar.get(Calendar.MONTH)+1;
	    int DD = utcCalendar.get(Calendar.DAY_OF_MONTH);
	    int HH = utcCalendar.get(Calendar.HOUR_OF_DAY); 
	    int mm = utcCalendar.get(Calendar.MINUTE);
	    int ss = utcCalendar.get(Calendar.SECOND);
	    
	    return String.format("%02d%02d%02d%02d%02d%02d", 
	    					YYYY, MM, DD, HH, mm, ss).substring(0, 8);
		
	}

	private final Context context;
	private final String storageKey;
	private ArrayList<DataFilterHistory> history = 
			new ArrayList<DataFilterHistory>();

	public FilterHistoryCache(Context context, String storageKey,
			int maxDays) {
		this.context = context;
		this.storageKey = storageKey;
		
		try {
            String json = 
            		PreferenceStore.getInstance(context)
            			.getKeyArrayWordsFilterHistory(storageKey);
    		this.history = 
                    new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create().fromJson(json, 
                        		new TypeToken<ArrayList<DataFilterHistory>>(){}.getType());
    		
    		// A null result from Gson leaves the else branch to start an empty list.
    		if (this.history!=null) {
    			Collections.sort(this.history);
    			// drop entries older than maxDays and persist if any were removed
    			String minValidDate = formatTimestamp(maxDays);
    			int i = 0;
    	    	boolean changes = false;
    			// The index advances only when nothing was removed, so removing at i does not skip
    			// the entry that slides into its place; itemDate is compared as text against the
    			// 14-digit cutoff.
    			while (i<this.history.size()) {
    				DataFilterHistory item = this.history.get(i);
    				String itemDate = item.getDateIniAsString();
    				if (itemDate.compareTo(minValidDate) < 0) {
    					this.history.remove(i);
    					changes = true;
    				} else {
    					i++;
    				}
    			}
    			
    			if (changes) {
    				// Writes back in the ascending order from the first sort, before the reversal
    				// below.
    				save(context, storageKey);
    			}
    			
    			// Sort then reverse gives descending order by DataFilterHistory's own compareTo.
    			Collections.sort(this.history);
    			Collections.reverse(this.history);
    		} else {
    			this.history = new ArrayList<DataFilterHistory>();
    		}
		} catch (Exception ex) {
			this.history = new ArrayList<DataFilterHistory>();
		}
	}
	
	public void add(DataFilterHistory dfh) {
		try {
			// Appends at the end, so the list is no longer in order; getSortedCopy re-sorts.
			this.history.add(dfh);
		} catch (Exception ex) {
		}
	}

	public void clear() {
		try {
			this.history.clear();
		} catch (Exception ex) {
			this.history = new ArrayList<DataFilterHistory>();
		}
	}

	/**
	 * Returns the first entry, in current list order, whose URL equals url ignoring case, or null
	 * if none does.
	 */
	public DataFilterHistory findByUrl(String url) {
		DataFilterHistory ret = null;
		{
			for (DataFilterHistory dfh : this.history) {
				if (dfh.getUrl().equalsIgnoreCase(url)) {
					ret = dfh;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Index in the current list order, usable with removeAt; -1 when nothing matches.
	 */
	public int indexOfUrl(String url) {
		int ret = -1;
		for (int i=0; i<this.history.size(); i++) {
			DataFilterHistory dfh = this.history.get(i);
			if (dfh.getUrl().equalsIgnoreCase(url)) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	public ArrayList<DataFilterHistory> getSortedCopy() {
		ArrayList<DataFilterHistory> ret = new ArrayList<DataFilterHistory>();
		try {
			// The copy holds the same entry objects, so changes to a returned entry show in the
			// cache.
			for (DataFilterHistory dfh : this.history) {
				ret.add(dfh);
			}
			Collections.sort(ret);
			Collections.reverse(ret);
		} catch (Exception ex) {
		}
		return ret;
	}

	public ArrayList<DataFilterHistory> getByTypes(int[] filterTypes) {
		ArrayList<DataFilterHistory> ret = 
				new ArrayList<DataFilterHistory>();
		try {
			for (DataFilterHistory dfh : this.history) {
				int filterType = dfh.getTipoFiltro();
				// An entry is added once per matching value, so filterTypes {2, 2} puts each
				// type-2 entry in twice.
				for (int i=0; i<filterTypes.length; i++) { 
					if (filterType==filterTypes[i]) {
						ret.add(dfh);
					}
				}
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * An out-of-range index throws inside the try, so the call returns false and the list is
	 * unchanged.
	 */
	public boolean removeAt(int i) {
		boolean ret = false;
		try {
			this.history.remove(i);
			ret = true;
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * Serializes the list in its current order under the given key; a failure is swallowed and the
	 * caller gets no sign of it.
	 */
	public void save(Context context, String storageKey) {
		try {
            String json = 
                    new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create().toJson(this.history);
            PreferenceStore.getInstance(context)
               .setKeyArrayWordsFilterHistory(storageKey, json);
		} catch (Exception ex) {
			// ignore
		}
	}

}
