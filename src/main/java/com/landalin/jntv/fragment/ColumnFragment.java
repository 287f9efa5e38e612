/*
 * Shows a grid with a title and a more button, both leading to performClickMore: the button
 * through onClick and the grid through a tap on its last cell. No data is given to the adapter
 * here; it is attached in the grid's first layout callback once the width is measured.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.ExpandableColumnAdapter;

public class ColumnFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView mTitle;
	private Button mMoreButton;
	private ExpandableColumnAdapter mGridAdapter;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_column_like, null);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mMoreButton = (Button) view.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);
		
		mGridAdapter = new ExpandableColumnAdapter(getActivity());
        
        mGridView = (GridView) view.findViewById(R.id.gv_noscroll);
        // Sized and attached after the first layout so setSuggestWidth gets a nonzero width; the
        // listener then removes itself.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mGridAdapter.setSuggestWidth(mGridView.getWidth());
                mGridView.setAdapter(mGridAdapter);
              //only the first layout is needed, so stop listening
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                mGridView.setOnItemClickListener(ColumnFragment.this);
            }
        });
        
        return view;
	}

	@Override
	public void onClick(View v) {
		// Only btn_more is handled; clicks from any other view using this listener fall through
		// and do nothing.
		switch (v.getId()) {
		case R.id.btn_more:
			performClickMore();
			break;
		default:
			break;
		}
	}
	
	private void performClickMore(){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getCount() - 1 is the last position, so with 6 cells only position 5 reaches
		// performClickMore.
		if(position>=mGridAdapter.getCount()-1){//last one is actual "more"
            performClickMore();
        }
	}

}
