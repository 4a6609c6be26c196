/*
 * Loads the privacy policy text that matches the device locale. The constructor asks
 * openPolicyText for an asset stream, reads all of it into text, and uses the privacy_policy
 * string resource when no stream comes back. Both methods and getLanguageIndex lowercase
 * Locale.toString() and test it against language and region codes in a fixed order, where the
 * first match wins. getLanguageIndex works on its own: it maps the same string to a small byte
 * index and returns 0 when nothing matches. Exceptions are printed and swallowed rather than
 * passed to the caller.
 */
package com.fenrenex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fenrenex.R;

import java.io.InputStream;
import java.util.Locale;

public class PrivacyPolicy {

    /**
     * Set only by the constructor; it stays null if reading the stream throws.
     */
    private String text;

    public PrivacyPolicy(Context context) {
        try {
            // A null stream means opening the chosen asset failed, because openPolicyText
            // otherwise always opens some file, ending with en.txt as the default.
            InputStream is = openPolicyText(context);
            if (is == null) {
                text = context.getResources().getString(R.string.privacy_policy);
            } else {
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the platform default charset.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                text = new String(buffer);
                is.close();
            }
        } catch (Exception e) {
            // The failure is only printed, so the object is still built and getText may return
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text stored by the constructor, which is null if loading failed.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns null only when AssetManager.open throws. Otherwise the result is an open stream that
     * the caller has to close.
     */
    private InputStream openPolicyText(Context context) {
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            Locale locale = context.getResources().getConfiguration().locale;
            // Locale.toString() joins language, region and script, so a Traditional Chinese locale
            // becomes "zh_cn_#hant" after lowercasing.
            String language = locale.toString().toLowerCase();
            // The "_cn" pairs and "zh_cn_#hant" are tested before the plain codes, so
            // "zh_cn_#hant" opens tw.txt instead of falling through to the final "cn" test. For
            // "ja_jp", contains("jp") matches. For "en_us", every test down to contains("en")
            // fails, so en.txt is opened.
            if (language.contains("ko_cn") || language.startsWith("ko_")) {
                is = am.open("privacy_policy/en.txt");
            } else if (language.contains("tr_cn")) {
                is = am.open("privacy_policy/en.txt");
            } else if (language.contains("cs_cn")) {
                is = am.open("privacy_policy/cz.txt");
            } else if (language.contains("sk_cn")) {
                is = am.open("privacy_policy/sk.txt");
            } else if (language.contains("ms_cn")) {
                is = am.open("privacy_policy/my.txt");
            } else if (language.contains("es_cn")) {
                is = am.open("privacy_policy/es.txt");
            } else if (language.contains("fr_cn")) {
                is = am.open("privacy_policy/fr.txt");
            } else if (language.contains("pt_cn")) {
                is = am.open("privacy_policy/pt.txt");
            } else if (language.contains("ja_cn")) {
                is = am.open("privacy_policy/jp.txt");
            } else if (language.contains("de_cn")) {
                is = am.open("privacy_policy/de.txt");
            } else if (language.contains("pl_cn")) {
                is = am.open("privacy_policy/pl.txt");
            } else if (language.contains("zh_cn_#hant")) {
                //繁体
                is = am.open("privacy_policy/tw.txt");
            } else if (language.contains("th_cn")) {
                //泰文
                is = am.open("privacy_policy/cn.txt");
            } else if (language.contains("en_cn")) {
                is = am.open("privacy_policy/en.txt");
            } else if (language.startsWith("ar")) {
                //阿拉伯
                is = am.open("privacy_policy/ar.txt");
            } else if (language.contains("cz")) {
                //捷克
                is = am.open("privacy_policy/cz.txt");
            } else if (language.contains("de")) {
                //德语
                is = am.open("privacy_policy/de.txt");
            } else if (language.contains("es")) {
                //西班牙
                is = am.open("privacy_policy/es.txt");
            } else if (language.contains("fr")) {
                //法语
                is = am.open("privacy_policy/fr.txt");
            } else if (language.contains("jp")) {
                //日文
                is = am.open("privacy_policy/jp.txt");
            } else if (language.contains("my")) {
                //马来西亚
                is = am.open("privacy_policy/my.txt");
            } else if (language.contains("nl")) {
                //荷兰
                is = am.open("privacy_policy/nl.txt");
            } else if (language.contains("pl")) {
                //波兰
                is = am.open("privacy_policy/pl.txt");
            } else if (language.contains("ru")) {
                //俄罗斯
                is = am.open("privacy_policy/ru.txt");
            } else if (language.contains("pt")) {
                //葡萄牙
                is = am.open("privacy_policy/pt.txt");
            } else if (language.contains("sk")) {
                //斯洛伐克
                is = am.open("privacy_policy/sk.txt");
            } else if (language.contains("th")) {
                //泰文
                is = am.open("privacy_policy/th.txt");
            } else if (language.contains("tw")) {
                //台湾
                is = am.open("privacy_policy/tw.txt");
            } else if (language.contains("en")) {
                //英文
                is = am.open("privacy_policy/en.txt");
            } else if (language.contains("cn")) {
                //中文
                is = am.open("privacy_policy/cn.txt");
            } else {
                is = am.open("privacy_policy/en.txt");
            }
        } catch (Exception e) {
            // After the failure is printed, is is still null, and that null makes the constructor
            // use the string resource.
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Tests the "_cn" pairs with equals (an exact match), while the openPolicyText tests use
     * contains. Then come an "ar" prefix test, an ordered contains chain, "tr" and finally
     * "zh_cn". Examples: "it_it" returns 17, "tr_tr" returns 10, "zh_tw" returns 16 by its "tw"
     * match, and "en_gb" matches nothing and returns 0.
     */
    public static byte getLanguageIndex(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.toString().toLowerCase();
        // Writes the lowercased locale string to logcat under the tag "Language".
        Log.d("Language", language);
        // startsWith("ko_") gives 18 for a Korean locale with any region, not just CN.
        if (language.equals("ko_cn") || language.startsWith("ko_")) {
            //韩文
            return 18;
        }
        if (language.equals("tr_cn")) {
            return 10;
        }
        if (language.equals("cs_cn")) {
            //捷克
            return 11;
        }
        if (language.equals("sk_cn")) {
            //斯洛伐克
            return 12;
        }
        if (language.equals("ms_cn")) {
            //马来西亚
            return 13;
        }
        if (language.equals("es_cn")) {
            //西班牙
            return 2;
        }
        if (language.equals("fr_cn")) {
            //法语
            return 3;
        }
        if (language.equals("pt_cn")) {
            //葡萄牙
            return 4;
        }
        if (language.equals("ja_cn")) {
            //日文
            return 5;
        }
        if (language.equals("de_cn")) {
            //德语
            return 6;
        }
        if (language.equals("pl_cn")) {
            //波兰
            return 9;
        }

        // Matches only the Traditional script with region CN. A plain "zh_cn" passes every test
        // until the last one and returns 1.
        if (language.equals("zh_cn_#hant")) {
            //台湾
            return 16;
        }

        if (language.equals("th_cn")) {
            //泰文
            return 14;
        }

        // The first match wins. For example, an Arabic locale ("ar" first) returns 15 before "de",
        // "es" and the other codes are tested.
        if (language.startsWith("ar")) {
            //阿拉伯
            return 15;
        } else if (language.contains("cz")) {
            //捷克
            return 11;
        } else if (language.contains("de")) {
            //德语
            return 6;
        } else if (language.contains("es")) {
            //西班牙
            return 2;
        } else if (language.contains("fr")) {
            //法语
            return 3;
        } else if (language.contains("jp")) {
            //日文
            return 5;
        } else if (language.contains("my")) {
            //马来西亚
            return 13;
        } else if (language.contains("nl")) {
            //荷兰
            return 7;
        } else if (language.contains("pl")) {
            //波兰
            return 9;
        } else if (language.contains("ru")) {
            //俄罗斯
            return 8;
        } else if (language.contains("pt")) {
            //葡萄牙
            return 4;
        } else if (language.contains("sk")) {
            //斯洛伐克
            return 12;
        } else if (language.contains("th")) {
            //泰文
            return 14;
        } else if (language.contains("tw")) {
            //台湾
            return 16;
        } else if (language.contains("it")) {
            //意大利
            return 17;
        }
        // Tested only after the whole chain has failed, so a string that also contains an earlier
        // code returns that code's index instead.
        if (language.contains("tr")) {
            //土耳其
            return 10;
        }

        // Also matches script variants such as "zh_cn_#hans", which pass through the tests above
        // without matching.
        if (language.contains("zh_cn")) {
            //中文
            return 1;
        }
        //英文
        return 0;
    }
}
