/* Stand-in for the indexable list view library's entry base class: a name and its Latin spelling, which picks the index letter. */
package com.yokeyword.indexablelistview;

public class IndexEntity {

    private String name;
    // 名字的拼音/拉丁拼写; IndexableStickyListView.bindDatas fills it in when empty
    private String firstSpell;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }
}
