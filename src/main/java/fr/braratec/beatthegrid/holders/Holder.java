/*
 * Common contract for UI holders: demo mode, resets, emptiness and interactivity.
 */
package fr.braratec.beatthegrid.holders;

public interface Holder
{
	void setDemoMode(boolean demoMode);
	
	void resetHolder();
	void softResetHolder();
	
	boolean isEmpty();
	
	void setInteractive(boolean interactive);
}
