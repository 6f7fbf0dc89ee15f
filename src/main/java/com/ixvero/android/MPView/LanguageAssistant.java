/*
 * Keeps one app-wide language choice. The singleton reads a saved language code from the
 * "LanguageAssistant" preferences when it is created, then applies it to the default locale and to
 * the application resources' configuration. setLanguage applies a new choice the same way and
 * saves its code. getLanguage and getLanguageInString read the saved code again rather than the
 * held locale, and fall back to the current default language when nothing was saved.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.ixvero.android.activity.OffpeakApplication;

import java.util.Locale;

public class LanguageAssistant {

    /**
     * setLanguage maps each constant to a code: vi, en, th or zh. getLanguage maps those codes
     * back and turns any other code into ENGLISH.
     */
    public enum Language {
        VIET, ENGLISH, THAI, CHINESE
    }

    /**
     * The locale currently applied. It is non-null after construction, because
     * updateConfigurationOfLocale adopts the default locale when no code was saved.
     */
    private Locale mLocale;
    private static LanguageAssistant sInstance;

    /**
     * Builds the instance on first call, which reads preferences and updates resources, so the
     * application context must already exist.
     */
    public static LanguageAssistant sharedInstance() {
        if (sInstance == null) {
            sInstance = new LanguageAssistant();
        }
        return sInstance;
    }

    private LanguageAssistant(){
        SharedPreferences pref = OffpeakApplication.getContext().getSharedPreferences("LanguageAssistant", Context.MODE_PRIVATE);
        if (pref.contains("locale")){
            String language = pref.getString("locale", "en");
            mLocale = new Locale(language);
        }
        this.updateConfigurationOfLocale();
    }

    /**
     * A chosen locale becomes the JVM default; with none, the current default is adopted instead.
     * It then copies the resources' configuration and sets the locale on the copy. On Android N
     * and later it also sets a one-entry LocaleList, which becomes the default list. The copy is
     * written back to that Resources object.
     */
    private void updateConfigurationOfLocale(){
        if (mLocale != null) {
            Locale.setDefault(mLocale);
        }else {
            mLocale = Locale.getDefault();
        }

        Resources resources= OffpeakApplication.getContext().getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(mLocale);
            final LocaleList localeList = new LocaleList(mLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }else {
            configuration.setLocale(mLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Example: THAI gives "th", so Locale("th") is applied at once and "th" is saved with apply(),
     * which writes in the background. The next constructor restores it.
     */
    public void setLanguage(Language language){
        String languageSelect = "";
        switch (language) {
            case VIET: {
                languageSelect = "vi";
                break;
            }
            case ENGLISH: {
                languageSelect = "en";
                break;
            }
            case THAI: {
                languageSelect = "th";
                break;
            }
            case CHINESE: {
                languageSelect = "zh";
                break;
            }
        }
        mLocale = new Locale(languageSelect);
        updateConfigurationOfLocale();

        SharedPreferences pref = OffpeakApplication.getContext().getSharedPreferences("LanguageAssistant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("locale", languageSelect);
        editor.apply();
    }

    public Language getLanguage(){
        SharedPreferences pref = OffpeakApplication.getContext().getSharedPreferences("LanguageAssistant", Context.MODE_PRIVATE);
        String key = "";
        // Example: with nothing saved and a French default, the key is "fr", which falls through
        // to ENGLISH below.
        if (pref.contains("locale")){
            key = pref.getString("locale", "en");
        } else {
            key = Locale.getDefault().getLanguage();
        }
        switch (key) {
            case "vi": {
                return Language.VIET;
            }
            case "th": {
                return Language.THAI;
            }
            case "zh": {
                return Language.CHINESE;
            }
            default: {
                return Language.ENGLISH;
            }
        }
    }

    /**
     * Returns the raw code, unlike getLanguage, which narrows any unknown code to ENGLISH.
     */
    public String getLanguageInString(){
        SharedPreferences pref = OffpeakApplication.getContext().getSharedPreferences("LanguageAssistant", Context.MODE_PRIVATE);
        if (pref.contains("locale")){
            return pref.getString("locale", "en");
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

}
