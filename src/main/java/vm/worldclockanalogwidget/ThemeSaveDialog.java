/*
 * Saves the clock settings of one widget as a named theme, either as a new custom theme or over a
 * theme picked from the list. onCreate reads the widget id, builds the screen, and wires up the
 * name field, the OK and Cancel buttons and the theme list. Each save path checks the typed name
 * with WidgetPrefs.themeNameExists, writes with saveThemeSettings and setThemeName, shows a toast
 * and closes. The list shows WidgetPrefs.getSavedThemeIds in descending id order. Its context menu
 * hands rename and delete to WidgetPrefs dialogs through the shared adapter and themesList fields.
 */
package vm.worldclockanalogwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import app.widget.ClockThemeAdapter;
import vm.worldclockanalogwidget.light.R;

public class ThemeSaveDialog extends Activity {

    /**
     * Read by the text watcher and by both save paths; the typed name decides the hint text and,
     * on the list path, whether the overwritten theme gets a new name.
     */
    public EditText nameEdit = null;
    /**
     * Shows theme_hint or theme_hint_ok, depending on whether the typed name could be saved as it
     * stands.
     */
    public TextView hintView = null;
    /**
     * Passed to WidgetPrefs.showRenameThemeDialog so that a rename can refresh the shown rows.
     */
    public ClockThemeAdapter<Integer> adapter = null;
    /**
     * Also the context menu target; onCreateContextMenu and onContextItemSelected both read theme
     * ids from it by row position.
     */
    public ListView themesList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the app widget id and size from the intent
        Bundle extras = getIntent().getExtras();
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Returns before setContentView, so for an invalid id no layout, fields or listeners are
        // set up; the activity is not finished here.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        getIntent().getIntExtra("IntentExtra_WidgetSize", 0);

        // turn back arrow In Action Bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.theme_name_dialog);

        hintView = (TextView) findViewById(R.id.theme_name_text);

        nameEdit = (EditText) findViewById(R.id.theme_name_edit);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // The hint is recomputed on every change from the whole field text, not from the changed
        // range: clearing the field shows theme_hint, and typing a name no saved theme has shows
        // theme_hint_ok.
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if ((nameEdit.getText().toString().length() == 0) ||
                        (WidgetPrefs.themeNameExists(nameEdit.getText().toString()))) {
                    hintView.setText(getResources().getString(R.string.theme_hint));
                } else {
                    hintView.setText(getResources().getString(R.string.theme_hint_ok));
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        Button okButton = (Button) findViewById(R.id.save_theme_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            // Empty and duplicate names each show an alert and keep the screen open; only a
            // non-empty name that no theme has yet is saved.
            public void onClick(View v) {
                // check if name is empty
                if (nameEdit.getText().toString().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSaveDialog.this);
                    builder.setMessage(getResources().getString(R.string.theme_name_empty))
                            .setPositiveButton(getResources().getString(R.string.ok), null)
                            .show();
                    // check if name already exists
                } else if (WidgetPrefs.themeNameExists(nameEdit.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSaveDialog.this);
                    builder.setMessage(getResources().getString(R.string.theme_already_exists))
                            .setPositiveButton(getResources().getString(R.string.ok), null)
                            .show();
                } else {
                    WidgetPrefs settings = new WidgetPrefs();
                    // create the id for the new theme
                    int newThemeId = -101;
                    // The new id ends one below the smallest saved id that is at or below -101, or
                    // stays -101 when there is none, whatever the iteration order: ids {-3, -101,
                    // -102} give -103, and ids {-3, -7} give -101. Custom ids therefore stay at
                    // -101 or lower and never reuse a saved id.
                    TreeSet<Integer> ids = (TreeSet<Integer>) WidgetPrefs.getSavedThemeIds();
                    for (Integer i : ids) {
                        if (i <= newThemeId) {    // multiple custom themes
                            newThemeId = i - 1;
                        }
                    }
                    //save the theme
                    WidgetPrefs.saveThemeSettings(MyApplication.appContext, newThemeId, appWidgetId);
                    // add to themes list
                    settings.setThemeName(MyApplication.appContext, nameEdit.getText().toString(), newThemeId);
                    //Show toast
                    Toast.makeText(MyApplication.appContext,
                            getResources().getString(R.string.toast_saved_theme) +
                                    nameEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.save_theme_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //theme picker
        Integer[] idsA = WidgetPrefs.getSavedThemeIds().toArray(new Integer[0]);
        // Arrays.asList is backed by idsA, so reversing the list reverses the array: [-1, -101,
        // -5] sorts to [-101, -5, -1] and then becomes [-1, -5, -101]. Custom ids at or below -101
        // end up last.
        Arrays.sort(idsA); //no alphabetical sort, sort by ids
        Collections.reverse(Arrays.asList(idsA));
        adapter = new ClockThemeAdapter<Integer>(this, idsA);
        themesList = (ListView) findViewById(R.id.save_themes_list);
        themesList.setAdapter(adapter);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(themesList);
        themesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The adapter item is an Integer theme id; it is unboxed here and captured by the
                // confirm dialog's listener.
                final int id_clicked = (int) themesList.getItemAtPosition(position);

                // are you sure dialog
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                //Yes button clicked
                                //save the theme
                                WidgetPrefs widgetPrefs = new WidgetPrefs();

                                //Decide what name to use
                                String themeName;
                                // Set only when the duplicate-name warning is shown; in that case
                                // the warning's dismiss listener calls finish() instead of the end
                                // of this branch.
                                boolean warned = false;
                                // A non-empty name that no theme has renames the overwritten
                                // theme. An empty name silently keeps the theme's current name. A
                                // non-empty name already in use also keeps the current name, but
                                // warns with theme_already_exists2.
                                if ((nameEdit.getText().toString().length() > 0) &&
                                        (!WidgetPrefs.themeNameExists(nameEdit.getText().toString()))) {
                                    themeName = nameEdit.getText().toString();
                                } else {
                                    if (nameEdit.getText().toString().length() > 0) {
                                        // The screen closes when the warning does.
                                        warned = true;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSaveDialog.this);
                                        builder.setMessage(getResources().getString(R.string.theme_already_exists2))
                                                .setPositiveButton(getResources().getString(R.string.ok), null)
                                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface warning) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                    themeName = WidgetPrefs.getThemeName(id_clicked);
                                }
                                // The settings are saved over id_clicked whichever name wins, so
                                // the picked theme takes this widget's settings even when the
                                // typed name is rejected.
                                WidgetPrefs.saveThemeSettings(MyApplication.appContext, id_clicked, appWidgetId);
                                // add to themes list
                                widgetPrefs.setThemeName(MyApplication.appContext, themeName, id_clicked);
                                //Show toast
                                Toast.makeText(MyApplication.appContext,
                                        getResources().getString(R.string.toast_saved_theme) +
                                                WidgetPrefs.getThemeName(id_clicked), Toast.LENGTH_SHORT).show();
                                // When the warning is open, the activity stays until that warning
                                // is dismissed.
                                if (!warned) finish();
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                // Built on the list's context. Nothing is saved until the positive button is
                // pressed, and the negative button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                builder.setMessage(getResources().getString(R.string.are_you_sure_7))
                        .setPositiveButton(getResources().getString(R.string.yes_sure), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.not_sure), dialogClickListener)
                        .show();
            }
        });

        //give focus to textbox
        nameEdit.requestFocus();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                          ContextMenu.ContextMenuInfo menuInfo) {
        // Only the saved-themes list gets a menu, headed by the theme's stored name.
        if (v.getId() == R.id.save_themes_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int id = (int) themesList.getItemAtPosition(info.position);
            menu.setHeaderTitle(WidgetPrefs.getThemeName(id));
            String[] menuItems = getResources().getStringArray(R.array.themes_context_menu);
            for (int i = 0; i < menuItems.length; i++) {
                // Each item's id is its index in themes_context_menu; onContextItemSelected maps 0
                // to rename and 1 to delete.
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The position is that of the long-pressed row. Item ids other than 0 or 1 do nothing, and
        // true is returned in every case to mark the selection handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = (int) themesList.getItemAtPosition(info.position);
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
            case 0: //Rename
                WidgetPrefs.showRenameThemeDialog(this, adapter, id);
                break;
            case 1: //Delete
                // Passes false here, where ThemesSelection passes true for the same call.
                WidgetPrefs.showDeleteThemeDialog(this, false, themesList, id);
                break;
        }
        return true;
    }
}
