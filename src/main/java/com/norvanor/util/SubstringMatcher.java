/*
 * Case-insensitive literal substring test built from a search string, with shared always-true and
 * always-false matchers.
 */
package com.norvanor.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SubstringMatcher {

  private final static SubstringMatcher MATCH_ALL = new SubstringMatcher() {
    @Override
    public boolean matches(String string) {
      return true;
    }
  };

  private final static SubstringMatcher MATCH_NONE = new SubstringMatcher() {
    @Override
    public boolean matches(String string) {
      return false;
    }
  };

  private static final String EMOTICONS[] = {":)", "", "", "", ":|"};

  private final Pattern pattern;

  private SubstringMatcher(String substring) {
    // Pattern.quote makes regex metacharacters literal, and find() matches anywhere in the string.
    pattern = Pattern.compile(Pattern.quote(substring.replaceAll("", " ").trim()),
        Pattern.CASE_INSENSITIVE);
  }

  private SubstringMatcher() {
    pattern = null;
  }

  /**
   * An empty search matches everything, and a PatternSyntaxException yields the matcher that
   * matches nothing. Both shared instances override matches, so their null pattern is never used.
   */
  public static SubstringMatcher create(String substring) {
    if (substring.isEmpty()) {
      return MATCH_ALL;
    }
    try {
      return new SubstringMatcher(substring);
    } catch (PatternSyntaxException ex) {
      return MATCH_NONE;
    }
  }

  public boolean matches(String string) {
    return pattern.matcher(string).find();
  }
}
