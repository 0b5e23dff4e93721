/*
 * Full-screen URL editor started for a result. Each text change is sent to the presenter's
 * onUrlChanged, and the presenter fills the suggestion list back through setUrl and
 * showSuggestions. Three actions finish the activity with RESULT_OK and the text in a "url" extra:
 * the keyboard's done or enter key, the go button, or picking a suggestion. Shortcut keys insert
 * URL fragments at the cursor and two arrow buttons move it, and opening and closing both run
 * without animation.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.alsato.boost.securebrowser.core.ShortcutHelper;
import com.alsato.boost.securebrowser.database.BrowserHistoryCursor;
import com.alsato.boost.securebrowser.ui.adapter.SearchResultAdapter;
import com.alsato.boost.securebrowser.ui.contract.EditUrlContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserEditUrlPresenter;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

@ProvidedBy(WebBrowserEditUrlPresenter.class)
public class WebBrowserEditUrlActivity extends BaseBrowserActivity<EditUrlContract.Presenter> implements View.OnClickListener, EditUrlContract.View2
{

    /**
     * The caller gets the result in onActivityResult under request code 5;
     * overridePendingTransition(0, 0) turns off the opening animation, and finish() does the same
     * for closing.
     */
    public static void start(Activity activity, String url)
    {
        Intent intent = new Intent(activity, WebBrowserEditUrlActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 5);
        activity.overridePendingTransition(0, 0);
    }
    EditText urlEditText;

    private SearchResultAdapter suggestionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the base setup has already finished the activity, layout and listeners are skipped,
        // which leaves suggestionAdapter null for onDestroy.
        if (isFinishing())
        {
            return;
        }

        setContentView(R.layout.ct);

        TextView www = findViewById(R.id.a2m);
        TextView dot = findViewById(R.id.z2);
        TextView com = findViewById(R.id.ya);
        TextView slash = findViewById(R.id.a1i);
        ImageView cursorLeft = findViewById(R.id.kg);
        ImageView cursorRight = findViewById(R.id.kh);

        www.setOnClickListener(this);
        dot.setOnClickListener(this);
        com.setOnClickListener(this);
        slash.setOnClickListener(this);
        cursorLeft.setOnClickListener(this);
        cursorRight.setOnClickListener(this);

        LinearLayout layout = findViewById(R.id.nq);
        View divider = findViewById(R.id.a3g);
        RelativeLayout search = findViewById(R.id.r0);

        layout.setBackgroundColor(ShortcutHelper.getBrowserColor(this));
        divider.setBackgroundColor(ShortcutHelper.getBrowserColor(this));
        search.setBackgroundResource(ShortcutHelper.getBrowserIcon(this));

        urlEditText = findViewById(R.id.fs);
        urlEditText.setOnEditorActionListener(editorActionListener);
        // The watcher is added before the initial setText further down, so the URL passed in also
        // triggers onUrlChanged and the first suggestions.
        urlEditText.addTextChangedListener(urlTextWatcher);
        urlEditText.setHintTextColor(SecureBrowserPrefs.isDarkModeEnabled(this)? getResources().getColor(R.color.b5):getResources().getColor(R.color.b9));

        findViewById(R.id.i7).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires the watcher, so the presenter receives an empty
                // string.
                urlEditText.setText(null);
            }
        });
        findViewById(R.id.ia).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The raw text is returned as is, which may be an empty string.
                Intent intent = new Intent();
                String keyword = urlEditText.getText().toString();
                intent.putExtra("url", keyword);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        RecyclerView suggestionRecyclerView = findViewById(R.id.s0);
        suggestionRecyclerView.setHasFixedSize(true);
        suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        suggestionAdapter = new SearchResultAdapter(this, suggestionListener);
        // The adapter stays in its loading state until the presenter answers through
        // showSuggestions or setUrl.
        suggestionAdapter.loading = true;
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        urlEditText.setText(url);
        urlEditText.requestFocus();
        // Selecting all makes the first keystroke replace the pre-filled URL instead of appending
        // to it.
        urlEditText.selectAll();
    }

    @Override
    public void onDestroy()
    {
        // The null check is needed because onDestroy also runs after onCreate returned early,
        // before the adapter was created; otherwise keyword and cursor are detached from the
        // adapter.
        if (suggestionAdapter != null)
        {
            suggestionAdapter.setKeyword(null);
            suggestionAdapter.setCursor((BrowserHistoryCursor) null);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.a2m:
            {
                // Insertion happens at the selection start and does not replace a selection: with
                // "example" and the cursor at 3, tapping .com gives "exa.commple".
                int current = urlEditText.getSelectionStart();
                urlEditText.getText().insert(current, "www");
            }
            break;
            case R.id.z2:
            {
                int current = urlEditText.getSelectionStart();
                urlEditText.getText().insert(current, ".");
            }
            break;
            case R.id.ya:
            {
                int current = urlEditText.getSelectionStart();
                urlEditText.getText().insert(current, ".com");
            }
            break;
            case R.id.a1i:
            {
                int current = urlEditText.getSelectionStart();
                urlEditText.getText().insert(current, "/");
            }
            break;
            case R.id.kg:
            {
                int x = urlEditText.getSelectionStart();
                // Moving the cursor collapses any selection to a caret; at position 0 the left
                // arrow does nothing, and at the text length the right arrow does nothing.
                if (x > 0)
                {
                    urlEditText.setSelection(x - 1);
                }
            }
            break;
            case R.id.kh:
            {
                int x = urlEditText.getSelectionStart();
                if (x < urlEditText.length())
                {
                    urlEditText.setSelection(x + 1);
                }
            }
            break;
        }
    }


    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Soft-keyboard actions arrive with a null event and are matched by actionId, while
            // hardware keys are matched by the Enter key code.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                Intent intent = new Intent();
                String keyword = urlEditText.getText().toString();
                intent.putExtra("url", keyword);

                setResult(Activity.RESULT_OK, intent);
                finish();

                // Returning true consumes the action so the EditText does not handle it as well.
                return true;
            }

            return false;
        }
    };

    private TextWatcher urlTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The editor's full current text is sent, not the changed span, so the presenter
            // always sees the whole string.
            presenterHolder.getPresenter().onUrlChanged(urlEditText.getText().toString());
        }
    };

    @Override
    public void showSuggestions(BrowserHistoryCursor browserHistoryCursor)
    {
        if (suggestionAdapter != null)
        {
            // Loading is switched off before the cursor is set, so the adapter shows the results
            // instead of its loading state.
            suggestionAdapter.loading = false;
            suggestionAdapter.setCursor(browserHistoryCursor);
        }
    }

    private SearchResultAdapter.OnKeywordChangeListener suggestionListener = new SearchResultAdapter.OnKeywordChangeListener()
    {
        @Override
        public void onKeywordChanged(String keyword)
        {
            // Choosing a suggestion returns its keyword through the same "url" extra as typed
            // text, so the caller cannot tell the two apart.
            Intent intent = new Intent();
            intent.putExtra("url", keyword);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    };

    @Override
    public void finish()
    {
        super.finish();

        // Called after super.finish() so the closing transition is also suppressed, matching the
        // zero animation used in start().
        overridePendingTransition(0, 0);
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void setUrl(String url)
    {
        // The adapter may be null if onCreate returned early; otherwise the URL from the presenter
        // becomes the adapter's keyword and ends the loading state.
        if (suggestionAdapter != null)
        {
            suggestionAdapter.loading = false;
            suggestionAdapter.setKeyword(url);
        }
    }
}
