/*
 * Builds the dialogs that collect internet filter rules (words in web results, words in URLs,
 * blocked and allowed sites, categories), a confirmation prompt and a marker description editor,
 * and hands each accepted entry to a ResultCallback. Each dialog reuses one of two layouts, sets
 * its message, checks the input when OK is pressed and then calls onRulesAdded, onConfirmed or
 * onMarkerSaved. Each call carries a classification fixed by the dialog: 0 for an allowed site, 1
 * for a blocked site or category, 2 for a web word, 3 for a URL word and 5 for a marker. The
 * multi-line word dialogs normalise input with newlinesToPipes, which first runs pipesToSpaces, so
 * the stored entry uses "|" only between typed lines. Exceptions in setup and in handlers are
 * caught and dropped, so a failure leaves no dialog or no callback rather than a crash.
 */
package com.pelrelio.parent.internetperms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.FamilySync;
import com.pelrelio.sync.LocalizedName;

import java.util.ArrayList;

/**
 * Holds only static methods and keeps no fields. Each dialog belongs to the Activity passed in and
 * lives only until it is dismissed, so callers must pass a live Activity.
 */
public class BlockListDialogs
{

    /**
     * Displays a dialog that asks for a word to block from search results on the web
     * @param activity Current activity
     * @param fdirname Destination folder name, to be passing to callback object
     * @param rules Black list rules contained on the current screen
     * @param dc Callback that receives the new word
     */
    public static void showNewWordInWebDialog( final Activity activity, final String fdirname, final FilterListStore rules, final ResultCallback dc) {
        try {
            // A new Dialog is built on every call; nothing is shared between invocations except
            // the rules list and callback captured by the listeners.
            final Dialog dialog = new Dialog(activity);
            // A transparent window background hides the default dialog frame, so only the layout's
            // own background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestWindowFeature must run before setContentView, because Android refuses feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialogo_nuevoregistro);
            TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
            // The word dialogs show only the message line, so the title view is hidden.
            txtTitulo.setVisibility(View.GONE);
            TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
            txt.setText(R.string.internetPermissions_newwordinweb);
            final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
            // Multi-line input with no Enter action makes Enter insert a newline. Several words
            // can then be typed one per line, and newlinesToPipes later joins them with "|".
            editText.setSingleLine(false);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Trimming first turns whitespace-only input into an empty string. Such
                        // input is not valid, and the dialog then just closes.
                        String newword = editText.getText().toString().trim();
                        boolean validated = !newword.equals("");
                        if (validated) {
                            newword = newlinesToPipes(newword);
                            // The duplicate check runs on the converted, lower-cased form that is
                            // stored. For example, "Cat\ndog" is looked up as "cat|dog".
                            validated = !rules.contains(newword.toLowerCase());
                        }
                        if (validated) {
                            ArrayList<String> rulesAdded = new ArrayList<String>();
                            rulesAdded.add(newword.toLowerCase());
                            // Classification 2 marks a word in web results, and null is passed as
                            // filtersUrls. The callback also receives the dialog, which is
                            // dismissed right after the call returns.
                            dc.onRulesAdded(dialog, fdirname, 2, rules, null, rulesAdded);
                        }
                        // The dialog is dismissed whether or not the word was accepted. An empty
                        // or duplicate entry closes it silently, while the URL and site dialogs
                        // reopen themselves instead.
                        dialog.dismiss();
                    }
                    catch (Exception e) { }
                }
            });
            // Live check while typing: OK is enabled only for non-empty text that is not already a
            // rule exactly as typed. The check uses the raw text, with no trim, newline conversion
            // or lower-casing, so "Cat" keeps OK enabled when "cat" exists. The click handler then
            // finds "cat" and does not pass it on.
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        String newword = s.toString();
                        boolean notEmpty = !newword.equals("");
                        boolean validated = (notEmpty ? !rules.contains(newword) : notEmpty);
                        okButton.setEnabled(validated);
                    }
                    catch (Exception e) { }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
            ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
            // Both icons get the primary colour tint; the drawables are tinted in place before the
            // dialog is shown.
            DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
            DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel closes the dialog without calling back, so nothing typed is kept.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e) { }
    }


    /**
     * Displays a dialog that asks for a word to block from URL addresses
     * @param activity Current activity
     * @param fdirname Destination folder name, to be passing to callback object
     * @param rules Black list rules contained on the current screen
     * @param dc Callback that receives the new word
     */

        public static void showNewWordInUrlDialog( final Activity activity, final String fdirname, final FilterListStore rules, final ResultCallback dc) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialogo_nuevoregistro);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setVisibility(View.GONE);
                TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                txt.setText(R.string.internetPermissions_newwordinurl);
                final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                // As in the web-word dialog, Enter inserts newlines that newlinesToPipes later
                // turns into "|" separators.
                editText.setSingleLine(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Unlike the web-word dialog, this text is not trimmed. A leading or
                            // trailing space therefore fails the space check below, while trailing
                            // newlines are removed later by newlinesToPipes.
                            String newword = editText.getText().toString();
                            boolean validated = !newword.equals("");
                            // The space check runs on the raw text, and again after newlinesToPipes,
                            // which turns pipes in the input into spaces.
                            if (newword.contains(" ")) {
                                validated = false;
                            }
                            if (validated) {
                                newword = newlinesToPipes(newword);
                                // Example: "ab|cd" becomes "ab cd" and is not valid. "ab\ncd"
                                // becomes "ab|cd" and passes if "ab|cd" is not already a rule.
                                validated = !newword.contains(" ") && !rules.contains(newword.toLowerCase());
                            }
                            if (validated) {
                                ArrayList<String> rulesAdded = new ArrayList<String>();
                                rulesAdded.add(newword.toLowerCase());
                                // Classification 3 marks a word in URL addresses, and null is
                                // passed as filtersUrls.
                                dc.onRulesAdded(dialog, fdirname, 3, rules, null, rulesAdded);
                            }
                            else {
                                // When the entry is not valid, whether it is empty, contains a
                                // space or is a duplicate, a fresh empty copy of this dialog opens
                                // with the same arguments before the current one is dismissed. The
                                // typed text is not carried over, and the space error toast is
                                // shown in every such case.
                                showNewWordInUrlDialog(activity, fdirname, rules, dc);
                                Toast.makeText(activity, activity.getString(R.string.internetPermissions_errorSpace), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                        catch (Exception e) { }
                    }
                });
                // Same live check as the web-word dialog: an exact match on the raw text. Spaces
                // are only caught when OK is pressed.
                editText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        try {
                            String newword = s.toString();
                            boolean notEmpty = !newword.equals("");
                            boolean validated = (notEmpty ? !rules.contains(newword) : notEmpty);
                            okButton.setEnabled(validated);
                        }
                        catch (Exception e) { }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            catch (Exception e) { }
        }

        /**
         * Displays a dialog that asks for a site to block
         * @param activity Current activity
         * @param fdirname Destination folder name, to be passing to callback object
         * @param rules Black list rules contained on the current screen
         * @param filtersUrls URL filters contained on the current screen
         * @param dc Callback that receives the new site
         */

        public static void showNewBlockedSiteDialog( final Activity activity, final String fdirname, final FilterListStore rules, final FilterListStore filtersUrls, final ResultCallback dc) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialogo_nuevoregistro);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setVisibility(View.GONE);
                TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                txt.setText(R.string.internetPermissions_newblockedsite);
                // Site dialogs leave the field's line handling as the layout sets it, and apply no
                // newline conversion.
                final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The input is lower-cased and trimmed before any check, so the
                            // duplicate lookup and the stored rule use the same form. For example,
                            // "  Ab.CD " is checked and stored as "ab.cd".
                            String newword = editText.getText().toString().toLowerCase().trim();
                            boolean validated = !newword.equals("");
                            // Any inner space makes the site invalid; "ab cd" is refused even
                            // though both ends were trimmed.
                            if (newword.contains(" ")) {
                                validated = false;
                            }
                            if (validated) {
                                validated = !rules.contains(newword);
                            }
                            if (validated) {
                                ArrayList<String> rulesAdded = new ArrayList<String>();
                                rulesAdded.add(newword.toLowerCase());
                                // Classification 1 marks a blocked site. filtersUrls is passed
                                // along with rules, as the category dialog also does.
                                dc.onRulesAdded(dialog, fdirname, 1, rules, filtersUrls, rulesAdded);
                            }
                            else {
                                // When the site is not valid, a fresh empty copy of this dialog
                                // opens with the same arguments, and the space error toast is
                                // shown whatever the reason was.
                                showNewBlockedSiteDialog(activity, fdirname, rules, filtersUrls, dc);
                                Toast.makeText(activity, activity.getString(R.string.internetPermissions_errorSpace), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                        catch (Exception e) { }
                    }
                });
                // Same raw, exact-match live check as the other entry dialogs. Its lookup is not
                // lower-cased, while the click handler's lookup is.
                editText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        try {
                            String newword = s.toString();
                            boolean notEmpty = !newword.equals("");
                            boolean validated = (notEmpty ? !rules.contains(newword) : notEmpty);
                            okButton.setEnabled(validated);
                        }
                        catch (Exception e) { }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            catch (Exception e) { }
        }

        /**
         * Displays a dialog that asks for a website to allow
         * @param activity Current activity
         * @param fdirname Destination folder name, to be passing to callback object
         * @param rules Rules contained on the current screen
         * @param dc Callback that receives the new site
         */

        public static void showNewAllowedSiteDialog( final Activity activity, final String fdirname, final FilterListStore rules, final ResultCallback dc) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialogo_nuevoregistro);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setVisibility(View.GONE);
                TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                txt.setText(R.string.internetPermissions_newallowedsite);
                final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Same normalisation as the blocked-site dialog: lower-case, then
                            // trim, then refuse empty, spaced or duplicate input.
                            String newword = editText.getText().toString().toLowerCase().trim();
                            boolean validated = !newword.equals("");
                            if (newword.contains(" ")) {
                                validated = false;
                            }
                            if (validated) {
                                validated = !rules.contains(newword);
                            }
                            if (validated) {
                                ArrayList<String> rulesAdded = new ArrayList<String>();
                                rulesAdded.add(newword.toLowerCase());
                                // Classification 0 marks an allowed site, and no second list is
                                // passed.
                                dc.onRulesAdded(dialog, fdirname, 0, rules, null, rulesAdded);
                            }
                            else {
                                // When the site is not valid, the dialog reopens empty with the
                                // same arguments and shows the space error toast.
                                showNewAllowedSiteDialog(activity, fdirname, rules, dc);
                                Toast.makeText(activity, activity.getString(R.string.internetPermissions_errorSpace), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                        catch (Exception e) { }
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        try {
                            String newword = s.toString();
                            boolean notEmpty = !newword.equals("");
                            boolean validated = (notEmpty ? !rules.contains(newword) : notEmpty);
                            okButton.setEnabled(validated);
                        }
                        catch (Exception e) { }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            catch (Exception e) { }
        }

        /**
         * Displays a dialog with a list of new categories to block, with a checkbox next to each one
         * @param activity Current activity
         * @param fdirname Destination folder name, to be passing to callback object
         * @param rules Black list rules contained on the current screen
         * @param filtersUrls URL filters contained on the current screen
         * @param dc Callback that receives the selected categories
         */

        public static void showNewBlackCategoryDialog( final Activity activity, final String fdirname, final FilterListStore rules, final FilterListStore filtersUrls, final ResultCallback dc) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // Uses the category layout, which has a list and text buttons in place of the icon
                // buttons of the entry dialogs.
                dialog.setContentView(R.layout.dialogo_nuevocategoria);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setVisibility(View.GONE);
                // Only categories whose name FamilySync.containsItem does not find in rules or
                // filtersUrls are offered. catVisible holds the display rows and validCategories
                // holds the LocalizedName at the same index, so both lists must keep the same
                // length and order.
                final ArrayList<LocalizedName> categories = PreferenceStore.getInstance(activity).getSettingsCategories();
                final ArrayList<LocalizedName> validCategories = new ArrayList<LocalizedName>();
                ArrayList<Elementos> catVisible = new ArrayList<Elementos>();
                for (LocalizedName cat : categories) {
                    String displayName = cat.getDisplayTitle();
                    boolean isAdded = FamilySync.containsItem(cat.name, rules, filtersUrls);
                    if (!isAdded){
                        // Each row starts in state 6, which the click handler treats as
                        // unselected; state 5 means selected.
                        catVisible.add(new Elementos(displayName, 4, 6));
                        validCategories.add(cat);
                    }
                }
                final Button confirmButton = (Button) dialog.findViewById(R.id.btnOk);
                // The grey look marks "nothing selected", and the button stays off until a row
                // is selected.
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.change_color_item_btn_cancel);
                confirmButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
                // A final alias lets the anonymous click listener read the row list.
                final ArrayList<Elementos> catVisible_ = catVisible;
                final FilterAdapter adapter1 = new FilterAdapter(activity, catVisible, 4);
                final ListView lstv = (ListView) dialog.findViewById(R.id.listCategories);
                // 2 is ListView's multiple-choice mode, so several rows can be picked.
                lstv.setChoiceMode(2);
                lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        try {
                            Elementos item = catVisible_.get(position);
                            // Toggles the row: state 6 becomes 5, and any other state becomes 6.
                            if (item.getState() == 6) item.setState(5);
                            else item.setState(6);
                            // haynulls ends up true when at least one row is in state 5; the scan
                            // stops at the first such row.
                            boolean haynulls = false;
                            for (Elementos elementos : catVisible_) {
                                if (elementos.getState() == 5) {
                                    haynulls = true;
                                    break;
                                }
                            }
                            // The confirm button is enabled and coloured only while something is
                            // selected. Selecting a row and then selecting it again returns the
                            // button to grey and disabled.
                            confirmButton.setEnabled(haynulls);
                            if (haynulls) confirmButton.setBackgroundResource(R.drawable.change_color_item_btn);
                            else confirmButton.setBackgroundResource(R.drawable.change_color_item_btn_cancel);
                            if (haynulls) confirmButton.setTextColor(activity.getResources().getColor(android.R.color.white));
                            else confirmButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
                            // Redraws the list so each row reflects its new state.
                            adapter1.notifyDataSetInvalidated();
                        }
                        catch (Exception e) { }
                    }
                });
                lstv.setAdapter(adapter1);
                TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                txt.setText(R.string.internetPermissions_newBlackCategory);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            ArrayList<String> rulesAdded = new ArrayList<String>();
                            // Collects the category names of rows in state 5, not their display
                            // titles, through the shared index into validCategories. For example,
                            // if rows 0 and 2 are selected, the names of validCategories 0 and 2
                            // are passed on in that order.
                            for (int i=0; i<catVisible.size(); i++) {
                                if (catVisible.get(i).getState() == 5) {
                                    rulesAdded.add(validCategories.get(i).name);
                                }
                            }
                            // Categories use classification 1, the same as a blocked site, with
                            // filtersUrls passed along.
                            dc.onRulesAdded(dialog, fdirname, 1, rules, filtersUrls, rulesAdded);
                            dialog.dismiss();
                        }
                        catch (Exception e) { }
                    }
                });
                // Cancel closes the dialog without calling back, so the selection is lost.
                Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                adapter1.notifyDataSetInvalidated();
                dialog.show();
            }
            catch (Exception e) { }
        }

        /**
         * Displays a dialog that asks for confirmation before passing the given rules to the callback
         * @param activity Current activity
         * @param fdirname Destination folder name, to be passing to callback object
         * @param classificationType Classification passed to the callback object
         * @param rules Black list rules contained on the current screen
         * @param rulesAdded Rules passed to the callback object
         * @param filtersUrls URL filters contained on the current screen
         * @param dc Callback invoked when the user confirms
         */

        public static void showConfirmDialog( final Activity activity, final String fdirname, final int classificationType, final FilterListStore rules, final ArrayList<String> rulesAdded, final FilterListStore filtersUrls, final ResultCallback dc) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // Reuses the entry layout with the title shown and the text field hidden, which
                // leaves a plain yes/no prompt.
                dialog.setContentView(R.layout.dialogo_nuevoregistro);
                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setText(R.string.confirm);
                TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                txt.setText(R.string.areyousure);
                EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                editText.setVisibility(View.GONE);
                ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // All arguments pass through unchanged. The boolean from onConfirmed is
                        // ignored and the dialog closes either way, while cancel closes it with no
                        // callback.
                        dc.onConfirmed(fdirname, classificationType, rules, filtersUrls, rulesAdded);
                        dialog.dismiss();
                    }
                });
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            catch (Exception e) { }
        }


    /**
     * Displays a dialog to edit the description of a marker; outside edit mode 110 a marker
     * that already has a description is passed to the callback without asking
     * @param activity Current activity
     * @param deviceId Identifier passed to the callback object
     * @param marker Marker to edit
     * @param editMode Edit mode (110 always shows the dialog, 100 starts with an empty description)
     * @param dc Callback that receives the edited marker
     */

        public static void showEditMarkerDialog( final Activity activity, final String deviceId, final MarkersItem marker, final int editMode, final ResultCallback dc) {
            try {
                // Mode 110 always shows the dialog, with the field prefilled with the current
                // description.
                if (editMode == 110) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialogo_nuevoregistro);
                    TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                    txtTitulo.setVisibility(View.GONE);
                    TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                    // The message is formatted with the marker's URL and a label from
                    // AppUtils.getChromebookLabel.
                    txt.setText(activity.getString(R.string.internetPermissions_editmarker, marker.getUrl(), AppUtils.getChromebookLabel(activity)));
                    final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                    editText.setText(marker.getDescrip());
                    final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Only a description that is not blank after trimming reaches the
                                // callback; blank input just closes the dialog.
                                if (editText.getText().toString().trim().length() > 0) {
                                    String descrip = editText.getText().toString().trim();
                                    // A new MarkersItem is built from the old URL and the trimmed
                                    // text, with fixed values 5 and 2. The passed marker is only
                                    // read, never modified.
                                    MarkersItem newmarker = new MarkersItem(marker.getUrl(),descrip, 5, 2);
                                    // The callback receives classification 5 along with the
                                    // caller's editMode unchanged.
                                    dc.onMarkerSaved(activity, deviceId, 5, editMode, newmarker);
                                }
                                dialog.dismiss();
                            }
                            catch (Exception e) { }
                        }
                    });
                    ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                    DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                    DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    // Outside mode 110, the dialog appears only when the marker has no description
                    // yet; a marker that has one goes straight to the callback in the else branch.
                    if (marker.getDescrip().equalsIgnoreCase("")) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialogo_nuevoregistro);
                        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                        txtTitulo.setVisibility(View.GONE);
                        TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
                        txt.setText(activity.getString(R.string.internetPermissions_editmarker, marker.getUrl(), AppUtils.getChromebookLabel(activity)));
                        final EditText editText = (EditText) dialog.findViewById(R.id.nuevoRegistro);
                        // Mode 100 starts with an empty field. Any other mode shows the current
                        // description, which on this branch is already empty.
                        editText.setText(editMode == 100 ? "" : marker.getDescrip());
                        final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.btnOk);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (editText.getText().toString().trim().length() > 0) {
                                        String descrip = editText.getText().toString().trim();
                                        MarkersItem newmarker = new MarkersItem(marker.getUrl(), descrip, 5, 2);
                                        dc.onMarkerSaved(activity, deviceId, 5, editMode, newmarker);
                                    }
                                    dialog.dismiss();
                                }
                                catch (Exception e) { }
                            }
                        });
                        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancel);
                        DrawableCompat.setTint(okButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                        DrawableCompat.setTint(cancelButton.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else {
                        // No prompt is shown: a new item with the existing URL and description is
                        // saved at once, with the same values 5 and 2 as the dialog path.
                        MarkersItem newmarker = new MarkersItem(marker.getUrl(), marker.getDescrip(), 5, 2);
                        dc.onMarkerSaved( activity, deviceId, 5, editMode, newmarker);
                    }
                }
            }
            catch (Exception e) { }
        }

    /**
     * Retrieves the list of categories to block
     * @param c Current context
     * @return A list of blocked categories
     */
    public static ArrayList<CategoriesItem> getBlackCategories(final Context c)
    {
        // Returns fifteen entries in a fixed order. Each has a fixed lower-case key, a title and
        // description from string resources, and the same initial values 4 and 6. If a lookup
        // throws, the error is logged and the entries added so far are returned.
        ArrayList<CategoriesItem> categoriaItemsList = new ArrayList<>();
        try {
            categoriaItemsList.add(new CategoriesItem("ads", c.getString(R.string.internetPermissions_blackCat1), c.getString(R.string.internetPermissions_blackCat1descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("aggressive", c.getString(R.string.internetPermissions_blackCat2), c.getString(R.string.internetPermissions_blackCat2descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("audio-video", c.getString(R.string.internetPermissions_blackCat3), c.getString(R.string.internetPermissions_blackCat3descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("drugs", c.getString(R.string.internetPermissions_blackCat4), c.getString(R.string.internetPermissions_blackCat4descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("gambling", c.getString(R.string.internetPermissions_blackCat5), c.getString(R.string.internetPermissions_blackCat5descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("hacking", c.getString(R.string.internetPermissions_blackCat6), c.getString(R.string.internetPermissions_blackCat6descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("mail", c.getString(R.string.internetPermissions_blackCat7), c.getString(R.string.internetPermissions_blackCat7descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("porn", c.getString(R.string.internetPermissions_blackCat8), c.getString(R.string.internetPermissions_blackCat8descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("proxy", c.getString(R.string.internetPermissions_blackCat9), c.getString(R.string.internetPermissions_blackCat9descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("violence", c.getString(R.string.internetPermissions_blackCat10), c.getString(R.string.internetPermissions_blackCat10descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("redirector", c.getString(R.string.internetPermissions_blackCat11), c.getString(R.string.internetPermissions_blackCat11descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("sex", c.getString(R.string.internetPermissions_blackCat12), c.getString(R.string.internetPermissions_blackCat12descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("spyware", c.getString(R.string.internetPermissions_blackCat13), c.getString(R.string.internetPermissions_blackCat13descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("suspect", c.getString(R.string.internetPermissions_blackCat14), c.getString(R.string.internetPermissions_blackCat14descrip), 4, 6));
            categoriaItemsList.add(new CategoriesItem("warez", c.getString(R.string.internetPermissions_blackCat15), c.getString(R.string.internetPermissions_blackCat15descrip), 4, 6));
        }
        catch(Exception ex) { Log.d("NavigatorUtils", ex.toString()); }
        return categoriaItemsList;

    }

    /**
     * Mark categories as selected (blocked) in the provided list of categories to mark
     * @param lstBlackCategoriesStatus List of categories you want to mark
     * @param blackcatSelected Keys of the categories you want to mark
     * @return A list of marked categories
     */
    public static ArrayList<CategoriesItem> markBlackCategories(final ArrayList<CategoriesItem> lstBlackCategoriesStatus, final ArrayList<String> blackcatSelected)
    {
        // Changes the given list in place and returns that same list. Each item whose key appears
        // in blackcatSelected gets accion 5, and the others keep their value. Selected keys that
        // match no item are ignored, so for keys ads and drugs with selection [drugs], only the
        // second item changes.
        try {
            //change status for categories selected
            for (int i = 0; i < lstBlackCategoriesStatus.size(); i++) {
                String aux = lstBlackCategoriesStatus.get(i).getKey();
                if (blackcatSelected.contains( aux )) {
                    lstBlackCategoriesStatus.get(i).setAccion(5);
                }
            }
        }
        catch(Exception ex) { Log.d("NavigatorUtils", ex.toString()); }


        return lstBlackCategoriesStatus;
    }

    /**
     * Replace pipe characters with spaces
     * @param str Pipe-delimited string
     * @return String where all pipes are replaced with spaces
     */
    private static String pipesToSpaces(final String str)
    {
        // Each piece between pipes is trimmed and the pieces are joined with single spaces, so " a
        // | b|c " becomes "a b c". An empty piece in the middle still adds a space, so "a||b"
        // becomes "a  b".
        String cadena = str.trim();
        if (cadena.equals("")) return cadena;
        // split drops trailing empty pieces, so "a|" yields just "a".
        String words[] = cadena.split("\\|");
        // Only pipes leave no piece at all.
        if (words.length == 0) return "";
        String newphrase = words[0].trim();
        for (int i=1; i<words.length; i++) {
            newphrase += " " + words[i].trim();
        }
        return newphrase;
    }

    /**
     * Replace new lines with pipe characters
     * @param str String potentially containing newlines
     * @return String where all lines are separated by the pipe character
     */
    public static String newlinesToPipes(final String str)
    {
        // Pipes already in the input are turned into spaces first, so every "|" in the result
        // separates lines. For example, "x|y\nz" becomes "x y\nz" and then "x y|z".
        String newphrase = pipesToSpaces(str.trim());
        if (newphrase.equals("")) return newphrase;
        // Splits on both LF and CRLF line endings.
        String words[] = newphrase.split("\\r?\\n");
        newphrase = words[0].trim();
        for (int i=1; i<words.length; i++) {
            // Blank lines after the first are skipped, so "a\n\n b" becomes "a|b".
            if (!words[i].trim().equals(""))
                newphrase += "|" + words[i].trim();
        }
        return newphrase;
    }
}
