/*
 * Adds nothing to DefaultSignaler; subclasses use it as a typed base.
 */
package com.sybevan.kamigami2.managers.game.signaler;

public class InterfaceSignaler<T> extends DefaultSignaler<T> {
	
	public InterfaceSignaler() {
		super();
	}
}
