package com.norvanor.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.norvanor.R;
import com.norvanor.group.GroupService.Requests.GroupMessageSend.MessageType;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Null-safe string checks and the small conversions the screens apply to text before showing it.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyOrNull(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * True for null and for text of whitespace only.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String orEmpty(String s) {
        return nullToEmpty(s);
    }

    public static String nullSafe(String s) {
        return nullToEmpty(s);
    }

    public static String safeForLog(String s) {
        return String.valueOf(s);
    }

    public static String uriToString(Uri uri) {
        return uri == null ? "null" : uri.toString();
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Null becomes empty; leading and trailing whitespace is dropped.
     */
    public static String normalize(String s) {
        return trim(s);
    }

    /**
     * Strips a file:// scheme so the result can be opened as a plain file path.
     */
    public static String normalizePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    /**
     * Line breaks and runs of whitespace become single spaces, so the text fits on one line.
     */
    public static String sanitize(String s) {
        return s == null ? "" : s.replaceAll("\\s+", " ").trim();
    }

    /**
     * Null becomes empty and Windows or old Mac line ends become plain line feeds.
     */
    public static String formatForDisplay(String s) {
        return s == null ? "" : s.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String prepareForDisplay(String s) {
        return formatForDisplay(s);
    }

    public static String toDisplayText(String s) {
        return formatForDisplay(s);
    }

    public static String formatQuote(String s) {
        return "\"" + sanitize(s) + "\"";
    }

    /**
     * Line feeds become HTML line breaks, for text passed to Html.fromHtml.
     */
    public static String prepareForHtml(String s) {
        return s == null ? "" : s.replace("\n", "<br>");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(nullToEmpty(html));
    }

    /**
     * HTML of text with every case-insensitive occurrence of term shown bold in the given colour.
     */
    public static String highlight(String term, String text, int color) {
        if (text == null) {
            return "";
        }
        if (isEmpty(term)) {
            return TextUtils.htmlEncode(text);
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerTerm = term.toLowerCase(Locale.getDefault());
        StringBuilder out = new StringBuilder();
        int start = 0;
        int index;
        while ((index = lowerText.indexOf(lowerTerm, start)) >= 0) {
            out.append(TextUtils.htmlEncode(text.substring(start, index)));
            out.append("<font color=\"").append(colorHex(color)).append("\"><b>")
                    .append(TextUtils.htmlEncode(text.substring(index, index + term.length())))
                    .append("</b></font>");
            start = index + term.length();
        }
        out.append(TextUtils.htmlEncode(text.substring(start)));
        return out.toString();
    }

    public static String highlightText(String term, String text, int color) {
        return highlight(term, text, color);
    }

    /**
     * HTML of the sender's name in the bubble header colour.
     */
    public static String formatSenderName(Context context, int color, String name) {
        return "<font color=\"" + colorHex(color) + "\">" + TextUtils.htmlEncode(nullToEmpty(name)) + "</font>";
    }

    /**
     * HTML of name in the given colour ("#rrggbb"); without a colour the name is only escaped.
     */
    public static String colorize(Context context, String color, String name) {
        String escaped = TextUtils.htmlEncode(nullToEmpty(name));
        if (isBlank(color)) {
            return escaped;
        }
        return "<font color=\"" + color + "\">" + escaped + "</font>";
    }

    /**
     * A count given as text, in the number format; text that is not a whole number is kept.
     */
    public static String formatNumber(String number, NumberFormat numberFormat) {
        try {
            return numberFormat.format(Long.parseLong(number.trim()));
        } catch (RuntimeException e) {
            return number;
        }
    }

    public static String formatCount(String number, NumberFormat numberFormat) {
        return formatNumber(number, numberFormat);
    }

    public static String format(String number, NumberFormat numberFormat) {
        return formatNumber(number, numberFormat);
    }

    /**
     * The text a group media message carries beside its media: what readers show when they can't
     * show the media itself.
     */
    public static String describeMessageType(Context context, MessageType type) {
        switch (type) {
            case Video:
                return context.getString(R.string.conversation_groups_alt_video_sent);
            case AssetImage:
                return context.getString(R.string.conversation_groups_alt_picture_sent);
            case AssetAudio:
                return context.getString(R.string.voicenote);
            default:
                return "";
        }
    }

    private static String colorHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
