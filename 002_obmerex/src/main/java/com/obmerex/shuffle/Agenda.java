/*
 * Keeps the working memory supplied at construction; nothing else yet.
 */
package com.obmerex.shuffle;

public class Agenda {
	private final WorkingMemory workingMemory;

	public Agenda(WorkingMemory workingMemory) {
		this.workingMemory = workingMemory;
	}
}
