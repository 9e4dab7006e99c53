/*
 * Loads the font asset once, when the crawler is built, and then walks any view tree it is given
 * to apply that typeface. One crawler can restyle many trees without loading the font again.
 */
package ir.zenvadex.library;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one typeface, from a font asset, on every TextView under a ViewGroup.
 */
public class FontChangeCrawler {

    private final Typeface typeface;

    public FontChangeCrawler(AssetManager assets, String fontAssetPath) {
        typeface = Typeface.createFromAsset(assets, fontAssetPath);
    }

    /**
     * Each nested ViewGroup is searched before the loop moves to the next sibling. Only leaf
     * TextViews get the typeface, and that includes subclasses such as Button and EditText; other
     * leaves are left as they are.
     */
    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
