/*
 * Builds share intents for map markers and for free text. shareMarker splits a marker title on '|'
 * into fields and picks the title, info and text according to the code in field 0. It cleans info
 * with parseInfo and passes all three to shareContet. shareContet builds an email-style chooser
 * and adds intents for any Twitter, WhatsApp and Gmail packages found on the device, each carrying
 * text shaped for that app. getTitle maps the same marker codes to localized category names.
 */
package com.belsator.abertis.aae.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;

import com.google.android.gms.maps.model.Marker;
import com.belsator.abertis.aae.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Share {

    public static void shareMarker(Context context, Marker marker) {
        String id = marker.getTitle();
        String title = "";
        String info = "";
        String text = "";

        try {
            if (id != null) {
                // PK becomes Km across the whole title before splitting, so every field already
                // reads Km.
                id = id.replaceAll("PK", "Km");
            }
        } catch (Exception e) {
        }

        String[] markerInfo = id.split("\\|");

        // Field layout for these codes: field 1 is the title, with '~' standing in for '|' because
        // '|' separates fields. Field 3 and the optional field 4 form the text, and info is that
        // text after a blank line.
        if (markerInfo[0].equalsIgnoreCase("082A2") || markerInfo[0].equalsIgnoreCase("082A3")
                || markerInfo[0].equalsIgnoreCase("082A5") || markerInfo[0].equalsIgnoreCase("D00A2")
                || markerInfo[0].equalsIgnoreCase("D00A3") || markerInfo[0].equalsIgnoreCase("D00A5")) {
            title = markerInfo[1].replace("~", "|");
            text = markerInfo[3] + (4 < markerInfo.length ? markerInfo[4] : "");
            info = "\n\n" + text;
        } else if ("9CURET".equalsIgnoreCase(markerInfo[0]) || "9CUOBR".equalsIgnoreCase(markerInfo[0])
                || "9CUINC".equalsIgnoreCase(markerInfo[0])) {
            title = "";
            // Field 3 must match this timestamp pattern with a zone offset; if parsing fails, the
            // title simply has no date.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            try {
                Date date = formatter.parse(markerInfo[3]);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                title += dateFormat.format(date) + " ";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            info = "";
            // Optional fields are guarded by length. With six fields, fields 6 and 7 are skipped
            // and info is empty after the trim.
            title += (markerInfo.length > 4 ? markerInfo[4] + " " : "");
            info += (markerInfo.length > 6 ? markerInfo[6] + " " : "");
            info += (markerInfo.length > 7 ? markerInfo[7] + " " : "");
            info = info.trim();

            text = "";
            text += (markerInfo.length > 4 ? markerInfo[4] + " " : "");
            text += (markerInfo.length > 6 ? markerInfo[6] + " " : "");
            text += (markerInfo.length > 7 ? markerInfo[7] + " " : "");
            text = text.trim();
        } else {
            // Other codes need at least eight fields: field 4 is the title, and fields 5, 6 and 7
            // joined by spaces serve as both info and text.
            title = markerInfo[4];
            info = markerInfo[5] + " " + markerInfo[6] + " " + markerInfo[7];
            text = info;
        }
        shareContet(context, title, parseInfo(info), text);
    }

    public static String getTitle(Context context, String code) {
        if (code.equalsIgnoreCase("9CURET") || code.equalsIgnoreCase("D00A2") || code.equalsIgnoreCase("082A2")) {
            return context.getString(R.string.retenciones);
        } else if (code.equalsIgnoreCase("9CUINC") || code.equalsIgnoreCase("D00A5") || code.equalsIgnoreCase("082A5")) {
            return context.getString(R.string.incidencia);
        } else if (code.equalsIgnoreCase("9CUOBR") || code.equalsIgnoreCase("D00A3") || code.equalsIgnoreCase("082A3")) {
            return context.getString(R.string.obras);
        }
        // Any other code gives an empty string.
        return "";
    }

    /**
     * Strips traffic-level labels in Spanish and Catalan, then tidies the punctuation. Each
     * pattern is a regex applied in one pass. Trace: "Obras .." loses the space before the dot to
     * give "Obras..", and the double dot then collapses to "Obras.".
     */
    public static String parseInfo(String info) {
        String result = "";
        result = info.replaceAll("Nivel NEGRO", "");
        // En catalan es negre;
        result = result.replaceAll("Nivell NEGRE", "");
        result = result.replaceAll("CALÇADA TALLADA", "");
        result = result.replaceAll("Nivel ROJO", "");
        result = result.replaceAll("Nivell VERMELL", "");
        result = result.replaceAll("Nivell CONGESTIÓ", "");
        result = result.replaceAll("Nivel AMARILLO", "");
        result = result.replaceAll("Nivell GROC", "");
        result = result.replaceAll("Nivell RETENCIONS", "");
        result = result.replaceAll("Nivell RESTRINGIT", "");
        result = result.replaceAll("Nivel VERDE", "");
        result = result.replaceAll("Nivell VERD", "");
        result = result.replaceAll("Nivel INTENSO", "");
        result = result.replaceAll("Nivell INTENS", "");
        // para no dejar espacios entre el texto y el punto
        result = result.replaceAll(" \\.", ".");
        // para no poner dos puntos
        result = result.replaceAll("\\.\\.", ".");
        return result;
    }

    public static void shareContet(final Context context, String title, String content, String info) {

        try {
            if (title != null) {
                title = title.replaceAll("PK", "Km");
            }
        } catch (Exception e) {
        }

        try {
            if (content != null) {
                content = content.replaceAll("PK", "Km");
            }
        } catch (Exception e) {
        }

        final Resources mRes = context.getResources();
        // Non-empty content goes on its own line under the title. A null title is concatenated and
        // so prints as "null".
        content = (content == null || "".equals(content)) ? "" : "\n" + content;
        String shareContet = "" + title + content;
        // The base intent is the email variant: the app name is the body and the title plus
        // content is the subject. Its chooser is the list shown to the user.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mRes.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContet);
        intent.setType("message/rfc822");
        Intent chooser = Intent.createChooser(intent, mRes.getString(R.string.share));

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Every app that accepts text/plain is scanned, but only package names containing
        // android.email, twitter, whatsapp or android.gm are acted on.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> extraIntents = new ArrayList<LabeledIntent>();
        if (!resInfo.isEmpty()) {

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // The email package is pinned on the base intent instead of being added as an
                // extra entry.
                if (packageName.contains("android.email")) {
                    intent.setPackage(packageName);
                } else if (packageName.contains("twitter") || packageName.contains("whatsapp") || packageName.contains("android.gm")) {
                    Intent intent2 = new Intent();
                    intent2.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent2.setAction(Intent.ACTION_SEND);
                    intent2.setType("text/plain");

                    if (packageName.contains("twitter")) {
                        context.getString(R.string.hashtag_twitter);
                        String facebook = ". " + context.getString(R.string.link_twitter);
                        // La suma de info y el enlace debe dar un total de 139,
                        // así que cogemos la info y la acortamos.
                        try {
                            // Cuts info so that info plus the suffix totals 139 chars. With a
                            // 20-char link the suffix is 22 chars and info keeps 117. If info is
                            // already shorter than that, substring throws, the catch runs, and
                            // info is sent whole.
                            info = info.substring(0, 139 - facebook.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String twittText = info + facebook;
                        intent2.putExtra(android.content.Intent.EXTRA_TEXT, twittText);
                    } else if (packageName.contains("whatsapp")) {
                        intent2.putExtra(android.content.Intent.EXTRA_TEXT, shareContet);
                    } else if (packageName.contains("android.gm")) {
                        intent2.putExtra(android.content.Intent.EXTRA_TEXT, shareContet);
                        intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, Html.fromHtml(mRes.getString(R.string.app_name)));
                        intent2.setType("message/rfc822");

                    }

                    // Each extra intent takes its label and icon from the resolved activity, so it
                    // looks like a normal chooser entry.
                    extraIntents.add(new LabeledIntent(intent2, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
        }

        // EXTRA_INITIAL_INTENTS adds the per-app intents to the chooser alongside the apps that
        // match the email intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new LabeledIntent[extraIntents.size()]));
        context.startActivity(chooser);

    }

}
