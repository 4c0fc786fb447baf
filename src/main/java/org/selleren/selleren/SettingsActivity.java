/*
 * Lists the saved languages as a single-choice list with the current locale checked. Choosing one
 * stores the locale in the preferences and reloads the static LanguagesModel labels from that
 * language's saved model. It then restarts at the home screen in a fresh task. Back closes without
 * changes.
 */
package org.selleren.selleren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.App;

/** Settings: the language change among the languages saved at sign-in. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.settings_title)).setText(LanguagesModel.settings_text);
        ((TextView) findViewById(R.id.settings_language_label)).setText(LanguagesModel.change_laguage_text);

        final App.Preferences preferences = App.getInstance().getPreferences();
        LinkedHashMap<String, String> languages = preferences.getLanguages();
        // LinkedHashMap keeps insertion order, so the keys and values copied here line up: row i
        // shows the i-th value and maps to locales.get(i).
        final ArrayList<String> locales = new ArrayList<>(languages.keySet());
        ListView list = findViewById(R.id.settings_languages_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                new ArrayList<>(languages.values())));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Choice mode must already be set, because setItemChecked does nothing while the list is
        // in CHOICE_MODE_NONE.
        list.setItemChecked(locales.indexOf(preferences.getLocale()), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String locale = locales.get(position);
                preferences.setLocale(locale);
                // Labels switch before the restart, so the new home screen reads the new strings
                // as it is created.
                LanguagesModel.setupLanguage(preferences.getLanguageModels().get(locale));
                // Home shows its labels and loads its data anew in the chosen language
                Intent home = new Intent(SettingsActivity.this, HomeBugActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, so no
                // screen is left showing the old language.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                finish();
            }
        });
        findViewById(R.id.settings_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }
}
