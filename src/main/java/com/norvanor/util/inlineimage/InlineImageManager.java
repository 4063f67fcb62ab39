/*
 * Turns emoticon, flag and extra text codes in a CharSequence into inline image spans. The single
 * instance reads three JSON raw resources and registers every code in one URL-aware prefix trie as
 * an (index, image type) entry. Emoticon and flag asset paths are kept in lists at that same
 * index, while extras index a resource array instead. applyInlineImages finds non-overlapping
 * matches from left to right and sets a bounded drawable span over each. Drawables are sized from
 * the line height and kept in a weak-valued cache keyed by type, index and size.
 */
package com.norvanor.util.inlineimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.BoundedDrawableSpan;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.inlineimage.CharTrie.TrieMatch;
import com.norvanor.util.inlineimage.UrlPrefixTrie.PrefixEntry;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InlineImageManager {
    private static final String LOG_TAG = InlineImageManager.class.getName();
    /**
     * Created by the first getInstance call and reused afterwards; only the application context is
     * kept.
     */
    private static InlineImageManager instance = null;
    private final Context context;
    /**
     * Values are weakly held, so a drawable stays cached only while something else, such as a
     * span, still references it.
     */
    public final Cache<CacheKey, BitmapDrawable> drawableCache;
    public final List<InlineImageInfo> emoticons;
    private final List<InlineImageInfo> flags;
    private final UrlPrefixTrie prefixTrie;
    /**
     * Filled only from emoticon data, by addTextMappings.
     */
    public final Map<String, String> replacements = new HashMap();
    /**
     * Characters that loadEmoticons and addTextMappings treat as separators; containsSeparator
     * checks the same two.
     */
    private final String[] separators = new String[]{":", ","};

    static final class CacheKey {
        public final int index;
        public final float size;
        public final ImageType type;

        public CacheKey(ImageType type, int index, float size) {
            this.type = type;
            this.index = index;
            this.size = size;
        }

        @Override
        public final int hashCode() {
            // Combines the index, the float's bit pattern and the type, which are the same three
            // fields equals compares.
            return (((((this.index + 31) * 31) + Float.floatToIntBits(this.size)) * 31) + (this.type == null ? 0 : this.type.hashCode()));
        }

        @Override
        public final boolean equals(Object obj) {
            boolean equal = false;
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CacheKey other = (CacheKey) obj;
            if (this.index != other.index) {
                return false;
            }
            // Bit patterns are compared, so 0.0f and -0.0f are different keys while NaN equals
            // itself, consistent with hashCode.
            if (Float.floatToIntBits(this.size) != Float.floatToIntBits(other.size)) {
                return false;
            }
            if (this.type == other.type) {
                equal = true;
            }
            return equal;
        }
    }

    public enum ImageType {
        EMOTICONS,
        FLAGS,
        EXTRAS
    }

    public static final class InlineImageInfo {
        public final String name;
        public final String path;
        /**
         * Left at 0 by the three-argument constructor, which is the one used for flags.
         */
        public int order;
        public final String text;

        private InlineImageInfo(String name, String path, int order, String text) {
            this.name = name;
            this.path = path;
            this.order = order;
            this.text = text;
        }

        private InlineImageInfo(String name, String path, String text) {
            this.name = name;
            this.path = path;
            this.text = text;
        }
    }

    /**
     * A negative size loads the asset at full resolution. Otherwise it is subsampled toward a box
     * twice as wide as it is tall; for example, size 28 gives 56 by 28.
     */
    private BitmapDrawable listDrawable(int i, List<InlineImageInfo> imageList, float imgSidePsz) {
        return imgSidePsz < 0.0f ? loadAssetDrawable(imageList.get(i).path, null) : loadAssetDrawable(imageList.get(i).path, new Point(((int) imgSidePsz) * 2, (int) imgSidePsz));
    }

    private Bitmap decodeAsset(String assetPath, BitmapFactory.Options options) throws IOException {
        InputStream stream = this.context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            stream.close();
        }
    }

    private BitmapDrawable loadAssetDrawable(String assetPath, Point dstSize) {
        BitmapDrawable drawable;
        try {
            if (dstSize == null) {
                drawable = new BitmapDrawable(this.context.getResources(), decodeAsset(assetPath, null));
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only fills in the image bounds on options; the returned bitmap
                // is recycled if one comes back.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = decodeAsset(assetPath, options);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // The sample size is computed from the real size and the target size, and it
                // shrinks the second decode, for which decodeAsset opens a new stream.
                options.inSampleSize = ImageUtil.calculateInSampleSize(new Point(options.outWidth, options.outHeight), dstSize);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferQualityOverSpeed = false;
                options.inMutable = true;
                drawable = new BitmapDrawable(this.context.getResources(), decodeAsset(assetPath, options));
            }
        } catch (IOException | OutOfMemoryError e) {
            // On an IO error or running out of memory, an empty BitmapDrawable is returned instead
            // of null.
            Logger.error(e);
            drawable = new BitmapDrawable(this.context.getResources());
        }
        return drawable;
    }

    /**
     * Same two-pass decode as loadAssetDrawable but for a drawable resource id, and no errors are
     * caught here.
     */
    public final BitmapDrawable loadResourceDrawable(int res, Point dstSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.context.getResources(), res, options);
        options.inSampleSize = ImageUtil.calculateInSampleSize(new Point(options.outWidth, options.outHeight), dstSize);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferQualityOverSpeed = false;
        options.inMutable = true;
        return new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), res, options));
    }

    public static InlineImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InlineImageManager(context.getApplicationContext());
        }
        return instance;
    }

    private InlineImageManager(Context context) {
        this.context = context;
        // Cache with weakly referenced values
        this.drawableCache = CacheBuilder.newBuilder().weakValues().build();
        // Loading order is emoticons, then flags, then extras. Inserting a code again overwrites
        // its value, so a code that appears in more than one entry maps to the one loaded last.
        UrlPrefixTrie trie = new UrlPrefixTrie();
        this.emoticons = loadEmoticons(trie);
        this.flags = loadFlags(trie);
        loadExtras(trie);
        this.prefixTrie = trie;
    }

    /**
     * Side length in pixels of an inline image for a text line; for example, lineHeight 20 gives
     * 28.
     */
    public static float toTextSize(float lineHeight) {
        return 1.4f * lineHeight;
    }

    /**
     * Copies text into a new Spannable and adds the image spans to that copy.
     */
    public final Spannable toSpannable(CharSequence text, float lineHeight) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        applyInlineImages(text, lineHeight, spannable);
        return spannable;
    }

    /**
     * spannable must hold the same characters as text, because match indexes found in text are
     * used as span bounds on spannable. Null text adds no spans.
     */
    public final Spannable applyInlineImages(CharSequence text, float lineHeight, Spannable spannable) {
        float imgSidePsz = toTextSize(lineHeight);
        CharTrie<PrefixEntry> prefixCharTrie = this.prefixTrie.trie;
        List<TrieMatch<PrefixEntry>> acc = new ArrayList();
        if (text != null) {
            int length = text.length();
            int i = 0;
            while (i < length) {
                // Each search resumes at the end of the previous match, so matches never overlap;
                // the first failed search ends the scan.
                Optional<TrieMatch<PrefixEntry>> matchOp = prefixCharTrie.match(text, i, length);
                if (!matchOp.isPresent()) {
                    break;
                }
                TrieMatch<PrefixEntry> matched = matchOp.get();
                acc.add(matched);
                i = matched.end;
            }
        }
        for (TrieMatch<PrefixEntry> match : acc) {
            // Spans are added only after the scan is complete, covering [start, end) of each match
            // and sized by imgSidePsz.
            spannable.setSpan(new BoundedDrawableSpan(getDrawable(((PrefixEntry) match.value).index, imgSidePsz, ((PrefixEntry) match.value).imageType), imgSidePsz), match.start, match.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Each array position becomes the index for its texts, and getDrawable later uses that index
     * as a position in R.array.extras_drawables, so the two resources must list entries in the
     * same order.
     */
    private void loadExtras(UrlPrefixTrie prefixTrie) {
        try {
            JSONArray array = new JSONArray(UiUtils.readRawResource(this.context, R.raw.extras));
            for (int i = 0; i < array.length(); i++) {
                JSONArray texts = array.getJSONObject(i).getJSONArray("texts");
                for (int j = 0; j < texts.length(); j++) {
                    prefixTrie.addPrefix(texts.optString(j), new PrefixEntry(i, ImageType.EXTRAS));
                }
                if (texts.length() == 0) {
                    Logger.info(LOG_TAG + "'texts' at index %d has 0 length", Integer.valueOf(i));
                }
            }
        } catch (Exception exception) {
            // Any parse error stops loading at that point, and codes already added stay in the
            // trie.
            Logger.error(exception);
        }
    }

    private List<InlineImageInfo> loadFlags(UrlPrefixTrie prefixTrie) {
        List<InlineImageInfo> result = new ArrayList();
        try {
            JSONArray array = new JSONArray(UiUtils.readRawResource(this.context, R.raw.flags));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray texts = object.getJSONArray("texts");
                for (int j = 0; j < texts.length(); j++) {
                    prefixTrie.addPrefix(texts.optString(j), new PrefixEntry(i, ImageType.FLAGS));
                }
                // The flag's display text is its first code, or an empty string when it has none;
                // its image is "flag/<screenshot>.png".
                result.add(new InlineImageInfo(object.optString("name"), "flag/" + object.optString("screenshot") + ".png", texts.optString(0)));
                if (texts.length() == 0) {
                    Logger.info(LOG_TAG + "'texts' at index %d has 0 length", Integer.valueOf(i));
                }
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
        return result;
    }

    /**
     * Each entry needs an integer "order" and a "texts" array. A missing one throws and ends the
     * whole load, keeping the entries read so far. An emoticon's index equals its position in the
     * returned list.
     */
    private List<InlineImageInfo> loadEmoticons(UrlPrefixTrie prefixTrie) {
        List<InlineImageInfo> result = new ArrayList();
        try {
            JSONArray array = new JSONArray(UiUtils.readRawResource(this.context, R.raw.emoticons));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int order = object.getInt("order");
                JSONArray texts = object.getJSONArray("texts");
                String text = "";
                boolean hasSingle = false;
                // Codes are scanned from last to first, and the first one without a comma becomes
                // the display text; for [":)", ":-)"], ":-)" is chosen. Every code is added to the
                // trie either way. If all codes contain a comma, text ends as the earliest code
                // without a colon, or stays empty.
                for (int j = texts.length() - 1; j >= 0; j--) {
                    String uri = texts.optString(j);
                    prefixTrie.addPrefix(uri, new PrefixEntry(i, ImageType.EMOTICONS));
                    if (!hasSingle) {
                        for (String separator : this.separators) {
                            if (!uri.contains(separator)) {
                                if (!hasSingle) {
                                    hasSingle = true;
                                    text = uri;
                                }
                            } else {
                                hasSingle = false;
                            }
                        }
                    }
                }
                // The order is padded to three digits using US formatting; for example, order 7
                // gives "emoticon/emoticon_007.png".
                result.add(new InlineImageInfo(object.optString("name"), "emoticon/emoticon_" + String.format(Locale.US, "%03d", new Object[]{Integer.valueOf(order)}) + ".png", order, text));
                addTextMappings(texts);
                if (texts.length() == 0) {
                    Logger.info(LOG_TAG + "'texts' at index %d has 0 length", Integer.valueOf(i));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Looks up the cache by (type, index, size) and, on a miss, loads the image for that type and
     * caches it. index is a PrefixEntry index: a position in emoticons or flags, or in the extras
     * resource array.
     */
    public final Drawable getDrawable(int index, float imgSidePsz, ImageType type) {
        CacheKey cacheKey = new CacheKey(type, index, imgSidePsz);
        BitmapDrawable drawable = this.drawableCache.getIfPresent(cacheKey);
        if (drawable == null) {
            switch (type) {
                case EMOTICONS:
                    drawable = listDrawable(index, this.emoticons, imgSidePsz);
                    break;
                case FLAGS:
                    drawable = listDrawable(index, this.flags, imgSidePsz);
                    break;
                case EXTRAS:
                    // The TypedArray is recycled after reading one resource id; extras use the
                    // same 2:1 target box as listDrawable.
                    TypedArray rdr = this.context.getResources().obtainTypedArray(R.array.extras_drawables);
                    drawable = loadResourceDrawable(rdr.getResourceId(index, -1), new Point(((int) imgSidePsz) * 2, (int) imgSidePsz));
                    rdr.recycle();
                    break;
                default:
                    Logger.warn(LOG_TAG + " No Drawable for InlineImageType " + type.toString());
                    drawable = null;
                    break;
            }
            this.drawableCache.put(cacheKey, drawable);
        }
        return drawable;
    }

    public static boolean containsSeparator(String name) {
        // True when name contains ':' or ',' anywhere.
        return Pattern.compile("[:,]").matcher(name).find();
    }

    /**
     * Maps each code that contains a separator to a code without that separator. For [":)", ":-)",
     * "(smile)"], both ":)" and ":-)" map to "(smile)", and an empty string is stored when every
     * code has the separator. A code containing both separators is processed twice, and the ','
     * pass runs last, so its result is the one kept.
     */
    private void addTextMappings(JSONArray texts) throws JSONException {
        for (int i = 0; i < texts.length(); i++) {
            String name = texts.get(i).toString();
            for (String sep : this.separators) {
                if (name.contains(sep)) {
                    // Prefer a text without the separator of the same length, else the first one without it
                    String replacement = "";
                    for (int k = texts.length() - 1; k >= 0; k--) {
                        if (name.length() == texts.get(k).toString().length() && !texts.get(k).toString().contains(sep)) {
                            replacement = texts.get(k).toString();
                            break;
                        }
                        if (!texts.get(k).toString().contains(sep)) {
                            replacement = texts.get(k).toString();
                        }
                    }
                    this.replacements.put(name, replacement);
                }
            }
        }
    }
}
