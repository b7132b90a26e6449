/*
 * Holds an ad pattern string for a clip; as shown, init returns without storing anything and
 * checkPattern returns true for any global count, media count and time.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;

public class AdPattern {
	
	private static final int SEQUENCE_TYPE_COUNT = 0;
	private static final int SEQUENCE_TYPE_TIME = 1;		
	private static final int SEQUENCE_TYPE_INVALID = -1;
	
	private int sequenceType;
	private List<Integer> initialSequence;
	private List<Integer> repeatingSequence;
	
	/**
	 * Left at null by both constructors.
	 */
	public String pattern;
	
	public AdPattern(String pattern) {
		init(pattern);
	}
	
	public AdPattern() {
		this(null);
	}
	
	public void init(String pattern) {
		if (pattern == null || pattern.isEmpty() ) return;
	}
	
	private List<String> createSequence(String sequenceString ) {		
		return null;
	}
	
	public boolean checkPattern(int globalCount, int mediaCount, int globalTime) {
		return true;
	}
	
	private boolean doCheckPattern(int count, int seqIndex) {
		return true;
	}
}
