/*
 * Builds the smiley table from YWSmilyMgr's resource and meaning lists and turns matching text in
 * a Spannable into inline ImageSpans. The table is kept both as a pattern-to-entry map for
 * matching and as an ordered list for the picker. The picker splits the list into pages of 20 grid
 * items plus a delete key; tapping a smiley appends its rendered text to an EditText, and tapping
 * delete removes text before the cursor.
 */
package com.obdelix.habits.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.mobileim.ui.chat.widget.YWSmilyMgr;
import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.SmilyEntry;
import com.obdelix.habits.view.adapter.ExpressionAdapter;
import com.obdelix.habits.view.widgets.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmilyUtils {

	private static SmilyUtils me;
	/**
	 * Lazily creates one shared instance; the constructor is public, so other instances can still
	 * be made.
	 */
	public static SmilyUtils newInstance(){
		if(me == null)
			me = new SmilyUtils();
		return me;
	}
	
	private Map<Pattern, SmilyEntry> smilyMap;
	private List<SmilyEntry> smilylist;

	public SmilyUtils() {
		smilyMap = new HashMap<Pattern, SmilyEntry>();
		smilylist = new ArrayList<SmilyEntry>();
		
		List<Integer> smilyRes = YWSmilyMgr.getSmilyRes();
		List<String> meanings = YWSmilyMgr.getMeanings();
		// The two YWSmilyMgr lists are read by the same index, so meanings must have at least as
		// many items as smilyRes.
		for(int j=0;j<smilyRes.size();j++){
			SmilyEntry smilyEntry = new SmilyEntry();
			smilyEntry.setResId(smilyRes.get(j));
			// Pads the 1-based index to three digits: j = 0 gives "/:001", and j = 9 gives
			// "/:010".
			if(j>=9)
				smilyEntry.setShortCut("/:0"+String.valueOf(j+1));
			else
				smilyEntry.setShortCut("/:00"+String.valueOf(j+1));
			smilyEntry.setMeanings(meanings.get(j));
			// The pattern matches the entry's image source text literally, because quote() escapes
			// any regex characters in it.
			smilyMap.put(Pattern.compile(Pattern.quote(smilyEntry.getImgSrc())), smilyEntry);
			smilylist.add(smilyEntry);
		}
	}

	public Spannable getSmiledText(Context context, CharSequence text, int size) {
		Spannable.Factory factory = Spannable.Factory.getInstance();
		Spannable spannable = factory.newSpannable(text);
		addSmiles(context, spannable, size);
		return spannable;
	}

	/**
	 * Returns true if at least one span was set. Patterns come from a HashMap, so the order in
	 * which they are tried is not fixed.
	 */
	public boolean addSmiles(Context context, Spannable spannable, int size) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, SmilyEntry> entry : smilyMap.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// ImageSpans lying wholly inside the match are removed so the new one replaces
				// them; a span that reaches outside the match keeps it and leaves this match
				// unchanged.
				for (ImageSpan span : spannable.getSpans(matcher.start(),
						matcher.end(), ImageSpan.class)
						)
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else {
						set = false;
						break;
					}
				if (set) {
					hasChanges = true;
					Drawable drawable = context.getResources().getDrawable(entry.getValue().getResId());
					// Bounds are a size by size square, so the icon matches the text size the
					// caller passes in.
					drawable.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(drawable),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	public Map<Pattern, SmilyEntry> getSmilyMap() {
		return smilyMap;
	}

	public List<SmilyEntry> getSmilylist() {
		return smilylist;
	}
	
	public List<View> getGridChildView(final Activity activity,final EditText targetView) {
		int itemCount = 20;
		// The page count is rounded up: 45 smileys give 45 / 20 = 2 with remainder 5, so 3 pages,
		// the last holding 5 smileys and the delete key.
		int len = smilylist.size() / itemCount ;
		if(smilylist.size() % itemCount !=0)
			len+=1;
		
		List<View> lists = new ArrayList<View>();
		for(int i=0;i<len;i++){

			// The end of the page is capped at the list size, so the last page can be short. Each
			// page is a copy of its slice, so the delete key it gets stays out of smilylist.
			int end = smilylist.size()>((i+1)*itemCount)?((i+1)*itemCount):smilylist.size(); 
			List<SmilyEntry> list = new ArrayList<SmilyEntry>(smilylist.subList(i*itemCount, end));
			
			View gridview = View.inflate(activity, R.layout.view_expression_gridview, null);
			ExpandGridView gv = (ExpandGridView) gridview.findViewById(R.id.gridview);
	        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(activity);
	        // The delete key is told apart from smileys only by its resource id, which the click
	        // handler checks.
	        SmilyEntry deleteEntry = new SmilyEntry();
	        deleteEntry.setResId(R.drawable.aliwx_shanchu_dw);	        
	        list.add(deleteEntry);
	        expressionAdapter.setList(list);
	        gv.setAdapter(expressionAdapter);

	        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SmilyEntry entry= expressionAdapter.getList().get(position);
					try{
						if(entry.getResId() != R.drawable.aliwx_shanchu_dw){
							// The smiley's text is converted to an ImageSpan at the EditText's
							// text size and appended at the end, not at the cursor.
							targetView.append(getSmiledText(activity, entry.getImgSrc(), (int)targetView.getTextSize()));
						} else { // 点击的是删除键
							if(!TextUtils.isEmpty(targetView.getText())) {
								int selectionStart = targetView.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = targetView.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("<"); // 获取最后一个表情的位置
									if (i != -1) {
										// Deletes from the last "<" before the cursor up to the
										// cursor; with no "<", only the single character before
										// the cursor is deleted.
										targetView.getEditableText().delete(i, selectionStart);
									} else {
										targetView.getEditableText().delete(selectionStart - 1, selectionStart);
									}															
								}
							}
						}							
					}catch (Exception e){}
				}
			});

			lists.add(gridview);
		}
		
		
		
		return lists;
	}
}
