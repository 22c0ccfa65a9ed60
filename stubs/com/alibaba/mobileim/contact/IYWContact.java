/* Stand-in for the IM SDK: a contact (only used as a type). */
package com.alibaba.mobileim.contact;

public interface IYWContact {
}
