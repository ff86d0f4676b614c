/*
 * Maps short font names to font asset files, loads each Typeface from the app assets the first
 * time it is asked for, and keeps it for later calls. The constructor fills the name-to-file table
 * and then splits its keys into an Arabic list and an English list for callers to present as
 * choices. A null or empty name yields the platform default typeface instead of touching the
 * assets.
 */
package galrevio.my_designer.utilities.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {
    private final Map<String, Typeface> typefaces;
    /**
     * Keys are the names callers pass to getTypeface; values are file names under the assets
     * folder "fonts/", so the lists only ever offer names that have a file entry.
     */
    private final Map<String, String> fontNameToTypefaceFile;
    private final Resources resources;
    /**
     * Being static, this value is shared by every instance, and each constructor call sets it to
     * "ar1".
     */
    private static String DEFAULT_FONT_NAME = "Adallyn-Bold";

    Activity activity;


    private final List<String> fontNames =  new ArrayList<>();
    private final List<String> fontNamesEN =  new ArrayList<>();

    public FontProvider(Activity activity,Resources resources) {
        this.resources = resources;
        this.activity = activity;
        typefaces = new HashMap<>();
        fontNameToTypefaceFile = new HashMap<>();


        DEFAULT_FONT_NAME = "ar1";


        // ar1 and ar9 name the same file, but each name is cached separately, so each gets its own
        // Typeface object.
        fontNameToTypefaceFile.put("ar1", "lt_azer_slanted.ttf");
        fontNameToTypefaceFile.put("ar2", "amiri_regular.ttf");
        fontNameToTypefaceFile.put("ar3", "asmaa_font.otf");
        fontNameToTypefaceFile.put("ar4", "hacen_sahara_st.ttf");
        fontNameToTypefaceFile.put("ar5", "baloobhaijaan_regular.ttf");
        fontNameToTypefaceFile.put("ar6", "fontar3.ttf");
        fontNameToTypefaceFile.put("ar7", "fontar5.otf");
        fontNameToTypefaceFile.put("ar8", "fontar6.ttf");
        fontNameToTypefaceFile.put("ar9", "lt_azer_slanted.ttf");
        fontNameToTypefaceFile.put("ar10", "moga.ttf");
        fontNameToTypefaceFile.put("ar11", "molhim.ttf");
        fontNameToTypefaceFile.put("ar12", "fontar8.ttf");
        fontNameToTypefaceFile.put("ar13", "fontar7.otf");
        fontNameToTypefaceFile.put("ar14", "al_naqaaa_r.ttf");
        fontNameToTypefaceFile.put("ar15", "tachkili.ttf");
        fontNameToTypefaceFile.put("ar16", "vip_golan.otf");
        fontNameToTypefaceFile.put("ar17", "yaraa_regular.ttf");




        fontNameToTypefaceFile.put("fonten19", "adallyn_bold.otf");
        fontNameToTypefaceFile.put("fonten20", "blacker_text_bold_trial.ttf");
        fontNameToTypefaceFile.put("fonten1", "fonten1.otf");
        fontNameToTypefaceFile.put("fonten2", "fonten2.ttf");
        fontNameToTypefaceFile.put("fonten3", "fonten3.ttf");
        fontNameToTypefaceFile.put("fonten4", "fonten4.ttf");
        fontNameToTypefaceFile.put("fonten5", "fonten5.ttf");
        fontNameToTypefaceFile.put("fonten6", "fonten6.otf");
        fontNameToTypefaceFile.put("fonten7", "fonten7.otf");
        fontNameToTypefaceFile.put("fonten8", "fonten8.ttf");
        fontNameToTypefaceFile.put("fonten9", "fonten9.otf");
        fontNameToTypefaceFile.put("fonten10", "fonten10.otf");
        fontNameToTypefaceFile.put("fonten11", "fonten11.ttf");
        fontNameToTypefaceFile.put("fonten12", "fonten12.otf");
        fontNameToTypefaceFile.put("fonten13", "fonten13.ttf");
        fontNameToTypefaceFile.put("fonten14", "fonten14.otf");
        fontNameToTypefaceFile.put("fonten16", "fonten16.otf");
        fontNameToTypefaceFile.put("fonten17", "fonten17.otf");
        fontNameToTypefaceFile.put("fonten18", "fonten18.ttf");


        // Keys containing "ar" go to fontNames and keys containing "fonten" to fontNamesEN. The
        // list order follows HashMap iteration, not the insertion order above.
        for(String font : fontNameToTypefaceFile.keySet()){
            if(font.contains("ar")) {
                fontNames.add(font);
            }else if (font.contains("fonten")){
                fontNamesEN.add(font);
            }
        }





    }


    public Typeface getTypeface(String fontName) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the map lookups.
        if(TextUtils.isEmpty(fontName)) {
            return Typeface.DEFAULT;
        } else {
            // First request for a name builds the Typeface from "fonts/" plus its file, for
            // example "ar2" loads "fonts/amiri_regular.ttf". Later requests return the cached
            // object.
            if(typefaces.get(fontName) == null) {
                typefaces.put(
                        fontName,
                        Typeface.createFromAsset(
                                resources.getAssets(),
                                "fonts/" + fontNameToTypefaceFile.get(fontName)
                        )
                );
            }

            return typefaces.get(fontName);
        }
    }

    /**
     * Returns the list held by this provider rather than a copy, so a caller's changes show up in
     * later calls.
     */
    public List<String> getFontNames() {
        return fontNames;
    }

    public List<String> getFontNamesEN() {
        return fontNamesEN;
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }


}
