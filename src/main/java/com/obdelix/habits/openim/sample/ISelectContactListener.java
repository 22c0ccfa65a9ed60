/*
 * Callback that receives the contacts the user chose once a contact selection is finished.
 */
package com.obdelix.habits.openim.sample;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

public interface ISelectContactListener {

    /**
     * 选择联系人回调接口
     *
     * @param selectedContactList
     */
    void onSelectCompleted(List<IYWContact> selectedContactList);
}
