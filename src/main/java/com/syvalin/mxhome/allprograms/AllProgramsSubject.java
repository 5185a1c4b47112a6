/*
 * Observer registry: holders add or remove observers and notify them.
 */
package com.syvalin.mxhome.allprograms;

public interface AllProgramsSubject
{
	public void notifyObserver();
	public void registerObserver(AllProgramsObserver ob);
	public void removeObserver(AllProgramsObserver ob);
}
