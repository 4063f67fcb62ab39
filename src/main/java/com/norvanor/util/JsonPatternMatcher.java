/*
 * Turns a JSON array of regex strings into case-insensitive compiled Patterns, all or nothing. An
 * empty input, bad JSON, a non-string element, an empty string or an invalid regex each leave
 * patterns as the empty list it starts with.
 */
package com.norvanor.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonPatternMatcher {
    /**
     * This is replaced as a whole only after every element compiles.
     */
    public ArrayList<Pattern> patterns = new ArrayList<Pattern>();
    private static final String TAG = "JSONArrayStringMatcher";

    /**
     * Constructor. Parses a JSON array in string representation
     * @param jsonArray JSON array of case-insensitive regular expressions
     */
    public JsonPatternMatcher(String jsonArray) {
        // Patterns are gathered here and published only at the end, so an early return never
        // leaves a partial set.
        ArrayList<Pattern> tmpPatternList = new ArrayList<Pattern>();
        if (TextUtils.isEmpty(jsonArray)) {
            Log.e(TAG, "json is empty");
            return;
        }
        try {
            JSONArray elements = new JSONArray(jsonArray);
            // For example, ["foo.*", 3] compiles "foo.*", then meets a number at index 1 and
            // returns with patterns still empty.
            for(int i = 0; i < elements.length(); i++) {
                Object element = elements.get(i);
                if (element instanceof String) {
                    String regex = (String) element;
                    if (!TextUtils.isEmpty(regex)) {
                        try {
                            // With CASE_INSENSITIVE, the pattern "abc" also matches "ABC".
                            Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                            Log.v(TAG, "Successfully compiled regex " + regex);
                            tmpPatternList.add(compiledPattern);
                        } catch (PatternSyntaxException e) {
                            Log.e(TAG, "Error compiling regex: " + regex + "; aborting");
                            return;
                        }
                    } else {
                        Log.e(TAG, "Error parsing jsonArray at index: " + i + "; aborting");
                        return;
                    }
                } else {    // only string values are supported - anything else is invalid
                    Log.e(TAG, "Non-string parsed in jsonArray at index: " + i + "; aborting");
                    return;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json string: " + jsonArray + " with error: " + e.getMessage() + "; aborting");
            return;
        }
        patterns = tmpPatternList;
    }
}
