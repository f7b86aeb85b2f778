/*
 * Holds one chemistry row's data: its kind, an id that selects a badge or flag image, a count, a
 * points value, and cumulative thresholds used for the indicator segments.
 */
package com.elneno.elneno.Adapters;

import java.util.ArrayList;

public class ChemistryItem {
	
	public enum Kind {
		CLUB,
		LEAGUE,
		NATION
	}
	
	Kind kind;
	int id;
	int count;
	int points;
	ArrayList<Integer> thresholds;
	
	public ChemistryItem(Kind kind, int id, int count, int points, ArrayList<Integer> thresholds) {
		this.kind = kind;
		this.id = id;
		this.count = count;
		this.points = points;
		this.thresholds = thresholds;
	}
	
}
