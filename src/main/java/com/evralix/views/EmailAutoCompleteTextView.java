/*
 * Fills the drop-down with full addresses built from the typed text. Each time filtering runs,
 * performFiltering rebuilds the adapter's contents from suggestions before the normal filtering.
 * setThreshold(1) makes this start from the first character.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail field that offers the common mail domains while the address is typed: "tom" or "tom@g"
 * suggests "tom@gmail.com" and the other domains that fit.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"gmail.com", "outlook.com", "hotmail.com", "yahoo.com",
            "icloud.com", "qq.com", "163.com", "126.com", "sina.com"};

    private final ArrayAdapter<String> mAdapter;

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(mAdapter);
        setThreshold(1);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Guards calls made before this constructor has assigned mAdapter, such as during the
        // superclass constructor.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(suggestions(text.toString()));
        }
        super.performFiltering(text, keyCode);
    }

    /** Full addresses for the text typed so far; none once the whole address is written. */
    static List<String> suggestions(String text) {
        List<String> list = new ArrayList<>();
        if (text.isEmpty()) {
            return list;
        }
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String domainStart = at < 0 ? "" : text.substring(at + 1);
        // No name before the @, or a second @, gives no suggestions: "@g" and "a@b@c" both return
        // an empty list.
        if (name.isEmpty() || domainStart.contains("@")) {
            return list;
        }
        for (String domain : DOMAINS) {
            if (domain.startsWith(domainStart) && !domain.equals(domainStart)) {
                list.add(name + "@" + domain);
            }
        }
        return list;
    }
}
