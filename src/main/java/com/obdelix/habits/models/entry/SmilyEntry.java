/*
 * Emoticon entry that keeps its shortcut code and its img tag paired: setting either one derives
 * the other. setShortCut builds imgSrc from the code, and setImgSrc rebuilds the code with a "/:"
 * prefix.
 */
package com.obdelix.habits.models.entry;

import com.obdelix.habits.utils.RegexValidationUtils;

import java.io.Serializable;

public class SmilyEntry implements Serializable {

    /**
     * 图片id
     */
    private Integer resId;
    /**
     * 代码
     */
    private String shortCut;
    /**
     * 含义
     */
    private String meanings;
    /**
     * 图片加载地址
     */
    private String imgSrc;

    public SmilyEntry() {
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    public String getShortCut() {
        return shortCut;
    }

    public void setShortCut(String shortCut) {
        // Drops the first two characters of the code; for example "/:smile" becomes "<img
        // src='smile'>". A null shortcut throws NullPointerException, and one shorter than two
        // characters throws StringIndexOutOfBoundsException.
        this.imgSrc = "<img src='" + shortCut.substring(2, shortCut.length()) + "'>";
        this.shortCut = shortCut;
    }

    public String getMeanings() {
        return meanings;
    }

    public void setMeanings(String meanings) {
        this.meanings = meanings;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
        // Rebuilds the code as "/:" followed by whatever RegexValidationUtils.getImgXMLSrc
        // extracts from the tag.
        this.shortCut = "/:" + RegexValidationUtils.getImgXMLSrc(imgSrc);
    }
}
