// Stand-in for com.miguelcatalan.materialsearchview.MaterialSearchView (MiguelCatalan/MaterialSearchView,
// as the app bundled it: icons given as resources, back/close click listeners): a hidden bar with a back
// icon, a text field and a close icon; the keyboard's search action submits the query.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final ImageView backButton, closeButton;
    private final EditText searchText;
    private OnQueryTextListener listener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        backButton = new ImageView(context);
        closeButton = new ImageView(context);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(backButton);
        bar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(closeButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) listener.onQueryTextChange(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Ignores the listener's return value and leaves the bar open, and a query of only spaces
     * still submits; the library trims the query and closes the search when the listener returns
     * false.
     */
    private void submit() {
        CharSequence query = searchText.getText();
        if (listener != null && query != null && query.length() > 0) listener.onQueryTextSubmit(query.toString());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) { this.listener = listener; }
    public void setBackOnClickListener(View.OnClickListener l) { backButton.setOnClickListener(l); }
    public void setCloseOnClickListener(View.OnClickListener l) { closeButton.setOnClickListener(l); }
    public void setBackIcon(int res) { backButton.setImageResource(res); }
    public void setCloseIcon(int res) { closeButton.setImageResource(res); }
    public void setHint(CharSequence hint) { searchText.setHint(hint); }
    public void setHintTextColor(int color) { searchText.setHintTextColor(color); }
    public void setTextColor(int color) { searchText.setTextColor(color); }
    /**
     * Does nothing here, where the library shows a microphone button for voice input.
     */
    public void setVoiceSearch(boolean voiceSearch) { }
    /**
     * Ignored; the bar shows and hides at once instead of animating.
     */
    public void setAnimationDuration(int duration) { }
    public boolean isSearchOpen() { return getVisibility() == VISIBLE; }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
    }

    public void closeSearch() {
        searchText.setText(null);
        searchText.clearFocus();
        setVisibility(GONE);
    }

    /** Puts the query into the field and, when submit is true, submits it. */
    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        if (query != null) searchText.setSelection(searchText.length());
        if (submit) submit();
    }
}
