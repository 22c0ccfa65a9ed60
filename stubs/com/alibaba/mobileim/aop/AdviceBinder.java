/* Stand-in for the IM SDK: binds advice classes to points. The stand-in's screens take no customisation; only the
   notification advice is used, by the status-bar notice of a tribe message (IMStore). */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class> ADVICES = new EnumMap<>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class advice) {
        ADVICES.put(pointCut, advice);
    }

    /** A new instance of the advice class bound to the point, or null when none is bound. */
    public static Object newAdvice(PointCutEnum pointCut) {
        Class advice = ADVICES.get(pointCut);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance((Pointcut) null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
