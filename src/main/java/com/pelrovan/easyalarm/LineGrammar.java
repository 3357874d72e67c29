/*
 * Recognises the form of a schedule line: each Rule is a sequence of regular expressions, and
 * matchRule finds them left to right and records the span each one covers.
 */
package com.pelrovan.easyalarm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stage one of validateConfig: one rule per line form, each a list of tokens that must appear in
 * this order along the line. What lies between, before or after the tokens is left for the caller
 * to report.
 */
public class LineGrammar {
    public static class Token {
        public int start;
        public int end; // inclusive

        public Token(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class LineError {
        public int line;
        public int column;

        public LineError(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }

    public static class Rule {
        public Pattern[] tokens;

        /**
         * Each string is compiled once here, so RULES holds ready patterns and a bad expression
         * fails when the class loads.
         */
        public Rule(String... tokens) {
            this.tokens = new Pattern[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                this.tokens[i] = Pattern.compile(tokens[i]);
            }
        }
    }

    /**
     * Shared second token of most rules; it accepts any run of digits, colons and commas without
     * checking each time.
     */
    static final String TIMES = "时间:[0-9:,]+";

    // 按优先级排列，带语音的提醒行在前
    public static final Rule[] RULES = {
            new Rule("#?提醒:[^ ]+", "语音:[a-z0-9]+"),
            new Rule("#?提醒:[^ ]+"),
            new Rule("日期:[0-9-.,]+", TIMES),
            new Rule("倒计日:[0-9.]+", TIMES),
            new Rule("每天", TIMES),
            new Rule("从 ?[0-9.]+ ?开始每隔 ?\\d+ ?天", TIMES),
            new Rule("每周:[0-9,]+", TIMES),
            new Rule("每周:[0-9,]+", "开始:[0-9:]+", "结束:[0-9:]+", "间隔:[0-9:]+"),
            new Rule("每月:[0-9,-]+", TIMES),
            new Rule("每月第[0-9]+个周[0-9]+", TIMES),
            new Rule("每年[0-9]+月第[0-9]+个周[0-9]+", TIMES),
            new Rule("每月农历:[0-9,-]+", TIMES),
            new Rule("每年:[0-9-.,]+", TIMES),
            new Rule("每年农历:[0-9-.,]+", TIMES),
    };

    // Finds the rule's tokens in order from column from; adds them and returns true only when all
    // are found.
    public static boolean matchRule(String line, int from, Rule rule, List<Token> tokens) {
        // Tokens go into a local list first, so the caller's list is left unchanged when the rule
        // fails part way.
        List<Token> found = new ArrayList<>();
        for (Pattern p : rule.tokens) {
            Matcher m = p.matcher(line);
            // find(from) resets the matcher and searches from that column, so tokens need not be
            // adjacent, but each must start after the previous one ends.
            if (!m.find(from)) {
                return false;
            }
            // Example: in "每天 时间:8:00" the rule ("每天", TIMES) yields tokens (0,1) and (3,9).
            found.add(new Token(m.start(), m.end() - 1));
            from = m.end();
        }
        tokens.addAll(found);
        return true;
    }
}
