package com.norvanor.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.BrowserActivity;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for Linkify.
 */
public class LinkifyHelper
{
    private static final Pattern hexIdPattern = Pattern.compile("\\b(pin:)?[0-9a-f]{8}\\b", Pattern.CASE_INSENSITIVE);
    /**
     * A "c" followed by eight hex digits as a whole word; matching ignores case.
     */
    private static final Pattern pinCodePattern = Pattern.compile("\\b[Cc][0-9a-f]{8}\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Any word-character scheme followed by "://", up to the next space or newline.
     */
    private static final Pattern appSchemePattern = Pattern.compile("\\b[\\w\\d]+:\\/\\/[^ \\n]+", Pattern.CASE_INSENSITIVE);
    // Phone numbers, optionally with a leading country code and an area code in parentheses.
    private static final Pattern phoneNumberPattern = Pattern.compile("\\+?\\b([0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])\\b");
    /**
     * The first entry is the default scheme that normalizeUrl prepends when none of these is
     * present.
     */
    private static final String[] URL_SCHEMES = new String[]{"http://", "https://", "rtsp://"};

    /**
     * Parses the text looking for different types of links and applies ClickableSpan's to whatever was
     * matched.
     *
     * @param charSequence The text to parse and apply ClickableSpan's to
     * @return A Spannable containing the text that was passed in with ClickableSpans applied
     */
    public static Spannable linkify( final Context context, final CharSequence charSequence )
    {
        // Order sets priority: each pass links only text that no earlier span covers. The order is
        // e-mail, then web url, app scheme, hex id, pin code and finally phone number.
        final Spannable spannable = new SpannableString(charSequence);

        // Linkify adds the e-mail address links first; the other match types are added afterwards
        // only where they do not overlap spans that already exist.
        Linkify.addLinks( spannable, Linkify.EMAIL_ADDRESSES );

        // We store the current spans in a list. Here we initialize the list.
        final List<ClickableSpan> spans = new ArrayList<>( Arrays.asList( spannable.getSpans( 0, spannable.length(), ClickableSpan.class ) ) );

        /*
         * This MatchFilter's only purpose is to disallow matches that would cause overlapping ClickableSpans.
         */
        final Linkify.MatchFilter filter = new Linkify.MatchFilter()
        {
            @Override
            public boolean acceptMatch( final CharSequence s, final int start, final int end )
            {
                boolean allowed = true;

                for (final ClickableSpan span : spans)
                {
                    final int spanStart = spannable.getSpanStart( span );
                    // Half-open overlap test between [start, end) and [spanStart, spanEnd). Ranges
                    // that only touch, such as end == spanStart, are allowed.
                    if (start < spannable.getSpanEnd( span ) && end > spanStart)
                    {
                        allowed = false;
                        break;
                    }
                }

                return allowed;
            }
        };

        // Urls are linked before hex ids, so eight hex characters inside a linked url never become
        // a contact link.
        linkifyUrls( context, spannable, filter, spans );
        linkifyAppSchemes(context, charSequence, spannable, filter, spans);
        linkifyHexIds( context, charSequence, spannable, filter, spans );
        // Pin-code links are made only when the setting is enabled. Otherwise the same text may
        // still be taken by the later phone pass.
        if (Alaskaki.getInstance().getAppComponent().getConfig().getBoolean("enable_channel_pin_linking"))
        {
            linkifyPinCodes(context, charSequence, spannable, filter, spans);
        }

        // This is the MatchFilter that we use with Linkify for phone numbers.
        // Besides the overlap check it requires between 7 and 13 digits (inclusive),
        // so that other numbers are not linkified.
        final Linkify.MatchFilter phoneMatchFilter = new Linkify.MatchFilter()
        {
            @Override
            public boolean acceptMatch( final CharSequence s, final int start, final int end )
            {
                // Must pass the default filter
                boolean allowed = filter.acceptMatch( s, start, end );

                if (allowed)
                {
                    // Count the number of digits between 'start' and 'end'
                    int digitCount = 0;
                    for (int i = start; i < end; i++)
                    {
                        if (Character.isDigit( s.charAt( i ) ))
                        {
                            digitCount++;
                        }
                    }

                    // For example "555-1234" has 7 digits and is linked, while "12345" has 5 and
                    // is not.
                    allowed = digitCount >= 7 && digitCount <= 13;
                }

                return allowed;
            }
        };

        // Now we find phone numbers
        Linkify.addLinks( spannable, phoneNumberPattern, "tel:", phoneMatchFilter, Linkify.sPhoneNumberTransformFilter );

        return spannable;
    }

    /**
     * Links 8-digit hexadecimal ids, optionally prefixed with "pin:".
     */
    private static void linkifyHexIds( final Context context, final CharSequence charSequence, final Spannable spannable, final Linkify.MatchFilter filter, final List<ClickableSpan> spans )
    {
        final Matcher matcher = hexIdPattern.matcher( charSequence );
        while (matcher.find())
        {
            // A 12-character match is "pin:" plus the id, so the first four characters are
            // dropped. Lowercasing makes "PIN:ABCDEF12" and "abcdef12" open the same contact.
            final String hexId = (matcher.group().length() == 12 ? matcher.group().substring( 4 ) : matcher.group()).toLowerCase();
            final ClickableSpan span = new ClickableSpan()
            {
                @Override
                public void onClick( final View widget )
                {
                    // The context must be an Activity, or this cast throws when the link is
                    // clicked.
                    InviteHelper.openContact( (Activity) context, hexId );
                }
            };

            // The span is created before the check but added only when the match does not overlap
            // an existing span.
            if (filter.acceptMatch( charSequence, matcher.start(), matcher.end() ))
            {
                addClickableSpan(spannable, span, matcher, spans);
            }
        }
    }

    private static void linkifyAppSchemes( final Context context, final CharSequence charSequence, final Spannable spannable, final Linkify.MatchFilter filter, final List<ClickableSpan> spans )
    {
        final Matcher matcher = appSchemePattern.matcher( charSequence );
        while (matcher.find())
        {
            if (filter.acceptMatch( charSequence, matcher.start(), matcher.end() ))
            {
                final String url = matcher.group(0);

                final ClickableSpan span = new ClickableSpan()
                {
                    @Override
                    public void onClick( final View widget )
                    {
                        Logger.info( "browserActivity clickableSpan clicked", LinkifyHelper.class );
                        BrowserActivity.openLink(url, context, "Deeplink Linkify App Scheme");
                    }
                };
                addClickableSpan(spannable, span, matcher, spans);
            }
        }
    }

    private static void linkifyPinCodes(final Context context, final CharSequence charSequence, final Spannable spannable, final Linkify.MatchFilter filter, final List<ClickableSpan> spans)
    {
        final Matcher matcher = pinCodePattern.matcher( charSequence );

        while (matcher.find())
        {
            final String pinCode = matcher.group();

            final ClickableSpan span = new ClickableSpan()
            {
                @Override
                public void onClick( final View widget )
                {
                    Logger.info("pinPattern clickableSpan clicked", LinkifyHelper.class );
                    ChannelUtil.openPreview(context, ChannelUtil.buildChannelUri(pinCode), Optional.of(ChannelSubscribe.Reason.ActiveText));
                }
            };

            if (filter.acceptMatch( charSequence, matcher.start(), matcher.end() ))
            {
                addClickableSpan(spannable, span, matcher, spans);
            }
        }
    }

    /**
     * Converts the spans URLSpans to NoUnderlineUrlSpans that do not have underlined text.
     */
    public static void replaceUrlSpans(TextView textView)
    {
        // The view text must already be a Spannable, or this cast throws ClassCastException.
        final Spannable spannable = (Spannable) textView.getText();
        final URLSpan[] urlSpans = spannable.getSpans( 0, spannable.length(), URLSpan.class );

        for ( final URLSpan urlSpan : urlSpans )
        {
            final int start = spannable.getSpanStart( urlSpan );
            final int end = spannable.getSpanEnd( urlSpan );

            spannable.removeSpan( urlSpan );
            // The replacement keeps the url, start and end of the removed span.
            spannable.setSpan( new NoUnderlineUrlSpan( urlSpan.getURL() ), start, end, 0);
        }

        textView.setText( spannable );
    }

    /**
     * This class is intended to be used similar to Android's own URLSpan, however it does not underline
     * the span.
     */
    public static final class NoUnderlineUrlSpan
            extends URLSpan
    {
        public NoUnderlineUrlSpan( final String url )
        {
            super( url );
        }

        @Override
        public void updateDrawState( final TextPaint ds )
        {
            super.updateDrawState( ds );
            // Runs after super, so the underline that URLSpan turns on is switched off again.
            ds.setUnderlineText( false );
        }
    }

    /**
     * Applies the ClickableSpan to the matched text and adds it to the list of spans.
     *
     * @param spannable The object we apply the ClickableSpan to
     * @param span The ClickableSpan to apply
     * @param matcher The Matcher that specifies the text to apply the ClickableSpan to
     * @param spans A list of existing ClickableSpans
     */
    private static void addClickableSpan( final Spannable spannable, final ClickableSpan span, final Matcher matcher, final List<ClickableSpan> spans )
    {
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not become part of the
        // link.
        spannable.setSpan( span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        // Once recorded here, the span makes the shared filter reject later matches that overlap
        // it.
        spans.add( span );
    }

    /**
     * Checks a String url to see if it has an allowed scheme. A scheme written in mixed case is
     * replaced by its lowercase form; without an allowed scheme the default scheme is prepended.
     *
     * @param urlString The original url match provided by Linkify
     * @return The normalized url string to use instead of the original url match
     */
    public static String normalizeUrl( final String urlString )
    {
        boolean hasAllowedScheme = false;
        String normalizedUrl = urlString;

        // Check for scheme offset at index zero (start of string)
        for ( final String scheme : URL_SCHEMES )
        {
            // The scheme is compared without regard to case
            if ( normalizedUrl.regionMatches( true, 0, scheme, 0, scheme.length() ))
            {
                // First matching scheme regardless of case
                if ( !normalizedUrl.regionMatches( false, 0, scheme, 0, scheme.length() ))
                {
                    // The case differs -- force it to the lowercase version
                    normalizedUrl = scheme + normalizedUrl.substring( scheme.length() );
                }

                hasAllowedScheme = true;
                break;
            }
        }

        return (!hasAllowedScheme) ? URL_SCHEMES[0] + normalizedUrl : normalizedUrl;
    }

    /**
     * Adds clickable spans for web urls that pass Linkify's url filter and do not overlap existing
     * spans; the url is normalized with {@link #normalizeUrl}.
     */
    private static void linkifyUrls( final Context context, final Spannable spannable, final Linkify.MatchFilter filter, final List<ClickableSpan> spans )
    {
        final Pattern pattern = Patterns.WEB_URL;
        final Matcher matcher = pattern.matcher( spannable );

        // Iterate over all matches and add a Spannable for each one.
        while ( matcher.find() )
        {
            final int start = matcher.start();
            final int end = matcher.end();

            // Pass the default checks and filter after that
            if ( Linkify.sUrlMatchFilter.acceptMatch( spannable, start, end )
                    && filter.acceptMatch( spannable, start, end ))
            {
                final String url = normalizeUrl(matcher.group(0));

                final ClickableSpan span = new ClickableSpan()
                {
                    @Override
                    public void onClick( final View widget )
                    {
                        Logger.info( "browserActivity clickableSpan clicked", LinkifyHelper.class );
                        BrowserActivity.openLink(url, context, "Deeplink Linkify Url");
                    }
                };

                // Add the spannable to the segment of the string that was matched by the current Matcher.
                addClickableSpan(spannable, span, matcher, spans);
            }
        }
    }
}
