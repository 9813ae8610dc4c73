/*
 * Holds one process-wide EmulatorFacade and forwards warnings, errors and heap updates to it; each
 * forwarding call does nothing until setEmulatorFacade has stored a non-null facade.
 */
package jg.emulator;

/**
 * This class acts the emulator interface.
 */
public class EmulatorBridge {
	private static EmulatorFacade facade;

	public static EmulatorFacade getEmulatorFacade() {
		return facade;
	}

	public static void setEmulatorFacade(EmulatorFacade facade) {
		EmulatorBridge.facade = facade;
	}
	
	public static void printWarning(String warning) {
		if (facade != null) {
			facade.printWarning(warning);
		}
	}

	public static void printError(String error) {
		if (facade != null) {
			facade.printError(error);
		}
	}

	public static void updateHeap() {
		if (facade != null) {
			facade.updateHeap();
		}
	}
}
