/*
 * Rewrites display text so a speech engine reads it naturally. Road codes are spelled out with
 * spaces, the km resource string (matched as a regex) becomes the full word, and hyphens and
 * slashes turn into spaces.
 */
package com.belsator.abertis.aae.services.TTS;

import android.content.Context;

import com.belsator.abertis.aae.R;

public class TtsRefactorText {

    public static String refactor(final Context context, String text) {

        String textReplace = replaceRoads(text);

        textReplace = textReplace.replaceAll(context.getResources().getString(R.string.km), context
                .getResources().getString(R.string.kilometro));
        // Runs after replaceRoads, so AP-15 is still matched with its hyphen; any other hyphen or
        // slash, as in 3/4, becomes a space.
        textReplace = textReplace.replaceAll("-", " ");
        textReplace = textReplace.replaceAll("/", " ");
        return textReplace;

    }

    private static String replaceRoads(String text) {
        text = text.replaceAll("AP7", "A P 7");
        text = text.replaceAll("A7", "A 7");
        text = text.replaceAll("C31", "C 31");
        text = text.replaceAll("C32", "C 32");
        text = text.replaceAll("C60", "C 60");

        text = text.replaceAll("AP-15", "A P 15");
        text = text.replaceAll("AP15", "A P 15");

        text = text.replaceAll("AP1", "A P 1");

        return text;
    }
}
