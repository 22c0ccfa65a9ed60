/*
 * Orders DevelopEntry items by their remind time of day, earliest first.
 */
package com.obdelix.habits.utils;

import com.obdelix.habits.models.entry.DevelopEntry;

import java.util.Comparator;

public class DevelopComparator implements Comparator<DevelopEntry> {

	@Override
	public int compare(DevelopEntry lhs, DevelopEntry rhs) {
		int result = 1;
		try {

		String[] sl =lhs.getRemindTime().split(":");
		String[] sr =rhs.getRemindTime().split(":");
		
		// Converts HH:mm into minutes since midnight, so 08:30 gives 510; a null or badly formed
		// time throws, and the pair then counts as equal.
		int intl= Integer.valueOf(sl[0])*60 + Integer.valueOf(sl[1]);
		int intr= Integer.valueOf(sr[0])*60 + Integer.valueOf(sr[1]);
			
		if (intl < intr) {
			result = -1;
		} else if (intl == intr) {
			result = 0;
		}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

}
