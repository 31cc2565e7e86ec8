/*
 * Pairs a language name with a checked flag for a selectable list; the flag starts false and only
 * the setter changes it.
 */
package com.alnovel.android.pocketpro.bean;

public class LanguageEntity {
    public String languageName ;
    public boolean isChecked ;

    public LanguageEntity(String languageName){
        this.languageName = languageName ;
    }

    public String getLanguageName() {
        return languageName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    @Override
    public String toString() {
        // Prints the name in quotes followed by the flag.
        return "LanguageEntity{" +
                "languageName='" + languageName + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
