/*
 * Carries one error message with its position; the shorter constructors pass -1 for column and 0
 * for length.
 */
package com.pelrovan.easyalarm;

/** An error in the schedule text: its 0-based line and column (-1 when not given). */
public class ParseError {
    public String message;
    public int line;
    public int column;
    public int length;

    public ParseError(String message, int line) {
        this(message, line, -1);
    }

    public ParseError(String message, int line, int column) {
        this(message, line, column, 0);
    }

    public ParseError(String message, int line, int column, int length) {
        this.message = message;
        this.line = line;
        this.column = column;
        this.length = length;
    }

    @Override
    public String toString() {
        return "第" + (line + 1) + "行: " + message;
    }
}
