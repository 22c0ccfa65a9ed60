/*
 * Stand-in for the indexable list view library's list: entries grouped under their index letter
 * (A-Z, "#" for the rest), a sticky letter header, an index bar on the right and filtering by name.
 * Views are built in code.
 */
package com.yokeyword.indexablelistview;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * bindDatas copies the entries into datas, filling an empty firstSpell from the name
 * (transliterated to ASCII Latin on API 29 and up, the bare name below that), and searchTextChange
 * keeps the lowercased filter; both then call refresh, which does nothing until setAdapter has
 * run. refresh filters by name, sorts by letter with "#" last and then by firstSpell ignoring
 * case, and rebuilds the adapter rows (a letter String ahead of each group), rowLetters,
 * letterRows and the index bar's letter views together. A touch on the index bar is mapped onto
 * the block of letter views and jumps the list to that letter's header row through letterRows.
 * updateSticky runs on each scroll and refresh, titling the pinned header with the first visible
 * row's letter and lifting it when the next row is a header.
 */
public class IndexableStickyListView extends FrameLayout {

    private static Transliterator toLatin;

    private final ListView listView;
    private final LinearLayout indexBar;
    private IndexBarAdapter<?> adapter;
    private View stickyView;
    private TextView stickyTitle;

    private final List<IndexEntity> datas = new ArrayList<>();
    private String search = "";
    // 每行所属的字母, and the row of each letter's header
    private final List<String> rowLetters = new ArrayList<>();
    private final Map<String, Integer> letterRows = new HashMap<>();

    public IndexableStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateSticky();
            }
        });

        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        indexBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = indexBar.getChildCount();
                if (count == 0 || v.getHeight() == 0) {
                    return false;
                }
                // The letters sit centred in the bar; map the touch onto the block they fill
                View first = indexBar.getChildAt(0);
                View last = indexBar.getChildAt(count - 1);
                int span = Math.max(1, last.getBottom() - first.getTop());
                int i = (int) ((event.getY() - first.getTop()) * count / span);
                i = Math.max(0, Math.min(count - 1, i));
                String letter = ((TextView) indexBar.getChildAt(i)).getText().toString();
                listView.setSelection(letterRows.get(letter));
                return true;
            }
        });
    }

    public void setAdapter(IndexBarAdapter<?> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        if (stickyView != null) {
            removeView(stickyView);
        }
        stickyTitle = adapter.onCreateTitleViewHolder(this);
        stickyView = stickyTitle.getRootView();
        // Above the list, below the index bar
        addView(stickyView, 1);
        refresh();
    }

    /** Shows the entries under their index letters. Fills in an empty firstSpell from the name. */
    public void bindDatas(List<? extends IndexEntity> list) {
        datas.clear();
        if (list != null) {
            for (IndexEntity entity : list) {
                if (entity.getFirstSpell() == null || entity.getFirstSpell().length() == 0) {
                    entity.setFirstSpell(spell(entity.getName()));
                }
                datas.add(entity);
            }
        }
        refresh();
    }

    /** Shows only the entries whose name contains the text (ignoring case); empty text shows all. */
    public void searchTextChange(String text) {
        search = text == null ? "" : text.toLowerCase(Locale.getDefault());
        refresh();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<IndexEntity> shown = new ArrayList<>();
        for (IndexEntity entity : datas) {
            String name = entity.getName() == null ? "" : entity.getName().toLowerCase(Locale.getDefault());
            if (search.length() == 0 || name.contains(search)) {
                shown.add(entity);
            }
        }
        Collections.sort(shown, new Comparator<IndexEntity>() {
            @Override
            public int compare(IndexEntity a, IndexEntity b) {
                String la = letter(a);
                String lb = letter(b);
                if (!la.equals(lb)) {
                    // "#" goes last
                    return la.equals("#") ? 1 : lb.equals("#") ? -1 : la.compareTo(lb);
                }
                return a.getFirstSpell().compareToIgnoreCase(b.getFirstSpell());
            }
        });

        List<Object> rows = new ArrayList<>();
        rowLetters.clear();
        letterRows.clear();
        indexBar.removeAllViews();
        for (IndexEntity entity : shown) {
            String letter = letter(entity);
            if (!letterRows.containsKey(letter)) {
                letterRows.put(letter, rows.size());
                rows.add(letter);
                rowLetters.add(letter);
                TextView index = new TextView(getContext());
                index.setText(letter);
                index.setGravity(Gravity.CENTER);
                index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                index.setPadding(pad, pad / 6, pad, pad / 6);
                indexBar.addView(index);
            }
            rows.add(entity);
            rowLetters.add(letter);
        }
        adapter.setRows(rows);
        updateSticky();
    }

    /** Keeps the header of the top row's letter pinned, pushed up by the next letter's header. */
    private void updateSticky() {
        if (stickyView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        if (rowLetters.isEmpty() || first >= rowLetters.size()) {
            stickyView.setVisibility(GONE);
            return;
        }
        stickyView.setVisibility(VISIBLE);
        stickyTitle.setText(rowLetters.get(first));
        float y = 0;
        View next = listView.getChildAt(1);
        if (next != null && first + 1 < rowLetters.size() && adapter.isTitle(first + 1)
                && next.getTop() < stickyView.getHeight()) {
            y = next.getTop() - stickyView.getHeight();
        }
        stickyView.setTranslationY(y);
    }

    private static String letter(IndexEntity entity) {
        String spell = entity.getFirstSpell();
        char c = spell == null || spell.length() == 0 ? '#' : Character.toUpperCase(spell.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static String spell(String name) {
        if (name == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (toLatin == null) {
                toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return toLatin.transliterate(name);
        }
        return name;
    }
}
