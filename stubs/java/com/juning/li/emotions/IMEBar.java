// Replacement for the emotions (emoji) library's input bar (not served): a row of emotion keys that
// insert their code (see EmojiUtils) into the EditText it serves. The row shows while the layout's
// "btn_emojis" toggle, if there is one, is checked.
package com.juning.li.emotions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IMEBar extends LinearLayout {
	private EditText mEditText;
	private LinearLayout mPanel;
	private CompoundButton mToggle;

	public IMEBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	/** Builds the emotion row (hidden) and ties it to the layout's emoji toggle. */
	public void setup() {
		if (mPanel == null) {
			mPanel = new LinearLayout(getContext());
			for (final String code : EmojiUtils.EMOTIONS.keySet()) {
				TextView key = new TextView(getContext());
				key.setText(EmojiUtils.EMOTIONS.get(code));
				key.setTextSize(24);
				key.setPadding(12, 12, 12, 12);
				key.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						insert(code);
					}
				});
				mPanel.addView(key);
			}
			mPanel.setVisibility(GONE);
			addView(mPanel);
		}
		int id = getResources().getIdentifier("btn_emojis", "id", getContext().getPackageName());
		View toggle = id == 0 ? null : getRootView().findViewById(id);
		if (toggle instanceof CompoundButton) {
			mToggle = (CompoundButton) toggle;
			mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					mPanel.setVisibility(checked ? VISIBLE : GONE);
				}
			});
		}
	}

	private void insert(String code) {
		if (mEditText != null) {
			int start = Math.max(mEditText.getSelectionStart(), 0);
			int end = Math.max(mEditText.getSelectionEnd(), 0);
			mEditText.getText().replace(Math.min(start, end), Math.max(start, end), code);
		}
	}

	public void hideEmotionsPanel() {
		if (mToggle != null) {
			mToggle.setChecked(false);
		}
		if (mPanel != null) {
			mPanel.setVisibility(GONE);
		}
	}
}
