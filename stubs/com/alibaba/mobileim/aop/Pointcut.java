/* Stand-in for the IM SDK: the join point an advice class is made for. */
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
