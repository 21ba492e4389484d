/*
 * Colors the one stretch of a text that matches a search query, ignoring case, and returns it as
 * styled text. highlightMatches first asks longestCommonSubsequence for the characters that the
 * lowercased text and query share. That method yields the whole lowercased query when the text
 * contains it as a contiguous run, and an empty string otherwise. highlightMatches then scans the
 * lowercased text for the first position where that string appears in a row, and puts a single
 * foreground color span over the same positions of the original text. Both methods are static and
 * keep no state between calls.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * Helper class to highlight a subsequence of characters in a String
 */
public class HighlightHelper {

    /**
     * Highlights positions matched to a search query
     *
     * @param inputText    text which contains the matches
     * @param searchText   query which matches the inputText
     * @param highlightColor color to use for highlighting the match characters in the inputText
     *
     * @return a {@link SpannableStringBuilder} with highlighted match characters
     */
    public static SpannableStringBuilder highlightMatches(String inputText, String searchText, int highlightColor) {
        // characters both texts share, in order
        String longestCommonSubsequence = longestCommonSubsequence(inputText.toLowerCase(), searchText.toLowerCase());

        // t is used only for comparison, so matching ignores case, while x keeps the original
        // casing for the returned text; neither input may be null, since toLowerCase is called on
        // both.
        String t = inputText.toLowerCase();
        // y holds the part of the subsequence still to be highlighted; it is either empty or the
        // whole lowercased query, so the loop below either does nothing or looks for one match.
        String y = longestCommonSubsequence;

        String x = inputText;

        // Spans are later set on this builder, which holds x, using indices found by comparing
        // against t.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(x);

        // Highlight the remaining subsequence wherever its characters appear in a row
        for (int i=0; i<t.length() && y.length() > 0; i++) {
            // Each iteration has its own try, so an out-of-range comparison at one i does not stop
            // the scan at later positions.
            try {
                // The y.length() test comes first in each condition, so short-circuiting picks
                // only the branch whose length equals y before any charAt runs; a y longer than 15
                // characters fits no branch and nothing is highlighted. Example: text "Hello
                // World" with query "wor" gives y "wor", the length-3 branch matches at i 6, and
                // "Wor" is colored over positions 6 to 9.
                if (y.length() == 15 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                        == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                        == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                        == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                        == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                        == y.charAt(9) && t.charAt(i+10) == y.charAt(10)
                        && t.charAt(i+11) == y.charAt(11) && t.charAt(i+12)
                        == y.charAt(12) && t.charAt(i+13) == y.charAt(13)
                        && t.charAt(i+14) == y.charAt(14)) {
                    // The end index is exclusive, so the span covers exactly the 15 compared
                    // characters.
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+15, 0);
                    // Taking substring(15) of a 15-character y leaves it empty, which ends the
                    // loop; the same holds in every branch below, so at most one span is ever set.
                    y = y.substring(15);
                }
                else if (y.length() == 14 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                         == y.charAt(9) && t.charAt(i+10) == y.charAt(10)
                         && t.charAt(i+11) == y.charAt(11) && t.charAt(i+12)
                         == y.charAt(12) && t.charAt(i+13) == y.charAt(13)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+14, 0);
                    y = y.substring(14);
                }
                else if (y.length() == 13 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                         == y.charAt(9) && t.charAt(i+10) == y.charAt(10)
                         && t.charAt(i+11) == y.charAt(11) && t.charAt(i+12)
                         == y.charAt(12)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+13, 0);
                    y = y.substring(13);
                }
                else if (y.length() == 12 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                         == y.charAt(9) && t.charAt(i+10) == y.charAt(10)
                         && t.charAt(i+11) == y.charAt(11)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+12, 0);
                    y = y.substring(12);
                }
                else if (y.length() == 11 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                         == y.charAt(9) && t.charAt(i+10) == y.charAt(10)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+11, 0);
                    y = y.substring(11);
                }
                else if (y.length() == 10 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8) && t.charAt(i+9)
                         == y.charAt(9)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+10, 0);
                    y = y.substring(10);
                }
                else if (y.length() == 9 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7) && t.charAt(i+8) == y.charAt(8)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+9, 0);
                    y = y.substring(9);
                }
                else if (y.length() == 8 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6) && t.charAt(i+7)
                         == y.charAt(7)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+8, 0);
                    y = y.substring(8);
                }
                else if (y.length() == 7 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5) && t.charAt(i+6) == y.charAt(6)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+7, 0);
                    y = y.substring(7);
                }
                else if (y.length() == 6 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4) && t.charAt(i+5)
                         == y.charAt(5)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+6, 0);
                    y = y.substring(6);
                }
                else if (y.length() == 5 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3) && t.charAt(i+4) == y.charAt(4)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+5, 0);
                    y = y.substring(5);
                }
                else if (y.length() == 4 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2) && t.charAt(i+3)
                         == y.charAt(3)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+4, 0);
                    y = y.substring(4);
                }
                else if (y.length() == 3 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1) && t.charAt(i+2) == y.charAt(2)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+3, 0);
                    y = y.substring(3);
                }
                else if (y.length() == 2 && t.charAt(i) == y.charAt(0) && t.charAt(i+1)
                         == y.charAt(1)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+2, 0);
                    y = y.substring(2);
                }
                else if (y.length() == 1 && t.charAt(i) == y.charAt(0)) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), i, i+1, 0);
                    y = y.substring(1);
                }
            } catch (Exception e) { /* comparisons past the end of the text are skipped */ }
        }

        // When y was empty from the start, as for a query not found in the text or an empty query,
        // this is the plain text with no span.
        return stringBuilder;
    }

    /**
     * This method finds the longest common subsequence.
     * Chars in subsequence don't need to be next to each other in a String but in the right order.
     *
     * @return longest common subsequence
     */
    public static String longestCommonSubsequence(String searchText, String displayText) {
        // c[i][j] holds the length of the longest common subsequence of the first i characters of
        // searchText and the first j of displayText; row 0 and column 0 keep Java's default zero,
        // so an empty argument gives an empty result.
        int[][] c = new int[searchText.length() + 1][displayText.length() + 1];
        int i, j;

        // Fill c
        for (i=0; i<searchText.length(); i++) {
            for (j=0; j<displayText.length(); j++) {
                if (searchText.charAt(i) == displayText.charAt(j)) {
                    // A matching pair extends the best result for both shorter prefixes by one.
                    c[i+1][j+1] = c[i][j] + 1;
                } else {
                    // Otherwise the better result from dropping the last character of either
                    // prefix carries over.
                    c[i+1][j+1] = Math.max(c[i+1][j], c[i][j+1]);
                }
            }
        }

        // With the contains check below, the result is either displayText in full, because a
        // contiguous copy inside searchText makes the table's final value equal displayText's
        // length, or empty; for example "hello" and "hlo" give an empty string.
        StringBuffer lcs = new StringBuffer();

        // Backtrack and get the longest common subsequence
        i = searchText.length();
        j = displayText.length();
        // Walking back from the full lengths, the loop moves up when the value came from the row
        // above, left when it came from the column to the left, and otherwise takes the diagonal
        // step, where the two characters matched.
        while (i != 0 && j != 0) {
            if (c[i][j] == c[i-1][j]) {
                i--;
            } else if (c[i][j] == c[i][j-1]) {
                j--;
            } else {
                //only add if searchText contains displayText
                if(searchText.contains(displayText))
                    lcs.append(searchText.charAt(i-1));
                // Both indices step back on the diagonal whether or not a character was appended,
                // so the walk always reaches a zero row or column.
                i--;
                j--;
            }
        }

        // Characters were collected from the end backwards, so reversing restores their order.
        return lcs.reverse().toString();
    }

}
