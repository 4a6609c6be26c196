/*
 * Loads, at construction, the privacy policy text for the app's configured language and a user
 * agreement from bundled assets. openPolicyText maps the integer in the language_code string
 * resource to an asset file under privacy_policy/. The constructor reads that stream in full and
 * falls back to the privacy_policy string resource when no stream comes back. Both texts are then
 * read through the getters.
 */
package com.fenrenex.my;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrenex.R;

import java.io.InputStream;

public class PrivacyPolicy {
    /**
     * These are matched against the integer parsed from the language_code string resource; Turkish
     * and Korean have no case in openPolicyText, so they get the string-resource text.
     */
    public final static int LANGUAGE_CODE_ENGLISH = 0;
    public final static int LANGUAGE_CODE_CHINESE_SIMPLIFIED = 1;
    public final static int LANGUAGE_CODE_SPANISH = 2;
    public final static int LANGUAGE_CODE_FRENCH = 3;
    public final static int LANGUAGE_CODE_PORTUGUESE = 4;
    public final static int LANGUAGE_CODE_JAPANESE = 5;
    public final static int LANGUAGE_CODE_GERMAN = 6;
    public final static int LANGUAGE_CODE_DUTCH = 7;
    public final static int LANGUAGE_CODE_RUSSIAN = 8;
    public final static int LANGUAGE_CODE_POLISH = 9;
    public final static int LANGUAGE_CODE_TURKISH = 10;
    public final static int LANGUAGE_CODE_CZECH = 11;
    public final static int LANGUAGE_CODE_SLOVAK = 12;
    public final static int LANGUAGE_CODE_MALAY = 13;
    public final static int LANGUAGE_CODE_THAI = 14;
    public final static int LANGUAGE_CODE_ARABIC = 15;
    public final static int LANGUAGE_CODE_CHINESE_TRADITIONAL = 16;
    public final static int LANGUAGE_CODE_ITALIAN = 17;
    public final static int LANGUAGE_CODE_KOREAN = 18;
    private String text;
    private String userAgreenment;

    public PrivacyPolicy(Context context) {
        try {
            InputStream is = openPolicyText(context);
            // A null stream means no asset matched the language code or opening it failed, so the
            // localized string resource is used instead.
            if (is == null) {
                text = context.getResources().getString(R.string.privacy_policy);
            } else {
                // The buffer is sized from available() and decoded with the platform default
                // charset.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                text = new String(buffer);
                is.close();
            }
            is = context.getAssets().open("privacy_policy/user_agreement.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            userAgreenment = new String(buffer);
            is.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }

    public String getUserAgreenment() {
        return userAgreenment;
    }

    /**
     * Returns an open stream that the caller must close, or null when the code has no case or the
     * asset cannot be opened.
     */
    private InputStream openPolicyText(Context context) {
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            int langugaeCode = LANGUAGE_CODE_ENGLISH;
            try {
                // If the resource does not parse as an integer, the English default stays.
                langugaeCode = Integer.parseInt(context.getString(R.string.language_code));
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (langugaeCode) {
                case LANGUAGE_CODE_ENGLISH:
                // Italian shares the English file.
                case LANGUAGE_CODE_ITALIAN: {
                    is = am.open("privacy_policy/en.txt");
                    break;
                }
                case LANGUAGE_CODE_CHINESE_SIMPLIFIED: {
                    is = am.open("privacy_policy/cn.txt");
                    break;
                }
                case LANGUAGE_CODE_SPANISH: {
                    is = am.open("privacy_policy/es.txt");
                    break;
                }
                case LANGUAGE_CODE_FRENCH: {
                    is = am.open("privacy_policy/fr.txt");
                    break;
                }
                case LANGUAGE_CODE_PORTUGUESE: {
                    is = am.open("privacy_policy/pt.txt");
                    break;
                }
                case LANGUAGE_CODE_JAPANESE: {
                    is = am.open("privacy_policy/jp.txt");
                    break;
                }
                case LANGUAGE_CODE_GERMAN: {
                    is = am.open("privacy_policy/de.txt");
                    break;
                }
                case LANGUAGE_CODE_DUTCH: {
                    is = am.open("privacy_policy/nl.txt");
                    break;
                }
                case LANGUAGE_CODE_RUSSIAN: {
                    is = am.open("privacy_policy/ru.txt");
                    break;
                }
                case LANGUAGE_CODE_POLISH: {
                    is = am.open("privacy_policy/pl.txt");
                    break;
                }
                case LANGUAGE_CODE_CZECH: {
                    is = am.open("privacy_policy/cz.txt");
                    break;
                }
                case LANGUAGE_CODE_SLOVAK: {
                    is = am.open("privacy_policy/sk.txt");
                    break;
                }
                case LANGUAGE_CODE_MALAY: {
                    is = am.open("privacy_policy/my.txt");
                    break;
                }
                case LANGUAGE_CODE_THAI: {
                    is = am.open("privacy_policy/th.txt");
                    break;
                }
                case LANGUAGE_CODE_ARABIC: {
                    is = am.open("privacy_policy/ar.txt");
                    break;
                }
                case LANGUAGE_CODE_CHINESE_TRADITIONAL: {
                    is = am.open("privacy_policy/tw.txt");
                    break;
                }
                // Turkish, Korean and any unknown code land here, leaving the stream null.
                default:
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
}
