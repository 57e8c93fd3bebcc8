package com.obmerex.shuffle.upgrade.complier.unit;

/**
 * 注释
 */
public class NoteUnit extends SyntaxUnit {
	String note = null;

	public NoteUnit(String note) {
		this.note = note;
	}

	public StringBuilder translate() {
		String body = note == null ? null : note.replace("\\", "\\\\").replace("*/", "*\\/");
		String s = "/*" + body + "*/";
		return new StringBuilder(s);
	}

	public String toString() {
		return note;
	}
}
