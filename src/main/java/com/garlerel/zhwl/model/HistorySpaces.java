/*
 * Bean for one history entry: an id, a names string, a codes string and a selection flag. The
 * three-argument constructor fills everything except the flag, which starts false and changes only
 * through setCheck.
 */
package com.garlerel.zhwl.model;

public class HistorySpaces {
	private long historyId;
	private String historyNames;
	private String historyCodes;
	private boolean check;

	public HistorySpaces() {
		super();
	}

	public HistorySpaces(long historyId, String historyNames, String historyCodes) {
		super();
		this.historyId = historyId;
		this.historyNames = historyNames;
		this.historyCodes = historyCodes;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public long getHistoryId() {
		return historyId;
	}

	/**
	 * Takes an int although the field is long, so ids beyond int range can only be set through the
	 * constructor.
	 */
	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public String getHistoryNames() {
		return historyNames;
	}

	public void setHistoryNames(String historyNames) {
		this.historyNames = historyNames;
	}

	public String getHistoryCodes() {
		return historyCodes;
	}

	public void setHistoryCodes(String historyCodes) {
		this.historyCodes = historyCodes;
	}

}
