package jg.emulator;

import jg.Oracle;

/**
 * This facade class defines methods that must be overrided by the
 * emulator.
 */
public class EmulatorFacade {
	public String getClassConstantName(Class clazz, int fieldConstantValue, String methodName) {
		return null;
	}

	public void updateHeap() {

	}
	
	public void setActualMsElapsed(long actualMsElapsed) {
	}

	public void printWarning(String warning) {
	}

	public void printError(String error) {
	}

	public void flushDebuggingLogs() {
	}

	/**
	 * The only default with behaviour is this one, which runs one game logic tick; the rest do
	 * nothing or return null.
	 */
	public void callMainLoopTickLogic() {
		Oracle.getCanvas().tickGameLogic();		
	}
}
