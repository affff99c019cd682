/*
 * Times nested code sections and logs the elapsed milliseconds, plus JVM heap figures in
 * kilobytes, through the inherited console logger. Start points are pushed onto a list used as a
 * stack, so each end point closes the most recent open start point.
 */
package de.galvavia.log;

import java.util.ArrayList;

/**
 * PerformanceLogger.java
 * This class is for testing the performance of galvaVia and the mappings.
 */

public class PerformanceLogger extends StandardLogger {
	
	private ArrayList<Long> timeStamp = new ArrayList<Long>();
	private Runtime runtime;

	public PerformanceLogger(String name) {
		super(name);
		runtime = Runtime.getRuntime();
	}
	
	public void setStartPoint() {
		this.timeStamp.add(new Long(System.currentTimeMillis()));
	}
	
	public void setEndPoint(String msg) {
		this.setEndPoint(msg, false);
	}
	
	public void setEndPoint(String msg, boolean isNewStartPoint) {
		int size = this.timeStamp.size();
		// An end point with no open start point logs nothing.
		if (size == 0) {
			return;
		}
		long diff = System.currentTimeMillis() - this.timeStamp.get(size - 1).longValue();
		this.timeStamp.remove(size - 1);
		String indent = "";
		// Indent is two spaces per open start point, counted before the pop; with two open, the
		// message gets four spaces.
		for (int count = 0; count < size; count++) {
			indent += "  ";
		}
		this.info(indent + msg + ": " + diff + "ms");
		if(isNewStartPoint) {
			this.setStartPoint();
		}
	}
	
	public void logMemoryState(String msg) {
		this.info(msg + " - "
			+	"Memory (free/total/max): "
			+	this.runtime.freeMemory() / 1024
			+	" KB / "
			+	this.runtime.totalMemory() / 1024
			+	" KB / "
			+	this.runtime.maxMemory() / 1024
			+	" KB");
	}
}
