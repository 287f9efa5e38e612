/*
 * Fills a search box's suggestion dropdown with words from a shared history list. setData moves a
 * searched word to the front of that list. The filter scans a copy of the list in order and keeps
 * up to maxMatch words that contain the trimmed input, which publishResults then shows.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests earlier search words: those of the history that contain what is typed, at most maxMatch of them.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/**
	 * This is the caller's list itself, not a copy, so changes made by setData show up in the
	 * caller's list.
	 */
	private List<String> mHistory;
	private int mMaxMatch;
	private List<String> mMatches = new ArrayList<String>();

	public AutoCompleteAdapter(Context context, List<String> history, int maxMatch) {
		mContext = context;
		mHistory = history;
		mMaxMatch = maxMatch;
	}

	/**
	 * Adds a searched word to the history, at the front, once.
	 */
	public void setData(String word) {
		// Removing first means a repeated search moves the word to the front rather than adding a
		// duplicate; for example [b, a] plus a gives [a, b].
		mHistory.remove(word);
		mHistory.add(0, word);
	}

	@Override
	public int getCount() {
		return mMatches.size();
	}

	@Override
	public String getItem(int position) {
		return mMatches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent,
					false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<String> matches = new ArrayList<String>();
				// Null or blank input matches every non-empty word, so up to maxMatch of the
				// newest history entries are shown.
				String typed = prefix == null ? "" : prefix.toString().trim();
				// Scans a copy, so a setData call during filtering does not change the list being
				// iterated.
				for (String word : new ArrayList<String>(mHistory)) {
					// Checked before each word, so the result never exceeds maxMatch; a maxMatch
					// of 0 yields no suggestions.
					if (matches.size() >= mMaxMatch) {
						break;
					}
					if (word.length() > 0 && word.contains(typed)) {
						matches.add(word);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mMatches = (List<String>) results.values;
				// With no matches the data set is marked invalid instead of changed.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
