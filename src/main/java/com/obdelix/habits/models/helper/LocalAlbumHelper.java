/*
 * Holds the album's image list and the user's current selection in a process-wide singleton.
 * isSelect and addSelect match entries by original URI, so addSelect never adds the same image
 * twice.
 */
package com.obdelix.habits.models.helper;

import com.obdelix.habits.models.entry.LocalImageEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalAlbumHelper {

    private static LocalAlbumHelper helper;
    private List<LocalImageEntry> list;
    private List<LocalImageEntry> selectList;

    /**
     * Creates the instance and both empty lists the first time it is called.
     */
    public static LocalAlbumHelper newInstance() {
        if (null == helper) {
            helper = new LocalAlbumHelper();
            helper.initialize();
        }
        return helper;
    }

    /**
     * Calling this again replaces both lists with empty ones, which drops the loaded images and
     * the selections.
     */
    public void initialize(){
        list = new ArrayList<>();
        selectList = new ArrayList<>();
    }

    public List<LocalImageEntry> getList() {
        return list;
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls add up.
     */
    public void setList(List<LocalImageEntry> l) {
        this.list.addAll(l);
    }

    public List<LocalImageEntry> getSelectList() {
        return selectList;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference show in
     * both.
     */
    public void setSelectList(List<LocalImageEntry> selectList) {
        this.selectList = selectList;
    }

    /**
     * 是否已经选择了
     *
     * @param entry
     * @return
     */
    public boolean isSelect(LocalImageEntry entry) {
        for (LocalImageEntry select : selectList) {
            if (select.getOriginalUri().equals(entry.getOriginalUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加选择图片
     */
    public void addSelect(LocalImageEntry entry) {
        for (LocalImageEntry select : selectList) {
            if (select.getOriginalUri().equals(entry.getOriginalUri())) {
                return;
            }
        }
        selectList.add(entry);
    }

    /**
     * 删除这个选中项
     *
     * @param entry
     */
    public void removeSelect(LocalImageEntry entry) {
        Iterator<LocalImageEntry> iterator = selectList.iterator();
        while (iterator.hasNext()) {
            LocalImageEntry e = iterator.next();
            // Matches with equals rather than by original URI. Removing through the iterator
            // avoids ConcurrentModificationException.
            if (e.equals(entry)) {
                iterator.remove();
            }
        }
    }

    /**
     * 清空所有选中项
     */
    public void removeSelect() {
        if (selectList.size() != 0) {
            selectList.clear();
        }
    }

    /**
     * 获取本地相册项
     *
     * @param position
     * @return
     */
    public LocalImageEntry getLocalAlbumItem(int position) {
        // position must be between 0 and size-1, or List.get throws IndexOutOfBoundsException.
        return list.get(position);
    }

    /**
     * 获取本地相册总数
     *
     * @return
     */
    public int getLocalAlbumSize() {
        return list.size();
    }

    /**
     * 获取已选择数量
     *
     * @return
     */
    public int getSelectSize() {
        return selectList.size();
    }
}
